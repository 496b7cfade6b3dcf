/*
 * Looks up the main screen's views inside a given root view and assigns them to fields of a
 * MainActivity, then clears those fields again on unbind. The constructor does every lookup at
 * once, so a missing id or a view of the wrong class fails right at binding, not when the field is
 * first used. Unbind may run only once after construction; a second call finds no target and
 * throws.
 */
package com.zennomex.hrms;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zennomex.hrms.view.MyRadioButton;
import com.zennomex.hrms.view.UpdateProgressbar;

public class MainActivity_ViewBinding<T extends MainActivity> implements Unbinder {
  /**
   * Holds the bound activity until unbind sets it to null; that null is how a repeated unbind is
   * detected.
   */
  protected T target;

  @UiThread
  public MainActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each description string names the field in the error raised when the view is missing or of
    // the wrong type.
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.id_index_viewpager, "field 'mViewPager'", ViewPager.class);
    target.mRadioGroup = Utils.findRequiredViewAsType(source, R.id.id_index_radiogroup, "field 'mRadioGroup'", RadioGroup.class);
    target.mInformationRbtn = Utils.findRequiredViewAsType(source, R.id.id_informationbtn, "field 'mInformationRbtn'", MyRadioButton.class);
    target.mApplicationRbtn = Utils.findRequiredViewAsType(source, R.id.id_applicationbtn, "field 'mApplicationRbtn'", MyRadioButton.class);
    target.mContactsRbtn = Utils.findRequiredViewAsType(source, R.id.id_contactbtn, "field 'mContactsRbtn'", MyRadioButton.class);
    target.mMeRbtn = Utils.findRequiredViewAsType(source, R.id.id_mebtn, "field 'mMeRbtn'", MyRadioButton.class);
    target.bt = Utils.findRequiredViewAsType(source, R.id.bt, "field 'bt'", Button.class);
    // viewBlack and border1 are bound as plain View, so no type check is made for them.
    target.viewBlack = Utils.findRequiredView(source, R.id.view_black, "field 'viewBlack'");
    target.border1 = Utils.findRequiredView(source, R.id.border1, "field 'border1'");
    target.mainProgressbar = Utils.findRequiredViewAsType(source, R.id.main_progress, "field 'mainProgressbar'", UpdateProgressbar.class);
    target.mainRL = Utils.findRequiredViewAsType(source, R.id.main_rlt_continue, "field 'mainRL'", RelativeLayout.class);
    target.mainBottmRL = Utils.findRequiredViewAsType(source, R.id.main_bottom_rl, "field 'mainBottmRL'", RelativeLayout.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing every field drops the activity's references to its views after unbind.
    target.mViewPager = null;
    target.mRadioGroup = null;
    target.mInformationRbtn = null;
    target.mApplicationRbtn = null;
    target.mContactsRbtn = null;
    target.mMeRbtn = null;
    target.bt = null;
    target.viewBlack = null;
    target.border1 = null;
    target.mainProgressbar = null;
    target.mainRL = null;
    target.mainBottmRL = null;

    // Nulling the target last makes any later unbind throw instead of clearing the same activity
    // again.
    this.target = null;
  }
}
