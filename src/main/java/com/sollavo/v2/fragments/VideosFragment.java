/*
 * Loads the "videos" posts into a VideosListAdapter and also stores them in FullPlayerUtils, where
 * ExpandedPlayerActivity looks for the next post in continuous play. A typed search reaches the
 * adapter through onSearchShow. A voice search starts the platform recognizer and passes its
 * candidate strings to onShowSearch. When the listener's setPodcastsResult runs, a second adapter,
 * built from the posts SpeechToTextUtil recognized, takes the list's place under a title.
 * showAllPosts hides that title and puts the main adapter back before each new search.
 */
package com.sollavo.v2.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bralevio.v2.rc.R;
import com.sollavo.core.models.Model;
import com.sollavo.core.models.PageModel;
import com.sollavo.core.models.PostModel;
import com.sollavo.core.models.PostsModel;
import com.sollavo.core.requests.ModelRequest;
import com.sollavo.core.requests.PostsRequest;
import com.sollavo.core.utils.Logger;
import com.sollavo.v2.adapter.VideosListAdapter;
import com.sollavo.v2.utils.FullPlayerUtils;
import com.sollavo.v2.utils.SpeechToTextUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The podcasts page: the server's "videos" posts, filtered by the typed search or by a voice search.
 * Its list listener is a field: javac rejects the fragment implementing VideosListAdapter's
 * interface while that adapter implements Updatable (cyclic inheritance).
 */
public class VideosFragment extends BaseFragment {
    /**
     * Request code that onActivityResult matches for the recognizer's answer.
     */
    private static final int VOICE_SEARCH_REQUEST = 1;

    private VideosListAdapter adapter;
    private RecyclerView listView;
    private TextView resultTitle;

    /**
     * The calls the fragment makes on its list adapter: a new posts model, a typed filter and the
     * recognizer's candidate strings.
     */
    public interface Updatable {
        void onUpdated(PostsModel videos);

        void onSearchShow(String filter);

        void onShowSearch(ArrayList<String> speechText);
    }

    /**
     * Taps in any list on this page open posts through BaseFragment.onPostClicked.
     */
    private final VideosListAdapter.OnPostClickListener listener = new VideosListAdapter.OnPostClickListener() {
        @Override
        public void postClicked(PostModel post, View customView) {
            onPostClicked(post, customView);
        }

        @Override
        public void setPodcastsResult(String searchName) {
            try {
                // The results adapter gets this same listener, so its taps also open posts, and a
                // later results call replaces the list again.
                VideosListAdapter results = new VideosListAdapter(getContext(), this);
                // The recognized posts text becomes the value of "posts" in a new object; for
                // example, [{...}] becomes {"posts":[{...}]}. Text that is not valid JSON lands in
                // the catch, and the current list stays as it was.
                results.onUpdated(new PostsModel(new JSONObject("{\"posts\":" + SpeechToTextUtil.getInstance().getRecognizedPosts() + "}")));
                listView.setAdapter(results);
                resultTitle.setText(searchName);
                resultTitle.setVisibility(View.VISIBLE);
            } catch (JSONException e) {
                Logger.logE("Recognised posts: " + e);
            }
        }

        @Override
        public void showToast(String message) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is not called, and the voice search item would not
        // appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onViewCreate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.podcasts_fragment, container, false);
    }

    @Override
    public void setupCreatedView(View createdView, Bundle savedInstanceState) {
        resultTitle = createdView.findViewById(R.id.resultTitle);
        listView = createdView.findViewById(R.id.listView);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The main adapter is kept in a field so that showAllPosts can restore it after a results
        // list has replaced it.
        adapter = new VideosListAdapter(getContext(), listener);
        listView.setAdapter(adapter);
        new PostsRequest("videos").send(new ModelRequest.ResponseHandler() {
            @Override
            public void onSuccess(ModelRequest request, Model response) {
                // The posts are cached before the adapter is updated, so the player screen can use
                // the same list for its posts and for auto-advance.
                FullPlayerUtils.getInstance().setPosts((PostsModel) response);
                adapter.onUpdated((PostsModel) response);
            }

            @Override
            public void onFailure(ModelRequest request, Throwable error, String response) {
                Logger.logE("Videos request failed: " + error);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes whichever adapter is set at the moment, either the main one or a results one.
        listView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public PageModel.Type getDrawerItemType() {
        return PageModel.Type.PODCASTS;
    }

    @Override
    public void searchProcessing(String searchText) {
        // Each typed search first leaves any results list and filters the main adapter.
        showAllPosts();
        adapter.onSearchShow(searchText);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.podcasts, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items other than voice search go to the default handling.
        if (item.getItemId() != R.id.voice_search) {
            return super.onOptionsItemSelected(item);
        }
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // The recognizer's answer comes back in onActivityResult under this request code.
        startActivityForResult(intent, VOICE_SEARCH_REQUEST);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results and other request codes are ignored. EXTRA_RESULTS holds the candidate
        // phrases, ordered by the recognizer's confidence.
        if (requestCode == VOICE_SEARCH_REQUEST && resultCode == Activity.RESULT_OK) {
            showAllPosts();
            adapter.onShowSearch(data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS));
        }
    }

    private void showAllPosts() {
        // Hides the results title and puts the main adapter back, so a search always starts from
        // the full list.
        resultTitle.setVisibility(View.GONE);
        listView.setAdapter(adapter);
    }
}
