/*
 * Start screen that shows the terms text with links and a button that begins registration, then
 * routes the user once the account view model reports them. The button loads a config whose phone
 * auth way chooses between a custom phone dialog and FirebaseUI phone sign-in. A FirebaseUI result
 * is turned into an ID token and passed to loginWithToken. Each user value from the view model
 * opens the step for the first missing profile field, or saves the session and subscribes, after
 * which the topic-subscribed event opens MainActivity. Logged-in state drives a blocking progress
 * dialog, and error messages appear as toasts.
 */
package com.prineto.project.talkwoo.start;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GetTokenResult;
import com.prineto.project.talkwoo.GeneralWebViewActivity;
import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.bean.Config;
import com.prineto.project.talkwoo.bean.User;
import com.prineto.project.talkwoo.errorhandle.ServerException;
import com.prineto.project.talkwoo.main.MainActivity;
import com.prineto.project.talkwoo.start.register.GenderFragment;
import com.prineto.project.talkwoo.start.register.NicknameAndAgeFragment;
import com.prineto.project.talkwoo.start.register.PhotoFragment;

import app.viewmodel.account.AccountViewModel;
import app.common.FragmentHelper;
import app.common.PrefsHelper;
import app.common.SessionManager;
import app.ui.common.IntentClickableSpan;

import java.util.Collections;
import java.util.List;

import kotlin.Unit;

/**
 * Start Fragment
 */
public class StartFragment extends Fragment {

    @BindView(R.id.tv_platform_policy)
    TextView tv_platform_policy;
    @BindView(R.id.btn_agree)
    Button btn_agree;
    @BindView(R.id.tv_start_title)
    TextView tv_start_title;

    private ProgressDialog progressDialog;
    private Unbinder unbinder;
    private AccountViewModel viewModel;
    private SpannableString termsText;
    /**
     * Registered at construction because registerForActivityResult must be called before the
     * fragment is created; results go to onSignInResult.
     */
    private ActivityResultLauncher<Intent> signInLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onSignInResult
    );

    public static StartFragment newInstance() {
        return new StartFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.start_fragment, container, false);
        this.unbinder = ButterKnife.bind(this, view);

        // The title string gets a fixed literal as its format argument.
        this.tv_start_title.setText(
                this.getString(
                        R.string.start_title,
                        "聊窩"
                )
        );

        this.initProgressDialog();
        this.setupTerms();
        return view;
    }

    @Override
    public void onDestroyView() {
        // unbind nulls the bound views, so nothing after it may touch them; the progress dialog is
        // dismissed so it does not outlive the view.
        super.onDestroyView();
        this.unbinder.unbind();
        this.progressDialog.dismiss();
    }

    @Override
    public void onViewCreated(
            @NonNull View view,
            @Nullable Bundle savedInstanceState
    ) {
        // Activity-scoped, so it is shared with any other fragment of this activity that requests
        // it the same way.
        this.viewModel = new ViewModelProvider(this.requireActivity()).get(AccountViewModel.class);
        this.viewModel.getLoggedIn().observe(
                this.getViewLifecycleOwner(),
                this::setLoadingIndicator
        );

        // Users delivered here and through getUserLiveData in observeViewModel both end up in
        // routeUser.
        this.viewModel.getCurrentUser().observe(
                this.getViewLifecycleOwner(),
                this::routeUser
        );

        this.viewModel.getTopicSubscribedEvent().observe(
                this.getViewLifecycleOwner(),
                this::onLoggedIn
        );

        this.viewModel.errorMessage.observe(
                this.getViewLifecycleOwner(),
                this::showError
        );

        this.observeViewModel();
    }

    public final void setLoadingIndicator(boolean active) {
        if (getView() == null) {
            return;
        }

        if (active) {
            progressDialog.show();
        } else {
            progressDialog.dismiss();
        }
    }

    private void onLoggedIn(Unit ignore) {
        this.goToMain();
    }

    private void showError(String message) {
        this.setLoadingIndicator(false);
        Toast.makeText(this.requireContext(), message, Toast.LENGTH_SHORT).show();
    }

    private void onUserLoaded(User user) {
        this.routeUser(user);
    }

    private void onConfigLoaded(Config config) {
        // The config's phone auth way decides which login flow startLoginFlow opens.
        this.startLoginFlow(config.getPhoneAuthWay());
    }

    @OnClick(R.id.btn_agree)
    public void onClick() {
        this.startRegistration();
    }

    private void observeViewModel() {
        this.viewModel.getConfig().observe(
                this.getViewLifecycleOwner(),
                this::onConfigLoaded
        );

        this.viewModel.getUserLiveData().observe(
                this.getViewLifecycleOwner(),
                this::onUserLoaded
        );
    }

    private void startLoginFlow(@Nullable String way) {
        // Only the exact value "custom" opens RegisterPhoneFragment as a child dialog; null or any
        // other value starts FirebaseUI sign-in.
        if(way != null && way.equals("custom")) {
            new RegisterPhoneFragment()
                    .show(
                            this.getChildFragmentManager(),
                            RegisterPhoneFragment.class.getName()
                    );
        } else {
            this.startSignIn();
        }
    }

    private void goToPhoto() {
        this.replaceFragment(
                PhotoFragment.newInstance()
        );
    }

    private void setLinkSpan(
            String pageTitle,
            String pageUrl,
            int startPosition,
            int endPosition
    ) {
        // The page title and url travel as the "title" and "url" extras for
        // GeneralWebViewActivity.
        Intent intent = new Intent(this.requireContext(), GeneralWebViewActivity.class);
        intent.putExtra("title", pageTitle);
        intent.putExtra("url", pageUrl);
        // The span runs from startPosition inclusive to endPosition exclusive, and positions
        // outside the string make setSpan throw.
        termsText.setSpan(
                new IntentClickableSpan(this.requireContext(), intent),
                startPosition,
                endPosition,
                SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE
        );
    }

    private void goToGender() {
        this.replaceFragment(
                GenderFragment.newInstance()
        );
    }

    private void goToMain() {
        Intent intent = new Intent(this.requireContext(), MainActivity.class);
        this.startActivity(intent);
        // Finishing after starting MainActivity takes the start flow out of the back stack.
        this.requireActivity().finish();
    }

    private void goToNicknameAndAge() {
        this.replaceFragment(
                NicknameAndAgeFragment.newInstance(false)
        );
    }

    private void replaceFragment(Fragment fragment) {
        FragmentHelper.addFragmentWithAnimation(
                this.requireActivity().getSupportFragmentManager(),
                fragment,
                R.id.contentFrame
        );
    }

    private void routeUser(User user) {
        // Stores the user id first, so it is saved whichever branch follows.
        PrefsHelper.put(this.requireContext(), "user_id", user.getId());

        // The checks run in order and the first gap wins: no gender opens GenderFragment;
        // otherwise no nickname or age 0 opens NicknameAndAgeFragment; otherwise no picture opens
        // PhotoFragment. E.g. a user with a gender and a nickname but age 0 goes to
        // nickname-and-age even without a picture.
        if (TextUtils.isEmpty(user.getGender())) {
            this.goToGender();
        } else if (TextUtils.isEmpty(user.getNickname()) || user.getAge() == 0) {
            this.goToNicknameAndAge();
        } else if (TextUtils.isEmpty(user.getProfile_picture())) {
            this.goToPhoto();
        } else {
            // A complete profile is saved as the login and subscribed. Moving on to MainActivity
            // waits for the topic-subscribed event observed in onViewCreated.
            SessionManager.saveLogin(this.requireContext(), user);
            SessionManager.subscribeToPubNub(this.requireActivity());
        }
    }

    private void setupTerms() {
        this.termsText = new SpannableString(
                getResources().getString(R.string.start_terms_and_privacy)
        );
        // Offsets 17 to 21 and 24 to 29 index into the start_terms_and_privacy string and must be
        // kept in step with its text.
        this.setLinkSpan(
                "服務條款",
                "https://www.app-site.example/docs/specification.html",
                17,
                21
        );

        this.setLinkSpan(
                "隱私權政策",
                "https://www.app-site.example/docs/privacy.html",
                24,
                29
        );

        tv_platform_policy.setText(this.termsText);
        // LinkMovementMethod is what lets the clickable spans respond to taps.
        tv_platform_policy.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void startRegistration() {
        // The config is not returned here. It arrives on getConfig, which observeViewModel
        // observes, and only failures come to this callback.
        this.viewModel.loadConfig(
                errorMessage -> {
                    this.onLoginError((ServerException) errorMessage);
                }
        );
    }

    private void onLoginError(ServerException errorMessage) {
        // Error codes 1 and 4 are shown in a dialog. Any other failure falls back to FirebaseUI
        // sign-in by passing a way that is not "custom".
        if(errorMessage.getErrorCode() == 1 || errorMessage.getErrorCode() == 4) {
            this.viewModel.showTextDialog(
                    this.requireContext(),
                    errorMessage.getErrorMessage()
            );
        } else {
            this.startLoginFlow("firebase");
        }
    }

    private void handleSignInResult(ActivityResult result) {
        // getIdToken(false) does not force a refresh, so it may return a cached token.
        if (result.getResultCode() == Activity.RESULT_OK) {
            // Successfully signed in
            FirebaseAuth.getInstance().getCurrentUser()
                .getIdToken(false)
                .addOnCompleteListener(this::onTokenResult);
        } else {
            IdpResponse response = IdpResponse.fromResultIntent(result.getData());
            // FirebaseUI returns no response when the user backs out of sign-in, so nothing is
            // shown then; otherwise the toast shows the error code.
            if (response == null) {
                return;
            }

            Toast.makeText(
                    this.requireContext(),
                    this.getString(
                            R.string.login_error,
                            response.getError().getErrorCode()
                    ),
                    Toast.LENGTH_LONG
            ).show();
        }
    }

    private void onTokenResult(Task<GetTokenResult> task) {
        if (task.isSuccessful()) {
            GetTokenResult tokenResult = task.getResult();
            if (tokenResult == null) {
                return;
            }

            // The result of the token login arrives through the view model's LiveData observers
            // rather than here.
            this.viewModel.loginWithToken(tokenResult.getToken());
        } else {
            Exception exception = task.getException();
            if (exception == null) {
                return;
            }

            exception.getMessage();
        }
    }

    private void startSignIn() {
        // Phone number is the only sign-in provider offered.
        List<AuthUI.IdpConfig> providers = Collections.singletonList(
                new AuthUI.IdpConfig.PhoneBuilder().build()
        );

        // Create and launch sign-in intent
        Intent signInIntent = AuthUI.getInstance()
                .createSignInIntentBuilder()
                .setIsSmartLockEnabled(false)
                .setTheme(
                        R.style.LoginColorTheme
                )
                .setAvailableProviders(providers)
                .build();

        signInLauncher.launch(signInIntent);
    }

    private void onSignInResult(ActivityResult result) {
        this.handleSignInResult(result);
    }

    private void initProgressDialog() {
        this.progressDialog = new ProgressDialog(this.requireContext());
        this.progressDialog.setProgressStyle(
                ProgressDialog.STYLE_SPINNER
        );
        this.progressDialog.setMessage(
                this.getString(
                        R.string.logging
                )
        );
        // Not cancelable, so back presses or outside taps cannot hide it. Only
        // setLoadingIndicator(false), showError or onDestroyView dismiss it.
        this.progressDialog.setCancelable(false);
    }
}
