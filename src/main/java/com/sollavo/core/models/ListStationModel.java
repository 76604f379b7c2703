package com.sollavo.core.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A radio station; its JSON also reads as the live show that plays it.
 */
public class ListStationModel extends Model {

    public ListStationModel(JSONObject json) {
        super(json);
    }

    public String getName() {
        return json.optString("title");
    }

    public String getStationLogo() {
        return json.optString("image");
    }

    public String getStationWLS() {
        return json.optString("wls");
    }

    /**
     * A station plays as a live show: its own JSON (id, title, stream) marked live.
     */
    public ShowModel getShow() {
        try {
            // The copy made through toString() keeps this station's JSON unchanged when "live" is
            // added. Only the reparse can throw, so it is wrapped unchecked.
            return new ShowModel(new JSONObject(json.toString()).put("live", true));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
