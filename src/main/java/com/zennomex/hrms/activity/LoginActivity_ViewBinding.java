/*
 * Looks up each view by id in the constructor, casts it to the field's type and stores it on the
 * target, and unbind reverses this. The target and the captcha view are held from construction
 * until unbind, which can succeed only once.
 */
package com.zennomex.hrms.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennomex.hrms.R;

/**
 * Binds the annotated view fields of LoginActivity and routes the captcha button's clicks to
 * getCheckCode.
 */
public class LoginActivity_ViewBinding<T extends LoginActivity> implements Unbinder {
  /**
   * Held until unbind and null afterwards; that null is how a second unbind is detected.
   */
  protected T target;

  /**
   * Kept so unbind can remove the click listener after the target's field has been cleared.
   */
  private View captchaView;

  @UiThread
  public LoginActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // Each lookup throws when the id is absent or the view has a different type. The quoted
    // description names the field in that exception message.
    target.imageViewPhone = Utils.findRequiredViewAsType(source, R.id.id_iv_pone, "field 'imageViewPhone'", ImageView.class);
    target.imageViewPwd = Utils.findRequiredViewAsType(source, R.id.iv_password, "field 'imageViewPwd'", ImageView.class);
    target.mTvLogin = Utils.findRequiredViewAsType(source, R.id.id_login_tv_login, "field 'mTvLogin'", TextView.class);
    target.mEditAcount = Utils.findRequiredViewAsType(source, R.id.id_login_edit_name, "field 'mEditAcount'", EditText.class);
    target.mEditPasswd = Utils.findRequiredViewAsType(source, R.id.id_login_edit_pass, "field 'mEditPasswd'", EditText.class);
    target.mImAcountCancel = Utils.findRequiredViewAsType(source, R.id.id_login_cancel_acount, "field 'mImAcountCancel'", ImageView.class);
    target.mProLoading = Utils.findRequiredViewAsType(source, R.id.id_login_progressbar, "field 'mProLoading'", ProgressBar.class);
    target.txtTourist = Utils.findRequiredViewAsType(source, R.id.txt_tourist, "field 'txtTourist'", TextView.class);
    target.ckbRememberPass = Utils.findRequiredViewAsType(source, R.id.ckb_remember_password, "field 'ckbRememberPass'", CheckBox.class);
    target.rltRememberPass = Utils.findRequiredViewAsType(source, R.id.rlt_ckb_remember_password, "field 'rltRememberPass'", RelativeLayout.class);
    target.tvRegister = Utils.findRequiredViewAsType(source, R.id.tv_register, "field 'tvRegister'", TextView.class);
    target.tvForgot = Utils.findRequiredViewAsType(source, R.id.tv_forgot, "field 'tvForgot'", TextView.class);
    // The captcha view is looked up once and then cast, because it serves both the field and the
    // click method.
    View view = Utils.findRequiredView(source, R.id.btn_captcha, "field 'captchaButton' and method 'getCheckCode'");
    target.captchaButton = Utils.castView(view, R.id.btn_captcha, "field 'captchaButton'", Button.class);
    captchaView = view;
    // DebouncingOnClickListener ignores clicks that arrive right after one it has just handled, so
    // rapid taps do not call getCheckCode twice in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.getCheckCode();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call throws, because the first call set target to null at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.imageViewPhone = null;
    target.imageViewPwd = null;
    target.mTvLogin = null;
    target.mEditAcount = null;
    target.mEditPasswd = null;
    target.mImAcountCancel = null;
    target.mProLoading = null;
    target.txtTourist = null;
    target.ckbRememberPass = null;
    target.rltRememberPass = null;
    target.tvRegister = null;
    target.tvForgot = null;
    target.captchaButton = null;

    // Detaching the listener drops the anonymous listener's reference to the target.
    captchaView.setOnClickListener(null);
    captchaView = null;

    this.target = null;
  }
}
