package com.sollavo.core.models;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The posts of a server page; getPosts() always returns the same list.
 */
public class PostsModel extends Model {
    /**
     * Keeps the order of "posts"; a missing array gives an empty list.
     */
    private final ArrayList<PostModel> posts = new ArrayList<>();

    public PostsModel(JSONObject json) {
        super(json);
        JSONArray array = json.optJSONArray("posts");
        for (int i = 0; array != null && i < array.length(); i++) {
            posts.add(new PostModel(array.optJSONObject(i)));
        }
    }

    public ArrayList<PostModel> getPosts() {
        return posts;
    }
}
