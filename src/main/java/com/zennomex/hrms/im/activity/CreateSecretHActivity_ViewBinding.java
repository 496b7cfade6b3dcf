/*
 * Connects CreateSecretHActivity's fields and handlers to its layout. The constructor finds each
 * required view in source, stores it in the matching target field, and attaches focus, text-change
 * and click listeners that call target methods. Each view that gets a listener is also kept in a
 * field of this object, together with the two TextWatcher instances, so unbind can remove exactly
 * what was added. The call order is the constructor, then unbind once; a second unbind throws
 * because target is already null.
 */
package com.zennomex.hrms.im.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennomex.hrms.R;

public class CreateSecretHActivity_ViewBinding<T extends CreateSecretHActivity> implements Unbinder {
  /**
   * The activity that receives the views; unbind sets it to null, and that null is what marks the
   * binding as cleared.
   */
  protected T target;

  private View view2131558940;

  /**
   * Kept because removeTextChangedListener matches by identity, so unbind must pass this same
   * instance; a new watcher would remove nothing.
   */
  private TextWatcher view2131558940TextWatcher;

  private View view2131558943;

  private TextWatcher view2131558943TextWatcher;

  private View view2131558947;

  private View view2131558819;

  private View view2131558877;

  private View view2131558944;

  @UiThread
  public CreateSecretHActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.lyt_name_tip, "field 'lytNameTip'");
    target.lytNameTip = Utils.castView(view, R.id.lyt_name_tip, "field 'lytNameTip'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.edt_name, "field 'edtName', method 'onNameFocusChange', and method 'onNameTextChanged'");
    target.edtName = Utils.castView(view, R.id.edt_name, "field 'edtName'", EditText.class);
    view2131558940 = view;
    // A focus change in either direction calls onNameFocusChange; whether focus was gained or lost
    // is not passed on.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onNameFocusChange();
      }
    });
    // Only onTextChanged reaches the target; the before and after callbacks are left empty on
    // purpose.
    view2131558940TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onNameTextChanged();
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(view2131558940TextWatcher);
    view = Utils.findRequiredView(source, R.id.edt_password, "field 'edtPassword' and method 'onPasswordTextChanged'");
    target.edtPassword = Utils.castView(view, R.id.edt_password, "field 'edtPassword'", EditText.class);
    view2131558943 = view;
    // The password view gets a watcher but no focus listener, so unbind has only the watcher to
    // remove for it.
    view2131558943TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onPasswordTextChanged();
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(view2131558943TextWatcher);
    view = Utils.findRequiredView(source, R.id.txt_time, "field 'txtTime'");
    target.txtTime = Utils.castView(view, R.id.txt_time, "field 'txtTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_next, "field 'tvNext' and method 'onNextClick'");
    target.tvNext = Utils.castView(view, R.id.tv_next, "field 'tvNext'", TextView.class);
    view2131558947 = view;
    // DebouncingOnClickListener ignores a click delivered before it re-enables itself, so a quick
    // double tap calls onNextClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_num, "field 'tvNum'");
    target.tvNum = Utils.castView(view, R.id.txt_num, "field 'tvNum'", TextView.class);
    view = Utils.findRequiredView(source, R.id.progressbar, "field 'progressBar'");
    target.progressBar = Utils.castView(view, R.id.progressbar, "field 'progressBar'", ProgressBar.class);
    // The back, close and time-row views are bound for clicks only; the target has no field for
    // them.
    view = Utils.findRequiredView(source, R.id.img_back, "method 'onBackClick'");
    view2131558819 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_close, "method 'onTipClose'");
    view2131558877 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTipClose();
      }
    });
    view = Utils.findRequiredView(source, R.id.rlt_time, "method 'onRltTimeSelect'");
    view2131558944 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRltTimeSelect();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Because target is nulled at the end, a repeat call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.lytNameTip = null;
    target.edtName = null;
    target.edtPassword = null;
    target.txtTime = null;
    target.tvNext = null;
    target.tvNum = null;
    target.progressBar = null;

    view2131558940.setOnFocusChangeListener(null);
    ((TextView) view2131558940).removeTextChangedListener(view2131558940TextWatcher);
    view2131558940TextWatcher = null;
    view2131558940 = null;
    ((TextView) view2131558943).removeTextChangedListener(view2131558943TextWatcher);
    view2131558943TextWatcher = null;
    view2131558943 = null;
    // Click listeners are set to null on each stored view before the view reference is dropped.
    view2131558947.setOnClickListener(null);
    view2131558947 = null;
    view2131558819.setOnClickListener(null);
    view2131558819 = null;
    view2131558877.setOnClickListener(null);
    view2131558877 = null;
    view2131558944.setOnClickListener(null);
    view2131558944 = null;

    this.target = null;
  }
}
