/*
 * Holds one shared set of posts and a click listener and uses them to fill a RecyclerView with a
 * new VideosListAdapter when a non-live player is shown. Callers store the posts with setPosts
 * before calling setupList, which binds the list. For the live player, setupList clears the stored
 * posts and listener instead.
 */
package com.sollavo.v2.utils;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.sollavo.core.models.PostsModel;
import com.sollavo.v2.adapter.VideosListAdapter;
import com.sollavo.v2.view.MiniPlayerView;

/**
 * In this class store posts and set it to container If player is opened
 */
public class FullPlayerUtils {
    /**
     * Kept in a static field, so the posts and listener stored here outlive any single screen that
     * uses them.
     */
    private static FullPlayerUtils instance = null;

    private VideosListAdapter.OnPostClickListener listener;
    private PostsModel posts;
    private VideosListAdapter adapter;
    private MiniPlayerView.PlayerType playerType;

    private FullPlayerUtils() {
    }

    public static FullPlayerUtils getInstance() {
        if (instance == null) {
            instance = new FullPlayerUtils();
        }
        return instance;
    }

    public PostsModel getPosts() {
        return posts;
    }

    public void setPosts(PostsModel posts) {
        this.posts = posts;
    }

    private VideosListAdapter getAdapter(Context context) {
        if (listener == null)
            throw new NullPointerException("Listener cannot be null. Set OnPostsClickListener first");

        // Each call builds a fresh adapter and passes it the posts stored at that moment.
        adapter = new VideosListAdapter(context, listener);
        adapter.onUpdated(posts);
        return adapter;
    }

    public void setListener(final VideosListAdapter.OnPostClickListener listener) {
        this.listener = listener;
    }

    public void setupList(final Context context, final RecyclerView recyclerView, VideosListAdapter.OnPostClickListener listener, final MiniPlayerView.PlayerType playerType) {
        // The live player gets no list: the stored posts and listener are cleared, and the
        // RecyclerView is left untouched.
        if (playerType == MiniPlayerView.PlayerType.LIVEPLAYER) {
            this.listener = null;
            posts = null;
            return;
        }
        // The listener passed in must be non-null, or getAdapter throws a NullPointerException
        // below.
        setListener(listener);
        setPlayerType(playerType);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(getAdapter(context));
    }
    private void setPlayerType(MiniPlayerView.PlayerType playerType){
        this.playerType = playerType;
    }

}
