/*
 * Shows one paged list of related users, such as fans, follows or blocks, chosen by a string
 * resource id passed in the arguments. The view model is asked for pages of 30 through loadByTab,
 * and its loading, paged-user and error streams drive the adapter. Page 0 replaces the list, later
 * pages are appended, and an empty result either ends paging or shows a tab-specific empty
 * message. pageNumber holds the page last requested and is read when each result arrives, so
 * requests and responses must keep step. For the follows and blocks tabs, a local sync broadcast
 * reloads from page 0.
 */
package com.prineto.project.talkwoo.home.mypage.info.relation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.bean.ResultsPage;
import com.prineto.project.talkwoo.bean.User;
import com.prineto.project.talkwoo.profile.ProfileActivity;

import app.relation.viewmodel.RelationListViewModel;
import app.ui.common.LoadMoreFooterView;
import app.ui.decor.DividerDecoration;
import com.orhanobut.logger.Logger;

import java.util.List;

public class RelationFragment extends Fragment implements BaseQuickAdapter.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    public Unbinder unbinder;
    public RelationAdapter adapter;

    @BindView(R.id.swipe_layout)
    public SwipeRefreshLayout swipe_layout;
    @BindView(R.id.rv_relation)
    public RecyclerView rv_relation;

    /**
     * A string resource id that doubles as the tab key; it selects the request, the sync
     * registration and the empty message.
     */
    public int relationType;

    /**
     * Registered only while the view exists and only for the follows and blocks tabs; each
     * matching broadcast reloads from the first page.
     */
    public final BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() == null) return;
            if ("com.prineto.project.talkwoo.syncLiking".equals(intent.getAction())) {
                onRefresh();
            }
        }
    };

    /**
     * Zero-based index of the page most recently requested; onLoadMoreRequested raises it before
     * the request and onError lowers it after a failed later page.
     */
    public int pageNumber = 0;

    public RelationListViewModel viewModel;

    /**
     * Lives on the fragment instance, not the view, so a view recreated from the back stack does
     * not repeat the initial request.
     */
    public boolean firstLoad = true;

    public static RelationFragment newInstance(int relationType) {
        RelationFragment relationFragment = new RelationFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("mypage_relation_type", relationType);
        relationFragment.setArguments(bundle);
        return relationFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.info_relation_fragment, container, false);
        unbinder = ButterKnife.bind(this, root);

        relationType = getArguments().getInt("mypage_relation_type");

        setupRecycler();

        if (R.string.mypage_follows == relationType || R.string.mypage_blocks == relationType) {
            IntentFilter intentFilter = new IntentFilter("com.prineto.project.talkwoo.syncLiking");
            LocalBroadcastManager.getInstance(requireContext()).registerReceiver(syncReceiver, intentFilter);
        }

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        // Uses the same condition as registration, so only a receiver that was registered gets
        // unregistered.
        if (R.string.mypage_follows == relationType || R.string.mypage_blocks == relationType) {
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(syncReceiver);
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        Intent intent = new Intent(requireContext(), ProfileActivity.class);
        // Reads the id through this.adapter, the RelationAdapter field, rather than the generic
        // adapter parameter.
        intent.putExtra("user_id", this.adapter.getUserId(position));
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        // Shows the spinner itself because this method also runs from the sync broadcast, not only
        // from a pull gesture.
        swipe_layout.setRefreshing(true);
        pageNumber = 0;
        viewModel.loadByTab(relationType, 30, 0);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewModel = new ViewModelProvider(this).get(RelationListViewModel.class);
        if (firstLoad) {
            viewModel.loadByTab(relationType, 30, 0);
            firstLoad = false;
        }

        viewModel.getLoading().observe(getViewLifecycleOwner(), isLoading -> setLoadingIndicator(isLoading));

        viewModel.getPagedUsers().observe(getViewLifecycleOwner(), users -> onPageLoaded(users));

        viewModel.errorMessage.observe(getViewLifecycleOwner(), error -> onError(error));
    }

    public final void setLoadingIndicator(boolean isLoading) {
        if (getView() == null) {
            return;
        }
        if (isLoading) {
            // A true loading state clears the list and shows a loading placeholder; false changes
            // nothing here, because the page and error handlers replace the placeholder.
            adapter.setNewData(null);
            adapter.setEmptyView(R.layout.view_loading, rv_relation);
        }
    }

    private void onPageLoaded(ResultsPage<User> userResultsPage) {
        // The page index comes from pageNumber when the result arrives, not from the response, so
        // each result is treated as the page last requested.
        handlePage(userResultsPage, pageNumber);
    }

    private void onError(String error) {
        swipe_layout.setRefreshing(false);
        // Example: a failure while loading page 3 sets pageNumber back to 2 and marks load-more
        // failed, so the next load-more asks for page 3 again; a failed page 0 leaves it at 0.
        if (pageNumber > 0) {
            pageNumber--;
            adapter.loadMoreFail();
        }
        adapter.setEmptyView(R.layout.view_empty, (ViewGroup) rv_relation.getParent());
        Toast.makeText(requireActivity(), error, Toast.LENGTH_SHORT).show();
    }

    public final void setupRecycler() {

        adapter = new RelationAdapter();

        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        rv_relation.setLayoutManager(layoutManager);
        rv_relation.addItemDecoration(new DividerDecoration(requireContext(), LinearLayoutManager.VERTICAL));
        rv_relation.setAdapter(adapter);
        swipe_layout.setOnRefreshListener(this);

        adapter.setOnLoadMoreListener(this, rv_relation);

        adapter.setOnItemClickListener(this);

        adapter.setLoadMoreView(new LoadMoreFooterView());

        // With 15, the next page is requested once a row within 15 of the end is bound, which is
        // roughly halfway through a full page of 30.
        adapter.setPreLoadNumber(15);
    }

    @Override
    public void onLoadMoreRequested() {
        // Pre-increment: the first load-more asks for page 1, since page 0 came from the initial
        // load or a refresh.
        viewModel.loadByTab(relationType, 30, ++pageNumber);
    }


    /*個人頁分頁*/
    public final void handlePage(ResultsPage<User> userResultsPage, int page) {
        List<User> users = userResultsPage.getData();
        Logger.e(String.format("分頁: %s, 請求頁數: %d, 回應 has_more: %b (%d筆)", "", page, userResultsPage.hasMore(), users.size()));
        // An empty first page takes the empty-view path; an empty later page ends load-more.
        if (users.size() == 0 && page > 0) {
            adapter.loadMoreEnd();
        } else if (users.size() == 0) {
            showEmpty();
        } else {
            appendPage(users, page == 0, userResultsPage.hasMore());
        }
    }

    public final void appendPage(List<User> users, boolean refresh, boolean hasMore) {
        if (refresh) {
            swipe_layout.setRefreshing(false);
            //替換 adapter 中的所有資料
            adapter.setNewData(users);
        } else {
            //新增分頁API取得的資料
            adapter.addData(users);
        }
        // loadMoreComplete lets the footer request another page later; loadMoreEnd stops further
        // requests until new data is set.
        if (hasMore) adapter.loadMoreComplete();
            //若不讓adapter繼續加載了，一定要加這行;
        else adapter.loadMoreEnd();
    }

    public final void showEmpty() {
        swipe_layout.setRefreshing(false);
        // Inflated against the recycler's parent with attach set to false, so the layout params
        // fit without adding the view twice; the adapter then hosts it.
        View v = LayoutInflater.from(requireContext()).inflate(R.layout.view_empty, (ViewGroup) rv_relation.getParent(), false);
        adapter.setEmptyView(v);
        TextView errorMessage = v.findViewById(R.id.tv_error);
        // The case labels are string resource ids; any other tab type falls through to a fixed
        // fallback message.
        switch (relationType) {
            case R.string.mypage_fans:
                errorMessage.setText(R.string.no_fans);
                break;
            case R.string.mypage_follows:
                errorMessage.setText(R.string.no_follows);
                break;
            case R.string.mypage_blocks:
                errorMessage.setText(R.string.no_block);
                break;
            default:
                errorMessage.setText("沒有資料");
                break;
        }
    }
}
