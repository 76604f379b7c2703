package com.sollavo.core.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

/**
 * Strings of the app's resources, and the direction of the current locale.
 */
public class LocaleUtils {
    private static LocaleUtils instance;

    public static LocaleUtils getInstance() {
        if (instance == null) {
            instance = new LocaleUtils();
        }
        return instance;
    }

    public String getString(int resId) {
        return SollavoApplication.getAppContext().getString(resId);
    }

    /**
     * The string resource named key, or key itself when there is none.
     */
    public String getString(String key) {
        Context context = SollavoApplication.getAppContext();
        // Looks the name up at run time, so it must match a string resource exactly.
        int resId = context.getResources().getIdentifier(key, "string", context.getPackageName());
        // 0 means no such resource, so the key itself is shown.
        return resId != 0 ? context.getString(resId) : key;
    }

    public boolean isRtlLocale() {
        // Uses the default locale at the time of the call.
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }
}
