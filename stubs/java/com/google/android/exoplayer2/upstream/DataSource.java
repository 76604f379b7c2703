// Stand-in for the ExoPlayer r2 API (no decoding): a byte source the player reads.
package com.google.android.exoplayer2.upstream;

import java.io.IOException;

public interface DataSource {
    /** Returns the length, or C.LENGTH_UNSET. */
    long open(DataSpec dataSpec) throws IOException;

    /** Returns the count read, or -1 at the end. */
    int read(byte[] buffer, int offset, int length) throws IOException;

    void close() throws IOException;

    interface Factory {
        DataSource createDataSource();
    }
}
