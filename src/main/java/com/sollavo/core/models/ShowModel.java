/*
 * Copies the fields it needs out of a JSON object at construction, so the model holds only Strings
 * and a boolean and can be serialized.
 */
package com.sollavo.core.models;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A playable show. It travels as an Intent extra, so it keeps its JSON as text.
 */
public class ShowModel implements Serializable {
    private final String json;
    private final String id;
    private final String title;
    private final String streamUrl;
    private final boolean live;

    public ShowModel(JSONObject json) {
        // Stored as a String rather than a JSONObject so every field stays Serializable; toString
        // returns it unchanged.
        this.json = json.toString();
        id = json.optString("id");
        title = json.optString("title");
        streamUrl = json.optString("stream");
        // optBoolean gives false when "live" is absent; ListStationModel.getShow sets it to true.
        live = json.optBoolean("live");
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public boolean isLive() {
        return live;
    }

    @Override
    public String toString() {
        return json;
    }
}
