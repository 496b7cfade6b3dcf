/*
 * Connects CustomerSupplierFragment's list view, select-all checkbox and refresh layout to the
 * views of its inflated layout. Clicks on the checkbox go to onCheckAllClick through a debouncing
 * listener. The constructor does all the binding at once. unbind must then be called exactly once:
 * it drops the fragment's view references and the click listener.
 */
package com.zennomex.hrms.im.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.ListViewCompat;
import android.view.View;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zennomex.hrms.R;

public class CustomerSupplierFragment_ViewBinding<T extends CustomerSupplierFragment> implements Unbinder {
  protected T target;

  private View view2131558600;

  @UiThread
  public CustomerSupplierFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mListView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'mListView'", ListViewCompat.class);
    // The checkbox is looked up once and used for both the field and the click listener, and if it
    // is missing the error names both.
    view = Utils.findRequiredView(source, R.id.checkbox, "field 'checkBox' and method 'onCheckAllClick'");
    target.checkBox = Utils.castView(view, R.id.checkbox, "field 'checkBox'", CheckBox.class);
    view2131558600 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCheckAllClick();
      }
    });
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SmartRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws rather than doing nothing, because the first one has already set
    // target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mListView = null;
    target.checkBox = null;
    target.refreshLayout = null;

    // Removing the listener stops a late click from calling onCheckAllClick on a fragment whose
    // views are gone.
    view2131558600.setOnClickListener(null);
    view2131558600 = null;

    this.target = null;
  }
}
