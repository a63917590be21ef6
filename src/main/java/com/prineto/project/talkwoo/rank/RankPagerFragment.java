/*
 * Shows one ranking section as a paged list that can switch between daily, weekly and monthly
 * periods. The arguments give the section number and say whether the daily tab shows. The first
 * time the fragment becomes visible, selectInitialTab checks a tab and requests page 0 through
 * RankViewModel. After that, the view model's loading, page and error streams drive the list: a
 * load start clears it and shows the loading layout, pages are appended or end paging, and errors
 * step the page counter back. rankType and pageIndex are the shared state: the tab handlers reset
 * them and the load-more callback advances them.
 */
package com.prineto.project.talkwoo.rank;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.bean.Rank;
import com.prineto.project.talkwoo.bean.ResultsPage;
import com.prineto.project.talkwoo.profile.ProfileActivity;

import app.viewmodel.home.RankViewModel;
import app.ui.common.LazyPauseFragment;
import app.ui.common.LoadMoreFooterView;
import app.common.PrefsHelper;

import java.util.List;

/**
 * 排行榜
 */

public class RankPagerFragment extends LazyPauseFragment implements BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.RequestLoadMoreListener {

    @BindView(R.id.rv_rank)
    public RecyclerView rv_rank;
    @BindView(R.id.radio_daily)
    public RadioButton radio_daily;
    @BindView(R.id.radio_weekly)
    public RadioButton radio_weekly;

    /**
     * Assigned in onViewCreated; the tab handlers and load-more use it, so they rely on the view
     * having been created first.
     */
    public RankViewModel viewModel;
    public RankAdapter adapter;
    public Unbinder unbinder;
    /**
     * Zero-based index of the last requested page. The tab handlers set it to 0, load-more
     * pre-increments it, and a failed load-more steps it back.
     */
    public int pageIndex = 0;
    /**
     * Sent with each load-more request so later pages stay on the period last chosen.
     */
    public String rankType;
    /**
     * Makes onVisible pick and load the initial tab only on the first visibility, not each time
     * the page comes back.
     */
    public boolean firstLoad = true;
    /**
     * Section number read from the arguments. It is passed with every request, and together with
     * the stored gender it decides whether rows can be clicked.
     */
    public int sectionTag;
    public boolean showDailyFilter;

    /**
     * The keys written here are the ones onCreate reads back; position becomes sectionTag.
     */
    public static RankPagerFragment newInstance(int position, boolean showDailyFilter) {
        RankPagerFragment fragment = new RankPagerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("rank_section_tag", position);
        bundle.putBoolean("showDailyFilter", showDailyFilter);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields keep their defaults: section 0 and no daily tab.
        if (getArguments() != null) {
            sectionTag = getArguments().getInt("rank_section_tag");
            showDailyFilter = getArguments().getBoolean("showDailyFilter");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rank_pager_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Weekly is the period used until a tab handler runs.
        rankType = "weekly";

        // Created here, before onViewCreated attaches the load-more listener and footer to it.
        adapter = new RankAdapter();
        rv_rank.setHasFixedSize(true);
        rv_rank.setLayoutManager(new LinearLayoutManager(requireContext()));
        rv_rank.addItemDecoration(new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL));
        rv_rank.setAdapter(adapter);
        // Must run after the adapter exists and after onCreate has read sectionTag, because it may
        // attach the click listener to this adapter.
        updateItemClickEnabled();

        return view;
    }

    @OnClick(R.id.radio_daily)
    public void clickDailyButton() {
        // Choosing a period restarts paging: it requests page 0 of 25 rows for this section, and
        // the same holds for the weekly and monthly handlers.
        rankType = "daily";
        pageIndex = 0;
        viewModel.loadRank("daily", 25, pageIndex, sectionTag);
    }

    @OnClick(R.id.radio_weekly)
    public void clickWeeklyButton() {
        rankType = "weekly";
        pageIndex = 0;
        viewModel.loadRank("weekly", 25, pageIndex, sectionTag);
    }

    @OnClick(R.id.radio_monthly)
    public void clickMonthlyButton() {
        rankType = "monthly";
        pageIndex = 0;
        viewModel.loadRank("monthly", 25, pageIndex, sectionTag);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Position is resolved through the fragment's own RankAdapter, and the row's user id goes
        // to ProfileActivity as the user_id extra.
        String userId = this.adapter.getUserId(position);
        Intent intent = new Intent(requireContext(), ProfileActivity.class);
        intent.putExtra("user_id", userId);
        startActivity(intent);
    }

    @Override
    public void onLoadMoreRequested() {
        // Pre-increment, so after page 0 the first load-more asks for page 1 of the current
        // rankType; showError undoes the step if the request fails.
        viewModel.loadRank(rankType, 25, ++pageIndex, sectionTag);
    }

    @Override
    public void onVisible() {
        if (firstLoad) {
            selectInitialTab();
            firstLoad = false;
        }
    }

    @Override
    public void onInvisible() {

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adapter.setOnLoadMoreListener(this, rv_rank);
        adapter.setLoadMoreView(new LoadMoreFooterView());
        // The adapter asks for the next page 12 rows before the end of the list is reached.
        adapter.setPreLoadNumber(12);

        viewModel = new ViewModelProvider(this).get(RankViewModel.class);
        // Observers are tied to the view lifecycle, so updates stop once onDestroyView has unbound
        // the views.
        viewModel.getLoading().observe(getViewLifecycleOwner(), loading -> setLoadingIndicator(loading));
        viewModel.getPages().observe(getViewLifecycleOwner(), page -> showRankPage(page));
        viewModel.errorMessage.observe(getViewLifecycleOwner(), errorMessage -> showError(errorMessage));
    }

    public final void selectInitialTab() {
        // setChecked alone does not run the OnClick handlers, so the matching click method is
        // called directly to load the first page. When the daily tab is hidden, weekly is checked
        // instead.
        if (showDailyFilter) {
            radio_daily.setVisibility(View.VISIBLE);
            radio_daily.setChecked(true);
            clickDailyButton();
        } else {
            radio_weekly.setChecked(true);
            radio_daily.setVisibility(View.GONE);
            clickWeeklyButton();
        }
    }

    public final void showRankPage(ResultsPage<Rank> page) {
        List<Rank> list = page.getData();
        // An empty first page shows the no_rank empty view; an empty later page ends load-more.
        if (list.size() == 0 && pageIndex > 0) {
            adapter.loadMoreEnd();
        } else if (list.size() == 0) {
            showEmptyView();
        } else {
            // Non-empty pages are appended; setLoadingIndicator empties the list when a load
            // begins.
            appendRanks(list, page.hasMore());
        }
    }

    public final void showEmptyView() {
        // Inflated against the RecyclerView's parent only for layout params and left unattached,
        // so setEmptyView can place it.
        View emptyView = LayoutInflater.from(requireContext()).inflate(R.layout.view_empty, (ViewGroup) rv_rank.getParent(), false);
        adapter.setEmptyView(emptyView);
        ((TextView) emptyView.findViewById(R.id.tv_error)).setText(getString(R.string.no_rank));
    }

    /**
     * 添加數據
     */
    public final void appendRanks(List<Rank> list, boolean hasMore) {
        adapter.addData(list);
        // True re-arms the footer for another load-more; false shows the end state, so no further
        // page is requested.
        if (hasMore) {
            adapter.loadMoreComplete();
        } else {
            adapter.loadMoreEnd();
        }
    }

    public final void setLoadingIndicator(boolean active) {
        if (getView() == null) return;
        // Only the true case acts: clearing the data makes the loading layout, set as empty view,
        // visible until a page or error handler replaces it.
        if (active) {
            adapter.setNewData(null);
            adapter.setEmptyView(R.layout.view_loading);
        }
    }

    private void showError(String message) {
        // Example: if the request for page 2 fails, pageIndex goes back to 1 and the footer shows
        // the failure, so the next load-more asks for page 2 again. A failed page 0 leaves the
        // index at 0.
        if (pageIndex > 0) {
            pageIndex--;
            adapter.loadMoreFail();
        }
        adapter.setEmptyView(R.layout.view_empty, (ViewGroup) rv_rank.getParent());
        Toast.makeText(requireActivity(), message, Toast.LENGTH_SHORT).show();
    }

    public final void updateItemClickEnabled() {
        // The stored gender defaults to -1, so with no stored value none of the pairs below match
        // and rows stay unclickable. The listener is only ever added here, never removed.
        int gender = (int) PrefsHelper.get(requireContext(), "gender_int", -1);
        // Item clicks open profiles only for these section and gender pairs
        if ((sectionTag == 0 && gender == 1) || (sectionTag == 1 && gender == 0) || (sectionTag == 2 && gender == 1) || (sectionTag == 3 && gender == 1)) {
            adapter.setOnItemClickListener(this);
        }
    }
}
