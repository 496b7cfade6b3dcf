/*
 * ButterKnife binding for MeFragment. The constructor finds the pull-to-zoom scroll view by its id
 * inside the given root view and stores it in the fragment's field. unbind clears that field and
 * this binding's own reference.
 */
package com.zennomex.hrms.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ecloud.pulltozoomview.PullToZoomScrollViewEx;
import com.zennomex.hrms.R;

public class MeFragment_ViewBinding<T extends MeFragment> implements Unbinder {
  protected T target;

  @UiThread
  public MeFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.mPullToZoomScrollView = Utils.findRequiredViewAsType(source, R.id.id_me_pulltoscrollview, "field 'mPullToZoomScrollView'", PullToZoomScrollViewEx.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds the target already cleared and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mPullToZoomScrollView = null;

    this.target = null;
  }
}
