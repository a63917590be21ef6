/*
 * Collects a phone number in a dialog and requests a verification code for it. onViewCreated
 * fetches the activity-scoped AccountViewModel, wires the listeners, selects the first country,
 * observes the user LiveData and opens the keyboard after 300 ms. Each edit re-checks whether the
 * number is long enough to enable the verify button, and toggles the clear icon. Verify sends the
 * country code plus the digits through the view model. A "0000" result opens a nested
 * RegisterPinCodeFragment, an error hides the spinner and shows the message, and any user the
 * LiveData emits dismisses this dialog.
 */
package com.prineto.project.talkwoo.start;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.bean.BaseResponse;
import com.prineto.project.talkwoo.bean.User;
import com.prineto.project.talkwoo.data.CountryCode;
import com.prineto.project.talkwoo.errorhandle.ServerException;

import app.viewmodel.account.AccountViewModel;
import app.common.DateFormatter;

public class RegisterPhoneFragment extends DialogFragment {
    @BindView(R.id.register_phone_verify)
    public TextView verificationBtn;

    @BindView(R.id.register_phone_cancel)
    public TextView cancel;

    @BindView(R.id.register_phone_country_input)
    public TextView countryInput;

    @BindView(R.id.register_phone_number_input)
    public EditText phoneInput;

    @BindView(R.id.register_phone_loading)
    public ConstraintLayout loading;

    @BindView(R.id.register_phone_number_clear)
    public ImageView clear;

    public Unbinder unbinder;
    public AccountViewModel authViewModel;

    /**
     * This starts as Taiwan and changes only in selectCountry; it sets both the prefix sent for
     * verification and the length rule that updateVerifyState uses.
     */
    public CountryCode countryCode = CountryCode.TAIWAN;

    private void onCancelClicked(View view) {
        dismiss();
    }

    private void onVerifyClicked(View view) {
        DateFormatter.hideKeyboard(view);
        // The request string is the numeric code followed directly by the digits, with no plus
        // sign; for example, a code of 12 and input 345 give "12345".
        requestVerificationCode(countryCode.code +phoneInput.getText().toString());
    }

    private void onCountryClicked(View view) {
        showCountryDialog();
    }

    private void onClearClicked(View view) {
        phoneInput.setText("");
    }

    private void onRegisterSuccess(User user) {
        dismiss();
    }

    public final void observeUser() {
        // The observer is bound to the view lifecycle owner, so it is removed together with the
        // view.
        authViewModel.getUserLiveData().observe(getViewLifecycleOwner(), (user->onRegisterSuccess(user)));
    }

    public final void selectCountry(int position){
        // Clearing first means a number typed for the old country does not stay under the new
        // limit; the text watcher runs while countryCode still holds the old value.
        phoneInput.setText("");
        // Each position is matched against a country's value; a position that matches none keeps
        // the previous country and limit, though the input is still cleared.
        if(position == CountryCode.TAIWAN.value){
            countryCode = CountryCode.TAIWAN;
            setPhoneLengthLimit(CountryCode.PHONE_TAIWAN_NUMBER_LIMIT.value);
        } else if(position == CountryCode.HONG_KONG.value){
            countryCode = CountryCode.HONG_KONG;
            setPhoneLengthLimit(CountryCode.PHONE_HONG_KONG_NUMBER_LIMIT.value);
        } else if(position == CountryCode.MACAO.value){
            countryCode = CountryCode.MACAO;
            setPhoneLengthLimit(CountryCode.PHONE_MACAO_NUMBER_LIMIT.value);
        }
        countryInput.setText("+"+countryCode.code);
    }

    public final void setupListeners(){
        cancel.setOnClickListener(view -> onCancelClicked(view));
        verificationBtn.setOnClickListener(view -> onVerifyClicked(view));
        countryInput.setOnClickListener(view -> onCountryClicked(view));
        clear.setOnClickListener(view -> onClearClicked(view));
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                updateVerifyState(editable);
                if(editable.length()>0)
                    clear.setVisibility(View.VISIBLE);
                else
                    clear.setVisibility(View.GONE);
            }
        });
    }

    public final void setPhoneLengthLimit(int limit){
        phoneInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(limit)});
    }

    public final void showCountryDialog(){
        // The dialog rows come from the phone_country_code array, so the row order must match the
        // CountryCode values tested in selectCountry.
        String[] datas=requireContext().getResources().getStringArray(R.array.phone_country_code);
        new MaterialAlertDialogBuilder(requireContext(),  R.style.CountryCodeTheme)
                .setTitle(getString(R.string.register_phone_country_selection_title))
                .setAdapter(new ArrayAdapter<String>(requireContext(), R.layout.dialog_text_btn,datas){
                    @Override
                    public @NonNull
                    View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);
                        TextView text=(TextView) view.findViewById(R.id.dialog_text_btn_view);
                        text.setText(getItem(position));
                        return view;
                    }
                },(di, i) -> onCountrySelected(di, i))
                .show();
    }

    private void onCountrySelected(DialogInterface dialogInterface, int position) {
        selectCountry(position);
        dialogInterface.dismiss();
    }

    public final void updateVerifyState(Editable s){
        if(countryCode == CountryCode.TAIWAN) {
            // The button is enabled once the length reaches the limit; since the length filter
            // caps input at that same limit, this means exactly full length. For example, with a
            // limit of 9, 8 digits disable the button and 9 enable it.
            setVerifyEnabled(s.length() >= CountryCode.PHONE_TAIWAN_NUMBER_LIMIT.value);
        } else if(countryCode == CountryCode.HONG_KONG) {
            setVerifyEnabled(s.length() >= CountryCode.PHONE_HONG_KONG_NUMBER_LIMIT.value);
        } else if(countryCode == CountryCode.MACAO) {
            setVerifyEnabled(s.length() >= CountryCode.PHONE_MACAO_NUMBER_LIMIT.value);
        }
    }

    public final void setVerifyEnabled(Boolean enabled){
        verificationBtn.setEnabled(enabled);
        if(enabled)
            verificationBtn.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_01));
        else
            verificationBtn.setTextColor(ContextCompat.getColor(requireContext(), R.color.brown_grey));
    }

    public final void requestVerificationCode(String phone) {
        // The spinner shows before the request; only the error handler or a "0000" result hides
        // it.
        loading.setVisibility(View.VISIBLE);
        authViewModel.sendRequest(phone, (response -> handleVerifyResponse((BaseResponse) response)), (error -> handleVerifyError((ServerException) error)));
    }

    private void handleVerifyResponse(BaseResponse response) {
        // "0000" marks a successful request
        if(response.getResult().equals("0000")) {
            showPinCodeFragment();
            loading.setVisibility(View.GONE);
        }
    }

    private void handleVerifyError(ServerException error) {
        loading .setVisibility(View.GONE);
        authViewModel.showTextDialog(requireContext(), error.getErrorMessage());
    }

    public final void showPinCodeFragment() {
        Bundle bundle = new Bundle();
        bundle.putInt("code", countryCode.code);
        // The number is passed without its country code, which is passed separately under "code".
        bundle.putString("phone", phoneInput.getText().toString());
        RegisterPinCodeFragment fragment = new RegisterPinCodeFragment();
        fragment.setArguments(bundle);
        // The PIN dialog is shown through the child fragment manager, so it is nested under this
        // dialog.
        fragment.show(getChildFragmentManager(), RegisterPinCodeFragment.class.getName());
    }

    private void showPhoneKeyboard() {
        DateFormatter.showKeyboard(phoneInput);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.GameResultDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.register_phone_fragment, container, false);
        view.setOnClickListener(DateFormatter::hideKeyboard);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbind nulls the bound fields, so no code that touches them may run after this point.
        unbinder.unbind();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The view model is scoped to the activity, so the activity's provider returns this same
        // instance to any other fragment that asks for it.
        authViewModel = new ViewModelProvider(requireActivity()).get(AccountViewModel.class);
        setupListeners();
        // Position 0 sets the first country's prefix label and length filter before the user
        // types.
        selectCountry(0);
        observeUser();
        view.postDelayed(()->showPhoneKeyboard(), 300);
    }
}
