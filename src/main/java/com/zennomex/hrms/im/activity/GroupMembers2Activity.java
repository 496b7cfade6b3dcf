/*
 * Lists a group's members with a search bar and an A–Z side bar. onCreate binds the views, reads
 * the targetId extra, attaches an adapter over staffInfos, then builds the presenter and asks it
 * to load members. The presenter reports back through onGroupMembers for both the first load and
 * each search, and the contents are replaced in place. Side-bar letter events scroll to the first
 * member under that letter. Tapping a member who has a user id opens that member's detail screen.
 */
package com.zennomex.hrms.im.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnItemClick;

import com.gyf.barlibrary.ImmersionBar;
import com.zennomex.hrms.R;
import com.zennomex.hrms.base.BaseSwipeActivity;
import com.zennomex.hrms.im.adapter.GroupMembers2Adapter;
import com.zennomex.hrms.im.model.StaffInfo;
import com.zennomex.hrms.im.presenter.GroupMembers2Presenter;
import com.zennomex.hrms.view.BaseHeaderBar;
import com.zennomex.hrms.view.SearchBar;
import com.zennomex.hrms.view.SideBarView;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;

public class GroupMembers2Activity extends BaseSwipeActivity implements
    IGroupMembers, SideBarView.LetterSelectListener {

  @BindView(R.id.lv_members) public ListView lvMembers;
  @BindView(R.id.my_sidebar_view) public SideBarView sideBarView;
  @BindView(R.id.txt_tip) public TextView txtTip;
  @BindView(R.id.search_bar) public SearchBar searchBar;
  @BindView(R.id.progressbar_member) public ProgressBar progressBar;
  @BindView(R.id.baseHeaderBar) public BaseHeaderBar baseHeaderBar;
  private GroupMembers2Adapter adapter;

  private GroupMembers2Presenter groupMembers2Presenter;
  /**
   * The adapter is given this same list object, so the list is only cleared and refilled, never
   * reassigned.
   */
  private ArrayList<StaffInfo> staffInfos = new ArrayList<>();
  private String targetId;

  private ImmersionBar immersionBar;

  public static void startActivity(Context context, String targetId) {
    Intent intent = new Intent(context, GroupMembers2Activity.class);
    intent.putExtra("targetId", targetId);
    context.startActivity(intent);
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_group_members);
    ButterKnife.bind(this);

    immersionBar = ImmersionBar.with(this).statusBarView(R.id.view_statusbar).statusBarDarkFont(true);
    immersionBar.init();

    // readIntent must set targetId before the presenter is built with it, and setAdapter must run
    // before any onGroupMembers callback uses adapter.
    init();
    readIntent(getIntent());
    setAdapter();
    groupMembers2Presenter = new GroupMembers2Presenter(this, targetId);

    groupMembers2Presenter.initGroupMembers();
    sideBarView.setOnLetterSelectListen(this);
  }

  private void init(){
    searchBar.setCallback(new SearchBar.Callback() {
      @Override
      public void onSearch(String keyword) {
        // The bar's spinner is turned off again in onGroupMembers when results arrive.
        searchBar.showProgressBar(true);
        groupMembers2Presenter.search(keyword);
      }

      @Override
      public void onCancel() {
      }

      @Override
      public void onClick() {

      }
    });
    baseHeaderBar.setLeftImageButton(-1, new View.OnClickListener(){
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });
  }

  private void setAdapter() {
    adapter = new GroupMembers2Adapter(this,staffInfos);
    lvMembers.setAdapter(adapter);
  }

  private void readIntent(Intent intent) {
    targetId = intent.getStringExtra("targetId");
  }

  @OnItemClick(R.id.lv_members)
  public void onItemMemberClick(int position){
    // Rows whose member has no user id ignore taps.
    if (staffInfos.get(position).getUserId() == null) return;
    MsgMemberActivity.startActivity(this,targetId, Conversation.ConversationType.GROUP.getValue(),staffInfos.get(position).getUserId());
  }

  @Override
  public void onGroupMembers(ArrayList<StaffInfo> staffInfos, String search) {
    searchBar.showProgressBar(false);
    progressBar.setVisibility(View.GONE);
    // Clearing and refilling keeps the adapter's backing list; the search argument is not used
    // here.
    this.staffInfos.clear();
    this.staffInfos.addAll(staffInfos);
    adapter.notifyDataSetChanged();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    groupMembers2Presenter.setDestory(true);
    if (immersionBar != null) {
      immersionBar.destroy();
    }
  }

  @Override
  public void onLetterSelected(String letter) {
    setListviewPosition(letter);
    txtTip.setText(letter);
    txtTip.setVisibility(View.VISIBLE);
  }

  @Override
  public void onLetterChanged(String letter) {
    setListviewPosition(letter);
    txtTip.setText(letter);
  }

  @Override
  public void onLetterReleased(String letter) {
    txtTip.setVisibility(View.GONE);
  }

  private void setListviewPosition(String letter){
    // A result of -1 means no member under that letter, so the list stays where it is.
    int position = adapter.getFirstLetterPosition(letter);
    if (position != -1){
      lvMembers.setSelection(position);
    }
  }
}
