/*
 * Shows one show's title and playback state, and drives playback through PlaybackServiceHelper
 * calls. PlaybackService reports state changes back through onStateChanged, but only between
 * onResume and onPause. The show first comes from the SHOW_MODEL_KEY extra. It is replaced when a
 * post is tapped, or when continuous play moves on to the next post, so the buttons and the
 * auto-advance always act on the current show field. The state field keeps the last reported
 * player state and decides what the play/pause button does.
 */
package com.sollavo.v2.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.sollavo.core.models.PostModel;
import com.sollavo.core.models.ShowModel;
import com.sollavo.core.player.PlaybackService;
import com.sollavo.core.player.PlaybackServiceHelper;
import com.sollavo.core.player.PlayerWrapper;
import com.sollavo.core.utils.Logger;
import com.sollavo.v2.adapter.VideosListAdapter;
import com.sollavo.v2.utils.FullPlayerUtils;
import com.sollavo.v2.utils.ServerLogHelper;
import com.sollavo.v2.view.MiniPlayerView;
import com.bralevio.v2.rc.R;

import java.util.List;

/**
 * The full player: the show's title and state, its buttons and, for an on-demand show, the posts.
 */
public class ExpandedPlayerActivity extends PlayerBaseActivity implements VideosListAdapter.OnPostClickListener,
        PlayerWrapper.StateListener, View.OnClickListener {
    /**
     * Extra flag. When it is true on first creation, playback of the show starts at once.
     */
    public static final String AUTOPLAY = "com.sollavo.activities.expanded.AUTOPLAY";
    public static final String SHOW_MODEL_KEY = "com.sollavo.activities.expanded.SHOW_MODEL_KEY";

    private ShowModel show;
    private boolean continuousPlay;
    /**
     * Starts as IDLE, so before any report arrives, play/pause starts playback instead of pausing
     * or resuming.
     */
    private PlayerWrapper.State state = PlayerWrapper.State.IDLE;
    private TextView titleView;
    private TextView stateView;
    private Button playPauseButton;

    /**
     * Opens the video URL in the YouTube app.
     */
    public static Intent getVideoIntent(Context context, String url, String title, String summary,
                                        boolean fromDeepLink, boolean canBeUsedAsHome, boolean autoplay) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage("com.google.android.youtube");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expanded_player);
        titleView = (TextView) findViewById(R.id.player_title);
        stateView = (TextView) findViewById(R.id.player_state);
        playPauseButton = (Button) findViewById(R.id.player_play_pause);
        // All four transport buttons share onClick, which tells them apart by view id.
        for (int id : new int[]{R.id.player_back, R.id.player_play_pause, R.id.player_stop, R.id.player_forward}) {
            findViewById(id).setOnClickListener(this);
        }

        Intent intent = getIntent();
        // The extra must hold a ShowModel, because its title is read two lines below.
        show = (ShowModel) intent.getSerializableExtra(SHOW_MODEL_KEY);
        // Stations opened from BrowseFragment carry no such extra, so for them this falls back to
        // false and nothing auto-advances.
        continuousPlay = intent.getBooleanExtra("continuousPlay", false);
        Logger.logD("ExpandedPlayerActivity opened from " + intent.getStringExtra("source"));
        titleView.setText(show.getTitle());

        RecyclerView postsView = (RecyclerView) findViewById(R.id.player_posts);
        // The list is set up as a live or on-demand player list to match the show, and it is
        // hidden for a live show.
        FullPlayerUtils.getInstance().setupList(this, postsView, this,
                show.isLive() ? MiniPlayerView.PlayerType.LIVEPLAYER : MiniPlayerView.PlayerType.ONDEMANDPLAYER);
        postsView.setVisibility(show.isLive() ? View.GONE : View.VISIBLE);

        // The savedInstanceState check keeps a recreated activity, for example after rotation,
        // from starting playback a second time.
        if (savedInstanceState == null && intent.getBooleanExtra(AUTOPLAY, false)) {
            PlaybackServiceHelper.play(this, show);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and clearing in onPause means reports arrive only while the screen is
        // visible. The player's current state is then read once, so the view catches up on changes
        // made while paused.
        PlaybackService.setStateListener(this);
        PlaybackService service = PlaybackService.getInstance();
        if (service != null && service.getPlayer() != null) {
            showState(service.getPlayer().getState());
        }
    }

    @Override
    protected void onPause() {
        PlaybackService.setStateListener(null);
        super.onPause();
    }

    /**
     * Stores the state for onClick and updates the labels. The button reads Pause only in STARTED
     * and Play in every other state.
     */
    private void showState(PlayerWrapper.State newState) {
        state = newState;
        stateView.setText(state.name());
        playPauseButton.setText(state == PlayerWrapper.State.STARTED ? R.string.player_pause : R.string.player_play);
    }

    /**
     * A change that the service reports while the player is shown; a finished show goes on with the next post.
     */
    @Override
    public void onStateChanged(PlayerWrapper.State newState) {
        showState(newState);
        // Auto-advance needs a completed show, continuous play and a posts list cached in
        // FullPlayerUtils, which VideosFragment fills when its request succeeds.
        if (state == PlayerWrapper.State.PLAYBACK_COMPLETE && continuousPlay && FullPlayerUtils.getInstance().getPosts() != null) {
            List<PostModel> posts = FullPlayerUtils.getInstance().getPosts().getPosts();
            // The loop stops one short of the end so that i + 1 is always valid. Example: with
            // posts A, B, C, if the current show matches B, then C plays. If it matches only C,
            // the loop ends and nothing plays. The first match wins.
            for (int i = 0; i + 1 < posts.size(); i++) {
                if (posts.get(i).getShow() != null && posts.get(i).getShow().getId().equals(show.getId())) {
                    // postClicked replaces the show field, so the next completion moves on from
                    // the post just started.
                    postClicked(posts.get(i + 1), null);
                    return;
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Marks the action as a user click for ServerLogHelper before any playback command is
        // sent.
        ServerLogHelper.getInstance(this).setManulClick(true);
        int id = view.getId();
        if (id == R.id.player_play_pause) {
            // In STARTED this pauses and in PAUSED it resumes. In any other state, such as IDLE or
            // PLAYBACK_COMPLETE, it starts the current show again.
            if (state == PlayerWrapper.State.STARTED) {
                PlaybackServiceHelper.pause(this);
            } else if (state == PlayerWrapper.State.PAUSED) {
                PlaybackServiceHelper.resume(this);
            } else {
                PlaybackServiceHelper.play(this, show);
            }
        } else if (id == R.id.player_stop) {
            PlaybackServiceHelper.stop(this);
        } else {
            // Only the back and forward buttons reach here. Back seeks by -30 and forward by 30.
            PlaybackServiceHelper.seek(this, id == R.id.player_back ? -30 : 30);
        }
    }

    @Override
    public void postClicked(PostModel post, View customView) {
        // A post without a show is ignored, and the current show and title stay as they are.
        if (post.getShow() == null) {
            return;
        }
        show = post.getShow();
        titleView.setText(show.getTitle());
        PlaybackServiceHelper.play(this, show);
    }

    @Override
    public void setPodcastsResult(String searchName) {
        // Search results are only logged on this screen.
        Logger.logD("ExpandedPlayerActivity podcasts result: " + searchName);
    }

    @Override
    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
