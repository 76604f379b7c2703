package com.sollavo.core.models;

import org.json.JSONObject;

/**
 * Base of the JSON-backed models: keeps the object it was built from, and toString() gives it back.
 */
public abstract class Model {
    /**
     * Kept as given, so changes to this object show in every getter.
     */
    protected final JSONObject json;

    public Model(JSONObject json) {
        this.json = json;
    }

    public String getId() {
        // Empty, not null, when "id" is absent.
        return json.optString("id");
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
