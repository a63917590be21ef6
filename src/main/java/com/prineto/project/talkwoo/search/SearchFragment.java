/*
 * Lists search results from the SearchViewModel shared with the host activity, below a fixed
 * header row. Pages arrive through LiveData and either replace the list or extend it depending on
 * pageIndex, which load-more advances and each new loading state resets. Tapping a row opens that
 * user's profile. Toggling the follow checkbox asks the view model to set or clear the relation,
 * and when a relation result comes back a local broadcast asks other screens to sync likes.
 */
package com.prineto.project.talkwoo.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.JsonObject;
import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.bean.ResultsPage;
import com.prineto.project.talkwoo.bean.Search;
import com.prineto.project.talkwoo.profile.ProfileActivity;

import app.viewmodel.search.SearchViewModel;
import app.ui.common.LoadMoreFooterView;
import app.ui.decor.DividerDecoration;

import java.util.List;

/**
 * 搜尋用戶
 */

public class SearchFragment extends Fragment implements BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.RequestLoadMoreListener {

    @BindView(R.id.rv_search)
    public RecyclerView rv_search;

    public Unbinder unbinder;
    public SearchViewModel viewModel;
    public SearchAdapter adapter;
    /**
     * Index of the page being requested; 0 means the next page replaces the list.
     */
    public int pageIndex = 0;

    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);
        adapter = new SearchAdapter();
        rv_search.setAdapter(adapter);
        rv_search.addItemDecoration(new DividerDecoration(requireContext(), 1));
        rv_search.setHasFixedSize(true);
        // Row taps arrive through this touch listener, separate from the child-click listener used
        // for the checkbox.
        rv_search.addOnItemTouchListener(new OnItemClickListener() {

            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                String userId = SearchFragment.this.adapter.getUserId(position);
                Intent intent = new Intent(requireContext(), ProfileActivity.class);
                intent.putExtra("user_id", userId);
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // The checkbox has already toggled when the click arrives, so isChecked gives the new
        // state: checked follows and unchecked unfollows. The label changes at once, without
        // waiting for the result.
        CheckBox checkBox = (CheckBox) view;
        String userId = this.adapter.getUserId(position);
        if (checkBox.isChecked()) {
            viewModel.loadUserRelationsOne(userId);
            checkBox.setText(getString(R.string.btn_followed));
        } else {
            viewModel.loadUserRelationsZero(userId);
            checkBox.setText(getString(R.string.btn_follow));
        }
    }

    @Override
    public void onLoadMoreRequested() {
        // Pre-increment, so after page 0 the first load-more asks for page 1.
        viewModel.loadSearchPage(++pageIndex);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter.setOnLoadMoreListener(this, rv_search);
        adapter.setOnItemChildClickListener(this);
        // Load-more is requested 15 rows before the end of the list is reached.
        adapter.setPreLoadNumber(15);
        adapter.setLoadMoreView(new LoadMoreFooterView());
        // Inflated against the list's parent only for layout params; the adapter then adds it as a
        // header.
        View headerView = getLayoutInflater().inflate(R.layout.search_list_header, (ViewGroup) rv_search.getParent(), false);
        adapter.addHeaderView(headerView);

        // Scoped to the activity, so this is the same SearchViewModel that SearchActivity calls
        // search on.
        viewModel = new ViewModelProvider(requireActivity()).get(SearchViewModel.class);
        viewModel.getSearchPages().observe(getViewLifecycleOwner(), page -> onPageLoaded(page));
        viewModel.getRelationInfo().observe(getViewLifecycleOwner(), result -> onLikeSynced(result));
        viewModel.getLoading().observe(getViewLifecycleOwner(), loading -> setLoadingIndicator(loading));
        viewModel.errorMessage.observe(getViewLifecycleOwner(), errorMessage -> showError(errorMessage));
    }

    private void onPageLoaded(ResultsPage<Search> page) {
        // The current pageIndex decides whether the page replaces or extends the list.
        showSearchPage(page, pageIndex);
    }

    private void onLikeSynced(JsonObject result) {
        // The result body is not read; any relation result triggers the sync.
        sendSyncLikingBroadcast();
    }

    /**
     * Sends a local broadcast to sync user likes
     */
    public final void sendSyncLikingBroadcast() {
        // Receivers must register for this exact action with LocalBroadcastManager, and the
        // broadcast stays within the app process.
        Intent intent = new Intent("com.prineto.project.talkwoo.syncLiking");
        LocalBroadcastManager.getInstance(requireContext())
                .sendBroadcast(intent);
    }

    private void showError(String message) {
        // A failed request shows the generic empty layout and a short toast with the message.
        adapter.setEmptyView(R.layout.view_empty, (ViewGroup) rv_search.getParent());
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
    }

    public final void showSearchPage(ResultsPage<Search> page, int pageIndex) {
        List<Search> list = page.getData();
        // Any empty page, first or later, switches to the search empty layout.
        if (list.size() == 0) {
            showEmptyView();
        } else {
            // Example: pageIndex 0 gives refresh true and setNewData; after one load-more,
            // pageIndex 1 appends instead.
            boolean isRefresh = pageIndex == 0;
            appendSearchResults(list, isRefresh, page.hasMore());
        }
    }

    public final void showEmptyView() {
        adapter.setEmptyView(R.layout.search_empty_layout, (ViewGroup) rv_search.getParent());
    }

    public final void appendSearchResults(List<Search> list, boolean refresh, boolean hasMore) {
        if (refresh) {
            pageIndex = 0;
            adapter.setNewData(list);
        } else {
            adapter.addData(list);
        }
        // True re-arms the footer; false shows the end state, so load-more stops.
        if (hasMore) {
            adapter.loadMoreComplete();
        } else {
            adapter.loadMoreEnd();
        }
    }

    public final void setLoadingIndicator(boolean active) {
        if (getView() == null) return;
        if (active) {
            // A new search starts again from page 0.
            pageIndex = 0;
            adapter.setNewData(null);
            adapter.setEmptyView(R.layout.view_loading, rv_search);
        }
    }
}
