package com.sollavo.core.models;

import android.content.Context;

import org.json.JSONObject;

/**
 * A page of the app, named by "page" (a Type name).
 */
public class PageModel extends Model {

    public enum Type {
        RECENT, MY_STATIONS, RECENTSHOWS, BROWSE, FEED, PODCASTS
    }

    public PageModel(JSONObject json) {
        super(json);
    }

    public Type getType() {
        // valueOf is case-sensitive and throws IllegalArgumentException when "page" is missing or
        // not a Type name.
        return Type.valueOf(json.optString("page"));
    }

    public String getTitle(Context context) {
        return json.optString("title");
    }
}
