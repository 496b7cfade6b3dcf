/*
 * Connects SecretHomeInfoActivity to its layout for ButterKnife. The constructor finds eleven
 * views in the source and assigns them to the activity's fields, failing with a message naming the
 * field if a view is missing or of the wrong type. It also attaches listeners to six views that
 * call the activity's click and item-click handlers. Each view that carries a listener is also
 * kept in a private field so unbind can detach it. unbind may run only once after construction: it
 * nulls the activity's view fields, removes every listener and drops the target.
 */
package com.zennomex.hrms.im.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennomex.hrms.R;
import com.zennomex.hrms.view.SwitchView;

public class SecretHomeInfoActivity_ViewBinding<T extends SecretHomeInfoActivity> implements Unbinder {
  protected T target;

  private View rlGroupNoJoinView;

  private View grvGroupMembersView;

  private View txtQuitGroupView;

  private View rlExpireTimeView;

  private View imgBackView;

  private View rlModifyNameView;

  @UiThread
  public SecretHomeInfoActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The description names both the field and the handler, so a missing view's error says what
    // depends on it.
    view = Utils.findRequiredView(source, R.id.rl_group_no_join, "field 'rltGroupNoJoin' and method 'onGroupJoinClick'");
    target.rltGroupNoJoin = Utils.castView(view, R.id.rl_group_no_join, "field 'rltGroupNoJoin'", RelativeLayout.class);
    rlGroupNoJoinView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGroupJoinClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.grv_group_members, "field 'grvGroupMembers' and method 'onGroupItemClick'");
    target.grvGroupMembers = Utils.castView(view, R.id.grv_group_members, "field 'grvGroupMembers'", GridView.class);
    grvGroupMembersView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        target.onGroupItemClick(p2);
      }
    });
    target.txtNoJoinTip = Utils.findRequiredViewAsType(source, R.id.txt_no_join_tip, "field 'txtNoJoinTip'", TextView.class);
    view = Utils.findRequiredView(source, R.id.txt_quit_group, "field 'txtQuitGroup' and method 'onQuitGroupClick'");
    target.txtQuitGroup = Utils.castView(view, R.id.txt_quit_group, "field 'txtQuitGroup'", TextView.class);
    txtQuitGroupView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onQuitGroupClick();
      }
    });
    target.tvGroupName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvGroupName'", TextView.class);
    target.switchNoDisturb = Utils.findRequiredViewAsType(source, R.id.switch_no_disturb, "field 'switchNoDisturb'", SwitchView.class);
    target.switchTop = Utils.findRequiredViewAsType(source, R.id.switch_top, "field 'switchTop'", SwitchView.class);
    target.txtExpireTime = Utils.findRequiredViewAsType(source, R.id.txt_expire_time, "field 'txtExpireTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rl_expire_time, "field 'rlExpireTime' and method 'onExpireTimeClick'");
    target.rlExpireTime = Utils.castView(view, R.id.rl_expire_time, "field 'rlExpireTime'", RelativeLayout.class);
    rlExpireTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onExpireTimeClick();
      }
    });
    target.lytQuitGroup = Utils.findRequiredViewAsType(source, R.id.lyt_quit_group, "field 'lytQuitGroup'", LinearLayout.class);
    target.imgRight2 = Utils.findRequiredViewAsType(source, R.id.img_right2, "field 'imgRight2'", ImageView.class);
    // img_back and rl_modify_name have no field in the activity, so only their listeners are
    // bound, and the View is kept solely for unbind.
    view = Utils.findRequiredView(source, R.id.img_back, "method 'onBackClick'");
    imgBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_modify_name, "method 'onModifyName'");
    rlModifyNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onModifyName();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Calling unbind a second time throws here instead of dereferencing the null target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rltGroupNoJoin = null;
    target.grvGroupMembers = null;
    target.txtNoJoinTip = null;
    target.txtQuitGroup = null;
    target.tvGroupName = null;
    target.switchNoDisturb = null;
    target.switchTop = null;
    target.txtExpireTime = null;
    target.rlExpireTime = null;
    target.lytQuitGroup = null;
    target.imgRight2 = null;

    // Listeners are removed before the references are dropped. The views can outlive this binding,
    // and their anonymous listeners would otherwise keep calling into the activity.
    rlGroupNoJoinView.setOnClickListener(null);
    rlGroupNoJoinView = null;
    ((AdapterView<?>) grvGroupMembersView).setOnItemClickListener(null);
    grvGroupMembersView = null;
    txtQuitGroupView.setOnClickListener(null);
    txtQuitGroupView = null;
    rlExpireTimeView.setOnClickListener(null);
    rlExpireTimeView = null;
    imgBackView.setOnClickListener(null);
    imgBackView = null;
    rlModifyNameView.setOnClickListener(null);
    rlModifyNameView = null;

    this.target = null;
  }
}
