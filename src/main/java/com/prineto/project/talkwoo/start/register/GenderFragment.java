/*
 * Asks the user to pick a gender during registration, saves it to the profile through
 * UserInfoViewModel and moves on to the nickname and age step. onViewCreated subscribes to the
 * view model's loading, user, error and ban-reason streams. The next button sends the update, and
 * the loading stream disables the button while it runs. A loaded user is written to local
 * preferences before navigation, and a ban-reason message shows a confirm dialog whose result also
 * leads to the next step.
 */
package com.prineto.project.talkwoo.start.register;

import android.os.Bundle;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.bean.User;

import app.viewmodel.profile.UserInfoViewModel;
import app.common.FragmentHelper;
import app.common.PrefsHelper;
import app.session.dialog.DialogHelper;

import java.util.Map;

public class GenderFragment extends Fragment {
    @BindView(R.id.btn_gender_next)
    public Button btn_next;
    @BindView(R.id.radio_group)
    public RadioGroup radio_group;
    @BindView(R.id.radio_female)
    public RadioButton radio_female;
    @BindView(R.id.radio_male)
    public RadioButton radio_male;

    public UserInfoViewModel viewModel;

    public Unbinder unbinder;
    /**
     * Kept so that OnClick can find the checked radio button by its id.
     */
    public View rootView;

    public GenderFragment (){}

    public static GenderFragment newInstance() {
        return new GenderFragment();
    }

    @OnClick(R.id.btn_gender_next)
    public void OnClick() {
        int selectedId = radio_group.getCheckedRadioButtonId();
        // RadioGroup reports -1 when nothing is checked; in that case the gender prompt is shown
        // as a toast and nothing is sent.
        if (selectedId == -1) {
            Toast.makeText(requireContext(), getString(R.string.register_gender_title), Toast.LENGTH_SHORT).show();
        } else {
            RadioButton radioButton = rootView.findViewById(selectedId);
            String gender = radioButton.getText().toString();
                // The choice is read from the button's label: only a label exactly equal to "女生"
                // becomes "female", and any other label becomes "male".
                gender = "女生".equals(gender) ? "female" : "male";

            Map<String, String> updateData = new ArrayMap<>();
            updateData.put("gender", gender);
            viewModel.updateUser(updateData);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.register_gender_fragment, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        FirebaseAnalytics.getInstance(requireContext()).logEvent("sign_up_gender", null);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The view model is scoped to this fragment, and the observers follow the view lifecycle,
        // so they stop once the view is destroyed and its bound fields are cleared.
        viewModel = new ViewModelProvider(this).get(UserInfoViewModel.class);
        viewModel.getLoading().observe(getViewLifecycleOwner(), loading -> setLoadingIndicator(loading));
        viewModel.getUser().observe(getViewLifecycleOwner(), user -> onUserLoaded(user));
        viewModel.errorMessage.observe(getViewLifecycleOwner(), errorMessage -> showToast(errorMessage));
        viewModel.banReason.observe(getViewLifecycleOwner(), message -> showDialog(message));
    }

    public final void setLoadingIndicator(boolean loading) {
        // Once the view is gone, the bound button may already be null after unbind.
        if (getView() == null) {
            return;
        }
        btn_next.setEnabled(!loading);
        btn_next.setText(loading ? getString(R.string.uploading) : getString(R.string.register_gender_button));

    }

    private void showToast(String errorMessage) {
        Toast.makeText(requireContext(), errorMessage, Toast.LENGTH_SHORT).show();
    }

    private void showDialog(String message) {
        DialogHelper.showConfirmDialog(getFragmentManager(), message, 0,
                (success) -> onDialogResult(success),
                false, false);
    }

    /**
     * The boolean is ignored: whatever the dialog reports, registration continues to the next
     * step.
     */
    private void onDialogResult(Boolean success) {
        navigateToNicknameAge();
    }

    public final void onUserLoaded(User user) {
        //Save user info in local....
        int gender = "female".equals(user.getGender()) ? 0 : 1;
        // Stores 0 for "female" and 1 for every other value, including null; the introduction
        // screen shows the male pages only for 1.
        PrefsHelper.put(requireContext(), "gender_int", gender);

        //Female users also store their call rates
        if("female".equals(user.getGender())){
            // call_rate and call_video_rate are written only for female users; for other users,
            // any earlier values are left as they were.
            PrefsHelper.put(requireContext(), "call_rate", user.getCall_points_per_minute());
            PrefsHelper.put(requireContext(), "call_video_rate", user.getCall_video_points_per_minute());
        }
        navigateToNicknameAge();
    }

    public final void navigateToNicknameAge() {
        // false marks the registration path, so the next fragment goes on to the photo step
        // instead of opening the main screen.
        NicknameAndAgeFragment fragment = NicknameAndAgeFragment.newInstance(false);
       FragmentHelper.addFragmentWithAnimation(getFragmentManager(),fragment, R.id.contentFrame);
    }
}
