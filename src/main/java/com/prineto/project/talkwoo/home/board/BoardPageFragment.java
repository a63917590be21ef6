/*
 * Shows one tab of user search results as a two-column grid with pull-to-refresh and paged
 * loading. The view model is created in onCreate, and its two streams drive the UI. Result
 * resources go to handleResource, which toggles the loading view and appends pages; message
 * strings go to showMessage. Refresh, loadData and the sync broadcast all restart at page 0, while
 * load-more increments page before asking for the next one. The section tag from the arguments
 * selects the search, and for getTrackFeed it also registers a receiver that re-runs the search
 * when a liking sync broadcast arrives.
 */
package com.prineto.project.talkwoo.home.board;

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
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.bean.ResultsPage;
import com.prineto.project.talkwoo.bean.User;
import com.prineto.project.talkwoo.domain.Resource;
import com.prineto.project.talkwoo.profile.ProfileActivity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.common.PrefsHelper;
import app.ui.common.LazyLoadFragment;
import app.ui.common.LoadMoreFooterView;
import app.ui.decor.GridSpacingDecoration;
import app.usersearch.UserSearchViewModel;

import java.util.List;

public class BoardPageFragment extends LazyLoadFragment implements BaseQuickAdapter.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.RequestLoadMoreListener {

    @BindView(R.id.swipe_layout)
    public SwipeRefreshLayout swipe_layout;
    @BindView(R.id.rv_board)
    public RecyclerView rv_board;

    public ViewPager viewPager;
    public BoardAdapter adapter;

    public UserSearchViewModel viewModel;

    public Unbinder binding;
    public String sectionTag;

    /**
     * Index of the last page requested; 0 is the first page.
     */
    public int page;

    /**
     * The section tag is read back in onCreateView, so instances must be created here rather than
     * with the plain constructor.
     */
    public static BoardPageFragment newInstance(String sectionTag) {
        BoardPageFragment fragment = new BoardPageFragment();
        Bundle args = new Bundle();
        args.putString("board_section_tag", sectionTag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onRefresh() {
        // Assigning inside the call resets paging, so the next load-more asks for page 1.
        viewModel.searchUsers(sectionTag, page = 0);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewModel = new ViewModelProvider(this)
                .get(UserSearchViewModel.class);
        // Observers are tied to the fragment's lifecycle, not its view's, so they stay registered
        // across view re-creation.
        viewModel.userSearchResults.observe(this, this::handleResource);
        viewModel.errorMessage.observe(this, message -> {
            showMessage(message);
        });
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.board_tab_fragment, container, false);
        binding = ButterKnife.bind(this, view);
        // The fragment must be hosted directly in a ViewPager, since any other container makes
        // this cast throw. The pager is used later to switch tabs when the followed list is empty.
        viewPager = (ViewPager) container;
        sectionTag = getArguments().getString("board_section_tag");
        // Only the followed feed listens for sync broadcasts; onDestroyView unregisters under the
        // same condition, so registration stays paired.
        if ("getTrackFeed".equals(sectionTag)) {
            IntentFilter intentFilter = new IntentFilter("com.prineto.project.talkwoo.syncLiking");
            LocalBroadcastManager.getInstance(requireContext()).registerReceiver(syncReceiver, intentFilter);
        }
        adapter = new BoardAdapter();
        adapter.setLoadMoreView(new LoadMoreFooterView());
        // Load-more is requested this many items before the last row, so the next page can arrive
        // before the user reaches the end.
        adapter.setPreLoadNumber(15);
        adapter.setOnItemClickListener(this);
        adapter.setOnLoadMoreListener(this, rv_board);
        rv_board.setLayoutManager(new GridLayoutManager(getContext(), 2));

        int spanCount = 2;
        // Spacing uses the same two columns as the grid layout manager.
        rv_board.addItemDecoration(new GridSpacingDecoration(getContext(), spanCount, 8, true));
        rv_board.setAdapter(adapter);
        swipe_layout.setOnRefreshListener(this);
        return view;
    }

    @Override
    public void loadData() {
        viewModel.searchUsers(sectionTag, page = 0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding.unbind();
        if ("getTrackFeed".equals(sectionTag)) {
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(syncReceiver);
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        Intent intent = new Intent(getContext(), ProfileActivity.class);
        // The parameter shadows the field, so this.adapter is needed to reach the BoardAdapter's
        // user-id lookup.
        intent.putExtra("user_id", this.adapter.getUserId(position));
        startActivity(intent);
    }

    @Override
    public void onLoadMoreRequested() {
        // Pre-increment: after the initial page 0, the first load-more requests page 1.
        viewModel.searchUsers(sectionTag, ++page);
    }

    /**
     * The loading state is applied first. Only a successful result touches the data; messages
     * arrive separately through viewModel.errorMessage.
     */
    public final void handleResource(Resource<ResultsPage<User>> result) {
        // A loading state empties the adapter and shows the loading view, so a success that
        // follows a refresh appends to an empty list.
        setLoadingIndicator(result.isLoading());
        if(result.isSuccess()) {
            appendUsers(result.data.getData());
            // hasMore keeps the load-more footer active; otherwise the footer switches to its end
            // state and no further pages are requested.
            if(result.data.hasMore()) {
                adapter.loadMoreComplete();
            } else {
                adapter.loadMoreEnd();
            }
        }
    }

    public final void appendUsers(List<User> users) {
        // An empty page replaces the whole list with the empty view instead of appending nothing.
        if (users.isEmpty()) {
            showEmptyView();
        } else {
            adapter.addData(users);
        }
    }

    public final void showEmptyView() {
        adapter.setNewData(null);
        adapter.setEmptyView(R.layout.view_empty, (ViewGroup)rv_board.getParent());
        TextView tv_error = (TextView)adapter.getEmptyView().findViewById(R.id.tv_error);
        // Defaults to -1 when no gender was saved, which falls through to the generic online
        // message.
        int savedGender = (Integer) PrefsHelper.get(getContext(), "gender_int", -1);

        if("getTrackFeed".equals(sectionTag)) {
            tv_error.setText(getString(R.string.no_follow));
            // With nobody followed, the pager moves to the tab at index 1.
            viewPager.setCurrentItem(1);
        } else if("getOnlineFeed".equals(sectionTag)) {
            // 0 = female, 1 = male
            if(savedGender == 0) {
                tv_error.setText(getString(R.string.no_online_for_female));
            } else if(savedGender == 1) {
                tv_error.setText(getString(R.string.no_online_for_male));
            } else {
                tv_error.setText(getString(R.string.no_online));
            }
        }
    }

    private void showMessage(String message) {
        // With nothing shown, the message goes into the empty view and the refresh spinner is
        // stopped. With rows on screen, a toast is used so the rows stay visible.
        if(adapter.getData().isEmpty()) {
            swipe_layout.setRefreshing(false);
            adapter.setNewData(null);
            adapter.setEmptyView(R.layout.view_empty, (ViewGroup)rv_board.getParent());
            TextView tv_error = (TextView)adapter.getEmptyView().findViewById(R.id.tv_error);
            tv_error.setText(message);
        } else {
            Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    public void setLoadingIndicator(boolean loading) {
        if (loading) {
            // Clearing the data is what lets the loading layout show, since the adapter shows its
            // empty view only when it has no rows.
            adapter.setNewData(null);
            adapter.setEmptyView(R.layout.view_loading, rv_board);
        } else {
            swipe_layout.setRefreshing(false);
        }
    }

    public final BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() == null) {
                return;
            }

            if ("com.prineto.project.talkwoo.syncLiking".equals(intent.getAction())) {
                // The loading view is shown before the reload, so the stale list is cleared while
                // the refreshed followed list is fetched.
                setLoadingIndicator(true);
                onRefresh();
            }
        }
    };
}
