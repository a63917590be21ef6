/*
 * Generated ButterKnife binding for InvoiceFragment. The constructor finds the six EditTexts and
 * the submit button in the inflated view, writes the EditTexts into the fragment's fields and
 * sends button clicks to submit. unbind reverses this by nulling the fields and removing the
 * listener, and it may run only once.
 */
package com.prineto.project.talkwoo.home.mypage.info.invoice;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.prineto.project.talkwoo.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class InvoiceFragment_ViewBinding implements Unbinder {
  public InvoiceFragment target;

  public View viewSubmit;

  @UiThread
  public InvoiceFragment_ViewBinding(final InvoiceFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or has another view type. The quoted
    // string names the field in that error.
    target.edit_receiver_name = Utils.findRequiredViewAsType(source, R.id.edit_receiver_name, "field 'edit_receiver_name'", EditText.class);
    target.edit_receiver_address = Utils.findRequiredViewAsType(source, R.id.edit_receiver_address, "field 'edit_receiver_address'", EditText.class);
    target.edit_postal_code = Utils.findRequiredViewAsType(source, R.id.edit_postal_code, "field 'edit_postal_code'", EditText.class);
    target.edit_vat_number = Utils.findRequiredViewAsType(source, R.id.edit_vat_number, "field 'edit_vat_number'", EditText.class);
    target.edit_company_name = Utils.findRequiredViewAsType(source, R.id.edit_company_name, "field 'edit_company_name'", EditText.class);
    target.edit_email = Utils.findRequiredViewAsType(source, R.id.edit_email, "field 'edit_email'", EditText.class);
    // The string names the bound method if the button is missing.
    view = Utils.findRequiredView(source, R.id.btn_submit, "method 'submit'");
    viewSubmit = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a quick double tap runs submit once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.submit();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    InvoiceFragment target = this.target;
    // The target is cleared first, so a second unbind throws here instead of touching the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edit_receiver_name = null;
    target.edit_receiver_address = null;
    target.edit_postal_code = null;
    target.edit_vat_number = null;
    target.edit_company_name = null;
    target.edit_email = null;

    // Removing the listener stops clicks from reaching a fragment whose view is gone.
    viewSubmit.setOnClickListener(null);
    viewSubmit = null;
  }
}
