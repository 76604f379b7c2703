// Stand-in for the ExoPlayer r2 API (no decoding): file URIs from disk, http(s) through the base factory.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public final class DefaultDataSourceFactory implements DataSource.Factory {
    private final DataSource.Factory baseFactory;

    public DefaultDataSourceFactory(Context context, BandwidthMeter listener, DataSource.Factory baseFactory) {
        this.baseFactory = baseFactory;
    }

    @Override
    public DataSource createDataSource() {
        return new DataSource() {
            private volatile DataSource http;
            private volatile FileInputStream file;

            @Override
            public long open(DataSpec dataSpec) throws IOException {
                // Any scheme not starting with http is read as a local file path, whereas
                // ExoPlayer's DefaultDataSource also opens asset, content and raw resource URIs.
                if (String.valueOf(dataSpec.uri.getScheme()).startsWith("http")) {
                    http = baseFactory.createDataSource();
                    return http.open(dataSpec);
                }
                File f = new File(dataSpec.uri.getPath());
                file = new FileInputStream(f);
                return f.length();
            }

            @Override
            public int read(byte[] buffer, int offset, int length) throws IOException {
                return http != null ? http.read(buffer, offset, length) : file.read(buffer, offset, length);
            }

            @Override
            public void close() throws IOException {
                if (http != null) {
                    http.close();
                }
                if (file != null) {
                    file.close();
                }
            }
        };
    }
}
