// Stand-in for the ExoPlayer r2 API (no decoding): http(s) loads through OkHttp.
package com.google.android.exoplayer2.ext.okhttp;

import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class OkHttpDataSourceFactory implements HttpDataSource.Factory {
    private final OkHttpClient client;
    private final String userAgent;

    /**
     * The bandwidth meter is ignored here, whereas ExoPlayer's factory passes its listener on to
     * report each transfer.
     */
    public OkHttpDataSourceFactory(OkHttpClient client, String userAgent, BandwidthMeter listener) {
        // No read timeout: a silent source keeps the player buffering.
        this.client = client.newBuilder().readTimeout(0, TimeUnit.MILLISECONDS).build();
        this.userAgent = userAgent;
    }

    @Override
    public DataSource createDataSource() {
        return new HttpDataSource() {
            private volatile Call call;
            private volatile Response response;

            @Override
            public long open(DataSpec dataSpec) throws IOException {
                call = client.newCall(new Request.Builder().url(dataSpec.uri.toString())
                        .header("User-Agent", userAgent).build());
                response = call.execute();
                // Only codes of 400 and up fail here, whereas ExoPlayer's OkHttpDataSource throws
                // for any code outside 200 to 299.
                if (response.code() >= 400) {
                    throw new IOException("Response code: " + response.code());
                }
                return response.body().contentLength();
            }

            @Override
            public int read(byte[] buffer, int offset, int length) throws IOException {
                return response.body().source().read(buffer, offset, length);
            }

            @Override
            public void close() {
                if (call != null) {
                    call.cancel();
                }
                if (response != null) {
                    response.close();
                }
            }
        };
    }
}
