/*
 * Fetches one server list by id with GET and parses the JSON object into a GenericListModel; the
 * id is appended to the path as given.
 */
package com.sollavo.core.requests;

import com.sollavo.core.models.GenericListModel;
import com.sollavo.core.models.Model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GET lists/{id}: a server list.
 */
public class GenericListRequest extends ModelRequest {

    public GenericListRequest(String listId) {
        super("lists/" + listId, null);
    }

    @Override
    protected Model parse(String response) throws JSONException {
        return new GenericListModel(new JSONObject(response));
    }
}
