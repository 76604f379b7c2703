// Stand-in for the ExoPlayer r2 API (no decoding).
package com.google.android.exoplayer2;

public interface LoadControl {
}
