/*
 * Shows one list of call logs in a tab, chosen by the index passed to newInstance. The view model
 * is created and observed in onCreate, the list is built in onCreateView, and every onResume asks
 * for the logs again. Each result replaces the whole list, while loading and error states drive a
 * progress bar and a toast. Tapping a row clears the unread missed call flag and opens that user's
 * profile.
 */
package com.prineto.project.talkwoo.home.callhistory;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.bean.CallLog;
import com.prineto.project.talkwoo.domain.Resource;
import com.prineto.project.talkwoo.profile.ProfileActivity;

import app.common.PrefsHelper;
import app.calllog.CallLogViewModel;
import app.ui.common.GiftClickListener;
import app.ui.decor.DividerDecoration;

import java.util.ArrayList;
import java.util.List;

public class CallHistoryPageFragment extends Fragment implements GiftClickListener.OnItemClickListener {

  @BindView(R.id.rv_call_history)
  public RecyclerView rv_call_history;
  @BindView(R.id.progress_bar)
  public ProgressBar progress_bar;
  @BindView(R.id.layout_no_data)
  public View layout_no_data;

  public TextView emptyTextView;
  public int tabIndex;
  public CallHistoryAdapter adapter;

  public CallLogViewModel viewModel;

  public Unbinder binding;

  public static CallHistoryPageFragment newInstance(int tabIndex) {
    CallHistoryPageFragment fragment = new CallHistoryPageFragment();
    Bundle args = new Bundle();
    args.putInt("arg_tab_index", tabIndex);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The arguments must be set, so this fragment has to come from newInstance.
    tabIndex = getArguments().getInt("arg_tab_index");

    viewModel = new ViewModelProvider(this, new CallLogViewModel.Factory())
            .get(CallLogViewModel.class);
    // The observer follows the fragment's lifecycle, so results can arrive while no view exists;
    // setLoadingIndicator checks for that.
    viewModel.callLogs.observe(this, this::handleResource);
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.call_history_tab_fragment, container, false);
    binding = ButterKnife.bind(this, view);
    // The empty message lives inside the no-data layout, so it is found there rather than bound
    // directly.
    emptyTextView = (TextView) layout_no_data.findViewById(R.id.tv_error);
    initRecyclerView();

    return view;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    binding.unbind();
  }

  @Override
  public void onItemClick(View view, int position) {
    // Opening any entry clears the stored unread missed call flag.
    PrefsHelper.remove(requireContext(), "unread_missed_call");
    Intent intent = new Intent(requireContext(), ProfileActivity.class);
    intent.putExtra("user_id", adapter.getUserId(position));
    startActivity(intent);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Tab 0 requests with true and every other tab with false. Reloading on each resume refreshes
    // the list when returning from a profile.
    viewModel.loadCallLogs(tabIndex == 0);
  }

  public final void initRecyclerView() {
    List<CallLog> callLogs = new ArrayList<>();
    adapter = new CallHistoryAdapter(getContext(), callLogs);
    final LinearLayoutManager manager = new LinearLayoutManager(getContext());
    rv_call_history.setLayoutManager(manager);
    // Fixed size lets RecyclerView skip re-measuring itself when rows change.
    rv_call_history.setHasFixedSize(true);
    rv_call_history.setAdapter(adapter);

    DividerDecoration dividerDecoration = new DividerDecoration(getContext(), 1);
    rv_call_history.addItemDecoration(dividerDecoration);
    // Row taps are detected by this touch listener, which calls onItemClick with the touched
    // position.
    rv_call_history.addOnItemTouchListener(new GiftClickListener(getContext(), this));
  }

  public final void handleResource(Resource<List<CallLog>> resource) {
    setLoadingIndicator(resource.isLoading());
    // Statuses other than SUCCESS and ERROR only toggle the progress bar.
    switch (resource.status) {
      case SUCCESS:
        showCallLogs(resource.data);
        break;

      case ERROR:
        showError(resource.throwable);
        break;
    }
  }

  public final void showCallLogs(List<CallLog> results) {
    // Each result replaces the list rather than appending, since every resume reloads the full
    // set.
    adapter.clearAll();
    if(results.size() > 0) {
      layout_no_data.setVisibility(View.GONE);
      adapter.addAll(results);
    } else {
      layout_no_data.setVisibility(View.VISIBLE);
      // Tab 0 shows the no_call_history text and other tabs show no_missed_call.
      emptyTextView.setText(tabIndex == 0
              ? R.string.no_call_history
              : R.string.no_missed_call);
    }
  }

  public final void showError(Throwable throwable) {
    Toast.makeText(getContext(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
  }

  public final void setLoadingIndicator(boolean loading){
    if (getView() == null) {
      return;
    }
    progress_bar.setVisibility(loading ? View.VISIBLE : View.GONE);
  }
}
