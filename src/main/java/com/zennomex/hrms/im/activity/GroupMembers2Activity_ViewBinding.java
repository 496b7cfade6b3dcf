/*
 * Binds GroupMembers2Activity's six view fields from its layout and sends list row clicks to
 * onItemMemberClick; unbind reverses this. Only the member list has a listener, so only it is also
 * kept in view2131558920 for unbind to detach. target is nulled at the end of unbind, so a second
 * call throws.
 */
package com.zennomex.hrms.im.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zennomex.hrms.R;
import com.zennomex.hrms.view.BaseHeaderBar;
import com.zennomex.hrms.view.SearchBar;
import com.zennomex.hrms.view.SideBarView;

public class GroupMembers2Activity_ViewBinding<T extends GroupMembers2Activity> implements Unbinder {
  protected T target;

  private View view2131558920;

  @UiThread
  public GroupMembers2Activity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.lv_members, "field 'lvMembers' and method 'onItemMemberClick'");
    target.lvMembers = Utils.castView(view, R.id.lv_members, "field 'lvMembers'", ListView.class);
    view2131558920 = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        // Only the row position is passed on; the adapter view, row view and row id are dropped.
        target.onItemMemberClick(p2);
      }
    });
    view = Utils.findRequiredView(source, R.id.my_sidebar_view, "field 'sideBarView'");
    target.sideBarView = Utils.castView(view, R.id.my_sidebar_view, "field 'sideBarView'", SideBarView.class);
    view = Utils.findRequiredView(source, R.id.txt_tip, "field 'txtTip'");
    target.txtTip = Utils.castView(view, R.id.txt_tip, "field 'txtTip'", TextView.class);
    view = Utils.findRequiredView(source, R.id.search_bar, "field 'searchBar'");
    target.searchBar = Utils.castView(view, R.id.search_bar, "field 'searchBar'", SearchBar.class);
    view = Utils.findRequiredView(source, R.id.progressbar_member, "field 'progressBar'");
    target.progressBar = Utils.castView(view, R.id.progressbar_member, "field 'progressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.baseHeaderBar, "field 'baseHeaderBar'");
    target.baseHeaderBar = Utils.castView(view, R.id.baseHeaderBar, "field 'baseHeaderBar'", BaseHeaderBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clears the activity's view fields before removing the item listener, so neither side keeps a
    // reference to the other.
    target.lvMembers = null;
    target.sideBarView = null;
    target.txtTip = null;
    target.searchBar = null;
    target.progressBar = null;
    target.baseHeaderBar = null;

    ((AdapterView<?>) view2131558920).setOnItemClickListener(null);
    view2131558920 = null;

    this.target = null;
  }
}
