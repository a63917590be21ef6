/*
 * Edits the greeting, intro, interest tags and coins display switch for the User passed in through
 * newInstance. onCreate reads the user from the arguments. onCreateView binds the views and fills
 * in the texts, counters and up to three tags. onViewCreated then sets up the coins row by gender.
 * Tags come back from a launched activity as a "tags" string list and are redrawn by showTags. The
 * getters read the current field values for the host to save, and back press finishes the host
 * activity.
 */
package com.prineto.project.talkwoo.editprofile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.bean.User;
import com.prineto.project.talkwoo.editprofile.favoritetags.FavoriteTagsActivity;

import app.common.DateFormatter;
import app.ui.common.TextCountWatcher;

import java.util.List;
import java.util.Locale;

public class EditProfileInfoFragment extends Fragment {

    /**
     * Index 0 is the greeting and 1 is the intro; textViews and the limits in updateTextLimits use
     * the same order.
     */
    @BindViews({ R.id.edit_greeting, R.id.edit_intro })
    public List<EditText> editTexts;

    @BindViews({ R.id.tv_greeting_limit, R.id.tv_intro_limit })
    public List<TextView> textViews;

    @BindView(R.id.layout)
    public View layout;

    @BindView(R.id.iv_edit_tag)
    public ImageView iv_edit_tag;

    @BindViews({ R.id.tv_favorite_first, R.id.tv_favorite_second, R.id.tv_favorite_third })
    public List<TextView> tv_tags_list;

    @BindView(R.id.lltCoins)
    public LinearLayoutCompat lltCoins;

    @BindView(R.id.switch_coins)
    public SwitchCompat switch_coins;

    public Unbinder unbinder;
    public User user;

    /**
     * Registered in a field initializer, so the registration happens before the fragment is
     * created, as the activity result API requires.
     */
    public ActivityResultLauncher tagsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        onTagsResult(result);
    });

    private void onTagsResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            showTags(result.getData().getStringArrayListExtra("tags"));
        }
    }

    /**
     * For each field, writes "length/limit" and then attaches a watcher and a Done handler.
     * Example: a 7-character greeting shows 7/20.
     */
    public final void updateTextLimits() {
        // Maximum lengths of the greeting and the intro.
        int[] limits = { 20, 150 };

        // initial counter values.
        for (int i = 0; i < 2; i++) {
            EditText editText = editTexts.get(i);
            TextView textView = textViews.get(i);

            int length = editText.getText().toString().length();
            textView.setText(String.format(Locale.getDefault(), "%d/%d", length, limits[i]));

            editText.addTextChangedListener(new TextCountWatcher(textView, limits[i]) {
                @Override
                public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                    // no-op.
                }
            });

            // Done drops focus, hides the keyboard and moves focus to the root layout; returning
            // false leaves the event unconsumed.
            editText.setOnEditorActionListener((v, actionId, event) -> {
                return onEditorAction(editText, v, actionId, event);
            });
        }
    }

    private boolean onEditorAction(EditText editText, TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            editText.clearFocus();
            DateFormatter.hideKeyboard(getView());
            layout.requestFocus();
        }
        return false;
    }

    /**
     * The user travels as a Serializable argument, so it is restored when the fragment is
     * re-created; onCreate reads it back.
     */
    public static EditProfileInfoFragment newInstance(@NonNull User user) {
        EditProfileInfoFragment fragment = new EditProfileInfoFragment();
        Bundle args = new Bundle();
        args.putSerializable("user", user);
        fragment.setArguments(args);
        return fragment;
    }

    public String getGreeting() {
        return editTexts.get(0).getText().toString();
    }

    public String getIntro() {
        return editTexts.get(1).getText().toString();
    }

    /**
     * Returns 1 if the switch is on, else 0, the same form that onViewCreated compares against
     * getDisplayPointsEnabled.
     */
    public int getCoinsEnabled() {
        return switch_coins.isChecked() ? 1 : 0;
    }

    /**
     * Fills the three tag slots in order and hides the slots past the list's end. An empty list
     * hides all three, and tags beyond the third are not shown.
     */
    public final void showTags(List<String> tags) {
        for(int i = 0; i < 3; i++) {
            if(i < tags.size()) {
                tv_tags_list.get(i).setText(tags.get(i));
                tv_tags_list.get(i).setVisibility(View.VISIBLE);
            } else {
                tv_tags_list.get(i).setVisibility(View.GONE);
            }
        }
    }

    @OnClick(R.id.iv_edit_tag)
    public void navigateToEditFavoriteTags() {
        Intent intent = new Intent(requireActivity(), FavoriteTagsActivity.class);
        tagsLauncher.launch(intent);
    }

    /**
     * Handles results delivered through the older callback and reads the same "tags" extra as
     * onTagsResult.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        showTags(data.getStringArrayListExtra("tags"));
    }

    public void onBackPressed() {
        requireActivity().finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            user = (User) getArguments().getSerializable("user");
        }

        // The callback is tied to this fragment's lifecycle, so back finishes the activity only
        // while this fragment is active.
        requireActivity().getOnBackPressedDispatcher().addCallback(this,
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        EditProfileInfoFragment.this.onBackPressed();
                    }
                });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.edit_profile_info_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Depends on the user argument from newInstance, because user is dereferenced here without
        // a null check.
        editTexts.get(0).setText(user.getGreeting());
        editTexts.get(1).setText(user.getIntro());
        updateTextLimits();

        iv_edit_tag.setVisibility(View.VISIBLE);

        showTags(user.getInterest_tags());

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound view fields so that the fragment does not keep the destroyed view alive.
        unbinder.unbind();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // For female users the coins row is hidden and the switch is left as is. For all others,
        // the switch is checked when the display-points value equals 1.
        if("female".equals(user.getGender())) {
            lltCoins.setVisibility(View.GONE);
        } else {
            lltCoins.setVisibility(View.VISIBLE);
            switch_coins.setChecked(user.getDisplayPointsEnabled() == 1);
        }
    }
}
