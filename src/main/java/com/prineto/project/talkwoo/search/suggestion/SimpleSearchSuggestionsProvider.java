/*
 * Serves the user's recent search queries as suggestions, registering AUTHORITY with the
 * queries-only database mode when the provider is constructed.
 */
package com.prineto.project.talkwoo.search.suggestion;

import android.content.SearchRecentSuggestionsProvider;

public class SimpleSearchSuggestionsProvider extends SearchRecentSuggestionsProvider {
  public final static String AUTHORITY =
      "com.prineto.project.talkwoo.search.suggestion.SimpleSearchSuggestionsProvider";
  public final static int MODE = DATABASE_MODE_QUERIES;

  public SimpleSearchSuggestionsProvider() {
    setupSuggestions(AUTHORITY, MODE);
  }
}
