/*
 * Generated view binding for EcWebActivity: the constructor looks up the toolbar, its title view
 * and the WebView in the inflated layout and stores them in the activity's fields, and unbind
 * clears them again. Each lookup is required, so a missing id or a view of the wrong type fails
 * the bind rather than leaving a field null.
 */
package com.prineto.project.talkwoo.home.mypage.info.store;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prineto.project.talkwoo.R;

public class EcWebActivity_ViewBinding implements Unbinder {
  public EcWebActivity target;

  @UiThread
  public EcWebActivity_ViewBinding(EcWebActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.toolbar_title = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbar_title'", TextView.class);
    target.web_view = Utils.findRequiredViewAsType(source, R.id.webView, "field 'web_view'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EcWebActivity target = this.target;
    // target is cleared before the fields, so a second unbind call throws instead of clearing
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.toolbar_title = null;
    target.web_view = null;
  }
}
