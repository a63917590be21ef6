/*
 * Dialog that collects a six-digit verification code for the phone number in its arguments and
 * logs in with it through the activity-scoped AccountViewModel. onViewCreated reads the arguments,
 * starts a 300-second countdown, wires the six pin fields and the buttons, and observes the user
 * LiveData. Typing into a field stores its digit and moves focus right, and the next button is
 * enabled only while all six stored digits are filled. Next sends the code plus phone and the
 * joined digits to login; a user arriving on the LiveData dismisses the dialog, while errors show
 * a message. When the countdown completes, the resend link replaces the timer, and a successful
 * resend restarts it.
 */
package com.prineto.project.talkwoo.start;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.bean.BaseResponse;
import com.prineto.project.talkwoo.bean.User;
import com.prineto.project.talkwoo.errorhandle.ServerException;

import app.viewmodel.account.AccountViewModel;
import app.common.DateFormatter;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class RegisterPinCodeFragment extends DialogFragment {

    @BindView(R.id.register_pin_code_phone)
    TextView phoneText;
    @BindView(R.id.register_pin_code_count_time)
    TextView countTimeText;
    @BindView(R.id.register_pin_code_resend)
    TextView resend;
    @BindView(R.id.register_pin_code_previous)
    TextView previousBtn;
    @BindView(R.id.register_pin_code_next)
    TextView nextBtn;
    @BindView(R.id.register_pin_code_pin1)
    EditText pin1;
    @BindView(R.id.register_pin_code_pin2)
    EditText pin2;
    @BindView(R.id.register_pin_code_pin3)
    EditText pin3;
    @BindView(R.id.register_pin_code_pin4)
    EditText pin4;
    @BindView(R.id.register_pin_code_pin5)
    EditText pin5;
    @BindView(R.id.register_pin_code_pin6)
    EditText pin6;
    @BindView(R.id.register_pin_code_loading)
    ConstraintLayout loading;

    /**
     * Activity-scoped, so it is shared with any other fragment of the host activity that requests
     * AccountViewModel from ViewModelProvider the same way.
     */
    private AccountViewModel viewModel;
    /**
     * Country calling code from the arguments. It is joined as text with phone for the send and
     * login calls, e.g. 886 and "912345678" give "886912345678".
     */
    private int code;
    private String phone;
    /**
     * Last text seen in each pin field, kept by storePinValue. Each is "" or a single character,
     * and verifyPin joins them in field order.
     */
    private String pinesDigit1 = "";
    private String pinesDigit2 = "";
    private String pinesDigit3 = "";
    private String pinesDigit4 = "";
    private String pinesDigit5 = "";
    private String pinesDigit6 = "";
    private String formattedPhone;
    /**
     * Countdown length in seconds, set to 300 by startCountdown; each tick shows this value minus
     * the emitted value.
     */
    private long countdownSeconds = 0;
    private Disposable countdownDisposable;
    /**
     * True until the first tick after readArguments. This skips the send-success dialog for the
     * initial countdown, so it only appears when a resend restarts the countdown.
     */
    private boolean firstCountdownTick = true;

    private Unbinder unbinder;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.register_pin_code_fragment, container, false);
        view.setOnClickListener(DateFormatter::hideKeyboard);
        // ButterKnife fills the @BindView fields from the inflated view; they must be bound before
        // onViewCreated, which reads phoneText and attaches listeners.
        this.unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Stops the interval so no more ticks reach the views once they are destroyed.
        if(this.countdownDisposable != null) {
            this.countdownDisposable.dispose();
        }

        this.countdownDisposable = null;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Obtained from the activity rather than the fragment, so state such as the user LiveData
        // outlives this dialog.
        this.viewModel = new ViewModelProvider(this.requireActivity()).get(AccountViewModel.class);

        // readArguments must run before startCountdown because it sets formattedPhone, which later
        // ticks use, and resets firstCountdownTick.
        this.readArguments();
        this.startCountdown();
        this.setupListeners();
        this.observeVerifyResult();

        // Schedules focusFirstPin on the view's message queue 300 ms later.
        view.postDelayed(
                this::focusFirstPin,
                300L
        );
    }

    private void onCountdownTick(
            SimpleDateFormat timeFormat,
            Long second
    ) throws Exception {
        // Every countdown run starts at 1, so second == 1 marks the start of a run. The flag lets
        // only restarted runs (after a resend) report that the code was sent to formattedPhone.
        if(second.longValue() == 1 && !this.firstCountdownTick) {
            this.viewModel.showTextDialog(
                    this.requireContext(),
                    this.getString(
                            R.string.register_send_code_success,
                            this.formattedPhone
                    )
            );
        }

        this.firstCountdownTick = false;

        // After a run ends, onCountdownComplete leaves the timer GONE and the resend link visible,
        // so the first tick of a new run swaps them back.
        if(this.countTimeText.getVisibility() == View.GONE) {
            this.countTimeText.setVisibility(View.VISIBLE);
            this.resend.setVisibility(View.GONE);
        }

        // Shows the remaining time as mm:ss. For second 1 the value is (300 - 1) * 1000 = 299000
        // ms, printed as 04:59; for second 60 it is 240000 ms, printed as 04:00.
        this.countTimeText.setText(
                this.getString(
                        R.string.register_count_time,
                        timeFormat.format(
                                new Date(
                                        (this.countdownSeconds - second.longValue()) * 1000
                                )
                        )
                )
        );
    }

    /**
     * Runs after the interval has emitted all its values, replacing the timer with the resend
     * link.
     */
    private void onCountdownComplete() throws Exception {
        this.countTimeText.setVisibility(View.GONE);
        this.resend.setVisibility(View.VISIBLE);
    }

    private void onVerifyError(ServerException error) {
        this.loading.setVisibility(View.GONE);
        this.viewModel.showTextDialog(this.requireContext(), error.getErrorMessage());

        // Only error code 1022 clears the six fields. Clearing them also empties the stored digits
        // through the text watchers, which disables next.
        if(error.getErrorCode() == 1022) {
            this.clearPins();
        }
    }

    /**
     * Called for each value the observed user LiveData delivers while the view exists; the value
     * itself is not used here.
     */
    private void onVerifySuccess(User user) {
        this.loading.setVisibility(View.GONE);
        this.dismiss();
    }

    private void onPreviousClick(View ignore) {
        this.dismiss();
    }

    private void onNextClick(View ignore) {
        this.verifyPin();
    }

    private void onResendClick(View ignore) {
        // Resends to the same concatenated code-plus-phone string that login uses.
        this.sendCode(this.code + this.phone);
    }

    private void verifyPin() {
        this.loading.setVisibility(View.VISIBLE);
        // The success result does not come back here. It arrives through getUserLiveData, which
        // observeVerifyResult observes, while this callback receives only failures and casts them
        // to ServerException.
        this.viewModel.login(
                this.code + this.phone,
                this.pinesDigit1 + this.pinesDigit2 + this.pinesDigit3 + this.pinesDigit4 + this.pinesDigit5 + this.pinesDigit6,
                error -> {
                    onVerifyError(ServerException.class.cast(error));
                }
        );
    }

    private void observeVerifyResult() {
        this.viewModel.getUserLiveData().observe(
                this.getViewLifecycleOwner(),
                this::onVerifySuccess
        );
    }

    private void focusFirstPin() {
        DateFormatter.showKeyboard(this.pin1);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // For a DialogFragment the dialog is created after onCreate, so setting the style here
        // takes effect before it exists.
        this.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.GameResultDialog );
    }

    private void setupListeners() {
        this.previousBtn.setOnClickListener(view -> this.onPreviousClick(view));
        this.nextBtn.setOnClickListener(view -> this.onNextClick(view));
        this.resend.setOnClickListener(view -> this.onResendClick(view));
        this.setupPinInput(this.pin1);
        this.setupPinInput(this.pin2);
        this.setupPinInput(this.pin3);
        this.setupPinInput(this.pin4);
        this.setupPinInput(this.pin5);
        this.setupPinInput(this.pin6);

        // While this fragment's lifecycle is at least started, activity back presses go to this
        // callback, which dismisses the dialog.
        this.requireActivity()
                .getOnBackPressedDispatcher()
                .addCallback(
                        this,
                        new OnBackPressedCallback(true) {
                            @Override
                            public void handleOnBackPressed() {
                                RegisterPinCodeFragment.this.dismiss();
                            }
                        }
                );

        DateFormatter.showKeyboard(this.pin1);
    }

    /**
     * Matches the field by view id, so each pin EditText needs a distinct id; an id that matches
     * none is ignored.
     */
    private void storePinValue(int pinId, String pinValue) {
        if(pinId == this.pin1.getId()) {
            this.pinesDigit1 = pinValue;
        }

        if(pinId == this.pin2.getId()) {
            this.pinesDigit2 = pinValue;
        }

        if(pinId == this.pin3.getId()) {
            this.pinesDigit3 = pinValue;
        }

        if(pinId == this.pin4.getId()) {
            this.pinesDigit4 = pinValue;
        }

        if(pinId == this.pin5.getId()) {
            this.pinesDigit5 = pinValue;
        }

        if(pinId == this.pin6.getId()) {
            this.pinesDigit6 = pinValue;
        }
    }

    private void setupPinInput(EditText pinEditText) {
        pinEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence pin, int start, int before, int count) {
                // Finds the field to the right by focus search. The cast assumes it is an
                // EditText, and null means nothing lies further right.
                EditText focusNext = (EditText) pinEditText.focusSearch(View.FOCUS_RIGHT);

                // Advances only when this field now has one character and the next one is still
                // empty, e.g. typing into pin2 while pin3 is empty moves focus to pin3.
                if(pin.length() == 1 && focusNext != null && focusNext.length() == 0) {
                    focusNext.requestFocus();
                }

                // With no next field, or a next field already filled, entry counts as done for
                // now: the field is passed to DateFormatter.hideKeyboard and loses focus.
                if(focusNext == null || focusNext.length() == 1) {
                    DateFormatter.hideKeyboard(pinEditText);
                    pinEditText.clearFocus();
                }

                // Stores the text on every change, including "" after a deletion, so
                // updateNextButton always sees the current state.
                RegisterPinCodeFragment.this.storePinValue(pinEditText.getId(), pin.toString());
                RegisterPinCodeFragment.this.updateNextButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps focus on a field that was just emptied, so the next digit goes back into
                // it.
                if(s.length() == 0) {
                    pinEditText.requestFocus();
                }
            }
        });

        // A filled field is emptied when it gains focus, so returning to a digit replaces it. The
        // resulting text change stores "" and disables next.
        pinEditText.setOnFocusChangeListener((view, ignore) -> {
            if(ignore && pinEditText.length() == 1) {
                pinEditText.setText("");
            }
        });

        pinEditText.setOnKeyListener((view, keyCode, keyEvent) -> {
            // Delete key-down moves focus to the field on the left, whose focus listener then
            // empties that field if it holds a digit. Returning false leaves the key to the
            // field's normal handling.
            if(keyCode == KeyEvent.KEYCODE_DEL && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                EditText focusPrevious = (EditText) pinEditText.focusSearch(View.FOCUS_LEFT);

                if(focusPrevious != null) {
                    focusPrevious.requestFocus();
                }
            }

            return false;
        });
    }

    private void updateNextButton() {
        // All six stored values must hold exactly one character; any empty one disables next.
        if(this.pinesDigit1.length() ==1 &&
                this.pinesDigit2.length() == 1 &&
                this.pinesDigit3.length() == 1 &&
                this.pinesDigit4.length() == 1 &&
                this.pinesDigit5.length() == 1 &&
                this.pinesDigit6.length() == 1

        ) {
            this.setNextEnabled(true);
        } else {
            this.setNextEnabled(false);
        }
    }

    private void clearPins() {
        this.pin1.setText("");
        this.pin2.setText("");
        this.pin3.setText("");
        this.pin4.setText("");
        this.pin5.setText("");
        this.pin6.setText("");
        // Each setText("") makes that field request focus in afterTextChanged, ending on pin6, so
        // clearing pin6's focus leaves no field focused.
        this.pin6.clearFocus();
    }

    private void setNextEnabled(Boolean enabled) {
        // Enabled state and text colour change together: text_01 when enabled, brown_grey when
        // disabled.
        this.nextBtn.setEnabled(enabled == true ?  true : false);

        if(enabled) {
            this.nextBtn.setTextColor(
                    ContextCompat.getColor(this.requireContext(), R.color.text_01)
            );
        } else {
            this.nextBtn.setTextColor(
                    ContextCompat.getColor(this.requireContext(), R.color.brown_grey)
            );
        }
    }

    private void sendCode(String phone) {
        this.loading.setVisibility(View.VISIBLE);

        this.viewModel.sendRequest(
                phone,
                response -> {
                    this.onCodeSent(BaseResponse.class.cast(response));
                },
                error ->  {
                    this.onSendError(ServerException.class.cast(error));
                }
        );
    }

    private void onCodeSent(BaseResponse response) {
        // Only a result equal to "0000" restarts the countdown and hides the loading view.
        if(response.getResult().equals("0000")) {
            this.startCountdown();
            this.loading.setVisibility(View.GONE);
        }
    }

    private void onSendError(ServerException exception) {
        this.loading.setVisibility(View.GONE);
        this.viewModel.showTextDialog(this.requireContext(), exception.getErrorMessage());
    }

    private void readArguments() {
        Bundle arguments = this.getArguments();

        // Expects an int "code" and a string "phone" in the arguments. formattedPhone adds "+" and
        // a space, e.g. 886 and "912345678" give "+886 912345678".
        this.code = arguments.getInt("code");
        this.phone = arguments.getString("phone");
        this.formattedPhone = "+" + this.code + " " + this.phone;
        this.phoneText.setText(this.formattedPhone);
        this.firstCountdownTick = true;
        // All stored digits are still empty at this point, so next starts disabled.
        this.updateNextButton();
    }

    private void startCountdown() {
        this.countdownSeconds = 300;
        // UTC keeps the device's zone offset out of the output, so a Date built from a millisecond
        // count prints as a plain duration.
        SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss");
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Emits countdownSeconds + 1 values counting up from 1, one per second and starting
        // immediately, on RxJava's computation scheduler. observeOn moves the ticks and the
        // completion onto the main thread because they change views.
        this.countdownDisposable = Flowable.intervalRange(
                    1,
                    this.countdownSeconds + 1,
                    0,
                    1,
                    TimeUnit.SECONDS
                )
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(second -> this.onCountdownTick(timeFormat, second))
                .doOnComplete(this::onCountdownComplete)
                .subscribe();
    }
}
