/*
 * Binds the gallery fragment's views and its four action buttons (insert, edit, delete and
 * cancel), and undoes that binding. Lookups through findViewById or findOptionalViewAsType leave a
 * field null when the layout lacks the id. The four action ids are required and throw if absent.
 * Each button gets a debouncing click listener that calls the matching fragment method, and the
 * button views are kept in fields so that unbind can remove those listeners. The constructor also
 * resolves a color resource into an int on the fragment.
 */
package com.prineto.project.talkwoo.editprofile;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prineto.project.talkwoo.R;

public final class EditProfileGalleryFragment_ViewBinding implements Unbinder {
  public EditProfileGalleryFragment target;

  /**
   * These four view fields exist only so that unbind can detach the click listeners.
   */
  public View insertView;

  public View editView;

  public View deleteView;

  public View cancelView;

  @UiThread
  public EditProfileGalleryFragment_ViewBinding(final EditProfileGalleryFragment target,
      View source) {
    this.target = target;

    // Plain lookups that stay null if the layout lacks these ids; the fragment must check them
    // before use.
    target.action_container = source.findViewById(R.id.action_container);
    target.action_edit_container = source.findViewById(R.id.action_edit_container);
    View view;
    view = Utils.findRequiredView(source, R.id.tv_action_insert, "method 'selectMedia'");
    target.tv_action_insert = Utils.castView(view, R.id.tv_action_insert, "field 'tv_action_insert'", TextView.class);
    insertView = view;
    // The debouncing listener drops a repeated click that arrives before it re-enables itself, so
    // a quick double tap calls selectMedia once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectMedia();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_action_edit, "method 'onEdit'");
    target.tv_action_edit = Utils.castView(view, R.id.tv_action_edit, "field 'tv_action_edit'", TextView.class);
    editView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEdit();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_action_delete, "method 'onDelete'");
    target.tv_action_delete = Utils.castView(view, R.id.tv_action_delete, "field 'tv_action_delete'", TextView.class);
    deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDelete();
      }
    });
    target.swipe_refresh_layout = Utils.findOptionalViewAsType(source, R.id.swipe_refresh_layout, "field 'swipe_refresh_layout'", SwipeRefreshLayout.class);
    target.rv_gallery = Utils.findOptionalViewAsType(source, R.id.rv_gallery, "field 'rv_gallery'", RecyclerView.class);
    target.layout_no_data = source.findViewById(R.id.layout_no_data);
    target.tv_empty_title = Utils.findOptionalViewAsType(source, R.id.tv_empty_title, "field 'tv_empty_title'", TextView.class);
    target.tv_empty_description = Utils.findOptionalViewAsType(source, R.id.tv_empty_description, "field 'tv_empty_description'", TextView.class);
    // Cancel is required and clickable but is not stored on the fragment.
    view = Utils.findRequiredView(source, R.id.tv_action_cancel, "method 'onCancel'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancel();
      }
    });
    Context context = source.getContext();
    // Resolved once from the source view's context; it is an int, not a view, so unbind leaves it.
    target.mainPinkColor = ContextCompat.getColor(context, R.color.tangerine);
  }

  @Override
  public void unbind() {
    EditProfileGalleryFragment target = this.target;
    // The target is nulled here, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.action_container = null;
    target.action_edit_container = null;
    target.tv_action_insert = null;
    target.tv_action_edit = null;
    target.tv_action_delete = null;
    target.swipe_refresh_layout = null;
    target.rv_gallery = null;
    target.layout_no_data = null;
    target.tv_empty_title = null;
    target.tv_empty_description = null;

    // These views came from required lookups, so they are non-null here unless unbind already ran.
    insertView.setOnClickListener(null);
    insertView = null;
    editView.setOnClickListener(null);
    editView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
