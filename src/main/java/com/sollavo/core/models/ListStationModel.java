package com.sollavo.core.models;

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

    public ShowModel getShow() {
        return new ShowModel(json);
    }
}
