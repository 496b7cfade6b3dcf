/*
 * Lists group members passed in by the launching screen and lets the user open a member's profile
 * or send a member an activation invite. startActivity packs the group, member list, password and
 * creator flag into the Intent, and onCreate reads them back before building the list adapter and
 * then the presenter. Search text and invite requests go to the presenter, which answers through
 * updateStaffList and onActivateSend. The member list and the hasSendActivate map are handed to
 * the adapter, so both are changed in place and followed by notifyDataSetChanged.
 */
package com.zennomex.hrms.im.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.gyf.barlibrary.ImmersionBar;
import com.zennomex.hrms.BuildConfig;
import com.zennomex.hrms.R;
import com.zennomex.hrms.activity.UserInfoActivity;
import com.zennomex.hrms.base.BaseSwipeActivity;
import com.zennomex.hrms.im.adapter.SecretNoJoinAdapter;
import com.zennomex.hrms.im.model.GroupInfo;
import com.zennomex.hrms.im.model.StaffInfo;
import com.zennomex.hrms.im.presenter.SecretNoJoinPresenter;

import java.util.ArrayList;
import java.util.HashMap;

public class SecretNoJoinActivity extends BaseSwipeActivity implements ISecretNoJoinActivity {


    @BindView(R.id.txt_title)
    TextView txtTitle;
    @BindView(R.id.edt_search)
    EditText edtSearch;
    @BindView(R.id.rv_members)
    RecyclerView rvMembers;

    private ImmersionBar immersionBar;
    private SecretNoJoinPresenter secretNoJoinPresenter;
    private GroupInfo groupInfo;
    private ArrayList<StaffInfo>  staffInfos;
    private SecretNoJoinAdapter adapter;
    private ProgressDialog progressDialog;
    /**
     * Marks members whose activation invite was sent successfully, keyed by getUserIdOrAccount; a
     * failed send adds nothing. The same map object is given to the adapter, so it must be updated
     * in place rather than replaced.
     */
    private HashMap<String , Boolean>hasSendActivate = new HashMap<>();
    private String password;
    private boolean isCreater ;

    /**
     * The extra keys written here must match the ones readIntent reads back, and the member list
     * travels as a Parcelable ArrayList extra.
     */
    public static void startActivity(Context context, GroupInfo groupInfo, ArrayList<StaffInfo> staffInfos, String password, boolean isCreater){
        Intent intent = new Intent(context , SecretNoJoinActivity.class);
        intent.putExtra("groupInfo" , groupInfo);
        intent.putParcelableArrayListExtra("staffInfos" ,staffInfos );
        intent.putExtra("password", password);
        intent.putExtra("isCreater" , isCreater);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the build flag is set, FLAG_SECURE keeps this window out of screenshots and
        // non-secure displays; it is added before setContentView.
        if (BuildConfig.ENVIRONMENT){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.activity_im_no_join);
        // Binding must happen before readIntent, which writes to txtTitle. readIntent must in turn
        // run before setAdapter, because the adapter is built from staffInfos and isCreater.
        ButterKnife.bind(this);
        immersionBar = ImmersionBar.with(this).statusBarDarkFont(true).statusBarView(R.id.id_statusbar_view);
        immersionBar.init();
        readIntent(getIntent());
        setAdapter();
        initData();
    }

    private void readIntent(Intent intent){
        groupInfo = intent.getParcelableExtra("groupInfo");
        staffInfos = intent.getParcelableArrayListExtra("staffInfos");
        password = intent.getStringExtra("password");
        // A missing flag counts as not the creator, which replaces the layout's title with the
        // fixed text below.
        isCreater = intent.getBooleanExtra("isCreater" , false);
        if (!isCreater){
            txtTitle.setText("未加入成员列表");
        }
    }
    private void initData() {
        secretNoJoinPresenter = new SecretNoJoinPresenter(this, groupInfo);
    }

    private void setAdapter(){
        rvMembers.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SecretNoJoinAdapter(this , this , staffInfos , hasSendActivate , isCreater);
        rvMembers.setAdapter(adapter);
    }

    @Override
    public void updateStaffList(ArrayList<StaffInfo> staffInfos) {
        // Refills the existing list instead of reassigning the field, so the list object given to
        // the adapter stays the same, and then asks the adapter to redraw.
        this.staffInfos.clear();
        this.staffInfos.addAll(staffInfos);
        adapter.notifyDataSetChanged();
    }

    @OnClick(R.id.txt_cancel)
    public void onCancelClick() {
        super.onBackPressed();
    }

    /**
     * Each edit sends the whole current text to the presenter, and the filtered result comes back
     * through updateStaffList.
     */
    @OnTextChanged(R.id.edt_search)
    public void onSearchTextChange(){
        String text = edtSearch.getText().toString();
        secretNoJoinPresenter.getUserInfos(text);
    }

    @Override
    public void onItemClick(StaffInfo staffInfo) {
        UserInfoActivity.startActivity(this , staffInfo.getUserIdOrAccount());
    }

    @Override
    public void onItemActivateClick(StaffInfo staffInfo) {
        // The dialog stays up until the presenter calls onActivateSend, which hides it.
        secretNoJoinPresenter.activateMember(staffInfo , password);
        showProgressDialog(true);

    }

    @Override
    public void onActivateSend(boolean success , StaffInfo staffInfo) {
        showProgressDialog(false);
        if (success) {
            // Rows read this flag from the shared map after the refresh below, and the refresh
            // runs on failure as well.
            hasSendActivate.put(staffInfo.getUserIdOrAccount(), true);
        }else {
            Toast.makeText(getApplicationContext(), "激活邀请发送失败", Toast.LENGTH_SHORT).show();
        }
        adapter.notifyDataSetChanged();

    }

    /**
     * Creates the dialog on the first show and reuses it afterwards. Hiding before any show does
     * nothing, because the field is still null.
     */
    public void showProgressDialog(boolean show){
        if (progressDialog == null && show){
            progressDialog = ProgressDialog.show(this , null  ,"处理中...");
        }else if (show){
            progressDialog.show();
        }else if (!show){
            if (progressDialog != null){
                progressDialog.dismiss();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (immersionBar != null) {
            immersionBar.destroy();
        }
        // Dismisses a dialog that is still open at teardown so it does not outlive the activity's
        // window.
        showProgressDialog(false);
    }

}
