/*
 * Collects a reason for deleting the account and submits it. The reason is one of six preset rows,
 * each marked by its own checkmark, or free text, and both paths write the shared selectedReason.
 * Each path clears the other: tapping a row empties the text box, and typing non-blank text hides
 * every checkmark. The delete button is enabled only while selectedReason is non-empty. Pressing
 * it opens a dialog whose delete button passes the reason to SettingsViewModel.logout, and each
 * logout event then calls SessionManager.logout. onViewCreated must prepare the view model and
 * initial state before bindListeners attaches listeners and the observer.
 */
package com.prineto.project.talkwoo.home.mypage.info.moresetting;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.button.MaterialButton;
import com.prineto.project.talkwoo.R;

import app.settings.viewmodel.SettingsViewModel;
import app.common.SessionManager;

import kotlin.Unit;

public class DeleteAccountReasonFragment extends Fragment {

    /**
     * Every view here is assigned by ButterKnife.bind in onCreateView and released by unbind in
     * onDestroyView.
     */
    @BindView(R.id.delete_user_scroll_view)
    public ScrollView scrollView;
    @BindView(R.id.tr_reason1_text)
    public TextView reason1Text;
    @BindView(R.id.tr_reason2_text)
    public TextView reason2Text;
    @BindView(R.id.tr_reason3_text)
    public TextView reason3Text;
    @BindView(R.id.tr_reason4_text)
    public TextView reason4Text;
    @BindView(R.id.tr_reason5_text)
    public TextView reason5Text;
    @BindView(R.id.tr_reason6_text)
    public TextView reason6Text;
    @BindView(R.id.et_other)
    public AppCompatEditText reasonInput;
    @BindView(R.id.tv_other_word_number)
    public TextView wordNumber;
    @BindView(R.id.iv_reason1_checked)
    public ImageView checked1;
    @BindView(R.id.iv_reason2_checked)
    public ImageView checked2;
    @BindView(R.id.iv_reason3_checked)
    public ImageView checked3;
    @BindView(R.id.iv_reason4_checked)
    public ImageView checked4;
    @BindView(R.id.iv_reason5_checked)
    public ImageView checked5;
    @BindView(R.id.iv_reason6_checked)
    public ImageView checked6;
    @BindView(R.id.delete_user_scroll_layout)
    public LinearLayout layout;
    /**
     * This is the btn_delete view, whose clicks also reach deleteUser through the binding.
     */
    @BindView(R.id.btn_delete)
    public MaterialButton send;

    public Unbinder unbinder;
    public SettingsViewModel viewModel;

    /**
     * Holds a preset row's label or the trimmed typed text. onViewCreated sets it to "" so it is
     * never null when listeners run, and empty keeps the delete button disabled.
     */
    public String selectedReason;

    public static DeleteAccountReasonFragment newInstance() {
        return new DeleteAccountReasonFragment();
    }

    /**
     * Needs viewModel and the bound views, so onViewCreated calls it last.
     */
    public final void bindListeners() {
        reasonInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                // Do nothing
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Do nothing
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The text is trimmed: "  ab  " gives "ab" (length 2), and whitespace-only input
                // gives "", which disables the button. Text that trims to empty leaves any
                // checkmarks as they were.
                selectedReason = editable.toString().trim();
                if (selectedReason.length() > 0) {
                    hideAllCheckmarks();
                }
                updateSendButton(selectedReason.length() > 0);
                // The counter shows the trimmed length formatted into the limit string, for
                // example 2 for "  ab  ".
                String numberStatus = getString(
                        R.string.mypage_delete_edit_reason_limit,
                        selectedReason.length()
                );
                wordNumber.setText(numberStatus);
            }
        });
        reasonInput.setOnFocusChangeListener(this::onReasonInputFocusChanged);
        // Tapping blank space in the scroll area closes the keyboard.
        layout.setOnClickListener(this::onScrollAreaClicked);
        reason1Text.setOnClickListener(reasonClickListener);
        reason2Text.setOnClickListener(reasonClickListener);
        reason3Text.setOnClickListener(reasonClickListener);
        reason4Text.setOnClickListener(reasonClickListener);
        reason5Text.setOnClickListener(reasonClickListener);
        reason6Text.setOnClickListener(reasonClickListener);

        // Observed with the view lifecycle owner, so the observer ends with the view and a fresh
        // one is added on the next onViewCreated.
        viewModel.getLogoutEvent().observe(getViewLifecycleOwner(), this::onDeleteAccountResult);
    }

    private void onScrollAreaClicked(View view) {
        // wordNumber takes focus and supplies the window token used to close the keyboard.
        hideKeyboard(wordNumber);
    }

    private void onReasonInputFocusChanged(View v, boolean hasFocus) {
        // 取得焦點時（Android 10 以上）將畫面捲動到字數統計提示
        if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // scrollToDescendant exists only from API 29 (Q), so the version check guards it and
            // older devices get no scroll.
            scrollView.postDelayed(this::scrollToWordCount, 500);
        }
    }

    private void scrollToWordCount() {
        scrollView.scrollToDescendant(wordNumber);
    }

    private void onDeleteAccountResult(Unit event) {
        // Runs for each value the logout event emits; the Unit payload itself is not used.
        SessionManager.logout(requireContext());
    }

    /**
     * Shared by all six preset rows. A tap closes the keyboard, clears every checkmark and the
     * text box, then shows the tapped row's checkmark.
     */
    public View.OnClickListener reasonClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideKeyboard(view);
                    hideAllCheckmarks();
                    // setText("") fires afterTextChanged at once, setting selectedReason to "" and
                    // disabling the button. Example: tapping row 3 first clears it, then the
                    // switch stores row 3's label and shows checked3, and the final call
                    // re-enables the button.
                    reasonInput.setText("");
                    TextView checkedTextView = (TextView) view;
                    switch(view.getId()){
                        case R.id.tr_reason1_text:
                            selectedReason = checkedTextView.getText().toString();
                            checked1.setVisibility(View.VISIBLE);
                            break;
                        case R.id.tr_reason2_text:
                            selectedReason = checkedTextView.getText().toString();
                            checked2.setVisibility(View.VISIBLE);
                            break;
                        case R.id.tr_reason3_text:
                            selectedReason = checkedTextView.getText().toString();
                            checked3.setVisibility(View.VISIBLE);
                            break;
                        case R.id.tr_reason4_text:
                            selectedReason = checkedTextView.getText().toString();
                            checked4.setVisibility(View.VISIBLE);
                            break;
                        case R.id.tr_reason5_text:
                            selectedReason = checkedTextView.getText().toString();
                            checked5.setVisibility(View.VISIBLE);
                            break;
                        case R.id.tr_reason6_text:
                            selectedReason = checkedTextView.getText().toString();
                            checked6.setVisibility(View.VISIBLE);
                            break;
                        // An unknown id leaves selectedReason as the "" set by clearing the text,
                        // so the button ends disabled.
                        default:
                            break;
                    }
                    // A row with an empty label would also leave the button disabled.
                    updateSendButton(!selectedReason.isEmpty());
                }
            };

    /**
     * INVISIBLE, not GONE, so each row keeps its checkmark space and the layout does not shift.
     */
    public final void hideAllCheckmarks() {
        checked1.setVisibility(View.INVISIBLE);
        checked2.setVisibility(View.INVISIBLE);
        checked3.setVisibility(View.INVISIBLE);
        checked4.setVisibility(View.INVISIBLE);
        checked5.setVisibility(View.INVISIBLE);
        checked6.setVisibility(View.INVISIBLE);
    }

    /**
     * Enabled means white text on a toupe tint. Disabled means steel text on a transparent tint.
     * The Boolean is unboxed where it is used.
     */
    public final void updateSendButton(Boolean shouldEnable) {
        int normalTextColor = ContextCompat.getColor(requireContext(), R.color.steel);
        int textColor = shouldEnable
                ? ContextCompat.getColor(requireContext(), R.color.white)
                : normalTextColor;
        ColorStateList normalBackground = ColorStateList.valueOf(
                ContextCompat.getColor(
                        requireContext(),
                        android.R.color.transparent
                )
        );
        ColorStateList backgroundTint = shouldEnable
                ? ColorStateList.valueOf(
                ContextCompat.getColor(
                        requireContext(),
                        R.color.toupe
                )
        )
                : normalBackground;

        send.setEnabled(shouldEnable);
        send.setTextColor(textColor);
        send.setBackgroundTintList(backgroundTint);
    }

    /**
     * Disabled views get no clicks, so this runs only while a reason is set.
     */
    @OnClick(R.id.btn_delete)
    public void deleteUser() {
        showDeleteConfirmDialog(R.string.mypage_delete_user_alert_content3);
    }

    @OnClick(R.id.btn_cancel)
    public void cancel() {
        requireActivity().finish();
    }

    /**
     * The user cannot dismiss the dialog; only its buttons close it. The positive button, labelled
     * with dialog_negative, leaves the screen, and the neutral delete button submits the reason.
     */
    public final void showDeleteConfirmDialog(Integer res) {
        new MaterialDialog.Builder(requireContext())
                .title(R.string.mypage_delete_user_alert_title)
                .content(res)
                .positiveText(R.string.dialog_negative)
                .onPositive(this::onCancelDialogClicked)
                .titleGravity(GravityEnum.CENTER)
                .contentGravity(GravityEnum.CENTER)
                .neutralText(R.string.dialog_delete)
                .onNeutral(this::onConfirmDeleteDialog)
                .cancelable(false)
                .show();
    }

    private void onCancelDialogClicked(MaterialDialog dialog, DialogAction which) {
        dialog.dismiss();
        // Finishes the host activity, leaving the whole screen rather than only this page.
        cancel();
    }

    private void onConfirmDeleteDialog(MaterialDialog dialog, DialogAction which) {
        // The reason is sent before the dialog closes.
        submitReason();
        dialog.dismiss();
    }

    /**
     * Sends the current selectedReason, which is non-empty whenever the enabled delete button led
     * here.
     */
    public void submitReason() {
        viewModel.logout(selectedReason);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_delete_reason, container, false);
        unbinder = ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reset before any listener is attached, so the empty checks never see null.
        selectedReason = "";

        // Must be assigned before bindListeners, which observes its logout event.
        viewModel = new ViewModelProvider(this).get(SettingsViewModel.class);

        // Starting state: no focus in the text box, delete button disabled and no checkmarks.
        reasonInput.clearFocus();
        updateSendButton(Boolean.FALSE);
        hideAllCheckmarks();
        bindListeners();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    public final void hideKeyboard(View view) {
        //hide keyboard and cursor
        reasonInput.clearFocus();
        // Moving focus to the given view takes the cursor out of the text box. That view's window
        // token is then used to close the soft keyboard.
        view.requestFocus();

        InputMethodManager keyboard = (InputMethodManager) requireContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
