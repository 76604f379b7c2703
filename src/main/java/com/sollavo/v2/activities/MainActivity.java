/*
 * Keeps one page fragment at a time in page_container and links the action bar SearchView to it. A
 * submitted query is saved as a recent suggestion, and every text change is forwarded to the page
 * on screen at that moment. Because the SearchView exists only after the menu is built, a page
 * gets it both when it is shown and again from onCreateOptionsMenu.
 */
package com.sollavo.v2.activities;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;

import com.sollavo.v2.fragments.BaseFragment;
import com.sollavo.v2.fragments.BrowseFragment;
import com.sollavo.v2.fragments.FeedFragment;
import com.sollavo.v2.fragments.RecentShowsFragment;
import com.sollavo.v2.fragments.VideosFragment;
import com.sollavo.v2.rating.RatingDialog;
import com.sollavo.v2.utils.RecentQueriesProvider;
import com.bralevio.v2.rc.R;

/**
 * The app's start: shows one page at a time, chosen from the options menu, hands the SearchView's
 * text to the page and asks for a rating when it is time.
 */
public class MainActivity extends PlayerBaseActivity implements SearchView.OnQueryTextListener {
    private SearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        // This runs only on first creation. After recreation the fragment manager restores the
        // page, and the rating dialog is not offered again.
        if (savedInstanceState == null) {
            showPage(new BrowseFragment(), false);
            RatingDialog ratingDialog = new RatingDialog();
            if (ratingDialog.canShowRatingDialog()) {
                ratingDialog.show(getSupportFragmentManager(), "rating");
            }
        }
    }

    /**
     * Shows the page; with addToBackStack the back key returns to the page shown before.
     */
    public void showPage(BaseFragment page, boolean addToBackStack) {
        // searchView is null until onCreateOptionsMenu runs, so the first page receives null here
        // and gets the real view later.
        page.setParentSearchView(searchView);
        // replace removes whatever page is in the container. Without addToBackStack that page
        // cannot be returned to with the back key.
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.page_container, page);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    public BaseFragment getPage() {
        return (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.page_container);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(this);
        // Hands the newly built SearchView to the page already on screen, which was shown before
        // the menu existed.
        if (getPage() != null) {
            getPage().setParentSearchView(searchView);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Pages picked from the menu are not stacked, so the back key does not step through
            // menu choices. Only BrowseFragment's drill-down pages call showPage with true.
            case R.id.page_browse:
                showPage(new BrowseFragment(), false);
                return true;
            case R.id.page_feed:
                showPage(new FeedFragment(), false);
                return true;
            case R.id.page_podcasts:
                showPage(new VideosFragment(), false);
                return true;
            case R.id.page_recent_shows:
                showPage(new RecentShowsFragment(), false);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Stores the submitted query through the suggestions provider. It is then handled like a
        // text change, so the page filters by it.
        new SearchRecentSuggestions(this, RecentQueriesProvider.AUTHORITY, RecentQueriesProvider.MODE)
                .saveRecentQuery(query, null);
        return onQueryTextChange(query);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Before any page is attached the text is dropped. Returning true marks the change as
        // handled either way.
        if (getPage() != null) {
            getPage().searchProcessing(newText);
        }
        return true;
    }
}
