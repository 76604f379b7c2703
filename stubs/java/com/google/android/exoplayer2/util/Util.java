// Stand-in for the ExoPlayer r2 API (no decoding): maps a file name to a stream type.
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.os.Build;

import com.google.android.exoplayer2.C;

public final class Util {
    public static String getUserAgent(Context context, String applicationName) {
        // Lacks ExoPlayer's app version and library suffix.
        return applicationName + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }

    public static int inferContentType(String fileName) {
        String name = fileName.toLowerCase();
        if (name.endsWith(".mpd")) {
            return C.TYPE_DASH;
        } else if (name.endsWith(".m3u8")) {
            return C.TYPE_HLS;
        } else if (name.endsWith(".ism") || name.endsWith(".isml")) {
            return C.TYPE_SS;
        }
        return C.TYPE_OTHER;
    }
}
