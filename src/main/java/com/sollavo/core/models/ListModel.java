package com.sollavo.core.models;

import org.json.JSONObject;

/**
 * A row that opens another server list.
 */
public class ListModel extends Model {

    public ListModel(JSONObject json) {
        super(json);
    }

    public String getText() {
        return json.optString("title");
    }

    /**
     * The name of a drawable, or empty for none.
     */
    public String getImageSource() {
        return json.optString("image");
    }

    public String getChildrenCount() {
        // Null, not empty, when the key is absent; a number in the JSON comes back as its text.
        return json.has("childrenCount") ? json.optString("childrenCount") : null;
    }

    public String getListID() {
        return getId();
    }
}
