/*
 * Binds the views of an InformationFragment to its fields and wires a debounced click on the image
 * view to the fragment's onSecretClick handler. The constructor looks up each required view in the
 * source layout and assigns it to the target. unbind later nulls those fields, detaches the click
 * listener and drops the target, so it can run only once after construction.
 */
package com.zennomex.hrms.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennomex.hrms.R;

public class InformationFragment_ViewBinding<T extends InformationFragment> implements Unbinder {
  protected T target;

  /**
   * Keeps the clickable image view so unbind can remove its listener.
   */
  private View view2131559511;

  @UiThread
  public InformationFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.lytNetError = Utils.findRequiredViewAsType(source, R.id.lyt_net_error, "field 'lytNetError'", LinearLayout.class);
    target.lsvMessages = Utils.findRequiredViewAsType(source, R.id.lsv_messages, "field 'lsvMessages'", ListView.class);
    // Found as a plain View first so the same reference can be cast for the field and also kept
    // for the listener.
    view = Utils.findRequiredView(source, R.id.img_secret_home, "field 'imgSecretHome' and method 'onSecretClick'");
    target.imgSecretHome = Utils.castView(view, R.id.img_secret_home, "field 'imgSecretHome'", ImageView.class);
    view2131559511 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSecretClick();
      }
    });
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressbar, "field 'progressBar'", ProgressBar.class);
    target.informationToolbar = Utils.findRequiredViewAsType(source, R.id.information_toolbar, "field 'informationToolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call fails here, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.lytNetError = null;
    target.lsvMessages = null;
    target.imgSecretHome = null;
    target.progressBar = null;
    target.informationToolbar = null;

    view2131559511.setOnClickListener(null);
    view2131559511 = null;

    this.target = null;
  }
}
