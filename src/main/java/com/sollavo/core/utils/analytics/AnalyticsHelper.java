package com.sollavo.core.utils.analytics;

import com.sollavo.core.models.PostModel;
import com.sollavo.core.utils.Logger;

/**
 * Analytics events; with no analytics service in this build they are logged.
 */
public class AnalyticsHelper {

    public static void reportOpenPostWithType(PostModel.Type type, int position) {
        // Only written to the debug log under the app's tag.
        Logger.logD("Analytics: open " + type + " post at " + position);
    }

    public static void reportClosePost() {
        Logger.logD("Analytics: close post");
    }
}
