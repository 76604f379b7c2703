/*
 * Fetches the "features" path with GET (it has no body) and parses the JSON object answer into a
 * ClientFeaturesModel; an answer that is not an object throws JSONException, which ModelRequest
 * reports as a failure.
 */
package com.sollavo.core.requests;

import com.sollavo.core.models.ClientFeaturesModel;
import com.sollavo.core.models.Model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GET features: the client features.
 */
public class ClientFeaturesRequest extends ModelRequest {

    public ClientFeaturesRequest() {
        super("features", null);
    }

    @Override
    protected Model parse(String response) throws JSONException {
        return new ClientFeaturesModel(new JSONObject(response));
    }
}
