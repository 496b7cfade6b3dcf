/*
 * ButterKnife's binding class for MsgImgListActivity. The constructor looks up each annotated view
 * by id in the source view and assigns it to the activity. It wires tv_save to onSaveClick and
 * tv_send to onSendClick, each through a debouncing click listener. unbind clears the fields,
 * detaches both listeners and drops the target, so a second call throws.
 */
package com.zennomex.hrms.im.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennomex.hrms.R;
import com.zennomex.hrms.view.BaseHeaderBar;
import com.zennomex.hrms.view.EmptyView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class MsgImgListActivity_ViewBinding<T extends MsgImgListActivity> implements Unbinder {
  protected T target;

  /**
   * Both clickable views are kept so unbind can remove their listeners.
   */
  private View tvSaveView;

  private View tvSendView;

  @UiThread
  public MsgImgListActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the layout lacks the id or the view has another type. The
    // quoted text names the field in the error.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.img_list, "field 'mRecyclerView'", RecyclerView.class);
    target.baseHeaderBar = Utils.findRequiredViewAsType(source, R.id.baseHeaderBar, "field 'baseHeaderBar'", BaseHeaderBar.class);
    target.rltOperator = Utils.findRequiredViewAsType(source, R.id.rlt_operator, "field 'rltOperator'", RelativeLayout.class);
    target.tvHasSelect = Utils.findRequiredViewAsType(source, R.id.tv_has_select, "field 'tvHasSelect'", TextView.class);
    target.smartRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'smartRefreshLayout'", SmartRefreshLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressbar, "field 'progressBar'", ProgressBar.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.ev_empty, "field 'emptyView'", EmptyView.class);
    View view;
    // The single local view is reused for both lookups. Its value is saved in its field before the
    // next lookup overwrites it.
    view = Utils.findRequiredView(source, R.id.tv_save, "method 'onSaveClick'");
    tvSaveView = view;
    // The debouncing listener ignores a repeat click before the first is handled, so a double tap
    // starts only one save.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_send, "method 'onSendClick'");
    tvSendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSendClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Fails on a second unbind, because target is null after the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRecyclerView = null;
    target.baseHeaderBar = null;
    target.rltOperator = null;
    target.tvHasSelect = null;
    target.smartRefreshLayout = null;
    target.progressBar = null;
    target.emptyView = null;

    // Listeners are removed before the view references are dropped, so neither view keeps the
    // activity reachable.
    tvSaveView.setOnClickListener(null);
    tvSaveView = null;
    tvSendView.setOnClickListener(null);
    tvSendView = null;

    this.target = null;
  }
}
