/*
 * Stores recent search queries for the platform's suggestion framework under a fixed authority,
 * registered once in the constructor.
 */
package com.sollavo.v2.utils;

import android.content.SearchRecentSuggestionsProvider;

public class RecentQueriesProvider extends SearchRecentSuggestionsProvider {
    public final static String AUTHORITY = "com.bralevio.wls_4963499554.rc".replace(".debug", "")+".RecentQueriesProvider";
    public final static int MODE = DATABASE_MODE_QUERIES;

    public RecentQueriesProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }
}
