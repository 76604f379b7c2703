/*
 * Backs a RecyclerView of video posts and answers two kinds of search over them: typed text and
 * speech recognition results. onUpdated stores a PostsModel and shows all its posts. onSearchShow
 * narrows the shown list by title. onShowSearch picks the best posts for a spoken command and
 * either passes them to the listener or opens a single match directly. _videos holds the full
 * model while _sortedVideos is the list that binds and clicks index into, so rows always reflect
 * the last update or search.
 */
package com.sollavo.v2.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.sollavo.core.models.PostModel;
import com.sollavo.core.models.PostsModel;
import com.sollavo.core.utils.LocaleUtils;
import com.sollavo.core.utils.Logger;
import com.sollavo.core.utils.analytics.AnalyticsHelper;
import com.sollavo.v2.fragments.VideosFragment;
import com.sollavo.v2.utils.SpeechToTextUtil;
import com.sollavo.v2.view.VideoCellView;
import com.bralevio.v2.rc.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class VideosListAdapter extends RecyclerView.Adapter<VideosListAdapter.VideosHolder> implements VideosFragment.Updatable {

    private final String TAG = this.getClass().getSimpleName();
    /**
     * Unfiltered source for both searches; it changes only through setVideos.
     */
    private PostsModel _videos;
    /**
     * Null until the first non-null setVideos, and getItemCount reports zero while it is.
     */
    private ArrayList<PostModel> _sortedVideos;
    private Context _context;
    private OnPostClickListener listener;

    public VideosListAdapter(Context context, OnPostClickListener listener) {
        // Only the application context is kept, and every cell view is built from it.
        _context = context.getApplicationContext();
        this.listener = listener;
    }

    @NonNull
    @Override
    public VideosHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        return new VideosHolder(getView());
    }

    @Override
    public void onBindViewHolder(@NonNull VideosHolder holder, int position) {
        holder.onBind(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row index, so a post gets a different id once a search moves it.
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
     * A null model is ignored and the previous lists stay. Otherwise ArrayList.clone makes a
     * shallow copy, so filtering or clearing the shown list never alters the model's own list,
     * while the PostModel objects stay shared.
     */
    void setVideos(PostsModel videos) {
        if (videos != null) {
            this._videos = videos;
            this._sortedVideos = (ArrayList<PostModel>) videos.getPosts().clone();
        }
    }

    public void clearData() {
        // Only the shown copy is emptied; _videos still holds every post, so a later search or
        // update brings rows back.
        this._sortedVideos.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onUpdated(PostsModel videos) {
        // setVideos resets the shown list to every post, which drops any active filter before the
        // view is refreshed.
        setVideos(videos);
        notifyDataSetChanged();
    }

    /**
     * Callbacks this adapter drives: postClicked for a row tap (with the tapped view) or a single
     * voice match (with null), setPodcastsResult when a spoken command leaves several candidates,
     * and showToast when it leaves none.
     */
    public interface OnPostClickListener {
        void postClicked(PostModel post, View customView);

        void setPodcastsResult(String searchName);

        void showToast(String message);
    }

    public class VideosHolder extends RecyclerView.ViewHolder {
        View itemView;
        int position;

        VideosHolder(View inView) {
            super(inView);
            itemView = inView;

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition is negative while the adapter has pending changes, and
                    // the index saved by onBind is used then.
                    int position = getAdapterPosition();
                    if (position < 0) {
                        position = VideosHolder.this.position;
                    }
                    // A saved position past the end of a list shrunk by filtering is ignored.
                    if (position < _sortedVideos.size()) {

                        PostModel post = _sortedVideos.get(position);
                        AnalyticsHelper.reportOpenPostWithType(post.getType(), position);
                        listener.postClicked(post, view);
                    }
                }
            });
        }

        void onBind(int position) {
            // The RecyclerView binds only indexes below getItemCount, which reads this same list.
            PostModel post = _sortedVideos.get(position);
            this.position = position;

            // Played progress is drawn only for posts that have a show, but configure runs for
            // every post.
            if (post.getShow() != null) {
                ((VideoCellView) itemView).showListenedProgress(true, post.getShow());
            } else {
                Log.d(TAG, "This is a video post. Cannot display played progress");
            }
            ((VideoCellView) itemView).configure(post);
        }
    }

    private static final String NON_ALPHABET_PREFIX_REGEX = "^[^a-zA-Z\u05d0-\u05ea]+";
    @Override
    public void onSearchShow(String filter) {
        Logger.logD("V adapter onSearchShow");
        if (_videos == null) return;
        ArrayList<PostModel> allPodcasts = _videos.getPosts();
        if (allPodcasts == null) return;
        ArrayList<PostModel> podcasts = new ArrayList<>();
        // The test is a case-insensitive substring match on the stripped title, and any exception
        // inside the try only drops that post.
        if (!TextUtils.isEmpty(filter)) {
            for (PostModel p : allPodcasts) {
                String title = p.getTitle().replaceFirst(NON_ALPHABET_PREFIX_REGEX, "");
                // Titles shorter than the filter are skipped before the contains check
                try {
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
            // An empty filter shows every post, in a copy, so clearData leaves _videos whole.
            podcasts = new ArrayList<>(allPodcasts);
        }
        _sortedVideos = podcasts;
        notifyDataSetChanged();
    }

    @Override
    public void onShowSearch(ArrayList<String> speechText) {
        // Each string is one recognition candidate. Nothing happens if the list is empty, no model
        // is loaded, or no candidate is a non-live playable command.
        Logger.logD("V adapter onSearchShow");
        if (speechText == null || speechText.isEmpty()) return;
        if (_videos == null) return;
        ArrayList<PostModel> allPodcasts = _videos.getPosts();
        if (allPodcasts == null) return;
        // Maps each trimmed phrase to the posts it matched outright, so a phrase recognized twice
        // keeps only the later list. mostSuitablePodcasts gathers near matches from all phrases
        // without duplicates.
        Map<String, ArrayList<PostModel>> suitablePodcastsMap = new HashMap<>();
        ArrayList<PostModel> mostSuitablePodcasts = new ArrayList<>();
        boolean requestWasSuitable = false;

        for (String speechResult : speechText) {
            if (SpeechToTextUtil.getInstance().isPlayableCommand(speechResult)) {
                speechResult = SpeechToTextUtil.getInstance().getTrimmedCommand(speechResult);
                // Live-play commands add no entry and do not mark the request as suitable.
                if (SpeechToTextUtil.getInstance().isPlayLiveCommand(speechResult))
                    continue;
                ArrayList<PostModel> podcasts = new ArrayList<>();
                String[] words = speechResult.split("\\s+");
                // When splitting yields no words, the whole phrase stands as the one word, so
                // words.length is at least 1 for the division below.
                if (words.length == 0) {
                    words = new String[]{speechResult};
                }
                if (!TextUtils.isEmpty(speechResult)) {
                    for (PostModel p : allPodcasts) {
                        String title = p.getTitle().replaceFirst(NON_ALPHABET_PREFIX_REGEX, "");
                        try {
                            // A title strictly longer than the phrase that contains it matches
                            // outright. A title of equal length goes on to the word count instead.
                            if (title.length() > speechResult.length()) {
                                if (title.toLowerCase().contains(speechResult.toLowerCase())) {
                                    podcasts.add(p);
                                    continue;
                                }
                            }
                            int wordMatches = 0;
                            for (String word : words) {
                                if (title.toLowerCase().contains(word.toLowerCase()))
                                    wordMatches++;
                            }

                            int wordUnmatches = words.length - wordMatches;
                            boolean isAbsoluteMatch = (wordUnmatches == 0);
                            if (isAbsoluteMatch) {
                                podcasts.add(p);
                                continue;
                            }

                            // Integer division happens before widening. With 5 words and 1 miss:
                            // 100 / 5 = 20, a near match. With 3 words and 1 miss: 33, above 30,
                            // but isLittleUnmatches still admits it. With 4 words and 2 misses:
                            // 50, so the post is dropped.
                            double unmatchedPercentage = wordUnmatches * 100 / words.length;
                            boolean isLittleUnmatches = words.length < 4 && wordUnmatches == 1;
                            if ((unmatchedPercentage <= 30D || isLittleUnmatches) && !mostSuitablePodcasts.contains(p)) {
                                mostSuitablePodcasts.add(p);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // An empty phrase matches the full post list itself, whose size never passes
                    // the strict size test below.
                    podcasts = allPodcasts;
                }
                suitablePodcastsMap.put(speechResult, podcasts);
                requestWasSuitable = true;
            }
        }

        if (requestWasSuitable) {
            ArrayList<PostModel> mostSuitableList = new ArrayList<>();
            // The smallest non-empty outright list wins, but only if it is strictly smaller than
            // the total post count. For example, with 10 posts and lists of sizes 4 and 2, the
            // size-2 list and its phrase are chosen. Ties keep the first entry in HashMap order,
            // which is unspecified.
            int maxMatches = allPodcasts.size();
            String commandToProcess = LocaleUtils.getInstance().getString(R.string.voice_command_recognition_result);
            if (suitablePodcastsMap.size() > 0) {
                for (Map.Entry<String, ArrayList<PostModel>> entry : suitablePodcastsMap.entrySet()) {
                    if (entry != null) {
                        if (entry.getValue().size() != 0) {
                            if (maxMatches > entry.getValue().size()) {
                                mostSuitableList = entry.getValue();
                                commandToProcess = entry.getKey();
                                maxMatches = mostSuitableList.size();
                            }
                        }
                    }
                }
            }
            SpeechToTextUtil.getInstance().clearRecognitionResults();
            // Several outright matches are stored and announced under their phrase, and exactly
            // one is opened at once with no view. Otherwise near matches are stored and announced,
            // and a bad-request toast is shown only when there are none.
            if (mostSuitableList.size() > 1) {
                SpeechToTextUtil.getInstance().setRecognizedPosts(mostSuitableList);
                if (listener != null)
                    listener.setPodcastsResult(commandToProcess);
            } else if (mostSuitableList.size() > 0) {
                PostModel post = mostSuitableList.get(0);
                listener.postClicked(post, null);
            } else if (mostSuitablePodcasts.size() > 0) {
                SpeechToTextUtil.getInstance().setRecognizedPosts(mostSuitablePodcasts);
                if (listener != null)
                    listener.setPodcastsResult(LocaleUtils.getInstance().getString(R.string.voice_command_most_suitable_result));
            } else {
                listener.showToast(LocaleUtils.getInstance().getString(R.string.voice_command_bad_request));
            }
        }
    }
}
