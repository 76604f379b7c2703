/*
 * Shows recently opened posts on a one-page ViewPager whose page holds a RecyclerView with
 * swipe-to-refresh. On each resume, and on a refresh, setVideos reloads the list from
 * PreferenceSettings, filtering by download status when offline. It then pushes the list through
 * MyPagerAdapter into TimedVideosListAdapter, reapplies any text in the parent SearchView and
 * stops the progress displays. The fragment's _videos list is shared state that the inner adapter
 * reads directly and shows by reference. setupCreatedView must run before setVideos, which uses
 * mPagerAdapter and mProgressBar.
 */
package com.sollavo.v2.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeIntents;
import com.sollavo.core.clients.SollavoDataStore;
import com.sollavo.core.clients.ShowsDownloadManager;
import com.sollavo.core.models.PageModel;
import com.sollavo.core.models.PostModel;
import com.sollavo.core.models.ShowModel;
import com.sollavo.core.models.SongModel;
import com.sollavo.core.player.PlaybackServiceHelper;
import com.sollavo.core.utils.ConnectionListener;
import com.sollavo.core.utils.LocaleUtils;
import com.sollavo.core.utils.Logger;
import com.sollavo.core.utils.analytics.AnalyticsHelper;
import com.sollavo.v2.activities.ExpandedPlayerActivity;
import com.sollavo.v2.activities.PlayerBaseActivity;
import com.sollavo.v2.activities.WebActivity;
import com.sollavo.v2.common.PreferenceSettings;
import com.sollavo.v2.view.VideoCellView;
import com.bralevio.v2.rc.R;

import java.util.ArrayList;
import java.util.List;

public class RecentShowsFragment extends BaseFragment {
    /**
     * Null until the first setVideos. Offline it is reused and refilled in place; online it is
     * replaced by the list PreferenceSettings returns.
     */
    private List<PostModel> _videos;
    private View mProgressBar;
    /**
     * Set by setParentSearchView; its query is applied again after each reload.
     */
    SearchView searchView;
    ViewPager viewPager;
    protected MyPagerAdapter mPagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onViewCreate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.videos_fragment, container, false);
    }

    @Override
    public void setupCreatedView(View createdView, Bundle savedInstanceState) {
        viewPager = createdView.findViewById(R.id.pager);
        mPagerAdapter = new MyPagerAdapter(viewPager);
        viewPager.setAdapter(mPagerAdapter);
        mProgressBar = createdView.findViewById(R.id.loadingProgressBar);
    }

    private void setVideos() {
        Logger.logD("RecentShowsFragment SetVideos");
        if (!ConnectionListener.getInstatnce().checkConnection()) {
            // Offline: keep only posts whose show has status 2 in the download manager
            List<PostModel> fullPosts = PreferenceSettings.getInstance().getRecentPosts();
            if (_videos == null) {
                _videos = new ArrayList<>();
            } else {
                // The list is cleared in place; this list object is also the one the adapter
                // shows, and the adapter is told of the change below.
                _videos.clear();
            }
            for (PostModel post : fullPosts) {
                // A post without a show is never kept while offline.
                if (post.getShow() != null && ShowsDownloadManager.getInstance(getContext()).getStatus(post.getShow()) == 2) {
                    _videos.add(post);
                }
            }
        } else {
            _videos = PreferenceSettings.getInstance().getRecentPosts();
        }
        // The adapter is told of the new list whether or not posts remain, so no old rows stay.
        mPagerAdapter.update();
        // update has just reset the rows to every post, so text still in the search view is
        // applied again. This happens only while the fragment is attached to an activity.
        if (_videos != null && _videos.size() > 0) {
            if (isAdded() && getActivity() != null && searchView != null && !TextUtils.isEmpty(searchView.getQuery().toString())) {
                mPagerAdapter.showSearch(searchView.getQuery().toString());
            }
            hideErrorContainer();
            mProgressBar.setVisibility(View.GONE);
        }
        // The bar is hidden in every case. setRefreshing also shows the empty-list message when no
        // posts remain.
        mProgressBar.setVisibility(View.GONE);
        mPagerAdapter.setRefreshing(false);
    }

    /**
     * Does nothing until setupCreatedView has created the pager adapter.
     */
    protected void doSearch(String searchText) {
        if (mPagerAdapter != null) {
            mPagerAdapter.showSearch(searchText);
        }
    }

    @Override
    public void searchProcessing(String searchText) {
        doSearch(searchText);
    }

    @Override
    public void refreshPage(ShowModel model, SongModel song, boolean forceRefresh) {
    }

    @Override
    protected void retryMainModelRequest() {

    }

    @Override
    public void notifiedModelFetched(String tag, Object object) {

    }

    @Override
    public void notifiedModelFetchFailed(String action, Throwable throwable) {

    }

    @Override
    public void setParentSearchView(SearchView view) {
        searchView = view;
    }

    @Override
    public void onResume() {
        Logger.logD("RecentShowsFragment onResume");
        super.onResume();
        setVideos();
        AnalyticsHelper.reportClosePost();
    }

    /**
     * Unlike the interface VideosListAdapter implements, onUpdated takes no model: implementers
     * read the fragment's _videos directly.
     */
    protected interface Updatable {
        void onUpdated();

        void onSearchShow(String filter);
    }

    @Override
    public PageModel.Type getDrawerItemType() {
        return PageModel.Type.RECENTSHOWS;
    }

    /**
     * Holds a fixed array of prebuilt pages and sends update, search and refresh-state calls to
     * each page's adapter through Updatable. It is also the swipe-refresh listener of every page.
     */
    private class MyPagerAdapter extends PagerAdapter implements SwipeRefreshLayout.OnRefreshListener {

        RecyclerView listView;
        RecyclerView.Adapter<TimedVideosListAdapter.TimedVideosHolder> adapter;
        /**
         * The array length fixes the page count. Every slot must be filled, since update,
         * showSearch and setRefreshing dereference each Item.
         */
        final Item[] items = new Item[1];

        public MyPagerAdapter(ViewPager viewPager) {

            Context context = viewPager.getContext();

            // The single page goes in slot 0.
            addList(viewPager, 0, LocaleUtils.getInstance().getString(getString(R.string.videos_timed_sort)), new TimedVideosListAdapter(context));
        }

        /**
         * Inflates one page, wires its RecyclerView to listAdapter and its SwipeRefreshLayout to
         * this pager adapter, and stores it in items[position]. listAdapter must implement
         * Updatable or the cast throws ClassCastException. listView and adapter keep only the last
         * page added.
         */
        private void addList(ViewPager viewPager, int position, String label, RecyclerView.Adapter<TimedVideosListAdapter.TimedVideosHolder> listAdapter) {
            View view = LayoutInflater.from(viewPager.getContext()).inflate(R.layout.favorites_list, viewPager, false);
            listView = view.findViewById(R.id.listView);
            listView.setLayoutManager(new LinearLayoutManager(viewPager.getContext()));
            listView.setAdapter(listAdapter);
            ((SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh)).setOnRefreshListener(this);

            TextView emptyView = view.findViewById(R.id.emptyView);
            emptyView.setText(LocaleUtils.getInstance().getString(R.string.recent_shows_not_found));
            adapter = listAdapter;
            items[position] = new Item(view, (Updatable) listAdapter, label);
        }

        public void update() {
            for (Item i : items)
                i.adapter.onUpdated();
        }

        void showSearch(String filter) {
            for (Item i : items)
                i.adapter.onSearchShow(filter);
        }

        void setRefreshing(boolean refreshing) {
            for (Item i : items) {
                // The empty message is visible when _videos is null or empty, for example after an
                // offline reload that kept no posts, and is hidden otherwise.
                boolean noNeedToShowProgress = _videos != null && _videos.size() > 0;
                i.view.findViewById(R.id.emptyView).setVisibility(noNeedToShowProgress ? View.GONE : View.VISIBLE);
                ((SwipeRefreshLayout) i.view.findViewById(R.id.swipeRefresh)).setRefreshing(refreshing);
            }
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages are never rebuilt: the stored view is attached and also returned as the page
            // key, which is why isViewFromObject compares by identity.
            View v = items[position].view;
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            container.removeView((View) view);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return items[position].title;
        }

        @Override
        public void onRefresh() {
            // A refresh reloads only when client features exist and have a page model for
            // RECENTSHOWS, and setVideos then stops the spinner. With no client features loaded,
            // the spinner is stopped without reloading.
            if (SollavoDataStore.getInstance().getClientFeatures() != null) {
                if (SollavoDataStore.getInstance().getClientFeatures().getPageModel(getDrawerItemType()) != null) {
                    setVideos();
                }
            } else {
                setRefreshing(false);
            }
        }

        private class Item {

            public Item(View view, Updatable adapter, CharSequence title) {
                this.adapter = adapter;
                this.title = title;
                this.view = view;
            }

            Updatable adapter;
            CharSequence title;
            View view;
        }
    }

    /**
     * Keeps no copy of the posts: _sortedVideos is the fragment's _videos list itself, or the
     * filtered list from the last search.
     */
    private class TimedVideosListAdapter extends RecyclerView.Adapter<TimedVideosListAdapter.TimedVideosHolder> implements Updatable {
        private Context _context;
        private List<PostModel> _sortedVideos;
        private static final String NON_ALPHABET_PREFIX_REGEX = "^[^a-zA-Z\u05d0-\u05ea]+";

        public TimedVideosListAdapter(Context context) {
            _context = context;
        }

        @Override
        public TimedVideosHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TimedVideosHolder(getView());
        }

        @Override
        public void onBindViewHolder(TimedVideosHolder holder, int position) {
            holder.onBind(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            return this._sortedVideos != null ? this._sortedVideos.size() : 0;
        }

        public View getView() {
            return new VideoCellView(_context);
        }

        /**
         * A null list is ignored and the previous rows stay.
         */
        void setVideos(List<PostModel> videos) {
            if (videos != null) {
                this._sortedVideos = videos;
            }
        }

        @Override
        public void onUpdated() {
            // Drops any filter by pointing the rows back at the fragment's current _videos.
            setVideos(_videos);
            notifyDataSetChanged();
        }

        @Override
        public void onSearchShow(String filter) {
            Logger.logD("V adapter onSearchShow");
            if (_videos == null) return;
            List<PostModel> allPodcasts = _videos;
            if (allPodcasts == null) return;
            List<PostModel> podcasts = new ArrayList<>();
            if (!TextUtils.isEmpty(filter)) {
                for (PostModel p : allPodcasts) {
                    String title = p.getTitle().replaceFirst(NON_ALPHABET_PREFIX_REGEX, "");
                    // Titles shorter than the filter are skipped before the contains check
                    try {
                        // As in the other adapter, this check uses >=, so a title exactly as long
                        // as the filter can still match.
                        if (title.length() >= filter.length()) {
                            if (title.toLowerCase().contains(filter.toLowerCase())) {
                                podcasts.add(p);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // With an empty filter the rows show the fragment's own list, not a copy, so an
                // offline reload that clears _videos in place empties them too.
                podcasts = allPodcasts;
            }

            // Even an empty result replaces the rows.
            _sortedVideos = podcasts;
            notifyDataSetChanged();
        }

        public class TimedVideosHolder extends RecyclerView.ViewHolder {
            View itemView;
            int position;

            public TimedVideosHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // While the adapter is being changed, the position saved at bind time is
                        // used instead of the adapter position, unless a search has shrunk the
                        // list below it.
                        int position = getAdapterPosition();
                        if (position < 0) {
                            position = TimedVideosHolder.this.position;
                        }
                        if (position < _sortedVideos.size()) {
                            PostModel post = _sortedVideos.get(position);
                            AnalyticsHelper.reportOpenPostWithType(post.getType(), position);
                            // The tapped view goes with the post, and analytics gets the index
                            // within the filtered list.
                            onPostClicked(post, v);
                        }
                    }
                });
            }

            public void onBind(int position) {
                // Progress is drawn only for posts with a show, and every post is configured
                // either way.
                PostModel post = _sortedVideos.get(position);
                this.position = position;
                if (post.getShow() != null) {
                    ((VideoCellView) itemView).showListenedProgress(true, post.getShow());
                }
                ((VideoCellView) itemView).configure(post);
            }
        }

    }
}
