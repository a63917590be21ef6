/*
 * Collects a nickname and an age and saves both to the user profile through UserInfoViewModel.
 * Afterwards it either continues registration with the photo step or, when opened from the main
 * screen, returns to MainActivity. The isFromMain argument, read in onCreateView, decides both
 * whether the age buttons are usable and where onUserLoaded navigates. Age changes come only from
 * the minus and plus buttons, which update currentAge and mirror it into tv_age. Onclick validates
 * the nickname and reads the age back from that text before sending.
 */
package com.prineto.project.talkwoo.start.register;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.bean.User;
import com.prineto.project.talkwoo.main.MainActivity;

import app.viewmodel.profile.UserInfoViewModel;
import app.common.DateFormatter;
import app.common.FragmentHelper;
import app.common.PrefsHelper;
import app.ui.common.TextCountWatcher;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NicknameAndAgeFragment extends Fragment {

    @BindView(R.id.layout)
    public View layout;
    @BindView(R.id.edit_nickname)
    public EditText edit_nickname;
    @BindView(R.id.btn_nickname_next)
    public Button btn_next;
    @BindView(R.id.tv_limit)
    public TextView tv_limit;
    @BindView(R.id.ib_sub)
    public ImageButton ib_sub;
    @BindView(R.id.ib_add)
    public ImageButton ib_add;
    @BindView(R.id.tv_age)
    public TextView tv_age;

    /**
     * The key under which newInstance stores isFromMain in the arguments bundle.
     */
    private static final String FROM_MAIN ="nickname_and_age_fragment_tag";
    public UserInfoViewModel viewModel;
    public boolean isFromMain;
    /**
     * Starts at 18, but is replaced by the number shown in tv_age as soon as the view is created.
     */
    public int currentAge = 18;
    public Unbinder unbinder;

    public NicknameAndAgeFragment() {
    }

    public static NicknameAndAgeFragment newInstance(boolean isFromMain) {
        NicknameAndAgeFragment fragment = new NicknameAndAgeFragment();
        Bundle args = new Bundle();
        args.putBoolean(FROM_MAIN, isFromMain);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.register_nickname_and_age_fragment, container, false);
        unbinder = ButterKnife.bind(this,rootView);
        FirebaseAnalytics.getInstance(requireContext()).logEvent("sign_up_age",null);
        // requireArguments throws when the fragment has no arguments, so instances must come from
        // newInstance.
        Bundle bundle = requireArguments();
        isFromMain = bundle.getBoolean(FROM_MAIN,false);
        // When editing from the main screen, the age is locked and only the nickname can change.
        if (isFromMain){
            ib_add.setEnabled(false);
            ib_sub.setEnabled(false);
        }

        // tv_limit is given a cap of 10, the same maximum length that isValidNickname accepts.
        edit_nickname.addTextChangedListener(new TextCountWatcher(tv_limit,10));
        // On Done, the keyboard is hidden and focus moves to the outer layout; returning false
        // lets the default action handling run as well.
        edit_nickname.setOnEditorActionListener((view, actionId, event) -> {
            if (EditorInfo.IME_ACTION_DONE == actionId) {
                edit_nickname.clearFocus();
                DateFormatter.hideKeyboard(getView());
                layout.requestFocus();
            }
            return false;
        });
        // The layout's initial tv_age text must be a plain integer, otherwise parseInt throws
        // NumberFormatException here.
        currentAge = Integer.parseInt(tv_age.getText().toString());
        // Each press changes the age by one on ACTION_DOWN and tints the button until ACTION_UP.
        // Returning true consumes the gesture, so these buttons get no ordinary click events.
        ib_sub.setOnTouchListener((v,event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    ib_sub.setColorFilter (ResourcesCompat.getColor(getResources(), R.color.barbie_pink, null));
                    decreaseAge();
                    return true;
                case MotionEvent.ACTION_UP:
                   ib_sub.clearColorFilter();
                    return true;
            }return false;
        });
        ib_add.setOnTouchListener((v,event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    ib_add.setColorFilter (ResourcesCompat.getColor(getResources(), R.color.barbie_pink, null));
                    increaseAge();
                    return true;
                case MotionEvent.ACTION_UP:
                    ib_add.clearColorFilter();
                    return true;
            }
            return false;
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        viewModel = new ViewModelProvider(this).get(UserInfoViewModel.class);
        viewModel.getLoading().observe(getViewLifecycleOwner(),loading -> setLoadingIndicator(loading));
        viewModel.getUser().observe(getViewLifecycleOwner(), user -> onUserLoaded(user));
        viewModel.errorMessage.observe(getViewLifecycleOwner(), errorMessage -> showToast(errorMessage));
    }

    @OnClick(R.id.btn_nickname_next)
    public void Onclick(){
        String nickName = edit_nickname.getText().toString();
        // In this code tv_age is changed only by decreaseAge and increaseAge, so the text holds
        // the same value as currentAge.
        int age = Integer.parseInt(tv_age.getText().toString());

        // Checks run in order: empty text gets its own message, a valid nickname is sent with the
        // age as a decimal string, and anything else gets the verification-failure message.
        if (TextUtils.isEmpty(nickName)){
            Toast.makeText(requireContext(),R.string.register_nickname_empty,Toast.LENGTH_SHORT).show();
        }else if (isValidNickname(nickName)){
            Map<String, String> updateData = new ArrayMap<>();
            updateData.put("nickname", nickName);
            updateData.put("age", String.valueOf(age));
            viewModel.updateUser(updateData);
        }else{
            Toast.makeText(requireContext(),getString(R.string.register_nickname_verification_failed),Toast.LENGTH_SHORT).show();
        }
    }

    public final void decreaseAge(){
        // Decrementing first and then clamping keeps 18 as the floor: 19 becomes 18, and 18
        // becomes 17, which is reset to 18.
        if (--currentAge<18){
            currentAge = 18;
        }
        tv_age.setText(String.valueOf(currentAge));
    }

    public final void increaseAge(){
        // No upper bound applies here; each press adds one and shows the new value.
        tv_age.setText(String.valueOf(++currentAge));
    }

    public final void setLoadingIndicator(boolean loading) {
        // Skips the update once the view is gone, since the bound button may be null after unbind.
        if (getView() == null) {
            return;
        }
        btn_next.setEnabled(!loading);
        btn_next.setText(loading ? getString(R.string.uploading) : getString(R.string.register_nickname_button));
    }

    private void showToast(String errorMessage) {
        Toast.makeText(requireContext(), errorMessage, Toast.LENGTH_SHORT).show();
    }

    public final void onUserLoaded(User user) {
        //Save user info in local....
        PrefsHelper.put(requireContext(), "nickname", user.getNickname());
        PrefsHelper.put(requireContext(), "age", user.getAge());
        // From the main screen, the profile edit ends here: MainActivity is started and the host
        // activity is finished. During registration, the photo step is added into contentFrame
        // instead.
        if (isFromMain){
            Intent intent = new Intent(requireContext(), MainActivity.class);
            startActivity(intent);
            requireActivity().finish();
        }else{
            PhotoFragment fragment = PhotoFragment.newInstance();
            FragmentHelper.addFragmentWithAnimation(getFragmentManager(),fragment, R.id.contentFrame);
        }
    }

    public static boolean isValidNickname(String nickname) {
        Pattern pattern = Pattern.compile("[\\u4e00-\\u9fa5a-zA-Z0-9@\\-_&()]{1,10}");
        Matcher matcher = pattern.matcher(nickname);
        return matcher.matches();
    }
}
