/*
 * Shows one paged list of transaction records for the type in its arguments, backed by
 * PointTransactionViewModel. onCreateView binds views, reads the type and builds the adapter and
 * list. onViewCreated gets the view model, requests page 0 once per fragment instance, and
 * observes pages, loading state and errors for the view's lifetime. pageIndex is the shared
 * cursor: refresh resets it to 0, load-more increments it before requesting, and a failed
 * load-more steps it back. A page arriving while pageIndex is 0 replaces the list, later pages are
 * appended, and every request asks for 30 records.
 */
package com.prineto.project.talkwoo.home.mypage.info.transaction;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.bean.ResultsPage;
import com.prineto.project.talkwoo.bean.transaction.Record;

import app.ui.common.LoadMoreFooterView;
import app.ui.common.LazyPauseFragment;
import app.ui.decor.DividerDecoration;
import app.point.transaction.PointTransactionViewModel;

import java.util.List;

public class TransactionFragment extends LazyPauseFragment implements BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.swipe_layout)
    public SwipeRefreshLayout swipe_layout;

    @BindView(R.id.recycler_view)
    public RecyclerView recycler_view;

    @BindView(R.id.progressBar)
    public ProgressBar progressBar;

    public TransactionAdapter adapter;

    public Unbinder unbinder;

    public String type;

    /**
     * This is the last requested page. onPageLoaded reads it when a page arrives, not when it was
     * requested, to choose between replacing and appending.
     */
    public int pageIndex = 0;

    /**
     * Kept on the fragment instance, so a view rebuilt on the same fragment does not request page
     * 0 again.
     */
    public boolean firstLoad = true;

    public PointTransactionViewModel viewModel;

    public static TransactionFragment newInstance(String type) {

        Bundle args = new Bundle();
        args.putString("type", type);

        TransactionFragment fragment = new TransactionFragment();
        fragment.setArguments(args);

        return fragment;
    }

    private void showToast(String message) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onVisible() {

    }

    @Override
    public void onInvisible() {

    }

    @Override
    public void onRefresh() {
        swipe_layout.setRefreshing(true);

        // Resetting to 0 makes the returned page replace the list in onPageLoaded instead of being
        // appended.
        pageIndex = 0;
        viewModel.loadTransactions(type, 30, pageIndex);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.info_transaction_tab_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);

        // requireArguments throws when no arguments were set, so the fragment must come from
        // newInstance.
        type = requireArguments().getString("type");

        // Must follow binding, because setupRecyclerView uses recycler_view and swipe_layout.
        setupRecyclerView();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onLoadMoreRequested() {
        // The index moves before the request. With pages 0 and 1 loaded, pageIndex goes from 1 to
        // 2 and page 2 is requested; if that fails, onPageFailed sets it back to 1.
        pageIndex++;
        viewModel.loadTransactions(type, 30, pageIndex);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Scoped to this fragment, so the view model outlives a rebuilt view.
        viewModel = new ViewModelProvider(this).get(PointTransactionViewModel.class);

        if (firstLoad) {
            viewModel.loadTransactions(type, 30, pageIndex);
            firstLoad = false;
        }

        // Observers use the view's lifecycle owner, so they stop with onDestroyView, before the
        // bound views are cleared.
        viewModel.getTransactions().observe(getViewLifecycleOwner(), this::onPageLoaded);
        viewModel.getLoading().observe(getViewLifecycleOwner(), this::setLoadingIndicator);
        viewModel.errorMessage.observe(getViewLifecycleOwner(), this::onPageFailed);
    }

    private void onPageFailed(String message) {
        showToast(message);
        // The toast is shown even without a view; the list and refresh views are only touched
        // while one exists.
        if (getView() == null) {
            return;
        }
        swipe_layout.setRefreshing(false);
        // A failed load-more returns the index to the last loaded page so a retry requests it again.
        if (adapter.isLoading()) {
            pageIndex--;
            adapter.loadMoreFail();
        } else {
            // A failed first page replaces the loading view that setLoadingIndicator put up.
            adapter.setEmptyView(R.layout.view_empty, (ViewGroup) recycler_view.getParent());
        }
    }

    private void onPageLoaded(ResultsPage page) {
        // pageIndex 0 marks a refresh. For example, after onRefresh the page replaces the list,
        // and after one load-more (index 1) it is appended.
        handleRecords(page.getData(), pageIndex == 0, page.hasMore());
    }

    public final void setupRecyclerView() {
        adapter = new TransactionAdapter();
        // Load-more is tied to recycler_view. With a preload number of 15 it is requested once a
        // row among the last 15 is bound, about half of a 30-record page early.
        adapter.setOnLoadMoreListener(this, recycler_view);
        adapter.setLoadMoreView(new LoadMoreFooterView());
        adapter.setPreLoadNumber(15);

        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        recycler_view.setAdapter(adapter);
        recycler_view.setLayoutManager(layoutManager);
        recycler_view.addItemDecoration(new DividerDecoration(requireContext(), 1));

        swipe_layout.setOnRefreshListener(this);
    }

    public final void setLoadingIndicator(boolean isLoading) {
        // Ignores loading updates when no view exists, since the adapter's empty view depends on
        // it.
        if (getView() == null) {
            return;
        }

        if (isLoading) {
            // While loading, the list is emptied so the loading layout shows. A false value
            // changes nothing; the next page or onPageFailed replaces it.
            adapter.setNewData(null);
            adapter.setEmptyView(R.layout.view_loading, recycler_view);
        }
    }

    public final void handleRecords(List<Record> records, boolean isRefresh, boolean hasMore) {
        // An empty page on any index goes to showEmptyView, without touching the list or the
        // load-more state.
        if (records.size() == 0) {
            showEmptyView();
            return;
        }

        updateList(records, isRefresh, hasMore);
    }

    public void updateList(List<Record> records, boolean isRefresh, boolean hasMore) {
        if (getView() == null) {
            return;
        }

        // A refresh stops the pull spinner and replaces the data; any other page is appended.
        if (isRefresh) {
            swipe_layout.setRefreshing(false);
            adapter.setNewData(records);
        } else {
            adapter.addData(records);
        }

        // loadMoreComplete allows further load-more requests, while loadMoreEnd marks the end of
        // the list so no more pages are requested.
        if (hasMore) {
            adapter.loadMoreComplete();
        } else {
            adapter.loadMoreEnd();
        }
    }

    public void showEmptyView() {
        swipe_layout.setRefreshing(false);
        // The parent is passed only for layout params, with attachToRoot false, because the
        // adapter places the view. The no-record text is then set on this inflated instance.
        View emptyView = LayoutInflater.from(requireContext()).inflate(R.layout.view_empty, (ViewGroup) recycler_view.getParent(), false);
        adapter.setEmptyView(emptyView);

        TextView tv_error = emptyView.findViewById(R.id.tv_error);
        tv_error.setText(getString(R.string.no_transaction_record));
    }
}
