/*
 * Binds the link list screen's views from the layout into the activity's fields and routes list
 * input to it. A tap calls onLinkItemClick with the row position, and a long press calls
 * onLinkItemLongClick. Each required id fails with its quoted description when it is absent from
 * the layout. unbind() undoes the fields and listeners and can run only once.
 */
package com.zennomex.hrms.im.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zennomex.hrms.R;
import com.zennomex.hrms.view.BaseHeaderBar;
import com.zennomex.hrms.view.EmptyView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class MsgLinkListActivity_ViewBinding<T extends MsgLinkListActivity> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind() can detach both list listeners.
   */
  private View lsViewView;

  @UiThread
  public MsgLinkListActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.ls_view,
        "field 'listView', method 'onLinkItemClick', and method 'onLinkItemLongClick'");
    target.listView = Utils.castView(view, R.id.ls_view, "field 'listView'", ListView.class);
    lsViewView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        target.onLinkItemClick(p2);
      }
    });
    ((AdapterView<?>) view).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      @Override
      public boolean onItemLongClick(AdapterView<?> p0, View p1, int p2, long p3) {
        // The target's return value decides whether the long press is consumed; true stops Android
        // from also treating it as a tap.
        return target.onLinkItemLongClick(p2);
      }
    });
    target.baseHeaderBar = Utils.findRequiredViewAsType(source, R.id.baseHeaderBar, "field 'baseHeaderBar'", BaseHeaderBar.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SmartRefreshLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressbar, "field 'progressBar'", ProgressBar.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.ev_empty, "field 'emptyView'", EmptyView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, since the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.listView = null;
    target.baseHeaderBar = null;
    target.refreshLayout = null;
    target.progressBar = null;
    target.emptyView = null;

    ((AdapterView<?>) lsViewView).setOnItemClickListener(null);
    ((AdapterView<?>) lsViewView).setOnItemLongClickListener(null);
    // The listeners, which reference target, are removed before this view is released, so the list
    // no longer holds them.
    lsViewView = null;

    this.target = null;
  }
}
