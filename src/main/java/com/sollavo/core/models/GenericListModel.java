/*
 * Parses a server list once, in the constructor, into models chosen by each item's "type";
 * getListItems hands back that same list.
 */
package com.sollavo.core.models;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A server list; each entry of "items" becomes a model picked by its "type".
 */
public class GenericListModel extends Model {
    private final ArrayList<Model> items = new ArrayList<>();

    public GenericListModel(JSONObject json) {
        super(json);
        JSONArray array = json.optJSONArray("items");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            // Only "station", "list" and "page" are kept; any other type, or a missing one (read
            // as an empty string), is dropped, so item indices can differ from the JSON array's.
            switch (item.optString("type")) {
                case "station":
                    items.add(new ListStationModel(item));
                    break;
                case "list":
                    items.add(new ListModel(item));
                    break;
                case "page":
                    items.add(new PageModel(item));
                    break;
            }
        }
    }

    public ArrayList<Model> getListItems() {
        return items;
    }
}
