/*
 * Wires EnterSecretHomeActivity to its layout: it binds the password field and attaches click
 * handlers for the OK and back views that call the activity's onOKClick and onBackClick. It keeps
 * those two views so unbind() can detach their listeners and null every reference, after which the
 * binding cannot be used again.
 */
package com.zennomex.hrms.im.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennomex.hrms.R;

public class EnterSecretHomeActivity_ViewBinding<T extends EnterSecretHomeActivity> implements Unbinder {
  protected T target;

  private View btnOkView;

  private View imgBackView;

  @UiThread
  public EnterSecretHomeActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The "required" lookups throw with the quoted description if the id is absent from the
    // layout.
    target.edtPassword = Utils.findRequiredViewAsType(source, R.id.edt_password, "field 'edtPassword'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_ok, "method 'onOKClick'");
    btnOkView = view;
    // The debouncing listener drops rapid repeat clicks, so onOKClick is not run twice for one
    // double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOKClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_back, "method 'onBackClick'");
    imgBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.edtPassword = null;

    // Listeners are removed so the views no longer hold the activity after unbinding.
    btnOkView.setOnClickListener(null);
    btnOkView = null;
    imgBackView.setOnClickListener(null);
    imgBackView = null;

    this.target = null;
  }
}
