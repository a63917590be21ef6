/*
 * Hosts the user search screen: a toolbar SearchView, a list of recent queries and a
 * SearchFragment that shows the results. Typing reloads the recent-query list from the suggestions
 * content provider, and picking an entry submits it. A submitted search that reaches onNewIntent
 * is saved back to that provider and passed to SearchViewModel. The view model is owned by this
 * activity, so SearchFragment, which asks the activity for it, observes the same instance.
 * onCreateOptionsMenu must run before the text and item callbacks, because it sets searchView and
 * the list's adapter.
 */
package com.prineto.project.talkwoo.search;

import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SearchRecentSuggestionsProvider;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.text.InputFilter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prineto.project.talkwoo.R;

import app.viewmodel.search.SearchViewModel;
import app.common.FragmentHelper;

public class SearchActivity extends AppCompatActivity implements SearchView.OnQueryTextListener, AdapterView.OnItemClickListener {

    @BindView(R.id.toolbar)
    public Toolbar toolbar;
    @BindView(R.id.lv_recent_suggestions)
    public ListView lv_recent_suggestions;

    public SearchView searchView;
    public SearchViewModel viewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        // After recreation the fragment manager restores the fragment, so a new one is added only
        // when none is found, which avoids two stacked copies.
        SearchFragment searchFragment = (SearchFragment) getSupportFragmentManager().findFragmentById(R.id.contentFrame);

        if (searchFragment == null) {
            searchFragment = SearchFragment.newInstance();
            FragmentHelper.addFragmentWithAnimation(getSupportFragmentManager(), searchFragment, R.id.contentFrame);
        }

        viewModel = new ViewModelProvider(this).get(SearchViewModel.class);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_toolbar, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        MenuItem menuItem = menu.findItem(R.id.menu_search);
        searchView = (SearchView) menuItem.getActionView();
        // The searchable info for this activity lets the SearchView send a search intent on
        // submit, which onNewIntent handles.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // The built-in suggestion dropdown gets no adapter; recent queries show in
        // lv_recent_suggestions instead.
        searchView.setSuggestionsAdapter(null);
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(getString(R.string.search_hint));
        searchView.setOnQueryTextListener(this);
        searchView.setFocusable(true);
        searchView.requestFocusFromTouch();
        searchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Removes the width cap so the field can span the toolbar.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        ImageView ivSearch = searchView.findViewById(R.id.search_mag_icon);
        ivSearch.setImageDrawable(getDrawable(R.drawable.ic_searcher));

        ImageView ivClear = searchView.findViewById(R.id.search_close_btn);
        ivClear.setImageDrawable(getDrawable(R.drawable.ic_cross_clear));

        SearchView.SearchAutoComplete searchAutoComplete = searchView.findViewById(R.id.search_src_text);
        searchAutoComplete.setHintTextColor(getResources().getColor(R.color.search_hint_gray));

        InputFilter[] FilterArray = new InputFilter[1];
        // Limits typed queries to 10 characters.
        FilterArray[0] = new InputFilter.LengthFilter(10);
        searchAutoComplete.setFilters(FilterArray);

        LinearLayout linearLayout = searchView.findViewById(R.id.search_edit_frame);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
        layoutParams.leftMargin = 0;

        // With an empty query string the cursor holds the saved recent queries rather than matches
        // for the typed text.
        Cursor cursor = querySuggestions("");
        // SUGGEST_COLUMN_TEXT_1 of each row fills tv_suggestion, and flags 0 turn off automatic
        // requery.
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, R.layout.search_recent_suggestion_item, cursor, new String[]{SearchManager.SUGGEST_COLUMN_TEXT_1}, new int[]{R.id.tv_suggestion}, 0);
        lv_recent_suggestions.setAdapter(adapter);

        lv_recent_suggestions.setOnItemClickListener(this);

        return true;
    }

    /**
     * 處理 Search
     */
    @Override
    public void onNewIntent(Intent intent) {
        // Only search intents are acted on; handleSearchIntent ignores any other action.
        handleSearchIntent(intent);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        searchView.requestFocusFromTouch();
        searchView.clearFocus();
        ((SimpleCursorAdapter) lv_recent_suggestions.getAdapter()).changeCursor(null);
        // Returning false lets the SearchView carry out its default submit and send the search
        // intent. The changeCursor(null) above empties the recent list and closes its old cursor.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Any text change, including clearing the field, shows the list again and swaps in a fresh
        // cursor of all recent queries; changeCursor closes the previous one.
        lv_recent_suggestions.setVisibility(View.VISIBLE);
        Cursor cursor = querySuggestions("");
        ((SimpleCursorAdapter) lv_recent_suggestions.getAdapter()).changeCursor(cursor);
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter item is the cursor moved to the clicked row, so the text column is read from
        // that row.
        Cursor cursor = (Cursor) lv_recent_suggestions.getAdapter().getItem(position);
        String query = cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1));
        // Passing true submits at once, taking the same path through onQueryTextSubmit and the
        // search intent as a typed query.
        searchView.setQuery(query, true);
    }

    public final Cursor querySuggestions(String query) {
        Uri.Builder uriBuilder = new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority("com.prineto.project.talkwoo.search.suggestion.SimpleSearchSuggestionsProvider");

        // Builds a content URI from the suggestions authority plus the standard suggestion-query
        // path.
        uriBuilder.appendPath(SearchManager.SUGGEST_URI_PATH_QUERY);
        String[] selectionArgs = new String[]{query};
        Uri uri = uriBuilder.build();

        // The query text is the single selection argument, with no projection or sort order.
        return getContentResolver().query(uri, null, " ?", selectionArgs, null);
    }

    /**
     * 當用戶點選搜尋按鈕的時候，我們要把搜尋的字串存到 recent search
     */
    public final void handleSearchIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            // 把搜尋的紀錄存起來，當使用者下次想搜同樣的字或另一字點進 search 時，下面就會顯示搜尋紀錄
            SearchActivity.RecentSuggestionsHelper suggestions = new RecentSuggestionsHelper(this, "com.prineto.project.talkwoo.search.suggestion.SimpleSearchSuggestionsProvider", SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES, 3);
            // A null second line matches the one-line query mode.
            suggestions.saveRecentQuery(query, null);

            // Hides the recent list before the view model starts the search.
            lv_recent_suggestions.setVisibility(View.GONE);
            viewModel.search(query);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    public class RecentSuggestionsHelper extends SearchRecentSuggestions {

        /**
         * Cap applied on every truncation in place of the count the framework passes.
         */
        public int maxHistorySize;

        public RecentSuggestionsHelper(Context context, String authority, int mode, int maxHistorySize) {
            super(context, authority, mode);
            this.maxHistorySize = maxHistorySize;
        }

        @Override
        public void truncateHistory(ContentResolver cr, int maxEntries) {
            // Uses maxHistorySize rather than maxEntries, so saving a query keeps only as many
            // rows as given at construction. With 3, a fourth distinct query removes the oldest.
            super.truncateHistory(cr, maxHistorySize);
        }
    }
}
