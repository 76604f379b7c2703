/*
 * Reads each post field from its JSON on every call; a missing text field gives an empty string.
 */
package com.sollavo.core.models;

import org.json.JSONObject;

/**
 * A post: an audio post carries a show to play, a video post a clickURL to open.
 */
public class PostModel extends Model {

    public enum Type {
        AUDIO, VIDEO
    }

    public PostModel(JSONObject json) {
        super(json);
    }

    public Type getType() {
        // Type.valueOf needs exactly "AUDIO" or "VIDEO"; any other value, including a missing one,
        // throws IllegalArgumentException.
        return Type.valueOf(json.optString("type"));
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getSummary() {
        return json.optString("summary");
    }

    public String getImage() {
        return json.optString("image");
    }

    public String getClickURL() {
        return json.optString("clickURL");
    }

    public boolean isContinuousPlay() {
        return json.optBoolean("continuousPlay");
    }

    public ShowModel getShow() {
        // Null when there is no "show" object; otherwise a new ShowModel is built on every call.
        JSONObject show = json.optJSONObject("show");
        return show != null ? new ShowModel(show) : null;
    }
}
