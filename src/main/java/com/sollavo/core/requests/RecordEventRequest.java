package com.sollavo.core.requests;

import com.sollavo.core.models.Model;

import org.json.JSONObject;

/**
 * POST events/{event} with a JSON body; the answer carries no model, so onSuccess gets null.
 */
public class RecordEventRequest extends ModelRequest {

    /**
     * Private, so instances come only from getLogRequest.
     */
    private RecordEventRequest(String event, JSONObject body) {
        super("events/" + event, body);
    }

    public static RecordEventRequest getLogRequest(String event, JSONObject body) {
        return new RecordEventRequest(event, body);
    }

    @Override
    protected Model parse(String response) {
        // The text is not parsed, so any answer below 400 counts as success.
        return null;
    }
}
