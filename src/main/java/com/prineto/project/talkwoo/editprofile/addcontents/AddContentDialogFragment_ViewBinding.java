/*
 * Connects AddContentDialogFragment's annotated fields to its layout and wires debounced clicks:
 * the title field opens showTitleChooser and the submit button calls submit. unbind nulls every
 * view field and removes both listeners, and throws if bindings were already cleared.
 */
package com.prineto.project.talkwoo.editprofile.addcontents;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.views.CircularSlider;

public class AddContentDialogFragment_ViewBinding implements Unbinder {
  public AddContentDialogFragment target;

  /**
   * Kept so unbind can detach the listener from the title field and the submit button.
   */
  public View titleClickView;

  public View submitClickView;

  @UiThread
  public AddContentDialogFragment_ViewBinding(final AddContentDialogFragment target, View source) {
    this.target = target;

    View view;
    target.layout_points_chooser = Utils.findRequiredView(source, R.id.layout_points_chooser, "field 'layout_points_chooser'");
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.toolbar_title = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbar_title'", TextView.class);
    target.tv_label_title = Utils.findRequiredViewAsType(source, R.id.tv_label_title, "field 'tv_label_title'", TextView.class);
    // The title field is looked up once, used for the click listener, and cast to EditText for the
    // field.
    view = Utils.findRequiredView(source, R.id.edit_content_title, "field 'edit_content_title' and method 'showTitleChooser'");
    target.edit_content_title = Utils.castView(view, R.id.edit_content_title, "field 'edit_content_title'", EditText.class);
    titleClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showTitleChooser();
      }
    });
    target.tv_label_points = Utils.findRequiredViewAsType(source, R.id.tv_label_points, "field 'tv_label_points'", TextView.class);
    target.circular_text = Utils.findRequiredViewAsType(source, R.id.circular_text, "field 'circular_text'", TextView.class);
    target.circular_slider = Utils.findRequiredViewAsType(source, R.id.circular_slider, "field 'circular_slider'", CircularSlider.class);
    // The submit button has no field; it is looked up only to attach the click listener.
    view = Utils.findRequiredView(source, R.id.btn_submit, "method 'submit'");
    submitClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AddContentDialogFragment target = this.target;
    // A second unbind throws, since the first call nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout_points_chooser = null;
    target.toolbar = null;
    target.toolbar_title = null;
    target.tv_label_title = null;
    target.edit_content_title = null;
    target.tv_label_points = null;
    target.circular_text = null;
    target.circular_slider = null;

    // Removing listeners stops the views from calling into the fragment after unbind.
    titleClickView.setOnClickListener(null);
    titleClickView = null;
    submitClickView.setOnClickListener(null);
    submitClickView = null;
  }
}
