// Stand-in for the ExoPlayer r2 API (no decoding): only a parameter type.
package com.google.android.exoplayer2;

public final class Format {
}
