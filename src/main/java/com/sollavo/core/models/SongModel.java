package com.sollavo.core.models;

import org.json.JSONObject;

/**
 * A song of a show; only named by page refreshes.
 */
public class SongModel extends Model {

    /**
     * Adds nothing to Model; only getId() and toString() apply.
     */
    public SongModel(JSONObject json) {
        super(json);
    }
}
