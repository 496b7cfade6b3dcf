/*
 * Connects the activity's bound fields and click handlers to views found under a source view. Each
 * required view is looked up by id and type, with messages that name the field or method. The two
 * clickable views get debounced listeners that call onApplicationClick and back. unbind nulls the
 * bound fields, detaches both listeners and clears the target.
 */
package com.zennomex.hrms.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennomex.hrms.R;
import com.zennomex.hrms.view.LineUpdateProgressbar;

public class InformationCenterActivity_ViewBinding<T extends InformationCenterActivity> implements Unbinder {
  protected T target;

  /**
   * Kept only so that unbind can remove this view's click listener.
   */
  private View view2131559381;

  private View view2131559379;

  @UiThread
  public InformationCenterActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mListView = Utils.findRequiredViewAsType(source, R.id.id_information_center_listview, "field 'mListView'", ListView.class);
    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'txtTitle'", TextView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh, "field 'refreshLayout'", SwipeRefreshLayout.class);
    // rlt_application serves as both a field and a click target, so it is found once as a View and
    // then cast.
    view = Utils.findRequiredView(source, R.id.rlt_application, "field 'rltApplication' and method 'onApplicationClick'");
    target.rltApplication = Utils.castView(view, R.id.rlt_application, "field 'rltApplication'", RelativeLayout.class);
    view2131559381 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onApplicationClick();
      }
    });
    target.updateProgressbar = Utils.findRequiredViewAsType(source, R.id.updateProgressbar, "field 'updateProgressbar'", LineUpdateProgressbar.class);
    target.txtApplicationTitle = Utils.findRequiredViewAsType(source, R.id.txt_application_title, "field 'txtApplicationTitle'", TextView.class);
    target.rltContinue = Utils.findRequiredViewAsType(source, R.id.rlt_continue, "field 'rltContinue'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.id_information_center_ivback, "method 'back'");
    view2131559379 = view;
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
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mListView = null;
    target.txtTitle = null;
    target.refreshLayout = null;
    target.rltApplication = null;
    target.updateProgressbar = null;
    target.txtApplicationTitle = null;
    target.rltContinue = null;

    view2131559381.setOnClickListener(null);
    view2131559381 = null;
    view2131559379.setOnClickListener(null);
    view2131559379 = null;

    this.target = null;
  }
}
