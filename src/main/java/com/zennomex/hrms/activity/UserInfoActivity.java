/*
 * Asks UserInfoPresenter for one person's staff records, passing the "key" and "user_id" extras,
 * and the presenter calls back through IUserInfoActivity. An error hides the spinner and shows the
 * empty view. A success fills the header from the main position and adds one section per
 * organisation. A chat button appears only when the person has an account number and is not the
 * current user. The chosen main position is returned as the activity result.
 */
package com.zennomex.hrms.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennomex.hrms.R;
import com.zennomex.hrms.base.BaseSwipeActivity;
import com.zennomex.hrms.bean.DynamicStaffBean;
import com.zennomex.hrms.http.NetErrorType;
import com.zennomex.hrms.presenter.UserInfoPresenter;
import com.zennomex.hrms.utils.ImageLoadUtils;
import com.zennomex.hrms.utils.SharedPreferenceUtils;
import com.zennomex.hrms.utils.StringUtils;
import com.zennomex.hrms.view.BaseHeaderBar;
import com.zennomex.hrms.view.EmptyView;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;

/**
 * A person's details in each organisation they work in (extras "user_id" and "key"), with a button
 * to chat with them. Result RESULT_OK carries the main position as "EXTRA_BEAN".
 */
public class UserInfoActivity extends BaseSwipeActivity implements IUserInfoActivity {
    private View pbLoading;
    private EmptyView emptyView;

    /**
     * Only "user_id" is set here, so the "key" extra read in onCreate is null when the screen
     * starts this way.
     */
    public static void startActivity(Context context, String userId) {
        Intent intent = new Intent(context, UserInfoActivity.class);
        intent.putExtra("user_id", userId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        setStatusBar(true);
        ((BaseHeaderBar) findViewById(R.id.header_bar)).setTitle(getString(R.string.msg_user_info_title));
        pbLoading = findViewById(R.id.pb_loading);
        emptyView = (EmptyView) findViewById(R.id.ev_empty);
        // The presenter is not kept in a field, and its reply arrives through the two callbacks
        // below.
        new UserInfoPresenter(this).requestData(getIntent().getStringExtra("key"), getIntent().getStringExtra("user_id"));
    }

    @Override
    public void setErrorType(NetErrorType errorType) {
        pbLoading.setVisibility(View.GONE);
        emptyView.showNoData();
        // Only a missing connection gets a toast. Every other error only shows the empty view.
        if (errorType == NetErrorType.NO_INTERNET_CONECT) {
            Toast.makeText(this, R.string.check_nerwork_status, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void setStuffInfoList(ArrayList<DynamicStaffBean> staffList) {
        pbLoading.setVisibility(View.GONE);
        findViewById(R.id.sv_info).setVisibility(View.VISIBLE);
        // The first record is the fallback. Any record marked "Y" replaces it, and if several are
        // marked, the last one wins.
        DynamicStaffBean main = staffList.get(0);
        for (DynamicStaffBean bean : staffList) {
            if ("Y".equals(bean.getMasterPosition())) {
                main = bean;
            }
        }
        ImageLoadUtils.loadCircleImage(main.getAvatar(), (ImageView) findViewById(R.id.img_avatar), R.drawable.avatar_default);
        ((TextView) findViewById(R.id.txt_name)).setText(main.getEmpName());
        LinearLayout lytOrgs = (LinearLayout) findViewById(R.id.lyt_orgs);
        // Every record gets its own section, including the one used for the header.
        for (DynamicStaffBean bean : staffList) {
            View item = getLayoutInflater().inflate(R.layout.item_user_info_org, lytOrgs, false);
            ((TextView) item.findViewById(R.id.txt_org)).setText(bean.getOrganizationName());
            setRow(item, R.id.txt_position, R.string.msg_user_position, bean.getPositionName());
            // The department row prefers the full department path and falls back to the unit name
            // when the path is empty.
            setRow(item, R.id.txt_dept, R.string.main_me_unit,
                    StringUtils.isEmpty(bean.getDeptInfoPath()) ? bean.getUnitName() : bean.getDeptInfoPath());
            setRow(item, R.id.txt_email, R.string.main_me_email, bean.getEmail());
            setRow(item, R.id.txt_mobile, R.string.main_me_mobile, bean.getMobile());
            setRow(item, R.id.txt_phone, R.string.main_me_phone, bean.getTelephone());
            lytOrgs.addView(item);
        }
        // A final copy is needed because the click listener captures it.
        final DynamicStaffBean person = main;
        // The button stays hidden for a person without an account number and for the signed-in
        // user's own profile.
        if (!StringUtils.isEmpty(person.getAccountNumber()) && !SharedPreferenceUtils.getUserId().equals(person.getUserId())) {
            View btnChat = findViewById(R.id.btn_chat);
            btnChat.setVisibility(View.VISIBLE);
            btnChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The account number is the chat target id, and the name is used as the
                    // conversation title.
                    RongIM.getInstance().startConversation(UserInfoActivity.this, Conversation.ConversationType.PRIVATE,
                            person.getAccountNumber(), person.getEmpName());
                }
            });
        }
        // Set only on success. An error leaves the default result.
        setResult(RESULT_OK, new Intent().putExtra("EXTRA_BEAN", main));
    }

    /**
     * Hides the row when the value is empty. Otherwise it shows the label and the value joined by
     * a full-width colon, e.g. label, colon, then the value.
     */
    private static void setRow(View item, int viewId, int labelRes, String value) {
        TextView textView = (TextView) item.findViewById(viewId);
        if (StringUtils.isEmpty(value)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(item.getContext().getString(labelRes) + "：" + value);
        }
    }
}
