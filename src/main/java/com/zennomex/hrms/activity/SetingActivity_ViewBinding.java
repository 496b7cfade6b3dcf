/*
 * Connects SetingActivity's annotated fields and click handlers to the views under source. The
 * constructor looks up each view and stores it in the target's field. For five views it sets a
 * DebouncingOnClickListener that calls the matching target method. unbind undoes all of this in
 * the opposite way, nulling the fields, detaching the listeners and dropping target, so a second
 * call throws IllegalStateException.
 */
package com.zennomex.hrms.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennomex.hrms.R;
import com.zennomex.hrms.view.SwitchView;

public class SetingActivity_ViewBinding<T extends SetingActivity> implements Unbinder {
  protected T target;

  /**
   * Views that carry click listeners are kept here so that unbind can detach those listeners
   * later.
   */
  private View view2131559416;

  private View view2131559417;

  private View view2131559421;

  private View view2131559425;

  private View view2131559427;

  @UiThread
  public SetingActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The findRequired lookups fail when the view is missing, so a layout without any of these
    // views stops binding at once.
    target.swPattern = Utils.findRequiredViewAsType(source, R.id.sw_pattern_lock, "field 'swPattern'", SwitchView.class);
    // This view serves both as a field and as a click target, so it is found once, cast for the
    // field, and kept for its listener.
    view = Utils.findRequiredView(source, R.id.rl_pattern_lock_modify, "field 'rlPatternLockModify' and method 'onModifyPattern'");
    target.rlPatternLockModify = Utils.castView(view, R.id.rl_pattern_lock_modify, "field 'rlPatternLockModify'", RelativeLayout.class);
    view2131559421 = view;
    // The debouncing listener drops clicks that come too close to one another, so a double tap
    // does not start the pattern screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onModifyPattern();
      }
    });
    target.rlFingerprintLock = Utils.findRequiredViewAsType(source, R.id.rl_fingerprint_lock_toggle, "field 'rlFingerprintLock'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.rlt_setting_push, "field 'rlPush' and method 'goNotificationSetting'");
    target.rlPush = Utils.castView(view, R.id.rlt_setting_push, "field 'rlPush'", RelativeLayout.class);
    view2131559417 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goNotificationSetting();
      }
    });
    target.swFingerPrint = Utils.findRequiredViewAsType(source, R.id.sw_fingerprint_lock, "field 'swFingerPrint'", SwitchView.class);
    view = Utils.findRequiredView(source, R.id.rlt_logout, "field 'rltLogout' and method 'onLogout'");
    target.rltLogout = Utils.castView(view, R.id.rlt_logout, "field 'rltLogout'", RelativeLayout.class);
    view2131559427 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLogout();
      }
    });
    target.tvPhone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'tvPhone'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rlt_rebind_phone, "field 'rltRebindPhone' and method 'onRebindPhone'");
    target.rltRebindPhone = Utils.castView(view, R.id.rlt_rebind_phone, "field 'rltRebindPhone'", RelativeLayout.class);
    view2131559425 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRebindPhone();
      }
    });
    // The back button is bound only for its click method; SetingActivity has no field for it.
    view = Utils.findRequiredView(source, R.id.id_setting_iv_back, "method 'back'");
    view2131559416 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // target is null only after a previous unbind, so this blocks clearing the bindings twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.swPattern = null;
    target.rlPatternLockModify = null;
    target.rlFingerprintLock = null;
    target.rlPush = null;
    target.swFingerPrint = null;
    target.rltLogout = null;
    target.tvPhone = null;
    target.rltRebindPhone = null;

    // Detaching the listeners lets them, and through them the activity, be released along with the
    // views.
    view2131559421.setOnClickListener(null);
    view2131559421 = null;
    view2131559417.setOnClickListener(null);
    view2131559417 = null;
    view2131559427.setOnClickListener(null);
    view2131559427 = null;
    view2131559425.setOnClickListener(null);
    view2131559425 = null;
    view2131559416.setOnClickListener(null);
    view2131559416 = null;

    // Cleared last; the null check at the start of unbind depends on it.
    this.target = null;
  }
}
