// Stand-in for the ExoPlayer r2 API (no decoding): only constructed.
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory {
}
