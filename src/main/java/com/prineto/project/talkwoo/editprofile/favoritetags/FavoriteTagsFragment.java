/*
 * Lets the user pick favorite tags from five string-array groups and returns them to the hosting
 * activity. Once the view exists it gets a UserViewModel, rebuilds the group adapter whenever the
 * tags LiveData emits the current selection, and shows error messages as toasts. The save action
 * passes the adapter's selection to the view model, and the next user-info emission finishes the
 * activity with RESULT_OK and the tags. After a save, back and up finish directly; before one,
 * they ask for confirmation first.
 */
package com.prineto.project.talkwoo.editprofile.favoritetags;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindArray;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.bean.User;

import app.user.viewmodel.UserViewModel;

import java.util.ArrayList;
import java.util.List;

public class FavoriteTagsFragment extends Fragment {

    @BindView(R.id.rv_favorite_tags)
    public RecyclerView rv_favorite_tags;
    @BindArray(R.array.favorite_tags_group_1)
    public String[] favorite_tags_group_1;
    @BindArray(R.array.favorite_tags_group_2)
    public String[] favorite_tags_group_2;
    @BindArray(R.array.favorite_tags_group_3)
    public String[] favorite_tags_group_3;
    @BindArray(R.array.favorite_tags_group_4)
    public String[] favorite_tags_group_4;
    @BindArray(R.array.favorite_tags_group_5)
    public String[] favorite_tags_group_5;

    /**
     * Null until the tags LiveData first emits, and the save action checks for that.
     */
    public FavoriteTagsGroupAdapter adapter;

    public Unbinder unbinder;

    public UserViewModel viewModel;
    /**
     * Set only by saveAndFinish; it decides whether back exits directly or shows the discard
     * dialog.
     */
    public boolean saved = false;

    public static FavoriteTagsFragment newInstance() {
        FavoriteTagsFragment fragment = new FavoriteTagsFragment();
        return fragment;
    }

    /**
     * Maps group indexes 0 to 4 onto the five bound arrays, so the outer list shows one row per
     * group in that order. Each call makes a new adapter seeded with selectedTags and replaces any
     * earlier adapter along with its selection.
     */
    public final void initAdapter(List<String> selectedTags) {

        SparseArray<String[]> mapData = new SparseArray<>();
        mapData.put(0, favorite_tags_group_1);
        mapData.put(1, favorite_tags_group_2);
        mapData.put(2, favorite_tags_group_3);
        mapData.put(3, favorite_tags_group_4);
        mapData.put(4, favorite_tags_group_5);
        adapter = new FavoriteTagsGroupAdapter(requireContext(), mapData);
        adapter.setSelectedTags(selectedTags);

        rv_favorite_tags.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false));
        rv_favorite_tags.setHasFixedSize(true);
        rv_favorite_tags.setAdapter(adapter);
    }

    /**
     * Shared by the system back callback and the toolbar home button, so both apply the same saved
     * check.
     */
    public final void onBackPressed() {
        if (saved) {
            requireActivity().finish();
        } else {
            showDiscardDialog();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered with this fragment as lifecycle owner, so the callback goes away with the
        // fragment; it is created enabled, so it takes back presses away from the activity's
        // default handling.
        requireActivity().getOnBackPressedDispatcher().addCallback(
                this,
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        onBackPressed();
                    }
                }
        );
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.editprofile_toolbar, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.favorite_tags_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Needed so onCreateOptionsMenu is called and the save action appears.
        this.setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                break;
            }
            case R.id.action_save: {
                // Saving before the tags have loaded does nothing. The activity is not finished
                // here; that happens when the view model publishes user info.
                if (adapter != null) {
                    viewModel.updateInterestTags(adapter.getSelectedTags());
                }
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Scoped to this fragment, so the view model lives as long as the fragment and not the
        // activity.
        viewModel = new ViewModelProvider(this).get(UserViewModel.class);

        viewModel.getTags().observe(
                getViewLifecycleOwner(),
                tags -> initAdapter(tags)
        );

        viewModel.getUserInfo().observe(
                getViewLifecycleOwner(),
                this::onUserLoaded
        );

        viewModel.errorMessage.observe(
                getViewLifecycleOwner(),
                this::showToast
        );

    }

    /**
     * Every user-info emission is treated as a completed save and ends the screen.
     */
    private void onUserLoaded(User user) {

        saveAndFinish();

    }

    private void showToast(String message) {

        Toast.makeText(requireActivity(), message, Toast.LENGTH_SHORT).show();

    }

    /**
     * Only the positive button has a handler, so the negative button leaves the screen open.
     */
    public final void showDiscardDialog() {

        new MaterialDialog.Builder(requireContext())
                .content(R.string.check_upload)
                .positiveText(R.string.dialog_positive)
                .negativeText(R.string.dialog_negative)
                .onPositive((dialog, which) -> onDiscardConfirmed(dialog, which))
                .show();

    }

    private void onDiscardConfirmed(MaterialDialog dialog, DialogAction action) {
        requireActivity().setResult(Activity.RESULT_CANCELED);
        requireActivity().finish();
    }


    public final void saveAndFinish() {
        saved = true;
        Toast.makeText(requireContext(), "已儲存", Toast.LENGTH_SHORT).show();

        Intent intent = new Intent();
        // Copied into a new ArrayList, which the Serializable putExtra overload accepts, so the
        // extra holds a separate list from the adapter's.
        intent.putExtra("tags", new ArrayList<>(adapter.getSelectedTags()));
        requireActivity().setResult(Activity.RESULT_OK, intent);
        requireActivity().finish();
    }

}
