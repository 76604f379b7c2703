/*
 * Wraps the features JSON the server sends back to the start-up request and reads each switch from
 * it on demand, so an absent key gives false, 0 or null instead of failing. Nested "pages" and
 * "exoplayer" objects are wrapped in new models on every call rather than cached.
 */
package com.sollavo.core.models;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The switches the server sends to the app at start.
 */
public class ClientFeaturesModel extends Model {

    public ClientFeaturesModel(JSONObject json) {
        super(json);
    }

    public boolean shouldSendLogs() {
        return json.optBoolean("sendLogs");
    }

    public boolean isExcludeHttp2() {
        return json.optBoolean("excludeHttp2");
    }

    /**
     * The page of that type from "pages", or null when the server offers none.
     */
    public PageModel getPageModel(PageModel.Type type) {
        JSONArray pages = json.optJSONArray("pages");
        // A missing "pages" array ends the loop at once; the first entry whose type matches wins,
        // so a later entry with the same type is never returned.
        for (int i = 0; pages != null && i < pages.length(); i++) {
            // getType uses Type.valueOf, which throws IllegalArgumentException for a "page" value
            // that is not a Type name, ending the search with that exception.
            PageModel page = new PageModel(pages.optJSONObject(i));
            if (page.getType() == type) {
                return page;
            }
        }
        return null;
    }

    public ExoplayerSettings getExoplayerSettings() {
        JSONObject settings = json.optJSONObject("exoplayer");
        // Null when the server sends no "exoplayer" object, so callers must check before reading
        // buffer values.
        return settings != null ? new ExoplayerSettings(settings) : null;
    }

    /**
     * Player buffer settings; a missing value reads as 0.
     */
    public static class ExoplayerSettings extends Model {

        ExoplayerSettings(JSONObject json) {
            super(json);
        }

        public int getExoMinBufferMs() {
            return json.optInt("minBufferMs");
        }

        public int getExoMaxBufferMs() {
            return json.optInt("maxBufferMs");
        }

        public int getExoBufferForPlaybackMs() {
            return json.optInt("bufferForPlaybackMs");
        }

        public int getExoBufferForPlaybackAfterRebufferMs() {
            return json.optInt("bufferForPlaybackAfterRebufferMs");
        }

        public int getExoIndividualAllocationSize() {
            return json.optInt("individualAllocationSize");
        }

        public int getExoInitialAllocationCount() {
            return json.optInt("initialAllocationCount");
        }
    }
}
