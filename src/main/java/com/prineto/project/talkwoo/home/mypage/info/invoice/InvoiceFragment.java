/*
 * Lets the user edit invoice details: receiver name, address, postal code, VAT number, company
 * name and email. onCreate gets an InvoiceViewModel and observes its invoice and refreshEvent
 * LiveData. Each onResume asks it to load the invoice, and a successful result fills the six
 * fields. Tapping submit checks the fields in a fixed order and calls createInvoice with all six
 * strings only when every check passes. Each refresh event shows a short success toast. The
 * EditText fields are bound in onViewCreated and released in onDestroyView, so they exist only
 * while the view does.
 */
package com.prineto.project.talkwoo.home.mypage.info.invoice;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.bean.Invoice;
import com.prineto.project.talkwoo.domain.Resource;

import app.invoice.viewmodel.InvoiceViewModel;

public class InvoiceFragment extends Fragment {

    /**
     * The six EditText fields are assigned by the generated binding when ButterKnife.bind runs,
     * and set back to null by its unbind.
     */
    @BindView(R.id.edit_receiver_name)
    public EditText edit_receiver_name;
    @BindView(R.id.edit_receiver_address)
    public EditText edit_receiver_address;
    @BindView(R.id.edit_postal_code)
    public EditText edit_postal_code;
    @BindView(R.id.edit_vat_number)
    public EditText edit_vat_number;
    @BindView(R.id.edit_company_name)
    public EditText edit_company_name;
    @BindView(R.id.edit_email)
    public EditText edit_email;


    /**
     * Obtained with the fragment as owner, so the same instance is kept while this fragment lives,
     * across recreations of its view.
     */
    public InvoiceViewModel viewModel;

    /**
     * Returned by ButterKnife.bind in onViewCreated and unbound in onDestroyView.
     */
    public Unbinder unbinder;

    public static InvoiceFragment newInstance() {
        return new InvoiceFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.invoice_fragment, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The observers use the fragment, not its view, as lifecycle owner, and are registered
        // before any view exists. They receive values while the fragment is at least started.
        viewModel = new ViewModelProvider(this).get(InvoiceViewModel.class);
        viewModel.refreshEvent.observe(this, this::onUpdateSucceeded);
        viewModel.invoice.observe(this, this::onInvoiceLoaded);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        unbinder = ButterKnife.bind(this, view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so each return to this screen reloads the invoice. A successful
        // load overwrites whatever is in the fields.
        viewModel.loadInvoice();
    }

    private void onUpdateSucceeded(Void aVoid) {
        showUpdateSuccess();
    }

    private void onInvoiceLoaded(Resource<Invoice> invoice) {
        // A resource whose isSuccess is false is ignored, so the fields keep their current text.
        if (invoice.isSuccess()) {
            showInvoice(invoice.data);
        }
    }

    /**
     * Copies the six values from invoice.info into the fields. The receiver name field gets
     * info.title.
     */
    public final void showInvoice(Invoice invoice) {
        edit_receiver_name.setText(invoice.info.title);
        edit_receiver_address.setText(invoice.info.address);
        edit_postal_code.setText(invoice.info.postalCode);
        edit_vat_number.setText(invoice.info.vatNumber);
        edit_company_name.setText(invoice.info.company);
        edit_email.setText(invoice.info.email);
    }

    /**
     * Reached through the generated binding's debounced click listener on btn_submit.
     */
    @OnClick(R.id.btn_submit)
    public void submit() {
        String name = edit_receiver_name.getText().toString();
        String address = edit_receiver_address.getText().toString();
        String postal_code = edit_postal_code.getText().toString();
        String vat_number = edit_vat_number.getText().toString();
        String company = edit_company_name.getText().toString();
        String email = edit_email.getText().toString();

        // The checks run in this order and stop at the first failure, which focuses that field and
        // sets its error. Postal code and VAT number may be empty. VAT number and company name
        // must be both empty or both filled. Email must be non-empty and match
        // Patterns.EMAIL_ADDRESS.
        if (TextUtils.isEmpty(name)) {
            edit_receiver_name.requestFocus();
            edit_receiver_name.setError(getString(R.string.invoice_name_validation_error));
        } else if (TextUtils.isEmpty(address)) {
            edit_receiver_address.requestFocus();
            edit_receiver_address.setError(getString(R.string.invoice_address_validation_error));
        } else if (isInvalidPostalCode(postal_code)) {
            edit_postal_code.requestFocus();
            edit_postal_code.setError(getString(R.string.invoice_postal_code_validation_error));
        } else if (isInvalidVatNumber(vat_number)) {
            edit_vat_number.requestFocus();
            edit_vat_number.setError(getString(R.string.invoice_vat_number_validation_error));
        } else if (!TextUtils.isEmpty(vat_number) && TextUtils.isEmpty(company)) {
            edit_company_name.requestFocus();
            edit_company_name.setError("若統一編號不為空，此欄為必填");
        } else if (!TextUtils.isEmpty(company) && TextUtils.isEmpty(vat_number)) {
            edit_vat_number.requestFocus();
            edit_vat_number.setError("若公司名稱不為空，此欄為必填");
        } else if (TextUtils.isEmpty(email)) {
            edit_email.requestFocus();
            edit_email.setError("請輸入 email");
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            edit_email.requestFocus();
            edit_email.setError("請輸入合法 email 格式");
        } else {
            // Reached only when every check above passed.
            viewModel.createInvoice(name, address, postal_code, vat_number, company, email);
        }
    }

    /**
     * Empty means no VAT number and is valid. Otherwise exactly 8 characters are required, so
     * "1234567" (7) is invalid. Only the length is checked, not the characters.
     */
    public final boolean isInvalidVatNumber(String vatNumber) {
        return !TextUtils.isEmpty(vatNumber) && vatNumber.length() != 8;
    }

    /**
     * Empty is valid. Otherwise the length must be 3 or 5: "100" and "10001" pass, "1000" fails.
     * The characters themselves are not checked.
     */
    public final boolean isInvalidPostalCode(String postalCode) {
        return !TextUtils.isEmpty(postalCode)
                && postalCode.length() != 3
                && postalCode.length() != 5;
    }

    /**
     * Called for each event the view model's refreshEvent emits.
     */
    public final void showUpdateSuccess() {
        Toast.makeText(getContext(), "更新成功", Toast.LENGTH_SHORT).show();
    }
}
