/*
 * Connects MulApplicationFragment to its inflated layout. The constructor looks up each required
 * view by id, writes it into the fragment's fields, and sends clicks on the title bar (rltApp) to
 * onAppsTitleClick. unbind reverses this by clearing those fields and the click listener.
 */
package com.zennomex.hrms.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennomex.hrms.R;
import com.zennomex.hrms.view.banner.Banner;

public class MulApplicationFragment_ViewBinding<T extends MulApplicationFragment> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can detach the click listener from the title bar.
   */
  private View rltAppView;

  @UiThread
  public MulApplicationFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails if the id is missing from the layout; the message string names
    // the field being bound.
    target.blackView = Utils.findRequiredView(source, R.id.view_black, "field 'blackView'");
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.id_application_recyclerview, "field 'mRecyclerView'", RecyclerView.class);
    target.banner = Utils.findRequiredViewAsType(source, R.id.banner, "field 'banner'", Banner.class);
    target.imgBanner = Utils.findRequiredViewAsType(source, R.id.img_banner, "field 'imgBanner'", ImageView.class);
    target.mSubMenuContainer = Utils.findRequiredViewAsType(source, R.id.id_application_linear_container, "field 'mSubMenuContainer'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.rlt_app, "field 'rltApp' and method 'onAppsTitleClick'");
    target.rltApp = Utils.castView(view, R.id.rlt_app, "field 'rltApp'", RelativeLayout.class);
    rltAppView = view;
    // The debouncing listener wraps onAppsTitleClick so that rapid repeated taps do not each
    // trigger it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAppsTitleClick();
      }
    });
    target.rltApp0 = Utils.findRequiredViewAsType(source, R.id.rlt_app0, "field 'rltApp0'", RelativeLayout.class);
    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'txtTitle'", TextView.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.id_application_swiperefresh, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call throws, because target is cleared at the end of the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.blackView = null;
    target.mRecyclerView = null;
    target.banner = null;
    target.imgBanner = null;
    target.mSubMenuContainer = null;
    target.rltApp = null;
    target.rltApp0 = null;
    target.txtTitle = null;
    target.mSwipeRefreshLayout = null;

    // Removes the click listener so the view no longer holds a reference back to the fragment.
    rltAppView.setOnClickListener(null);
    rltAppView = null;

    this.target = null;
  }
}
