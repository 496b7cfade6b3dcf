/*
 * Collects a room name, a password typed twice and an expiry choice, checks them, and posts them
 * to the server with the password AES-encrypted. The server's reply supplies the new group id.
 * open() then stores the password and entry time locally, starts the group conversation and puts
 * the member picker above it. It finishes with RESULT_OK. The Next button is enabled only while
 * the name (trimmed) and the password are both non-empty, and it is disabled again while the
 * request is in flight.
 */
package com.zennomex.hrms.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;
import butterknife.OnTextChanged;

import com.zennomex.hrms.R;
import com.zennomex.hrms.activity.ConversationActivity;
import com.zennomex.hrms.base.BaseSwipeActivity;
import com.zennomex.hrms.bean.MessageBean;
import com.zennomex.hrms.constants.Constants;
import com.zennomex.hrms.http.HttpInfoBean;
import com.zennomex.hrms.http.OkHttpClientManager;
import com.zennomex.hrms.im.model.GroupInfo;
import com.zennomex.hrms.im.model.StaffInfo;
import com.zennomex.hrms.utils.AesUtil;
import com.zennomex.hrms.utils.SharedPreferenceUtils;
import com.zennomex.hrms.utils.Utils;
import com.zennomex.message.IM;

import io.rong.imkit.RongIM;
import io.rong.imkit.utilities.OptionsPopupDialog;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates a password room (name, password twice, expiry), then opens its conversation with the
 * member picker on top. Returns RESULT_OK with the room as extra "message" (MessageBean).
 */
public class CreateSecretHActivity extends BaseSwipeActivity {
    /**
     * Used only to build the counter text: a 3-character name shows "3/15".
     */
    private static final int NAME_MAX = 15;
    /**
     * Labels offered by the expiry popup; the popup's index "which" selects the label written into
     * txtTime, and that label is later mapped by Utils.getExpireType.
     */
    private static final String[] TIMES = {"一小时", "三小时", "当天有效", "本月有效", "永久有效"};

    @BindView(R.id.lyt_name_tip)
    LinearLayout lytNameTip;
    @BindView(R.id.edt_name)
    EditText edtName;
    @BindView(R.id.edt_password)
    EditText edtPassword;
    @BindView(R.id.txt_time)
    TextView txtTime;
    @BindView(R.id.tv_next)
    TextView tvNext;
    @BindView(R.id.txt_num)
    TextView tvNum;
    @BindView(R.id.progressbar)
    ProgressBar progressBar;

    /**
     * Looked up by hand in onCreate rather than bound, so it is null until setContentView has run.
     */
    private EditText edtPasswordConfirm;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_aty_create_secret_home);
        ButterKnife.bind(this);
        setStatusBar(true);
        edtPasswordConfirm = (EditText) findViewById(R.id.edt_password_confirm);
        // Both handlers run once here so the counter, its visibility and the Next button state are
        // correct before the user types anything.
        onNameTextChanged();
        onNameFocusChange();
    }

    @OnFocusChange(R.id.edt_name)
    public void onNameFocusChange() {
        tvNum.setVisibility(edtName.hasFocus() ? View.VISIBLE : View.INVISIBLE);
    }

    @OnTextChanged(R.id.edt_name)
    public void onNameTextChanged() {
        tvNum.setText(edtName.length() + "/" + NAME_MAX);
        // The button depends on both fields, so a name change must also re-run the password check.
        onPasswordTextChanged();
    }

    @OnTextChanged(R.id.edt_password)
    public void onPasswordTextChanged() {
        // The name is trimmed but the password is not, so a password of one space still enables
        // Next; the length rule is enforced only on click.
        tvNext.setEnabled(edtName.getText().toString().trim().length() > 0 && edtPassword.length() > 0);
    }

    @OnClick(R.id.rlt_time)
    public void onRltTimeSelect() {
        OptionsPopupDialog.newInstance(this, TIMES).setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
            @Override
            public void onOptionsItemClicked(int which) {
                txtTime.setText(TIMES[which]);
            }
        }).show();
    }

    @OnClick(R.id.img_close)
    public void onTipClose() {
        lytNameTip.setVisibility(View.GONE);
    }

    @OnClick(R.id.img_back)
    public void onBackClick() {
        finish();
    }

    @OnClick(R.id.tv_next)
    public void onNextClick() {
        String name = edtName.getText().toString().trim();
        String password = edtPassword.getText().toString();
        // Checks run in order and only the first failure is shown; for example, an empty name
        // hides a short password.
        int error = 0;
        if (name.isEmpty()) {
            error = R.string.imui_secret_name_hint;
        } else if (password.length() < 6) {
            error = R.string.login_pwd_short;
        } else if (!password.equals(edtPasswordConfirm.getText().toString())) {
            error = R.string.secret_password_differ;
        } else if (txtTime.length() == 0) {
            // An empty txtTime means no expiry option has been chosen yet.
            error = R.string.secret_expire_empty;
        }
        if (error != 0) {
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
        } else {
            create(name, password, Utils.getExpireType(txtTime.getText().toString()));
        }
    }

    private void create(final String name, final String password, final String expiryType) {
        JSONObject body = new JSONObject();
        try {
            body.put("groupName", name);
            // Only the encrypted form is sent; the plain password is kept for open().
            body.put("password", AesUtil.encrypt(password, "AES_KEY_16_BYTES"));
            body.put("expiryType", expiryType);
        } catch (JSONException e) {
            // Putting plain strings into a fresh object is not expected to fail, so this is
            // treated as a programming error.
            throw new IllegalStateException(e);
        }
        // Disabling Next here prevents a second create while the first is pending; both callbacks
        // re-enable it.
        showProgress(true);
        OkHttpClientManager.postAsyn(new HttpInfoBean(Constants.URL_POST_IM_CREATE_SECRET_HOUSE, "POST",
                SharedPreferenceUtils.getToken(), body.toString()), new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Call call, Exception e) {
                showProgress(false);
                Toast.makeText(getApplicationContext(), R.string.secret_create_failed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                showProgress(false);
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.optBoolean("success")) {
                        // A success reply must carry rows[0].groupId; if that is missing, a
                        // JSONException is thrown and the generic failure toast is shown instead.
                        open(json.getJSONArray("rows").getJSONObject(0).getString("groupId"), name, password, expiryType);
                    } else {
                        Toast.makeText(getApplicationContext(), json.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(getApplicationContext(), R.string.secret_create_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /** Opens the new room's conversation with the member picker (ContactActivity mode 5) above it. */
    private void open(String groupId, String name, String password, String expiryType) {
        // The password and the entry time are stored per group id, so later entries into this room
        // can reuse them.
        SharedPreferenceUtils.setSecretGroupPassword(groupId, password);
        SharedPreferenceUtils.setLastEnterSecretTime(groupId, String.valueOf(System.currentTimeMillis()));
        IM.getInstance().findGroupById(groupId, null, null);
        Bundle bundle = new Bundle();
        bundle.putInt("TYPE", ConversationActivity.TYPE_SECRET_HOME);
        bundle.putString("TXT_MSG_SECRET_KEY", password);
        // The conversation is started first so the picker started below lands on top of it.
        RongIM.getInstance().startConversation(this, Conversation.ConversationType.GROUP, groupId, name, bundle);

        GroupInfo groupInfo = new GroupInfo();
        groupInfo.setGroupId(groupId);
        groupInfo.setGroupName(name);
        // The current user is passed as the only base member, built from the saved login account
        // and user name.
        StaffInfo me = new StaffInfo();
        String account = SharedPreferenceUtils.getSavedLoginUserAcount();
        me.setUserId(account);
        me.setAccountNumber(account);
        me.setUserIdOrAccount(account);
        me.setUserName(SharedPreferenceUtils.getSaveUserName());
        ArrayList<StaffInfo> baseStaffs = new ArrayList<>();
        baseStaffs.add(me);
        Intent contact = new Intent(this, ContactActivity.class);
        contact.putExtra("mode", ContactActivity.MODE_SECRET_HOME);
        contact.putExtra("groupInfo", groupInfo);
        contact.putParcelableArrayListExtra("baseStaffs", baseStaffs);
        // The expiry type goes to the picker as the server code, not the display label.
        contact.putExtra("time", expiryType);
        contact.putExtra("password", password);
        startActivity(contact);

        MessageBean message = new MessageBean();
        message.setType(MessageBean.TYPE.IM);
        message.setConversationType(Conversation.ConversationType.GROUP);
        message.setMessageId(groupId);
        message.setTitle(name);
        message.setTime(System.currentTimeMillis());
        // The result describes the room as a group IM message, so the caller can list it at once;
        // this activity finishes and leaves the conversation and the picker behind.
        setResult(RESULT_OK, new Intent().putExtra("message", message));
        finish();
    }

    /**
     * The same switch covers the spinner and the button, so they always show opposite states.
     */
    private void showProgress(boolean show) {
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        tvNext.setEnabled(!show);
    }
}
