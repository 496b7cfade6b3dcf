/*
 * Runs one chat screen for a private, group or discussion conversation named by the launching
 * Intent's data URI. onCreate binds the header views and then calls initData, which reads the
 * extras and the URI to pick the conversation type, header icons, title and subtitle lookups, and
 * any forwarded messages to resend. It then hooks the IM group listener, connection status and
 * typing status, and pushes typing changes to the title through MyHandler. targetTitle is the name
 * the header falls back to after a typing notice. Child info screens report back through
 * request/result code pairs in onActivityResult, and some of these set discussionId or groupId so
 * that onDestroy can open that conversation.
 */
package com.zennomex.hrms.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zennomex.hrms.BuildConfig;
import com.zennomex.hrms.MainActivity;
import com.zennomex.hrms.R;
import com.zennomex.hrms.base.BaseSwipeActivity;
import com.zennomex.hrms.bean.ColleagueDetailBean;
import com.zennomex.hrms.database.ContactDataBaseUtils;
import com.zennomex.hrms.fragment.InformationFragment;
import com.zennomex.hrms.http.HttpInfoBean;
import com.zennomex.hrms.http.OkHttpClientManager;
import com.zennomex.hrms.im.activity.ATListActivity;
import com.zennomex.hrms.im.activity.DiscussionInfoActivity;
import com.zennomex.hrms.im.activity.GroupInfoActivity;
import com.zennomex.hrms.im.activity.PrivateInfoActivity;
import com.zennomex.hrms.im.activity.SecretHomeInfoActivity;
import com.zennomex.hrms.im.fragment.MyConversationFragment;
import com.zennomex.hrms.im.model.ConversationInfo;
import com.zennomex.hrms.im.model.GroupInfo;
import com.zennomex.hrms.im.mymessage.MyCipherTextMessageItemProvider;
import com.zennomex.hrms.im.receiver.ConversationBehaviorListener;
import com.zennomex.hrms.utils.ContactUtils;
import com.zennomex.hrms.utils.LogUtils;
import com.zennomex.hrms.utils.SharedPreferenceUtils;
import com.zennomex.hrms.utils.StringUtils;
import com.zennomex.hrms.utils.Utils;
import com.zennomex.hrms.view.TipDialog;
import com.zennomex.message.IM;
import com.melink.bqmmplugin.rc.EmojiMessage;

import io.rong.imkit.RongIM;
import io.rong.imkit.mention.IMentionedInputListener;
import io.rong.imkit.mention.RongMentionManager;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.MessageTag;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.TypingMessage.TypingStatus;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Discussion;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会话界面。
 * <p/>
 */
public class ConversationActivity extends BaseSwipeActivity implements View.OnClickListener {
    /**
     * Tag for the Log.d output in queryMembersCount.
     */
    private static final String TAG = ConversationActivity.class.getName();
    /**
     * 目标 Id
     */
    private String targetId;

    /**
     * 会话类型
     */
    private Conversation.ConversationType conversationType;

    /**
     * 头像或者讨论组标题
     */
    private String targetTitle;

    private TextView txtTitle;

    private ImageView imgBack;
    private ImageView imgGroup;
    private ImageView imgPrivate;

    private TextView tvDepartment;
    private TextView tvTitleCount;
    private TextView tvCategory;

    /**
     * Created in initHandler before setTypeStatusListener registers the typing callback, so the
     * callback never finds it null.
     */
    private Handler mHandler;
    /**
     * Message codes for MyHandler: text typing, voice typing, and a third that restores
     * targetTitle.
     */
    private static final int SET_TEXT_TYPING_TITLE = 0;
    private static final int SET_VOICE_TYPING_TITLE = 1;
    private static final int SET_TARGETID_TITLE = 2;
    /**
     * Request code for ATListActivity, which inputListener starts.
     */
    private static final int REQUEST_AT = 17;

    //是否是联系人界面跳转过来的
    private boolean isFromContact;

    /**
     * Stays null until the getDiscussion callback in initData succeeds; inputListener reads its
     * member ids for @ mentions.
     */
    private Discussion discussion;
    /**
     * discussionId/title and groupId/groupTitle are filled from a PrivateInfoActivity result
     * (request 3, result 2). onDestroy then starts that conversation and clears them.
     */
    private String discussionId;
    private String title;
    private String groupId;
    private String groupTitle;

    /**
     * When the mention manager reports an @ input, opens ATListActivity. Discussions pass their
     * member id list, and groups pass a GroupInfo built from targetId and targetTitle. Every type
     * also passes its conversation type value.
     */
    IMentionedInputListener inputListener = new IMentionedInputListener() {
        @Override
        public boolean onMentionedInput(Conversation.ConversationType conversationType, String targetId) {
            Intent intent = new Intent(ConversationActivity.this, ATListActivity.class);
            // Types are compared by their integer value, not by reference.
            if (conversationType.getValue() == Conversation.ConversationType.DISCUSSION.getValue()) {
                intent.putStringArrayListExtra("AT_LIST", (ArrayList<String>) discussion.getMemberIdList());
            } else if (conversationType.getValue() == Conversation.ConversationType.GROUP.getValue()) {
                GroupInfo groupInfo = new GroupInfo();
                groupInfo.setGroupId(ConversationActivity.this.targetId);
                groupInfo.setGroupName(ConversationActivity.this.targetTitle);
                intent.putExtra("groupInfo", groupInfo);
            }

            intent.putExtra("conversationType", conversationType.getValue());
            LogUtils.e("ConversationType0", conversationType.getName() + "--");
            startActivityForResult(intent, REQUEST_AT);
            return true;
        }
    };

    /**
     * 0 for an ordinary chat, or TYPE_SECRET_HOME when the "TYPE" extra asks for the secret-home
     * mode.
     */
    private int type = 0;
    /**
     * Read from the "TXT_MSG_SECRET_KEY" extra with "" as its default. It is handed to the
     * fragment and to SecretHomeInfoActivity only in secret-home mode.
     */
    private String txtMsgSecretKey; //密信密钥

    private IM im;

    /**
     * Null until queryMembersCount answers, then always "N" or "Y". It is passed to
     * GroupInfoActivity.
     */
    private String openInvite;//群等。邀请人权限

    public static final int TYPE_SECRET_HOME = 1;//启动类型密信首页

    private RongIMClient.ReadReceiptListener listener;

    /**
     * The order matters. initView must come before initData, which sets visibility on the header
     * views. initData must come before initFragment, because the fragment needs type, key,
     * targetId and conversationType. onChangedStatus is called once with the current status so
     * that a kick-off that already happened is handled at entry.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);

        initView();
        im = IM.getInstance();
        // A recreated screen has already resent the forwarded messages.
        if (savedInstanceState != null) {
            getIntent().removeExtra("messages");
        }
        initData(getIntent());
        initIM();
        initFragment();
        setStatusListener();
        onChangedStatus(RongIM.getInstance().getCurrentConnectionStatus());
        initHandler();
        setTypeStatusListener();

        // Sets the information fragment's static reload flag to its IM type.
        InformationFragment.NEED_RELOAD = InformationFragment.TYPE_IM;
    }

    /**
     * Group name and member count updates from IM apply only when their group id equals this
     * screen's targetId.
     */
    private void initIM() {
        im.setIMListener(new IM.IMListener() {

            @Override
            public void onGroupNameChange(GroupInfo info) {
                if (info.getGroupId() != null && info.getGroupId().equals(targetId)) {
                    txtTitle.setText(info.getGroupName());
                }
            }

            @Override
            public void onGroupMemberChange(String targetId, String membersCount) {
                if (targetId != null && targetId.equals(ConversationActivity.this.targetId)) {
                    // The string count is parsed here, and updateMembersCount ignores any value of
                    // zero or less.
                    updateMembersCount(Integer.valueOf(membersCount));
                }
            }
        });
    }

    /**
     * The fragment is the one declared in the layout under R.id.conversation. Only secret-home
     * mode gets the key, target id and type; other modes get nulls.
     */
    private void initFragment() {
        MyConversationFragment conversationFragment = (MyConversationFragment) getSupportFragmentManager().findFragmentById(R.id.conversation);
        if (conversationFragment != null) {
            if (type == TYPE_SECRET_HOME) {//密信首页
                conversationFragment.setTypeExtra(type, txtMsgSecretKey, targetId, conversationType);
            } else {
                conversationFragment.setTypeExtra(type, null, null, null);
            }
        }
    }

    /**
     * 设置融云连接状态监听
     *
     */
    private void setStatusListener() {
        // onChangedStatus shows a toast and starts an activity, so each status change is posted
        // through Utils.runOnUiThread.
        RongIM.setConnectionStatusListener(new RongIMClient.ConnectionStatusListener() {
            @Override
            public void onChanged(final RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus) {
                Utils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onChangedStatus(connectionStatus);
                    }
                });

            }
        });
    }

    /**
     * 初始化handler
     */
    private void initHandler() {
        mHandler = new MyHandler(this);
    }

    /**
     * 设置融云聊天时。正在输入状态的监听
     */
    private void setTypeStatusListener() {
        // The listener is global to RongIMClient and is set to null again in onDestroy.
        RongIMClient.setTypingStatusListener(new RongIMClient.TypingStatusListener() {
            @Override
            public void onTypingStatusChanged(Conversation.ConversationType type, String targetId, Collection<TypingStatus> typingStatusSet) {
                //当输入状态的会话类型和targetID与当前会话一致时，才需要显示
                if (type.equals(conversationType) && targetId.equals(ConversationActivity.this.targetId)) {
                    int count = typingStatusSet.size();
                    Iterator<TypingStatus> iterator = typingStatusSet.iterator();
                    TypingStatus status;
                    String objectName;
                    // The MessageTag annotation values of TextMessage and VoiceMessage are the
                    // content type names the typing status reports, so comparing against them
                    // tells text typing from voice.
                    MessageTag textTag = TextMessage.class.getAnnotation(MessageTag.class);
                    MessageTag voiceTag = VoiceMessage.class.getAnnotation(MessageTag.class);
                    //count表示当前会话中正在输入的用户数量，目前只支持单聊，所以判断大于0就可以给予显示了
                    if (count > 0) {
                        status = iterator.next();
                        objectName = status.getTypingContentType();
                        if (objectName.equals(textTag.value())) {
                            //显示			"对方正在输入..."
                            mHandler.sendEmptyMessage(SET_TEXT_TYPING_TITLE);
                        } else if (objectName.equals(voiceTag.value())) {
                            //显示			"对方正在讲话...";
                            mHandler.sendEmptyMessage(SET_VOICE_TYPING_TITLE);
                        }
                    } else {
                        // An empty set means nobody is typing, so the handler puts targetTitle
                        // back.
                        mHandler.sendEmptyMessage(SET_TARGETID_TITLE);
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Setting it again on every resume puts this screen's listener back in the shared mention
        // manager instance.
        setATListener();
    }

    /**
     * 设置@返回监听
     */
    private void setATListener() {
        RongMentionManager.getInstance().setMentionedInputListener(inputListener);
    }

    /**
     * 根据不同的状态处理不同的展现形式。
     *
     * @param status ConnectionStatus。
     */
    private void onChangedStatus(RongIMClient.ConnectionStatusListener.ConnectionStatus status) {

        // DISCONNECTED, NETWORK_UNAVAILABLE and CONNECTING are ignored. Of the remaining statuses,
        // only KICKED_OFFLINE_BY_OTHER_CLIENT changes anything.
        if (status.getValue() != RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED.getValue()
                && status.getValue() != RongIMClient.ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE.getValue()
                && status.getValue() != RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTING.getValue()) {

            if (status.getValue() == RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT.getValue()) {
                Toast.makeText(this, "您的账号在别处登录，请重新登录", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                // finishAffinity closes this activity and the ones below it in the task, so the
                // login screen is left alone.
                finishAffinity();
            } else if (status.getValue() == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED.getValue()) {

            }
        }
    }

    /**
     * Binds the header views and click listeners. initData relies on these references being set.
     */
    private void initView() {
        txtTitle = (TextView) findViewById(R.id.txt_title);
        tvTitleCount = (TextView) findViewById(R.id.txt_title_count);
        imgBack = (ImageView) findViewById(R.id.img_back);
        imgBack.setOnClickListener(this);
        imgGroup = (ImageView) findViewById(R.id.img_group);
        imgGroup.setOnClickListener(this);
        imgPrivate = (ImageView) findViewById(R.id.img_private);
        imgPrivate.setOnClickListener(this);
        tvDepartment = (TextView) findViewById(R.id.tv_department);
        tvCategory = (TextView) findViewById(R.id.tv_category);

    }

    /**
     * <p/>
     * 加载会话页面 ConversationFragment 需要 启动会话的 targetId, 会话类型（均在 intent 的 data 中设置）。
     *
     * @param intent 启动会话页面的 Intent。
     */
    private void initData(Intent intent) {
        // Both the secret-home branch and the other branches write static fields of
        // MyCipherTextMessageItemProvider and ConversationBehaviorListener. These outlive this
        // activity, so every path resets them to match this launch.
        Bundle extras = intent.getExtras();
        if (extras != null) {
            type = extras.getInt("TYPE", 0);
            txtMsgSecretKey = extras.getString("TXT_MSG_SECRET_KEY", "");
            if (type == TYPE_SECRET_HOME) {
                MyCipherTextMessageItemProvider.type = TYPE_SECRET_HOME;
                MyCipherTextMessageItemProvider.txtMsgSecretKey = txtMsgSecretKey;
                // FLAG_SECURE stops screenshots and screen recording of the window. It is applied
                // only when BuildConfig.ENVIRONMENT is true.
                if (BuildConfig.ENVIRONMENT)
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                ConversationBehaviorListener.IS_SECRET_HOME = true;
            } else {
                MyCipherTextMessageItemProvider.type = 0;
                ConversationBehaviorListener.IS_SECRET_HOME = false;
            }
        } else {
            MyCipherTextMessageItemProvider.type = 0;
            ConversationBehaviorListener.IS_SECRET_HOME = false;
        }

        // The Intent must carry a data URI; getData is used without a check. A "[formcontact]"
        // title prefix marks a launch from the contacts screen and is stripped, so
        // "[formcontact]Sales" becomes "Sales".
        targetTitle = intent.getData().getQueryParameter("title");
        //判断是否是联系人界面跳转过来的
        if (targetTitle != null && targetTitle.startsWith("[formcontact]")) {
            isFromContact = true;
            targetTitle = targetTitle.substring("[formcontact]".length());
        }
        targetId = intent.getData().getQueryParameter("targetId");

        // The type is chosen by a substring of the whole URI. "discussion" is tested before
        // "group", so a URI containing both becomes a discussion, and a URI with neither becomes a
        // private chat.
        if (intent.getData().toString().contains("discussion")) {
            conversationType = Conversation.ConversationType.DISCUSSION;
            imgGroup.setVisibility(View.VISIBLE);
            imgPrivate.setVisibility(View.GONE);
            // The discussion is kept for the @ member list, and errors leave it null.
            RongIM.getInstance().getDiscussion(targetId, new RongIMClient.ResultCallback<Discussion>() {
                @Override
                public void onSuccess(Discussion result) {
                    discussion = result;
                }

                @Override
                public void onError(RongIMClient.ErrorCode e) {
                }
            });
        } else if (intent.getData().toString().contains("group")) {
            conversationType = Conversation.ConversationType.GROUP;
            imgGroup.setVisibility(View.VISIBLE);
            imgPrivate.setVisibility(View.GONE);
            // Fills in the member count, the company subtitle and openInvite asynchronously.
            queryMembersCount(targetId);
        } else {
            conversationType = Conversation.ConversationType.PRIVATE;
            imgGroup.setVisibility(View.GONE);
            imgPrivate.setVisibility(View.VISIBLE);

            // The private profile is fetched only when there is an id. Its result can set the
            // department subtitle or close the chat.
            if (!StringUtils.isEmpty(targetId)) {
                queryPrivateUserInfo(targetId);
            }
        }
        txtTitle.setText(targetTitle);
        // Stores the id-to-name pair in the local contact table when both are known, so a later
        // launch without a title can find it.
        if (!StringUtils.isEmpty(targetId) && !StringUtils.isEmpty(targetTitle))
            ContactDataBaseUtils.replace(targetId, targetTitle, "");

        // With no title in the URI, the name is looked up locally and then remotely.
        if (StringUtils.isEmpty(targetTitle)) {
            getAndSetTitle(targetId);
        }


        // Forwarded messages arrive as a parcelable list under "messages" and are sent to this
        // target. After a recreation the extra has already been removed, so they are not sent
        // twice.
        if(extras!=null){
            ArrayList<MessageContent> messages = extras.getParcelableArrayList("messages");
            if(messages!=null){
                reSendMsg(messages);
            }
        }



    }

    private void getAndSetTitle(String targetId) {
        // The local contact table is tried first. The remote lookups below run only when it has no
        // name, and their errors leave the title unchanged. A name found is kept in targetTitle, so
        // the title comes back after a typing indicator.
        ConversationInfo conversationInfo = ContactDataBaseUtils.getUserInfoByIdFromIM(targetId);
        if (conversationInfo != null && !StringUtils.isEmpty(conversationInfo.getTargetName())) {
            targetTitle = conversationInfo.getTargetName();
            txtTitle.setText(conversationInfo.getTargetName());
            return;
        }

        // Each remote lookup matches one conversation type, and each success stores the name in
        // targetTitle and the header.
        if (conversationType.getValue() == Conversation.ConversationType.PRIVATE.getValue()) {
            ContactUtils.getPersonInfor(targetId, new ContactUtils.SuccessCallBack() {
                @Override
                public void success(ColleagueDetailBean data) {
                    targetTitle = data.getEmpName();
                    txtTitle.setText(data.getEmpName());
                }
            });
        } else if (conversationType.getValue() == Conversation.ConversationType.GROUP.getValue()) {
            im.findGroupById(targetId, new OkHttpClientManager.ResultCallback<GroupInfo>() {
                @Override
                public void onError(Call call, Exception e) {

                }

                @Override
                public void onResponse(GroupInfo response) {

                    if (response != null && !StringUtils.isEmpty(response.getGroupName())) {
                        targetTitle = response.getGroupName();
                        txtTitle.setText(response.getGroupName());
                    }


                }
            }, null);
        } else if (conversationType.getValue() == Conversation.ConversationType.DISCUSSION.getValue()) {
            RongIM.getInstance().getDiscussion(targetId, new RongIMClient.ResultCallback<Discussion>() {
                @Override
                public void onSuccess(Discussion discussion) {
                    if (discussion != null && !StringUtils.isEmpty(discussion.getName())) {
                        targetTitle = discussion.getName();
                        txtTitle.setText(discussion.getName());
                    }
                }

                @Override
                public void onError(RongIMClient.ErrorCode e) {

                }
            });

        }

    }

    /**
     * The group icon opens a screen chosen in this order. Secret-home mode goes to
     * SecretHomeInfoActivity whatever the type. Otherwise a discussion opens
     * DiscussionInfoActivity with request 2, and any other type opens GroupInfoActivity with
     * request 4. The private icon opens PrivateInfoActivity with request 3.
     */
    @Override
    public void onClick(View v) {
        GroupInfo groupInfo;
        switch (v.getId()) {
            case R.id.img_back:
                onBackPressed();

                break;
            case R.id.img_group:
                if (type == TYPE_SECRET_HOME) {//密信首页
                    groupInfo = new GroupInfo();
                    groupInfo.setGroupId(targetId);
                    groupInfo.setGroupName(targetTitle);
                    SecretHomeInfoActivity.startActivity(this, groupInfo, txtMsgSecretKey);
                } else if (Conversation.ConversationType.DISCUSSION.getName().equals(conversationType.getName())) {
                    Intent intent = new Intent(this, DiscussionInfoActivity.class);
                    intent.putExtra("targetId", targetId);
                    startActivityForResult(intent, 2);
                } else {
                    groupInfo = new GroupInfo();
                    groupInfo.setGroupId(targetId);
                    groupInfo.setGroupName(targetTitle);
                    groupInfo.setOpenInvite(openInvite);
                    Intent intent = new Intent(this, GroupInfoActivity.class);
                    intent.putExtra("GROUP_INFO", groupInfo);
                    startActivityForResult(intent, 4);
                }
                break;

            case R.id.img_private:
                Intent privateInfoIntent = new Intent(this, PrivateInfoActivity.class);
                privateInfoIntent.putExtra("targetId", targetId);
                startActivityForResult(privateInfoIntent, 3);
                break;

            default:
                break;
        }
    }

    /**
     * A chat opened from contacts goes back to MainActivity explicitly instead of popping the back
     * stack.
     */
    @Override
    public void onBackPressed() {
        if (isFromContact) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * Clears the global connection, typing, IM and send listeners. If a PrivateInfoActivity result
     * chose a discussion or group, that conversation is started here as this one finishes. A
     * discussion is checked first, and the fields are then reset.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        RongIM.setConnectionStatusListener(null);
        RongIMClient.setTypingStatusListener(null);
        unregisterForContextMenu(tvDepartment);
        im.setIMListener(null);
        if (discussionId != null && title != null) {
            RongIM.getInstance()
                    .startConversation(ConversationActivity.this, Conversation.ConversationType.DISCUSSION,
                            discussionId, title);
            discussionId = null;
            title = null;
        } else if (groupId != null && groupTitle != null) {
            RongIM.getInstance()
                    .startConversation(ConversationActivity.this, Conversation.ConversationType.GROUP, groupId,
                            groupTitle);
            groupId = null;
            groupTitle = null;

        }

        RongIM.getInstance().setSendMessageListener(null);

    }

    // Handler 内部类，防止内存泄露
    private static class MyHandler extends Handler {
        /**
         * A weak reference, so queued typing messages do not keep a finished activity alive.
         */
        WeakReference<ConversationActivity> mActivity;

        MyHandler(ConversationActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            // Null once the activity has been collected; the message is then dropped.
            ConversationActivity theActivity = mActivity.get();
            if (theActivity != null) {
                // Unknown codes fall through with targetTitle, so the header is only ever reset.
                String title = theActivity.targetTitle;
                switch (msg.what) {
                    case SET_TEXT_TYPING_TITLE:
                        title = "对方正在输入...";
                        break;
                    case SET_VOICE_TYPING_TITLE:
                        title = "对方正在讲话...";
                        break;
                    case SET_TARGETID_TITLE:
                        title = theActivity.targetTitle;
                        break;
                    default:
                        break;
                }

                theActivity.txtTitle.setText(title);
            }
        }
    }

    /**
     * Results are matched by request and result code. 2/3 renames the discussion, 2/4 closes the
     * chat, and 3/2 switches to another discussion or group, which finishes without animation and
     * lets onDestroy open it. 4/5 renames the group, 4/6 updates the count, and 4/101 leaves.
     * Request 6 either closes (1) or updates the count (6).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2 && resultCode == 3) {
            String title = data.getStringExtra("title");
            txtTitle.setText(title);
        } else if (requestCode == 2 && resultCode == 4) {
            finish();
        } else if (requestCode == 3 && resultCode == 2) {
            if (data.hasExtra("discussionId")) {
                discussionId = data.getStringExtra("discussionId");
                title = data.getStringExtra("title");
                finish();
                overridePendingTransition(0, 0);
            } else if (data.hasExtra("groupId")) {
                groupId = data.getStringExtra("groupId");
                groupTitle = data.getStringExtra("groupTitle");
                finish();
                overridePendingTransition(0, 0);
            }

        } else if (requestCode == 4) {
            if (resultCode == 5) {
                if (data != null && data.hasExtra("groupName")) {
                    String groupName = data.getStringExtra("groupName");
                    txtTitle.setText(groupName);
                    // Also stored in targetTitle, so the new name is the one restored after a
                    // typing notice.
                    targetTitle = groupName;
                }
            } else if (resultCode == 6) {
                if (data != null && data.hasExtra("count")) {
                    // A missing count gives -1, which updateMembersCount ignores.
                    int count = data.getIntExtra("count", -1);
                    updateMembersCount(count);
                }
            } else if (resultCode == 101) {
                onBackPressed();
                overridePendingTransition(0, 0);
            }

        } else if (requestCode == REQUEST_AT && resultCode == RESULT_OK) {


        } else if (requestCode == 6) {
            if (resultCode == 1) {//结束本页面
                finish();
                overridePendingTransition(0, 0);
            } else if (resultCode == 6) {//群成员变动
                if (data != null && data.hasExtra("count")) {
                    int count = data.getIntExtra("count", -1);
                    updateMembersCount(count);
                }
            }
        }
    }

    /**
     * 获取群人员数
     *
     * @param targetId
     */
    private void queryMembersCount(final String targetId) {
        // The group id goes into the query string of a GET, and the call carries the stored token.
        // The reply is read from the first element of "rows". A missing field or an empty array
        // throws JSONException, which is caught, so the header is left unchanged.
        String methodUrl = String.format("i/api/rongCloudGroup/queryGroupInfoByGroupId?groupId=%s", targetId);
        HttpInfoBean bean = new HttpInfoBean(methodUrl, "GET", SharedPreferenceUtils.getToken(), "");

        OkHttpClientManager.getAsyn(bean,
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Call call, Exception e) {

                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.d(TAG, "queryMembersCount onResponse: " + response);
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jsonArray = jsonObject.getJSONArray("rows");
                            JSONObject object = jsonArray.getJSONObject(0);
                            String groupName = object.getString("groupName");
                            String groupPortraitUri = object.getString("groupPortraitUri");
                            int memberCount = object.getInt("memberCount");

                            // corpName is optional. When present it becomes the subtitle, and an
                            // isInside of "Y" also shows the category label.
                            String corpName = object.optString("corpName", null);
                            if (!StringUtils.isEmpty(corpName)) {
                                setSubTitle(corpName);
                                String isInside = object.getString("isInside");
                                if ("Y".equals(isInside))
                                    tvCategory.setVisibility(View.VISIBLE);
                            }

                            // Any value but "N", including a missing one, becomes "Y". For example
                            // "n" gives "Y".
                            openInvite = object.optString("openInvite", "Y");
                            openInvite = "N".equals(openInvite) ? "N" : "Y";

                            updateMembersCount(memberCount);
                            // Refreshes the IM group cache with the name and portrait from this
                            // reply.
                            IM.refreshGroupInfoCache(targetId, groupName, groupPortraitUri);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                });
    }


    /**
     * Fetches the colleague profile; showPrivateInfo handles the result.
     */
    private void queryPrivateUserInfo(String targetId) {
        ContactUtils.getPersonInfor(targetId, new ContactUtils.SuccessCallBack() {
            @Override
            public void success(ColleagueDetailBean data) {
                showPrivateInfo(data);
            }
        });
    }

    private void showPrivateInfo(ColleagueDetailBean data) {
        boolean isEmpty = StringUtils.isEmpty(data.getDeptInfoPath());
        // A chatAvailable of "N" removes this conversation and closes the screen through a dialog.
        // The department subtitle is still set if the profile has one.
        if(data.getChatAvailable()!=null&&"N".equals(data.getChatAvailable())){
            removeConversation();
        }
        if (!isEmpty) {
            setSubTitle(data.getDeptInfoPath());
        }

    }


    /**
     * Shows the path as a tappable subtitle. A tap opens a popup listing the path one level per
     * line, and a tap on the popup copies that text.
     */
    private void setSubTitle(final String path) {
        tvDepartment.setText(path);
        tvDepartment.setVisibility(View.VISIBLE);
        tvDepartment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final TextView textView = new TextView(ConversationActivity.this);
                // Puts a line break before each ">" so every level has its own line. For example
                // "A>B>C" becomes "A", ">B", ">C".
                String content = tvDepartment.getText().toString().replace(">", "\n>");
                textView.setText(content);
                textView.setHorizontallyScrolling(true);//不自动换行
                textView.setHorizontalScrollBarEnabled(true);//显示横向滚动条
                textView.setMovementMethod(ScrollingMovementMethod.getInstance());//横向滚动

                // The final true makes the popup focusable, so it takes input while shown.
                final PopupWindow window = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams
                        .WRAP_CONTENT, true);

                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        if (cmb != null) {
                            // The copied text is the multi-line form shown in the popup, not the
                            // one-line subtitle.
                            ClipData clipData = ClipData.newPlainText("department", textView.getText());
                            cmb.setPrimaryClip(clipData);
                            Toast.makeText(ConversationActivity.this, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
                        }
                        window.dismiss();
                    }
                });

                // Lets a touch outside the popup dismiss it.
                window.setOutsideTouchable(true);
                window.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_popupmenu_bg));
                window.showAsDropDown(v);

            }
        });

    }

    /**
     * 删除会话
     */
    private void removeConversation() {
        // Removes the conversation from IM and from the frequent contacts table, then shows a
        // notice. The notice cannot be dismissed by back or an outside touch, and its OK button
        // finishes the screen.
        RongIM.getInstance().removeConversation(conversationType, targetId, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {

            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });
        ContactDataBaseUtils.deleteOftenContactWithTargetId(targetId);
        TipDialog.Builder builder = new TipDialog.Builder(ConversationActivity.this);

        TipDialog alert=  builder.setTitle(getString(R.string.tip))
                .setContent(getString( R.string.over_relation_customer_or_supplier))
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ConversationActivity.this.finish();
                    }
                }).create();
        alert.setCanceledOnTouchOutside(false);
        alert.setCancelable(false);
        alert.show();
    }

    /**
     * 更新人数
     * @param membersCount
     */
    private void updateMembersCount(int membersCount) {
        // Counts of zero or less leave the previous text. For example, 12 shows "(12)" and -1
        // changes nothing.
        if(membersCount>0)
            tvTitleCount.setText(String.format(Locale.getDefault(),"(%d)",membersCount));
    }

    /**
     * Returns targetId only for group chats and "" for every other type.
     */
    public String getGroupId() {
        return conversationType== Conversation.ConversationType.GROUP?targetId:"";
    }

    /**
     * Each message is delayed by 200 ms times its position plus one. Three messages run at 200,
     * 400 and 600 ms, which keeps them in list order and spaced apart. The Handler is created in
     * onCreate, so the sends run on the main thread.
     */
    private void reSendMsg(ArrayList<MessageContent> messages) {
        Handler handler = new Handler();
        for (int i =0;i<messages.size();i++) {
            final MessageContent messageContent = messages.get(i);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reSendMsg(messageContent);
                }
            },200*(i+1));
        }

    }

    /**
     * Picks the send call by content type. An image with a remote URI is sent as an ordinary
     * message, while one without goes through sendImageMessage. Locations use sendLocationMessage.
     * Types not listed here are skipped.
     */
    private void reSendMsg(MessageContent messageContent) {
        if (messageContent instanceof TextMessage) {
            sendMsg(messageContent);
        } else if (messageContent instanceof VoiceMessage) {
            sendMsg(messageContent);
        } else if (messageContent instanceof ImageMessage) {
            ImageMessage message = (ImageMessage) messageContent;
            if(message.getRemoteUri()!=null){
                sendMsg(messageContent);
            }else {
                sendImgMsg(messageContent);
            }
        } else if (messageContent instanceof LocationMessage) {
            sendLocationMsg(messageContent);
        } else if (messageContent instanceof FileMessage) {
            sendMsg(messageContent);

        } else if (messageContent instanceof EmojiMessage) {
            sendMsg(messageContent);


        } else if (messageContent instanceof RichContentMessage) {
            sendMsg(messageContent);



        }
    }


    /**
     * Sends a local image to the current target. Only a failure gives feedback, a "转发失败" toast.
     */
    private void sendImgMsg(MessageContent messageContent) {
        RongIM.getInstance().sendImageMessage(conversationType, targetId, messageContent, "新消息", "新消息", new RongIMClient.SendImageMessageCallback() {
            @Override
            public void onAttached(Message message) {

            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {//发送图片失败回调
                Toast.makeText(getApplicationContext(), "转发失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Message message) {//发送图片成功回调

            }

            @Override
            public void onProgress(Message message, int i) {//发送图片进度更新回调
            }
        });
    }


    /**
     * Wraps the content in a Message addressed to this screen's target and type. The two "新消息"
     * strings are passed as the push content and push data. A failure shows a "转发失败" toast.
     */
    private void sendMsg(MessageContent messageContent) {
        Message message = new Message();
        message.setTargetId(targetId);
        message.setConversationType(conversationType);
        message.setContent(messageContent);

        RongIM.getInstance().sendMessage(message, "新消息", "新消息",new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {

            }

            @Override
            public void onSuccess(Message message) {

            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                Toast.makeText(getApplicationContext(), "转发失败", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * The same wrapping as sendMsg, but sent through sendLocationMessage.
     */
    private void sendLocationMsg(MessageContent messageContent) {
        Message message = new Message();
        message.setTargetId(targetId);
        message.setConversationType(conversationType);
        message.setContent(messageContent);

        RongIM.getInstance().sendLocationMessage(message, "新消息", "新消息", new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {

            }

            @Override
            public void onSuccess(Message message) {

            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                Toast.makeText(getApplicationContext(), "转发失败", Toast.LENGTH_SHORT).show();
            }
        });


    }
}
