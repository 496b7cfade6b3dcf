/*
 * Shows the members passed in the STAFF_INFO extra as a list of avatars and names. With TYPE 1 it
 * becomes a picker: row taps toggle members in checked, and the header button posts a KICK request
 * for them. The staffs list feeds the adapter. The checked list is shared by the row binder, the
 * click handler and delete(), and it is the same list handed back on success, so it must hold the
 * objects that are shown.
 */
package com.zennomex.hrms.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import com.zennomex.hrms.R;
import com.zennomex.hrms.adapter.CommonAdapter;
import com.zennomex.hrms.adapter.ViewHolder;
import com.zennomex.hrms.base.BaseSwipeActivity;
import com.zennomex.hrms.constants.Constants;
import com.zennomex.hrms.http.HttpInfoBean;
import com.zennomex.hrms.http.OkHttpClientManager;
import com.zennomex.hrms.im.model.StaffInfo;
import com.zennomex.hrms.utils.SharedPreferenceUtils;
import com.zennomex.hrms.utils.Utils;
import com.zennomex.hrms.view.BaseHeaderBar;

import io.rong.imlib.model.Group;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A group's members (extra STAFF_INFO). With TYPE 1 the creator picks members and removes them
 * from the group (extra INTENT_GROUP); the removed ones come back as RESULT_DELETED_STAFF.
 */
public class GroupMembersActivity extends BaseSwipeActivity {
    /**
     * Extra key under which the removed members are returned with RESULT_OK.
     */
    public static final String RESULT_DELETED_STAFF = "RESULT_DELETED_STAFF";

    /**
     * Rows shown, in extra order; in delete mode the current user's own entry is dropped so they
     * can never select themselves.
     */
    private final ArrayList<StaffInfo> staffs = new ArrayList<>();
    /**
     * Selected members. It holds the same objects as staffs, so contains and remove in the binder
     * and click handler find them.
     */
    private final ArrayList<StaffInfo> checked = new ArrayList<>();
    private Group group;
    private boolean deleteMode;
    private CommonAdapter<StaffInfo> adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im_group_members);
        setStatusBar(true);
        group = getIntent().getParcelableExtra("INTENT_GROUP");
        deleteMode = getIntent().getIntExtra("TYPE", 0) == 1;
        // The saved login account, matched against each member's getUserIdOrAccount to find the
        // current user.
        String me = SharedPreferenceUtils.getSavedLoginUserAcount();
        ArrayList<StaffInfo> all = getIntent().getParcelableArrayListExtra("STAFF_INFO");
        for (StaffInfo staff : all) {
            if (!deleteMode || !staff.getUserIdOrAccount().equals(me)) {
                staffs.add(staff);
            }
        }
        BaseHeaderBar headerBar = (BaseHeaderBar) findViewById(R.id.baseHeaderBar);
        headerBar.setTitle(getString(deleteMode ? R.string.secret_delete_members : R.string.imui_group_members_title));
        if (deleteMode) {
            // The delete button exists only in delete mode, so delete() is never reached
            // otherwise.
            headerBar.setRightTextButton(getString(R.string.just_delete), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    delete();
                }
            });
        }
        ListView lvMembers = (ListView) findViewById(R.id.lv_members);
        adapter = new CommonAdapter<StaffInfo>(this, staffs, R.layout.item_im_often_contact) {
            @Override
            public void convert(ViewHolder helper, StaffInfo item, int position) {
                CheckBox checkBox = helper.getView(R.id.checkbox);
                checkBox.setVisibility(deleteMode ? View.VISIBLE : View.GONE);
                // Not focusable or clickable, so a tap on the box goes to the row and through
                // onItemClick, which keeps checked as the only source of the tick.
                checkBox.setFocusable(false);
                checkBox.setClickable(false);
                // Redrawn from checked on every bind, so recycled rows never carry a stale tick.
                checkBox.setChecked(checked.contains(item));
                helper.setRoundImage(R.id.img_avatar, item.getAvatar(), R.drawable.man_portrait);
                helper.setTextView(R.id.txt_name, item.getUserName());
            }
        };
        lvMembers.setAdapter(adapter);
        lvMembers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StaffInfo staff = staffs.get(position);
                // Toggles the member: remove returns true when it was checked, which unchecks it;
                // otherwise it is added. Outside delete mode the selection is left alone.
                if (deleteMode && !checked.remove(staff)) {
                    checked.add(staff);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void delete() {
        // With nothing chosen, only a toast is shown and no request is sent.
        if (checked.isEmpty()) {
            Toast.makeText(this, R.string.secret_choose_members, Toast.LENGTH_SHORT).show();
            return;
        }
        JSONArray ids = new JSONArray();
        for (StaffInfo staff : checked) {
            ids.put(staff.getUserIdOrAccount());
        }
        JSONObject body = new JSONObject();
        try {
            body.put("groupId", group.getId());
            body.put("operatorUserId", Utils.getUserId());
            // The ids go as the text of a JSON array, e.g. two picks give the string ["a","b"],
            // not a nested array.
            body.put("userIds", ids.toString());
            body.put("operation", "KICK");
        } catch (JSONException e) {
            // Turns the checked exception into an unchecked one so a half-built body is never
            // posted.
            throw new IllegalStateException(e);
        }
        OkHttpClientManager.postAsyn(new HttpInfoBean(Constants.URL_POST_QUIT_GROUP, "POST", SharedPreferenceUtils.getToken(),
                body.toString()), new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Call call, Exception e) {
                // On a network failure the screen and selection stay as they are, so delete can be
                // pressed again.
                Toast.makeText(getApplicationContext(), R.string.secret_operation_failed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.optBoolean("success")) {
                        // Hands back exactly the members that were kicked, then closes the screen.
                        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(RESULT_DELETED_STAFF, checked));
                        finish();
                    } else {
                        // A refusal shows the server's message and keeps the selection for another
                        // try.
                        Toast.makeText(getApplicationContext(), json.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(getApplicationContext(), R.string.secret_operation_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
