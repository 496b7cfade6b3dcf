/*
 * Binds the member message screen's list, progress bar, empty view, header, refresh layout and two
 * border views into the activity. Each list tap is sent to onItemClick with its position. unbind()
 * nulls these fields, detaches the click listener and marks the binding cleared, so a second call
 * throws.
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

public class MsgMemberActivity_ViewBinding<T extends MsgMemberActivity> implements Unbinder {
  protected T target;

  /**
   * Held so unbind() can remove the click listener.
   */
  private View lsvMessagesView;

  @UiThread
  public MsgMemberActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // One lookup serves both the listView field and the click method; a missing lsv_messages fails
    // with this description.
    view = Utils.findRequiredView(source, R.id.lsv_messages, "field 'listView' and method 'onItemClick'");
    target.listView = Utils.castView(view, R.id.lsv_messages, "field 'listView'", ListView.class);
    lsvMessagesView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        target.onItemClick(p2);
      }
    });
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressbar, "field 'progressBar'", ProgressBar.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.ev_empty, "field 'emptyView'", EmptyView.class);
    target.baseHeaderBar = Utils.findRequiredViewAsType(source, R.id.baseHeaderBar, "field 'baseHeaderBar'", BaseHeaderBar.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SmartRefreshLayout.class);
    // border_1 and border_2 are bound as plain Views, so any view type in the layout fits.
    target.border1 = Utils.findRequiredView(source, R.id.border_1, "field 'border1'");
    target.border2 = Utils.findRequiredView(source, R.id.border_2, "field 'border2'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.listView = null;
    target.progressBar = null;
    target.emptyView = null;
    target.baseHeaderBar = null;
    target.refreshLayout = null;
    target.border1 = null;
    target.border2 = null;

    ((AdapterView<?>) lsvMessagesView).setOnItemClickListener(null);
    lsvMessagesView = null;

    // A null target marks the binding as cleared for the check at the top of unbind().
    this.target = null;
  }
}
