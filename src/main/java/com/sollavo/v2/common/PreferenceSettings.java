/*
 * Keeps the user's lists in the "settings" preferences file of the application context, which
 * prefs() opens on each call. Reading a list parses the whole stored string and builds one model
 * per array element. addFirst rewrites the whole string with the new model at the front. A single
 * instance is created on first use and shared.
 */
package com.sollavo.v2.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.sollavo.core.models.ListStationModel;
import com.sollavo.core.models.Model;
import com.sollavo.core.models.PostModel;
import com.sollavo.core.utils.SollavoApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's settings and lists, kept in SharedPreferences. Model lists are stored as JSON arrays.
 */
public class PreferenceSettings {
    private static final String RECENT_STATIONS = "recent_stations";
    private static final String FAVORITE_STATIONS = "favorite_stations";
    private static final String RECENT_POSTS = "recent_posts";

    private static PreferenceSettings instance;

    /**
     * Creates the instance on the first call; every later call returns the same one.
     */
    public static PreferenceSettings getInstance() {
        if (instance == null) {
            instance = new PreferenceSettings();
        }
        return instance;
    }

    public boolean isExpandedBrowse() {
        // Defaults to true when the setting was never written.
        return prefs().getBoolean("expanded_browse", true);
    }

    public void storeItemsCount(String listId, String json) {
        // The key is "items_" plus the list id, so list "abc" is stored under "items_abc". The
        // value is stored as given.
        prefs().edit().putString("items_" + listId, json).apply();
    }

    public String restoreItemsCount(String listId) {
        return prefs().getString("items_" + listId, null);
    }

    public List<Model> readRecentList() {
        return readStations(RECENT_STATIONS);
    }

    public void addRecentStation(ListStationModel station) {
        addFirst(RECENT_STATIONS, station);
    }

    public List<Model> getStationsFromFavorites() {
        return readStations(FAVORITE_STATIONS);
    }

    public List<PostModel> getRecentPosts() {
        JSONArray items = read(RECENT_POSTS);
        List<PostModel> posts = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            // Keeps the stored order, which addFirst writes newest first.
            posts.add(new PostModel(items.optJSONObject(i)));
        }
        return posts;
    }

    public void addRecentPost(PostModel post) {
        addFirst(RECENT_POSTS, post);
    }

    public void setLastSelectedSources(String source) {
        prefs().edit().putString("last_selected_sources", source).apply();
    }

    private List<Model> readStations(String key) {
        JSONArray items = read(key);
        List<Model> stations = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            stations.add(new ListStationModel(items.optJSONObject(i)));
        }
        return stations;
    }

    /**
     * A missing key reads as "[]" and unparsable text gives an empty array, so callers always get
     * an array, empty when nothing usable is stored.
     */
    private JSONArray read(String key) {
        try {
            return new JSONArray(prefs().getString(key, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    /**
     * Puts the model first and drops an older entry with the same id.
     */
    private void addFirst(String key, Model model) {
        JSONArray items = read(key);
        // The model is appended by its string form, so the stored text is a JSON array only if
        // that string form is a JSON object.
        StringBuilder json = new StringBuilder("[").append(model);
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            // Example: stored [{"id":"7"},{"id":"3"}] plus a model with id 3 becomes
            // [model,{"id":"7"}]. Entries are compared by their "id" string, and the list is not
            // capped here.
            if (!item.optString("id").equals(model.getId())) {
                json.append(',').append(item);
            }
        }
        prefs().edit().putString(key, json.append(']').toString()).apply();
    }

    private SharedPreferences prefs() {
        // MODE_PRIVATE keeps the file readable only by this app.
        return SollavoApplication.getAppContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }
}
