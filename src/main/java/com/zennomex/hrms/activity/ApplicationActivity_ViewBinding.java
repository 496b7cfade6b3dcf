/*
 * Connects an ApplicationActivity to the views in its layout. The constructor looks up each
 * required view by id, stores it in the activity's fields, and attaches debounced click listeners
 * that call manage, goSearch and back. unbind reverses all of this and may run only once per
 * binding.
 */
package com.zennomex.hrms.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennomex.hrms.R;
import com.zennomex.hrms.view.CustomDragGridView;

/**
 * Keeps the target and the three clickable views so that unbind can detach their listeners later.
 */
public class ApplicationActivity_ViewBinding<T extends ApplicationActivity> implements Unbinder {
  protected T target;

  private View manageView;

  private View searchView;

  private View backView;

  @UiThread
  public ApplicationActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails if the id is missing from source or the view has another type;
    // the quoted text names the field in that failure message.
    target.mCustomGridView = Utils.findRequiredViewAsType(source, R.id.id_all_application_gridview, "field 'mCustomGridView'", CustomDragGridView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.id_all_application_recyclerview, "field 'mRecyclerView'", RecyclerView.class);
    // This view fills mTvMange and also receives the click handler, so it is looked up once and
    // then cast.
    view = Utils.findRequiredView(source, R.id.id_ap_manage_tv_manage, "field 'mTvMange' and method 'manage'");
    target.mTvMange = Utils.castView(view, R.id.id_ap_manage_tv_manage, "field 'mTvMange'", TextView.class);
    manageView = view;
    // DebouncingOnClickListener suppresses repeated clicks that arrive in quick succession, so one
    // tap burst calls manage once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.manage();
      }
    });
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.id_application_manage_title, "field 'mTvTitle'", TextView.class);
    target.lytTip = Utils.findRequiredViewAsType(source, R.id.lyt_tip, "field 'lytTip'", LinearLayout.class);
    target.txtTipDrag = Utils.findRequiredViewAsType(source, R.id.txt_tip_drag, "field 'txtTipDrag'", TextView.class);
    view = Utils.findRequiredView(source, R.id.id_search_editSearch, "field 'mEditSearch' and method 'goSearch'");
    target.mEditSearch = Utils.castView(view, R.id.id_search_editSearch, "field 'mEditSearch'", EditText.class);
    searchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goSearch();
      }
    });
    target.imgSearch = Utils.findRequiredViewAsType(source, R.id.img_search_icon, "field 'imgSearch'", ImageView.class);
    target.txtApplicationTitle = Utils.findRequiredViewAsType(source, R.id.txt_application_title, "field 'txtApplicationTitle'", TextView.class);
    // The back view is bound only for its click handler; no field receives it.
    view = Utils.findRequiredView(source, R.id.id_ap_manage_iv_back, "method 'back'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target null and throws, so each binding can be released only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mCustomGridView = null;
    target.mRecyclerView = null;
    target.mTvMange = null;
    target.mTvTitle = null;
    target.lytTip = null;
    target.txtTipDrag = null;
    target.mEditSearch = null;
    target.imgSearch = null;
    target.txtApplicationTitle = null;

    // Removing the listeners stops the views from holding the target through the anonymous
    // listener classes.
    manageView.setOnClickListener(null);
    manageView = null;
    searchView.setOnClickListener(null);
    searchView = null;
    backView.setOnClickListener(null);
    backView = null;

    // Setting target to null last marks the binding as cleared for the check above.
    this.target = null;
  }
}
