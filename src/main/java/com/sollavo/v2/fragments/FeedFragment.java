/*
 * Requests the posts when the view is set up and hands them to a FeedAdapter that lives as long as
 * the fragment. A failed request is only logged, and the list stays empty. A tap is passed to
 * BaseFragment's onPostClicked together with the row's view.
 */
package com.sollavo.v2.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollavo.core.models.Model;
import com.sollavo.core.models.PageModel;
import com.sollavo.core.models.PostModel;
import com.sollavo.core.models.PostsModel;
import com.sollavo.core.requests.ModelRequest;
import com.sollavo.core.requests.PostsRequest;
import com.sollavo.core.utils.Logger;
import com.sollavo.v2.adapter.FeedAdapter;
import com.bralevio.v2.rc.R;

/**
 * The feed page: the server's "feed" posts as cards; a tapped card opens its post.
 */
public class FeedFragment extends BaseFragment implements FeedAdapter.OnFeedItemClickListener {
    private final FeedAdapter adapter = new FeedAdapter();
    /**
     * Kept so that a click can look up the row view by its position.
     */
    private RecyclerView list;

    @Override
    public View onViewCreate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.page_list, container, false);
    }

    @Override
    public void setupCreatedView(View createdView, Bundle savedInstanceState) {
        list = (RecyclerView) createdView;
        list.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        adapter.setOnFeedItemClickListener(this);
        list.setAdapter(adapter);
        new PostsRequest("feed").send(new ModelRequest.ResponseHandler() {
            @Override
            public void onSuccess(ModelRequest request, Model response) {
                // The response is cast to PostsModel, and its posts replace the feed.
                adapter.setFeed(((PostsModel) response).getPosts());
            }

            @Override
            public void onFailure(ModelRequest request, Throwable error, String response) {
                Logger.logE("Feed request failed: " + error);
            }
        });
    }

    @Override
    public PageModel.Type getDrawerItemType() {
        return PageModel.Type.FEED;
    }

    @Override
    public void onFeedItemClick(PostModel feedItem, int position) {
        // findViewByPosition gives null for a row that is not currently laid out.
        onPostClicked(feedItem, list.getLayoutManager().findViewByPosition(position));
    }
}
