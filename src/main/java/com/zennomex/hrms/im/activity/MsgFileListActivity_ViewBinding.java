/*
 * ButterKnife's binding class for MsgFileListActivity. The constructor finds each annotated view
 * by id in the source view and stores it in the activity's fields. It also wires the tv_send
 * view's click to onSendClick. unbind undoes both and can run only once.
 */
package com.zennomex.hrms.im.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennomex.hrms.R;
import com.zennomex.hrms.view.BaseHeaderBar;
import com.zennomex.hrms.view.EmptyView;
import com.zennomex.hrms.view.SearchBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class MsgFileListActivity_ViewBinding<T extends MsgFileListActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can detach the click listener.
   */
  private View tvSendView;

  @UiThread
  public MsgFileListActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type. The quoted
    // text names the field in that error.
    target.listView = Utils.findRequiredViewAsType(source, R.id.ls_view, "field 'listView'", ListView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SmartRefreshLayout.class);
    target.searchBar = Utils.findRequiredViewAsType(source, R.id.search_bar, "field 'searchBar'", SearchBar.class);
    target.baseHeaderBar = Utils.findRequiredViewAsType(source, R.id.baseHeaderBar, "field 'baseHeaderBar'", BaseHeaderBar.class);
    target.rltOperator = Utils.findRequiredViewAsType(source, R.id.rlt_operator, "field 'rltOperator'", RelativeLayout.class);
    target.tvHasSelect = Utils.findRequiredViewAsType(source, R.id.tv_has_select, "field 'tvHasSelect'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressbar_file, "field 'progressBar'", ProgressBar.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.ev_empty, "field 'emptyView'", EmptyView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.tv_send, "method 'onSendClick'");
    tvSendView = view;
    // The debouncing listener drops a second click that arrives before the first is handled, so
    // onSendClick does not run twice for a double tap.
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
    // A second unbind fails here, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.listView = null;
    target.refreshLayout = null;
    target.searchBar = null;
    target.baseHeaderBar = null;
    target.rltOperator = null;
    target.tvHasSelect = null;
    target.progressBar = null;
    target.emptyView = null;

    // Removing the listener keeps the view from holding the activity after unbinding.
    tvSendView.setOnClickListener(null);
    tvSendView = null;

    this.target = null;
  }
}
