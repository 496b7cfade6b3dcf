/*
 * Binds the secret-room list screen's views for ButterKnife. The constructor looks up the message
 * list, the empty view and the back and add buttons inside the given source view. It stores the
 * list and the empty view into the activity's fields and routes item clicks, long clicks and
 * button clicks to the activity's handlers. unbind undoes this by clearing the activity's fields
 * and removing each listener it set, and it can succeed only once per binding.
 */
package com.zennomex.hrms.im.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennomex.hrms.R;
import com.zennomex.hrms.view.EmptyView;

public class SecretHomeActivity_ViewBinding<T extends SecretHomeActivity> implements Unbinder {
  protected T target;

  private View lsvMsgView;

  private View imgBackView;

  private View imgAddView;

  @UiThread
  public SecretHomeActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The same view is both a field and a listener source, so it is also kept in lsvMsgView for
    // unbind to detach its listeners.
    view = Utils.findRequiredView(source, R.id.lsv_msg,
        "field 'lsvMsg', method 'onMsgClick', and method 'onMsgLongClick'");
    target.lsvMsg = Utils.castView(view, R.id.lsv_msg, "field 'lsvMsg'", ListView.class);
    lsvMsgView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        target.onMsgClick(p2);
      }
    });
    ((AdapterView<?>) view).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      @Override
      public boolean onItemLongClick(AdapterView<?> p0, View p1, int p2, long p3) {
        // The activity's boolean is returned unchanged, so onMsgLongClick decides whether the long
        // press is consumed, and a consumed long press suppresses the plain item click.
        return target.onMsgLongClick(p2);
      }
    });
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.ev_empty, "field 'emptyView'", EmptyView.class);
    view = Utils.findRequiredView(source, R.id.img_back, "method 'onBackClick'");
    imgBackView = view;
    // DebouncingOnClickListener filters rapid repeated clicks, so a fast double tap on back
    // reaches onBackClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_add, "method 'onAddClick'");
    imgAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws here, because target was already cleared, instead of failing later on
    // null views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.lsvMsg = null;
    target.emptyView = null;

    ((AdapterView<?>) lsvMsgView).setOnItemClickListener(null);
    ((AdapterView<?>) lsvMsgView).setOnItemLongClickListener(null);
    lsvMsgView = null;
    imgBackView.setOnClickListener(null);
    imgBackView = null;
    imgAddView.setOnClickListener(null);
    imgAddView = null;

    this.target = null;
  }
}
