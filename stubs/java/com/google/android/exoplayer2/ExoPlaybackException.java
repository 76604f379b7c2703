// Stand-in for the ExoPlayer r2 API (no decoding): a failed source load.
package com.google.android.exoplayer2;

import java.io.IOException;

public final class ExoPlaybackException extends Exception {
    /**
     * Always a source error; the library also has other types.
     */
    public ExoPlaybackException(IOException cause) {
        super(cause.getMessage(), cause);
    }

    public IOException getSourceException() {
        return (IOException) getCause();
    }
}
