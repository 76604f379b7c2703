// Stand-in for the ExoPlayer r2 API (no decoding): only a field type.
package com.google.android.exoplayer2.mediacodec;

public abstract class MediaCodecRenderer {
}
