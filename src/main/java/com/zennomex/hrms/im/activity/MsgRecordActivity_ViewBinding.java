/*
 * Fills the message record activity's progress bar, message list, header bar, refresh layout and
 * empty view from the layout, and clears them again in unbind(). No listeners are attached, so it
 * keeps no view for cleanup. A second unbind throws.
 */
package com.zennomex.hrms.im.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zennomex.hrms.R;
import com.zennomex.hrms.view.BaseHeaderBar;
import com.zennomex.hrms.view.EmptyView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class MsgRecordActivity_ViewBinding<T extends MsgRecordActivity> implements Unbinder {
  protected T target;

  @UiThread
  public MsgRecordActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressbar, "field 'progressBar'", ProgressBar.class);
    target.lsvMessage = Utils.findRequiredViewAsType(source, R.id.lsv_messages, "field 'lsvMessage'", ListView.class);
    // The baseHeaderBar field comes from the bb_bar id.
    target.baseHeaderBar = Utils.findRequiredViewAsType(source, R.id.bb_bar, "field 'baseHeaderBar'", BaseHeaderBar.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SmartRefreshLayout.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.ev_empty, "field 'emptyView'", EmptyView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.progressBar = null;
    target.lsvMessage = null;
    target.baseHeaderBar = null;
    target.refreshLayout = null;
    target.emptyView = null;

    this.target = null;
  }
}
