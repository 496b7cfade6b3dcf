/*
 * Runs the app's main tabbed screen: a ViewPager of three lazily created fragments kept in step
 * with a bottom RadioGroup, plus an unread badge mirrored to the launcher icon. onCreate wires
 * everything in a fixed order: it binds views, sets up the IM client and its providers, sets the
 * JPush alias and tags, starts a device status service, registers a connectivity receiver, reads
 * the launching intent and adjusts IM extension modules. onResume reconnects IM whenever it is not
 * connected. readIntent routes push or IM payloads to a local web page, an online page or a
 * conversation, marking system messages read locally and on the server. Activity and permission
 * results are forwarded to a bridge listener and a Cordova fragment when either is set.
 */
package com.zennomex.hrms;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.zennomex.hrms.base.BaseCordovaFragment;
import com.zennomex.hrms.base.BaseOpenNativeActivity;
import com.zennomex.hrms.base.BaseOpenNetViewActivity;
import com.zennomex.hrms.base.BaseSwipeActivity;
import com.zennomex.hrms.base.WebViewLoadUrl;
import com.zennomex.hrms.bean.AdsBean;
import com.zennomex.hrms.bean.ApplicationBean;
import com.zennomex.hrms.bean.ApplicationBeanBiz;
import com.zennomex.hrms.bean.PushBean;
import com.zennomex.hrms.bridge.BridgeActivityListener;
import com.zennomex.hrms.database.ContactDataBaseUtils;
import com.zennomex.hrms.database.HotpatchDataBaseUtils;
import com.zennomex.hrms.database.MsgApi;
import com.zennomex.hrms.fragment.InformationFragment;
import com.zennomex.hrms.fragment.MeFragment;
import com.zennomex.hrms.fragment.MulApplicationFragment;
import com.zennomex.hrms.global.Config;
import com.zennomex.hrms.http.HttpInfoBean;
import com.zennomex.hrms.http.OkHttpClientManager;
import com.zennomex.hrms.im.model.ConversationInfo;
import com.zennomex.hrms.im.receiver.RongMessageListener;
import com.zennomex.hrms.im.widget.GroupAppExtensionModule;
import com.zennomex.hrms.im.widget.MyDefaultExtensionModule;
import com.zennomex.hrms.receiver.NetBroadcastReceiver;
import com.zennomex.hrms.service.DeviceStatusService;
import com.zennomex.hrms.utils.IntentWrapperUtil;
import com.zennomex.hrms.utils.LogUtils;
import com.zennomex.hrms.utils.SharedPreferenceUtils;
import com.zennomex.hrms.utils.StatusBarUtil;
import com.zennomex.hrms.utils.StringUtils;
import com.zennomex.hrms.utils.Utils;
import com.zennomex.hrms.view.BadgeView;
import com.zennomex.hrms.view.MyRadioButton;
import com.zennomex.hrms.view.TipDialog;
import com.zennomex.hrms.view.UpdateProgressbar;
import com.zennomex.location.LocationUtils;
import com.zennomex.message.IM;
import com.zennomex.message.receiver.BradgeUtil;
import com.jrmf360.rylib.modules.JrmfExtensionModule;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.push.RongPushClient;
import io.rong.push.notification.PushNotificationMessage;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseSwipeActivity implements NetBroadcastReceiver.NetEvevt, WebViewLoadUrl {
    private static final String TAG = "MainActivity";
    /**
     * Set to this activity in onCreate so other code can reach its network-change callback; each
     * newly created instance overwrites it.
     */
    public static NetBroadcastReceiver.NetEvevt evevt;
    @BindView(R.id.id_informationbtn)
    MyRadioButton mInformationRbtn;
    @BindView(R.id.id_contactbtn)
    MyRadioButton mContactsRbtn;
    @BindView(R.id.id_applicationbtn)
    MyRadioButton mApplicationRbtn;
    @BindView(R.id.id_mebtn)
    MyRadioButton mMeRbtn;
    @BindView(R.id.id_index_viewpager)
    ViewPager mViewPager;
    @BindView(R.id.id_index_radiogroup)
    RadioGroup mRadioGroup;
    @BindView(R.id.bt)
    Button bt;
    /**
     * Badge attached to the button bt in initview; its count is kept in step with bradgeCount by
     * setUnReadBgView.
     */
    private BadgeView unReadBgView;
    @BindView(R.id.main_progress)
    UpdateProgressbar mainProgressbar;
    @BindView(R.id.main_rlt_continue)
    RelativeLayout mainRL;
    @BindView(R.id.main_bottom_rl)
    RelativeLayout mainBottmRL;
    @BindView(R.id.border1)
    View border1;
    @BindView(R.id.view_black)
    View viewBlack;
    private FragmentPagerAdapter mViewPagerAdapter;
    /**
     * Time of the last back press in milliseconds, used by onBackPressed to detect a second press
     * within 800 ms; starts at 0, so the first press only shows the toast.
     */
    private long mTime;
    /**
     * When non-null, this fragment receives the resume, loadUrl, activity-result and
     * permission-result calls forwarded by this activity.
     */
    private BaseCordovaFragment contactFragment;
    private MeFragment meFragment;
    /**
     * Kept so onDestroy stops the same service that onCreate started.
     */
    private Intent deviceServiceIntent;
    private ViewPager.OnPageChangeListener mOnPageChangeListener;
    private IM im;
    private NotificationManager notificationManager;
    private InformationFragment informationFragment;
    private ApplicationBeanBiz mainApplicationBeanBiz;

    private MulApplicationFragment mulApplicationFragment;

    /**
     * Result code, not request code, that makes onActivityResult switch the pager to page 1.
     */
    private static final int RESULT_CODE = 1000;
    private BridgeActivityListener bridgeActivityListener;
    /**
     * Menu id to locally stored ApplicationBean, replaced by initLocalMenuInfor's callback; it
     * starts empty so lookups made before the query returns give null instead of failing.
     */
    private HashMap<String, ApplicationBean> mLocalMenuInfor = new HashMap<>();
    /**
     * Registered in onCreate and unregistered in onDestroy; being final guarantees both calls use
     * the same instance.
     */
    private final NetBroadcastReceiver netReceiver = new NetBroadcastReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        evevt = this;
        registerReceiver(netReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        openAds();
        StatusBarUtil.setTranslucentForImageViewInFragment(this, null);
        // The layout must be inflated before ButterKnife.bind below, because binding looks up the
        // views by id; initview, initEvent and setDefaultCheck all use the bound views and so must
        // follow the bind.
        setContentView(R.layout.layout_activity_main);
        // Exit time is reset to 0 while the main screen is alive; onDestroy writes the real exit
        // time.
        SharedPreferenceUtils.setLastExitTime(0);
        SharedPreferenceUtils.clearPatternWrongTime();
        setStatusBar(false);
        ButterKnife.bind(this);
        initview();
        initEvent();
        // Must run after initEvent so the checked-change listener exists; checking the information
        // button runs changeIcon, and because the pager is already on page 0 no page switch
        // happens.
        setDefaultCheck();
        im = IM.getInstance();
        im.init();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears every notification this app has posted once the main screen opens.
        notificationManager.cancelAll();
        im.setUserInfoProvider();
        im.setGroupInfoProvider();
        im.setGroupMembersProvider();
        RongIM.setOnReceiveMessageListener(new RongMessageListener());
        Log.e("userId", SharedPreferenceUtils.getUserId().toUpperCase());

        JPushInterface.resumePush(this);
        // The alias is set only when a user id is stored, and it is the upper-cased id; the result
        // is only logged.
        if (!StringUtils.isEmpty(SharedPreferenceUtils.getUserId())) {
            JPushInterface.setAlias(this, SharedPreferenceUtils.getUserId().toUpperCase(), new TagAliasCallback() {
                @Override
                public void gotResult(int i, String s, Set<String> set) {
                    Log.e("userId", "result = " + s);
                }
            });
        }
        // Each install gets exactly one tag, "production" when Config.EXTERNAL_RELEASE is true and
        // "development" otherwise.
        Set<String> tagSet = new HashSet<>();
        if (Config.EXTERNAL_RELEASE) {
            tagSet.add("production");
        } else {
            tagSet.add("development");
        }
        JPushInterface.setTags(this, tagSet, new TagAliasCallback() {
            @Override
            public void gotResult(int i, String s, Set<String> set) {

            }
        });

        deviceServiceIntent = new Intent(this, DeviceStatusService.class);
        startService(deviceServiceIntent);
        initLocalMenuInfor();
        // Only the launching intent is routed here; onNewIntent resets the pager to page 0 without
        // reading the new intent's extras.
        readIntent(getIntent());
        try {
            // A failure while saving the ads picture is printed and does not stop the remaining
            // setup steps.
            Utils.saveAdsPicture();
        } catch (Exception e) {
            e.printStackTrace();
        }
        requestDaemon();
        replaceDefaultExtension();
        LocationUtils.getInstance().init(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reconnects when there is no RongIM instance, no client, or the status is anything other
        // than CONNECTED, using the token stored in preferences.
        if (RongIM.getInstance() == null || RongIM.getInstance().getRongIMClient() == null ||
                RongIM.getInstance().getCurrentConnectionStatus() != RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            IM.getInstance().connect(getApplicationContext(),
                    SharedPreferenceUtils.getRongYunToken(), new RongIMClient.ConnectCallback() {
                        @Override
                        public void onTokenIncorrect() {

                            LogUtils.e(TAG, "onTokenIncorrect");
                        }

                        @Override
                        public void onSuccess(String s) {

                            LogUtils.e(TAG, "onSuccess");
                            // On success, broadcasts "updateMessage" with the PRIVATE type enum;
                            // setPackage limits delivery to receivers in this app.
                            Intent intent = new Intent();
                            intent.putExtra("TYPE", Conversation.ConversationType.PRIVATE);
                            intent.setAction("updateMessage");
                            intent.setPackage(Utils.getContext().getPackageName());
                            sendBroadcast(intent);
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {

                            LogUtils.e(TAG, "onError" + errorCode.getMessage());
                        }

                    });
        }
        // Forwards the resume to the Cordova fragment when it is set.
        if (contactFragment != null)
            contactFragment.onResume();
    }


    /**
     * Opens the ad carried in "EXTRA_ADS": material type "1" uses the content redirect URL, "2"
     * uses the redirect URL, and any other type leaves url null so nothing opens. Any exception,
     * including one from a missing extra, is caught and ignored, so an ad problem never stops
     * onCreate.
     */
    private void openAds() {
        try{
            Intent intent ;
            AdsBean ads = (AdsBean) getIntent().getSerializableExtra("EXTRA_ADS");
            String url = null;
            if ("1".equals(ads.getMaterialType())) {
                url = ads.getContentRedirectUrl();
            } else if ("2".equals(ads.getMaterialType())) {
                url = ads.getRedirectUrl();
            }
            if (!StringUtils.isEmpty(url)) {
                intent = new Intent(MainActivity.this, BaseOpenNetViewActivity.class);
                intent.putExtra("target_url", url);
                String s ;
                if(StringUtils.isEmpty(ads.getMaterialTitle())){
                    s = "";
                }else {
                    s = ads.getMaterialTitle();
                }
                // The page title is cut to at most five characters, so a seven-character title
                // keeps its first five and a null or empty title becomes "".
                intent.putExtra("title", s.length() >5 ?s.substring(0,5) : s);
                startActivity(intent);
            }
        }catch (Exception e){

        }

    }

    /**
     * Scans the registered IM extension modules and keeps the last match of each type. The
     * red-packet module is removed if present. Only when a default module is found is it
     * unregistered, replaced by MyDefaultExtensionModule if none is registered yet (avoiding a
     * duplicate), and followed by registering the group app module. With no default module,
     * nothing new is registered.
     */
    private void replaceDefaultExtension() {
        List<IExtensionModule> moduleList = RongExtensionManager.getInstance().getExtensionModules();
        IExtensionModule module = null;
        IExtensionModule myModule = null;
        JrmfExtensionModule moduleJrmf = null;
        if (moduleList == null) {
            Log.w(TAG, "replaceDefaultExtension: is NULL");
        } else {
            for (IExtensionModule iExtensionModule : moduleList) {
                if (iExtensionModule instanceof DefaultExtensionModule) {
                    module = iExtensionModule;
                }
                if (iExtensionModule instanceof MyDefaultExtensionModule) {
                    myModule = iExtensionModule;
                }
                if (iExtensionModule instanceof JrmfExtensionModule) {
                    moduleJrmf = (JrmfExtensionModule) iExtensionModule;
                }
            }
            if (moduleJrmf != null) {
                RongExtensionManager.getInstance().unregisterExtensionModule(moduleJrmf);
            }
            if (module != null) {
                RongExtensionManager.getInstance().unregisterExtensionModule(module);
                if (myModule == null) {
                    RongExtensionManager.getInstance().registerExtensionModule(new MyDefaultExtensionModule());
                }
                // 注册群助手
                RongExtensionManager.getInstance().registerExtensionModule(new GroupAppExtensionModule());
            }
        }
    }

    /**
     * Shows the whitelist prompt only once: the "request_daemon" flag is saved right after the
     * first prompt and checked on every later launch.
     */
    private void requestDaemon() {
        boolean isShowed = SharedPreferenceUtils.getBoolean("request_daemon");
        if (!isShowed) {
            IntentWrapperUtil util = new IntentWrapperUtil();
            util.whiteListMatters(this, "为了更好地收到消息，");
            SharedPreferenceUtils.putBoolean("request_daemon", true);
        }
    }

    /**
     * Handles two independent sources in turn: the "BUNDLE_EXTRA" bundle, where a PushBean wins
     * over a Rong push message, and then a top-level "MESSAGE_BEAN" Message that opens only when
     * "CAN_OPEN" is true. Both can act on the same intent.
     */
    private void readIntent(Intent intent) {
        Bundle pushBundle = intent.getBundleExtra("BUNDLE_EXTRA");
        if (pushBundle != null) {
            PushBean pushBean = pushBundle.getParcelable("PUSH_BEAN");
            PushNotificationMessage pushNotificationMessage = pushBundle.getParcelable("MESSAGE_BEAN");
            if (pushBean != null) {
                openPage(pushBean, this);
            } else if (pushNotificationMessage != null) {
                Conversation.ConversationType conversationType = null;
                // Rong push conversation types are mapped to IM conversation types by numeric
                // value; only private, discussion and group map, and any other type leaves
                // conversationType null so nothing opens.
                if (pushNotificationMessage.getConversationType().getValue() == RongPushClient.ConversationType.PRIVATE.getValue()) {
                    conversationType = Conversation.ConversationType.PRIVATE;
                } else if (pushNotificationMessage.getConversationType().getValue() == RongPushClient.ConversationType.DISCUSSION.getValue()) {
                    conversationType = Conversation.ConversationType.DISCUSSION;
                } else if (pushNotificationMessage.getConversationType().getValue() == RongPushClient.ConversationType.GROUP.getValue()) {
                    conversationType = Conversation.ConversationType.GROUP;
                }
                if (conversationType != null) {
                    // A group push opens only when a local conversation record exists and is not
                    // marked secret with "Y"; either return leaves the whole method, so the
                    // "MESSAGE_BEAN" check below is also skipped.
                    if (conversationType.getValue() == Conversation.ConversationType.GROUP.getValue()) {
                        ConversationInfo conversationInfo = ContactDataBaseUtils.getUserInfoByIdFromIM(pushNotificationMessage.getTargetId());
                        if (conversationInfo == null) {
                            return;
                        } else {
                            if(conversationInfo != null && "Y".equals(conversationInfo.getIsSecretGroup())){
                                return;
                            }
                        }
                    }
                    RongIM.getInstance().startConversation(this, conversationType, pushNotificationMessage.getTargetId(), pushNotificationMessage.getTargetUserName());
                }

            }
        }
        Message message = intent.getParcelableExtra("MESSAGE_BEAN");
        boolean canOpen = intent.getBooleanExtra("CAN_OPEN", false);
        // A Message opens only for private, discussion or group conversations, with an empty
        // title, and with a fade-in transition set right after the start call.
        if (canOpen && message != null) {
            int value = message.getConversationType().getValue();
            if (value == Conversation.ConversationType.PRIVATE.getValue() || value == Conversation.ConversationType.DISCUSSION.getValue() || value == Conversation.ConversationType.GROUP.getValue()) {
                RongIM.getInstance().startConversation(MainActivity.this, message.getConversationType(), message.getTargetId(), "");
                overridePendingTransition(R.anim.activity_alpha_show, 0);
            }
        }
    }

    /**
     * 打开消息
     */
    private void openPage(PushBean bean, Context context) {

        // Menu type "LOCAL" opens the bundled web page; any other value, including null, opens the
        // online resource.
        if (bean.getMenuType() != null && bean.getMenuType().equals("LOCAL")) {
            doOpenNativePage(bean, context);
        } else {
            doOpenOnlinePage(bean, context);
        }
    }

    /**
     * 将消息设为已读
     */
    private void setMessageRead(String messageId) {

        // A null id does nothing. Otherwise the message is marked read locally first, so the local
        // store reflects it before the network call, and then messageLineId is POSTed to the
        // server.
        if (messageId != null) {
            MsgApi.getInstance().setMsgReadByMessageLineId(messageId);
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("messageLineId", messageId);
                HttpInfoBean bean = new HttpInfoBean("i/api/userMessage/setMessageRead", "POST", SharedPreferenceUtils.getToken(), jsonObject.toString());
                OkHttpClientManager.postAsyn(bean, new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Call call, Exception e) {
                        LogUtils.e("UNREAD RESPINSE", "wrong");
                    }

                    @Override
                    public void onResponse(String response) {
                        // After the server accepts the change, the local mark is repeated and
                        // "updateMessage" is broadcast with the SYSTEM type name as a String,
                        // unlike the enum extra sent from onResume. On error the call is only
                        // logged, and the earlier local mark stays.
                        LogUtils.e("UNREAD RESPINSE", response);
                        //再次在本地标记为已读
                        MsgApi.getInstance().setMsgReadByMessageLineId(messageId);
                        Intent intent = new Intent();
                        intent.putExtra("TYPE", Conversation.ConversationType.SYSTEM.getName());
                        intent.setAction("updateMessage");
                        intent.setPackage(Utils.getContext().getPackageName());
                        sendBroadcast(intent);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The query is asynchronous; the callback replaces the whole map, so until it runs
     * mLocalMenuInfor stays the initial empty map.
     */
    private void initLocalMenuInfor() {

        HotpatchDataBaseUtils.queryAll(new HotpatchDataBaseUtils.IqueryallCallBack() {
            @Override
            public void success(HashMap<String, ApplicationBean> data) {
                mLocalMenuInfor = data;
            }
        });

    }

    /**
     * 打开本地页面消息
     */
    private void doOpenNativePage(PushBean bean, Context context) {
        // The page path is built as files/www/menuId/localPath, so menu id "m1" with local path
        // "index.html" gives files/www/m1/index.html.
        String targetFile = bean.getMenuId() + "/" + bean.getMenuLocalPath();
        String targetPath = getFilesDir().getPath() + "/www/" + targetFile;

        boolean isExistFile = Utils.isFileExist(targetPath);

        // If that file is missing, the path stored for this menu id in mLocalMenuInfor is tried
        // under www instead; for an unknown id a fixed fallback name is used, and the second
        // existence check decides. When that also fails, a dialog naming the menu is shown and the
        // message is not marked read.
        if (!isExistFile) {
            ApplicationBean applicationBean = mLocalMenuInfor.get(bean.getMenuId());
            if (applicationBean == null) {
                targetFile = "aaaadsa";
            } else {
                targetFile = mLocalMenuInfor.get(bean.getMenuId()).getMenuLocalPath();
            }
            targetPath = getFilesDir().getPath() + "/www/" + targetFile;
            if (!Utils.isFileExist(targetPath)) {
                String msg = String.format("您需要安装 %s 这个应用后才能打开该消息", bean.getMenuName());
                showDialog(msg, context);
                return;
            }
        }
        //更新已读未读信息
        setMessageRead(bean.getMessageLineId());

        Intent intent = new Intent(Utils.getContext(), BaseOpenNativeActivity.class);

        // target_url is relative to the files directory, while target_path is the absolute folder
        // for the menu id; the new-task flag is needed when the given context is not an Activity.
        intent.putExtra("target_url", "www/" + targetFile);
        intent.putExtra("hide_toolbar", bean.getIsCoverNavBar());
        intent.putExtra("title", bean.getMenuName());
        intent.putExtra("target_path", context.getFilesDir().getAbsolutePath().concat("/www/").concat(bean.getMenuId()));
        intent.putExtra("PUSHEXTRA", bean.getExtras());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 打开网络页面消息
     */
    private void doOpenOnlinePage(PushBean bean, Context context) {
        // With an empty menu resource nothing opens and the message stays unread.
        if (!StringUtils.isEmpty(bean.getMenuResource())) {

            //更新已读未读信息
            setMessageRead(bean.getMessageLineId());

            Intent intent = new Intent(context, BaseOpenNetViewActivity.class);
            intent.putExtra("target_url", bean.getMenuResource());
            intent.putExtra("hide_toolbar", bean.getIsCoverNavBar());
            intent.putExtra("title", bean.getMenuName());
            intent.putExtra("PUSHEXTRA", bean.getExtras());
            intent.putExtra("menu_type", bean.getMenuType());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * 显示对话框
     */
    private void showDialog(String message, Context context) {
        // A tip dialog with a single confirm button that only dismisses it.
        TipDialog.Builder builder = new TipDialog.Builder(this);

        builder.setTitle("提示")
                .setContent(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        TipDialog dialog = builder.create();
        dialog.show();
    }


    private void setDefaultCheck() {
        mRadioGroup.check(R.id.id_informationbtn);
    }

    private void initview() {

        // The badge starts at 0, centered horizontally over bt, with a left margin of 10.
        unReadBgView = new BadgeView(this);
        unReadBgView.setTargetView(bt);
        unReadBgView.setBadgeCount(0);
        unReadBgView.setBadgeGravity(Gravity.CENTER_HORIZONTAL);
        unReadBgView.setBadgeMargin(10, 0, 0, 0);
        // Maps a swiped-to page back to its radio button, so swiping and tapping stay in step.
        mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                changeCurrentRbtn(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
    }


    private int bradgeCount;

    /**
     * Updates the on-screen badge, remembers the count, and pushes it to the launcher icon badge;
     * onStop pushes the remembered count again.
     */
    public void setUnReadBgView(int count) {
        unReadBgView.setBadgeCount(count);
        bradgeCount = count;
        BradgeUtil.setCount(this, bradgeCount);
    }

    @Override
    protected void onStop() {
        super.onStop();
        BradgeUtil.setCount(this, bradgeCount);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Returns to page 0 without animation, but only once initEvent has created the adapter.
        if (mViewPagerAdapter != null)
            mViewPager.setCurrentItem(0, false);
    }

    private void initEvent() {
        // The page count comes from ConfigurableContants.VIEWPAGER_FRAGMENT_COUNT, while
        // getFragment builds fragments only for indexes 0 to 2 and returns null for any other
        // index.
        mViewPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return getFragment(position);
            }

            @Override
            public int getCount() {
                return ConfigurableContants.VIEWPAGER_FRAGMENT_COUNT;
            }
        };
        mViewPager.setAdapter(mViewPagerAdapter);
        // Pages within three positions of the current one are kept alive, so switching among three
        // pages never recreates a fragment.
        mViewPager.setOffscreenPageLimit(3);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each checked button switches pages only if the pager is not already there; this
                // guard stops the loop of swipe, onPageSelected, check, setCurrentItem. The
                // information tab also clears notifications and the contact tab turns on the
                // alternate status bar mode. The application button has no case, so checking it
                // changes icons only.
                changeIcon(checkedId);
                switch (checkedId) {
                    case R.id.id_informationbtn:
                        if (mViewPager.getCurrentItem() != 0) {
                            changeCurrentFragent(0);
                            setStatusBar(false);
                            notificationManager.cancelAll();
                        }
                        break;
                    case R.id.id_contactbtn:
                        if (mViewPager.getCurrentItem() != 1) {
                            changeCurrentFragent(1);
                            setStatusBar(true);

                        }
                        break;
                    case R.id.id_mebtn:
                        if (mViewPager.getCurrentItem() != 2) {
                            changeCurrentFragent(2);
                            setStatusBar(false);
                        }
                        break;
                }
            }
        });

        mViewPager.addOnPageChangeListener(mOnPageChangeListener);
    }

    /**
     * When gray, the dark overlay shows and the top border hides; otherwise the reverse.
     */
    public void setBottonGray(boolean gray) {
        if (gray) {
            viewBlack.setVisibility(View.VISIBLE);
            border1.setVisibility(View.GONE);
        } else {
            viewBlack.setVisibility(View.GONE);
            border1.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Positions outside 0 to 2 leave the radio selection unchanged.
     */
    private void changeCurrentRbtn(int position) {
        switch (position) {
            case 0:
                mRadioGroup.check(R.id.id_informationbtn);
                break;
            case 1:
                mRadioGroup.check(R.id.id_contactbtn);
                break;
            case 2:
                mRadioGroup.check(R.id.id_mebtn);
                break;
        }
    }


    /**
     * Creates each fragment on first request and caches it, so the adapter gets the same instance
     * on later calls: page 0 holds MulApplicationFragment, page 1 InformationFragment and page 2
     * MeFragment.
     */
    private Fragment getFragment(int index) {
        Fragment fragment = null;

        switch (index) {
            case 0:
                if (mulApplicationFragment == null)
                    mulApplicationFragment = MulApplicationFragment.newInstance(this);
                fragment = mulApplicationFragment;
                break;
            case 1:
                if (informationFragment == null) {
                    informationFragment = new InformationFragment();
                }
                fragment = informationFragment;
                break;
            case 2:
                if (meFragment == null)
                    meFragment = new MeFragment();

                fragment = meFragment;
                break;
        }
        return fragment;
    }


    /**
     * Jumps without smooth scrolling; the pager still calls onPageSelected, which syncs the radio
     * button.
     */
    public void changeCurrentFragent(int index) {
        mViewPager.setCurrentItem(index, false);
    }

    private void resetIcon() {
        mInformationRbtn.setDrawableTop(Utils.getDrawable(R.drawable.information_normal));
        mApplicationRbtn.setDrawableTop(Utils.getDrawable(R.drawable.application_normal));
        mContactsRbtn.setDrawableTop(Utils.getDrawable(R.drawable.contact_normal));
        mMeRbtn.setDrawableTop(Utils.getDrawable(R.drawable.me_normal));
        mApplicationRbtn.setTextColor(Utils.getColor(R.color.txt_tab_unselect));
        mInformationRbtn.setTextColor(Utils.getColor(R.color.txt_tab_unselect));
        mContactsRbtn.setTextColor(Utils.getColor(R.color.txt_tab_unselect));
        mMeRbtn.setTextColor(Utils.getColor(R.color.txt_tab_unselect));
    }

    /**
     * Resets all four tab buttons to their normal icon and color, then highlights the checked one;
     * ids without a case leave every tab normal.
     */
    private void changeIcon(int id) {
        resetIcon();
        switch (id) {
            case R.id.id_informationbtn:
                mInformationRbtn
                        .setDrawableTop(Utils.getDrawable(R.drawable.information_select));
                mInformationRbtn.setTextColor(Utils.getColor(R.color.txt_tab_select));
                break;
            case R.id.id_contactbtn:
                mContactsRbtn.setDrawableTop(Utils.getDrawable(R.drawable.contact_select));
                mContactsRbtn.setTextColor(Utils.getColor(R.color.txt_tab_select));
                break;
            case R.id.id_mebtn:
                mMeRbtn.setDrawableTop(Utils.getDrawable(R.drawable.me_select));
                mMeRbtn.setTextColor(Utils.getColor(R.color.txt_tab_select));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        // Two presses less than 800 ms apart close every activity in the task: a press at 1000 ms
        // followed by one at 1500 ms (a 500 ms gap) exits, while a press at 2000 ms (a 1000 ms
        // gap) shows the toast again and restarts the window.
        if (currentTime - mTime < 800) {
            finishAffinity();
        } else {
            Utils.showToast("再按一次退出");
            mTime = currentTime;
        }
    }

    @Override
    protected void onDestroy() {
        // Each resource set up in onCreate is released before super.onDestroy, and the exit time
        // saved here pairs with the reset to 0 in onCreate.
        mViewPager.removeOnPageChangeListener(mOnPageChangeListener);
        stopService(deviceServiceIntent);
        unregisterReceiver(netReceiver);
        SharedPreferenceUtils.setLastExitTime(System.currentTimeMillis());
        super.onDestroy();
    }


    @Override
    public void onNetChange(int netMobile) {
        if (informationFragment != null)
            informationFragment.onNetChange(netMobile);
    }


    public void showBottomBar(boolean show) {
        if (show) {
            mainBottmRL.setVisibility(View.VISIBLE);

        } else {
            mainBottmRL.setVisibility(View.GONE);
        }
    }

    @Override
    public void loadUrl(ApplicationBean bean, ApplicationBeanBiz beanBiz) {
        this.mainApplicationBeanBiz = beanBiz;
        if (contactFragment != null)
            contactFragment.loadUrl(bean, mainProgressbar, mainRL, beanBiz);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (contactFragment != null) {
            contactFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (bridgeActivityListener != null) {
            bridgeActivityListener.onBridgeActivityResult(requestCode, resultCode, data);
        }

        if (resultCode == RESULT_CODE) {
            if (mViewPager != null)
                mViewPager.setCurrentItem(1, false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (bridgeActivityListener != null) {
            bridgeActivityListener.onBridgePermissionResult(requestCode, permissions, grantResults);
        }
        if (contactFragment != null) {
            contactFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Holds a single listener; a later call replaces the earlier one.
     */
    public void setBridgeActivityListener(BridgeActivityListener bridgeActivityListener) {
        this.bridgeActivityListener = bridgeActivityListener;
    }

    /**
     * Page 1 holds the InformationFragment, and the jump has no animation.
     */
    public void gotoMessageTab() {
        if (mViewPager != null) {
            mViewPager.setCurrentItem(1, false);
        }
    }
}
