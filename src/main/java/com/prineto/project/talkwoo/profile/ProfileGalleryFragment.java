/*
 * Shows one user's content of a single media type in a three-column grid, with empty-state
 * messages and live updates when an item is unlocked. newInstance stores the media type and user
 * id as arguments, and onCreate reads them back. onCreateView binds the views and wires the
 * adapter, and onViewCreated attaches the ContentListViewModel observers that drive
 * processContents, the refresh spinner and error toasts. onResume starts a load and registers the
 * unlock receiver only while the grid is empty, and onDestroyView unbinds the views and
 * unregisters that receiver.
 */
package com.prineto.project.talkwoo.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.bean.Content;
import com.prineto.project.talkwoo.gallery.GalleryActivity;

import app.common.DateFormatter;
import app.common.PrefsHelper;
import app.content.user.ContentListViewModel;
import app.ui.common.GiftClickListener;
import app.ui.decor.GridSpacingDecoration;

import java.util.ArrayList;
import java.util.List;

public class ProfileGalleryFragment extends Fragment implements GiftClickListener.OnItemClickListener2 {

    @BindView(R.id.rv_gallery)
    public RecyclerView rv_gallery;
    @BindView(R.id.layout_no_data)
    public View layout_no_data;
    @BindView(R.id.tv_empty_title)
    public TextView tv_empty_title;
    @BindView(R.id.tv_empty_description)
    public TextView tv_empty_description;
    @BindView(R.id.swipe_refresh_layout)
    public SwipeRefreshLayout swipe_refresh_layout;

    public String mediaType;
    public String userId;
    public Unbinder unbinder;
    public ProfileGalleryAdapter adapter;
    public ContentListViewModel viewModel;

    /**
     * Takes the Content from the "content" extra of the local unlock broadcast and hands it to
     * replaceContent, so an item unlocked elsewhere is redrawn here without a reload.
     */
    public final BroadcastReceiver contentUnlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // getAction can return null, and switching on a null String throws
            // NullPointerException, so a null action is ignored.
            if (intent.getAction() == null) {
                return;
            }
            switch (intent.getAction()) {
                case "com.prineto.project.talkwoo.onUnlockContent": {
                    Content content = (Content) intent.getSerializableExtra("content");
                    handleUnlockedContent(ProfileGalleryFragment.this, content);
                }
            }
        }
    };

    public static void handleUnlockedContent(ProfileGalleryFragment fragment, Content content) {
        fragment.replaceContent(content);
    }

    private void showToast(String errorMessage) {
        Toast.makeText(requireActivity(), errorMessage, Toast.LENGTH_SHORT).show();
    }

    public static ProfileGalleryFragment newInstance(String mediaType, String userId){
        ProfileGalleryFragment fragment = new ProfileGalleryFragment();

        Bundle bundle = new Bundle();
        bundle.putString("media_type", mediaType);
        bundle.putString("user_id", userId);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Only the profile owner, matched against the "user_id" saved in preferences, gets the
     * gender-specific prompt; other viewers get the generic empty message.
     */
    public final void showNoDataState() {
        layout_no_data.setVisibility(View.VISIBLE);
        String myUserId = (String) PrefsHelper.get(requireContext(), "user_id", "");
        if (userId.equals(myUserId)) {
            // A stored gender of 1 picks the male texts and 0 the female texts; any other value,
            // including the -1 default when none is saved, throws RuntimeException.
            int gender = (int) PrefsHelper.get(requireContext(), "gender_int", -1);
            switch (gender) {
                case 1: {
                    showNoDataMessage(R.string.editprofile_no_data_title_male, R.string.editprofile_no_data_description_male);
                    break;
                }
                case 0: {
                    showNoDataMessage(R.string.editprofile_no_data_title_female, R.string.editprofile_no_data_description_female);
                    break;
                }
                default: {
                    throw new RuntimeException("Unknown Gender");
                }
            }
        } else {
            showDefaultEmptyState();
        }
    }

    public final void showNoDataMessage(@StringRes int string1, @StringRes int string2) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        requireActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int windowHeight = displayMetrics.heightPixels;
        int headerHeight = (int) DateFormatter.dpToPx(requireContext(), 300);
        int noDataLayoutHeight = layout_no_data.getMeasuredHeight();
        // Center the empty state in the area below the profile header
        int padding = (windowHeight - headerHeight) / 2;
        // Half the layout's height is subtracted so that its middle, not its top, lands at the
        // center. Example: a 2000 px window and a header that converts to 900 px give padding 550;
        // a 200 px layout gives offset 100, so the top padding is 450. A layout that has not been
        // measured yet reads 0 height and gets no offset.
        int offset = noDataLayoutHeight / 2;
        layout_no_data.setPadding(0, padding - offset, 0, 0);

        tv_empty_title.setText(string1);
        tv_empty_description.setText(string2);
    }

    public final void showDefaultEmptyState() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        requireActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int windowHeight = displayMetrics.heightPixels;
        int headerHeight = (int) DateFormatter.dpToPx(requireContext(), 300);
        // Unlike showNoDataMessage, this also subtracts the toolbar height and offsets by the
        // title's height only, so the title is centered rather than the whole block.
        int toolbarHeight = (int) DateFormatter.dpToPx(requireContext(), 56);
        int noDataTitleLayoutHeight = tv_empty_title.getMeasuredHeight();
        int padding = (windowHeight - headerHeight - toolbarHeight) / 2;
        int offset = noDataTitleLayoutHeight / 2;
        layout_no_data.setPadding(0, padding - offset, 0, 0);

        // Only the title is set; the description keeps whatever text it already had.
        tv_empty_title.setText(R.string.profile_no_data_title);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null){
            mediaType = getArguments().getString("media_type");
            userId = getArguments().getString("user_id");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.profile_gallery_fragment, container,false);
        unbinder = ButterKnife.bind(this, view);

        // The adapter starts empty and gets its data later, when the ViewModel observer reaches
        // showContents.
        adapter = new ProfileGalleryAdapter(requireActivity(), new ArrayList<>());
        rv_gallery.setAdapter(adapter);
        GridLayoutManager layoutManager = new GridLayoutManager(requireContext(), 3);
        rv_gallery.setLayoutManager(layoutManager);
        rv_gallery.addItemDecoration(new GridSpacingDecoration(requireContext(), 3, 1, false));
        // Taps on grid cells reach onItemClick through this touch listener; the cells have no
        // click handlers of their own.
        rv_gallery.addOnItemTouchListener(new GiftClickListener(requireContext(), this));

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unbind the bound view fields are null, which is why scrollToTop checks rv_gallery
        // first.
        unbinder.unbind();

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(requireContext());
        broadcastManager.unregisterReceiver(contentUnlockReceiver);
    }

    @Override
    public void onItemClick(View view, int position) {
        Intent intent = new Intent(requireActivity(), GalleryActivity.class);
        intent.putExtra("user_id", userId);
        intent.putExtra("host_fragment_name", getClass().getSimpleName());
        // The adapter's list is copied into an ArrayList so it can travel as a Serializable extra.
        intent.putExtra("contents", new ArrayList<>(adapter.getContents()));
        intent.putExtra("position", position);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A non-empty grid means content was already loaded, so returning to the screen neither
        // reloads nor registers the receiver again.
        if (adapter.getItemCount() > 0) {
            return;
        }

        viewModel.loadContents(userId, mediaType);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.prineto.project.talkwoo.onUnlockContent");

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(requireContext());
        broadcastManager.registerReceiver(contentUnlockReceiver, intentFilter);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The ViewModel is scoped to the fragment and so outlives the view, while the observers
        // are bound to the view lifecycle and stop when the view is destroyed. onViewCreated runs
        // before onResume, so viewModel is set by the time onResume loads.
        viewModel = new ViewModelProvider(this).get(ContentListViewModel.class);
        viewModel.getContents().observe(getViewLifecycleOwner(), this::processContents);
        viewModel.getLoading().observe(getViewLifecycleOwner(), this::setLoadingIndicator);
        viewModel.errorMessage.observe(getViewLifecycleOwner(), this::showToast);
    }

    public final void replaceContent(Content content) {
        // Unlocks of another media type are ignored. Example: if the grid holds ids A, B and C and
        // an unlocked B arrives, index 1 is replaced and only that cell is redrawn; an id that is
        // not in the grid changes nothing.
        if (mediaType.equals(content.getType())) {
            List<Content> items = adapter.getContents();
            int size = items.size();
            for (int i = 0; i < size; i++) {
                Content existingContent = items.get(i);
                if (existingContent.getId().equals(content.getId())) {
                    adapter.unlockContent(i, content);
                    break;
                }
            }
        }
    }

    public final void processContents(List<Content> contents) {
        // An empty result switches to the empty state but leaves the adapter's previous items in
        // place.
        if (contents.isEmpty()) {
            showNoDataState();
        } else {
            showContents(contents);
        }
    }

    public void scrollToTop() {
        if (rv_gallery == null) {
            return;
        }

        rv_gallery.smoothScrollToPosition(0);
    }

    public final void setLoadingIndicator(boolean loading) {
        // getView is null once the view is destroyed, and the bound spinner field is null then
        // too.
        if (getView() == null) {
            return;
        }
        swipe_refresh_layout.setRefreshing(loading);
    }

    public final void showContents(List<Content> contents) {
        layout_no_data.setVisibility(View.GONE);
        adapter.setData(contents);
    }
}
