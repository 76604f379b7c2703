// Stand-in for the ExoPlayer r2 API (no decoding): only constructed.
package com.google.android.exoplayer2;

import android.content.Context;

public final class DefaultRenderersFactory {
    public static final int EXTENSION_RENDERER_MODE_PREFER = 2;

    /**
     * Arguments are ignored.
     */
    public DefaultRenderersFactory(Context context, Object drmSessionManager, int extensionRendererMode) {
    }
}
