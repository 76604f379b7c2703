/*
 * MainActivity's pages extend this class. Every hook except the view pair and the drawer type has
 * an empty default, so a page overrides only what it needs. onPostClicked is the shared way to
 * open a post. It records the post as recent. It then sends video posts to the YouTube app or to a
 * WebActivity, and opens any other post in ExpandedPlayerActivity with autoplay. The page's drawer
 * type names the "source" extra and the last selected source.
 */
package com.sollavo.v2.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.youtube.player.YouTubeIntents;
import com.sollavo.core.models.PageModel;
import com.sollavo.core.models.PostModel;
import com.sollavo.core.models.ShowModel;
import com.sollavo.core.models.SongModel;
import com.sollavo.core.player.PlaybackServiceHelper;
import com.sollavo.v2.activities.ExpandedPlayerActivity;
import com.sollavo.v2.activities.PlayerBaseActivity;
import com.sollavo.v2.activities.WebActivity;
import com.sollavo.v2.common.PreferenceSettings;
import com.bralevio.v2.rc.R;

/**
 * A page of MainActivity: builds its view in onViewCreate and sets it up in setupCreatedView,
 * takes the search text of the activity's SearchView and opens the posts it shows.
 */
public abstract class BaseFragment extends Fragment {

    public abstract View onViewCreate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public abstract void setupCreatedView(View createdView, Bundle savedInstanceState);

    public abstract PageModel.Type getDrawerItemType();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // setupCreatedView receives the view just built, before onCreateView returns it. The pages
        // start their requests there.
        View view = onViewCreate(inflater, container, savedInstanceState);
        setupCreatedView(view, savedInstanceState);
        return view;
    }

    public void searchProcessing(String searchText) {
    }

    public void refreshPage(ShowModel model, SongModel song, boolean forceRefresh) {
    }

    protected void retryMainModelRequest() {
    }

    public void notifiedModelFetched(String tag, Object object) {
    }

    public void notifiedModelFetchFailed(String action, Throwable throwable) {
    }

    public void setParentSearchView(SearchView view) {
    }

    protected void hideErrorContainer() {
    }

    protected String getPageSourceValue() {
        // The source is the enum constant's name, for example FEED for FeedFragment.
        return getDrawerItemType().name();
    }

    protected void onPostClicked(PostModel postModel, View animatedView) {
        // The post is recorded before the type check, so every post opened through here joins the
        // recent list.
        PreferenceSettings.getInstance().addRecentPost(postModel);
        if (postModel.getType() == PostModel.Type.VIDEO) {

            // Stop background playback before opening the video
            PlaybackServiceHelper.stop(getActivity().getApplicationContext());

            // When the YouTube app is installed, the post's click URL goes to it directly.
            // Otherwise the URL opens in the in-app WebView with no title.
            if (YouTubeIntents.isYouTubeInstalled(getActivity())) {

                Intent intent = ExpandedPlayerActivity.getVideoIntent(getActivity(), postModel.getClickURL(), postModel.getTitle(), postModel.getSummary(), false, false, false);
                ((PlayerBaseActivity) getActivity()).startActivity(intent, null, true, false, false);

            } else {
                Intent intent = WebActivity.getWebActivityIntent(getActivity(), postModel.getClickURL(), null, false, false, false);
                ((PlayerBaseActivity) getActivity()).startActivity(intent, null, true, false, false);
            }
        } else {

            // The keys are written as literals. AUTOPLAY and SHOW_MODEL_KEY equal
            // ExpandedPlayerActivity's constants, and "continuousPlay" and "source" equal the keys
            // its onCreate reads.
            Intent i = new Intent(getActivity(), ExpandedPlayerActivity.class);
            i.putExtra("com.sollavo.activities.expanded.AUTOPLAY", true);
            i.putExtra("com.sollavo.activities.expanded.FROMDEEPLINK", false);
            i.putExtra("com.sollavo.activities.expanded.CAN_BE_USED_AS_HOME", false);
            // The post's show must be non-null, because ExpandedPlayerActivity reads its title as
            // soon as it is created.
            i.putExtra("com.sollavo.activities.expanded.SHOW_MODEL_KEY", postModel.getShow());
            i.putExtra("continuousPlay", postModel.isContinuousPlay());
            i.putExtra("source", getPageSourceValue());
            PreferenceSettings.getInstance().setLastSelectedSources(getPageSourceValue());
            ((PlayerBaseActivity) getActivity()).startActivity(i, null, true, false, false);
            // Applies the push-up entry animation to the activity just started.
            getActivity().overridePendingTransition(R.anim.push_up, R.anim.hold);
        }
    }
}
