package com.sollavo.core.requests;

import com.sollavo.core.models.Model;
import com.sollavo.core.models.PostsModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GET posts/{name}: the posts of a page, e.g. "feed" or "videos".
 */
public class PostsRequest extends ModelRequest {

    public PostsRequest(String name) {
        // GET with no body; name is appended unchanged after "posts/".
        super("posts/" + name, null);
    }

    @Override
    protected Model parse(String response) throws JSONException {
        return new PostsModel(new JSONObject(response));
    }
}
