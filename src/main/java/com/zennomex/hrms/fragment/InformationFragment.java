/*
 * Shows the combined message list of instant-message conversations, information groups and
 * channels, with a toolbar, a search box, an add menu and a badge on the secret-chat icon. The
 * root view is inflated once and kept. Each onCreateView call makes a new presenter and adapter
 * over the shared data list and calls loadData(TYPE_ALL). The presenter, which receives this
 * fragment, hands lists back through updateDataList; that method refills data, toggles the empty
 * view and refreshes the unread badges. Reloads are also triggered by the "updateMessage"
 * broadcast, by the static NEED_RELOAD flag checked in onResume, and by activity results. Item
 * clicks are routed by message type.
 */
package com.zennomex.hrms.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.activity.CaptureActivity;
import com.zennomex.hrms.constants.Constants;
import com.zennomex.hrms.MainActivity;
import com.zennomex.hrms.R;
import com.zennomex.hrms.activity.ChannelMessageDetailActivity;
import com.zennomex.hrms.activity.InformationCenterActivity;
import com.zennomex.hrms.adapter.InformationAdapter;
import com.zennomex.hrms.bean.Company;
import com.zennomex.hrms.bean.InformationBean;
import com.zennomex.hrms.bean.MessageBean;
import com.zennomex.hrms.database.ChannelDateBaseUtils;
import com.zennomex.hrms.http.HttpInfoBean;
import com.zennomex.hrms.http.OkHttpClientManager;
import com.zennomex.hrms.im.activity.ContactActivity;
import com.zennomex.hrms.im.activity.IMSearchActivity;
import com.zennomex.hrms.im.activity.OrgSelectActivity;
import com.zennomex.hrms.im.activity.SecretHomeActivity;
import com.zennomex.hrms.presenter.InformationFragPresenter;
import com.zennomex.hrms.utils.DeviceUtil;
import com.zennomex.hrms.utils.LogUtils;
import com.zennomex.hrms.utils.NetUtil;
import com.zennomex.hrms.utils.QRCodeUtil;
import com.zennomex.hrms.utils.SharedPreferenceUtils;
import com.zennomex.hrms.utils.StringUtils;
import com.zennomex.hrms.utils.Utils;
import com.zennomex.hrms.utils.barcode.BarcodeFactory;
import com.zennomex.hrms.utils.barcode.IBarcode;
import com.zennomex.hrms.utils.cache.ACache;
import com.zennomex.hrms.view.BadgeView;
import com.zennomex.hrms.view.EmptyView;
import com.zennomex.hrms.view.PopupDialog;

import io.rong.imkit.RongIM;
import io.rong.imkit.utilities.OptionsPopupDialog;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息主界面Fragment
 */
public class InformationFragment extends Fragment implements View.OnClickListener,
        IIformationFragment, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private static final String TAG = "InformationFragment";

    /**
     * 全部
     */
    public final static int TYPE_ALL = -1;
    /**
     * 即时消息
     */
    public final static int TYPE_IM = 0;
    /**
     * 信息
     */
    public final static int TYPE_SYSTEM = 1;

    @BindView(R.id.lsv_messages)
    ListView lsvMessages;
    private EditText edtSearch;
    private EmptyView emptyView;
    private InformationAdapter informationAdapter;
    /**
     * Backing list for the adapter. It is only refilled in place with clear and addAll, so an
     * adapter built over it keeps seeing the current entries. Click and long-press positions index
     * straight into it.
     */
    private ArrayList<MessageBean> data = new ArrayList<>();
    ImageView imgAdd;
    private MessageReceiver messageReceiver;
    private NotificationManager notificationManager;

    private InformationFragPresenter informationFragPresenter;
    /**
     * The two long-press option labels. Slot 0 is rewritten on each press to read either pin or
     * unpin, and slot 1 is always delete. The dialog listener compares slot 0's text to decide
     * which action to take.
     */
    private String[] items = new String[2];
    private BadgeView unReadBgView;

    //NEED_RELOAD默认为-2 -1是全部 1是系统的 0是im的
    public static int NEED_RELOAD = -2;

    /**
     * setAdapter also reads this view to find the empty view, so setAdapter must run after the
     * first inflation.
     */
    private View view;

    //扫一扫
    BarcodeFactory barcodeFactory = null;
    /**
     * The factory is created on the first scan result that carries an action key. barcode holds
     * the handler chosen for the most recent such scan.
     */
    IBarcode barcode = null;

    @BindView(R.id.lyt_net_error)
    LinearLayout lytNetError;
    @BindView(R.id.progressbar)
    ProgressBar progressBar;

    @BindView(R.id.information_toolbar)
    Toolbar informationToolbar;

    //密信
    @BindView(R.id.img_secret_home)
    ImageView imgSecretHome;

    /**
     * Request code for opening an information group. onActivityResult branches only on
     * REQUEST_SCAN_BARCODE and on the literal 5 used by onSecretClick.
     */
    private static final int REQUEST_CODE = 1000;

    /**
     * 0x61, which is 97, marks results from the camera scanner started in startZXingScanner.
     */
    private static final int REQUEST_SCAN_BARCODE = 0X61;
    /**
     * Spacer view at the top of the layout, sized in onCreateView to the system status bar height.
     */
    private View mStatusBarView;
    private LinearLayout.LayoutParams mStatusBarViewLp;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field and built only once, so later calls reuse it; its
        // badge and the receiver are set up once with it.
        if (view == null) {
            view = inflater.inflate(R.layout.layout_fragment_information, container, false);
            ButterKnife.bind(this, view);
            mStatusBarView = view.findViewById(R.id.id_fragment_statusbar_view);
            // Below API 23, on a device that is neither MIUI nor Flyme, the spacer gets a drawable
            // background; in every other case it gets a flat color.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && !DeviceUtil.isMiui() && !DeviceUtil.isFlyme()) {
                mStatusBarView.setBackground(Utils.getDrawable(R.drawable.information_statusbar_bg));
            } else {
                mStatusBarView.setBackgroundColor(Utils.getColor(R.color.main_ry_color));
            }
            // The spacer fills the full width and takes exactly the status bar's height.
            mStatusBarViewLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtil.getStatusBarHeight(Utils.getContext()));
            mStatusBarView.setLayoutParams(mStatusBarViewLp);
            ButterKnife.bind(this, view);
            initView(view);
            // The receiver is registered on the activity only when the view is first created, and
            // onDestroy unregisters it.
            notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            messageReceiver = new MessageReceiver(getActivity());
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("updateMessage");
            getActivity().registerReceiver(messageReceiver, intentFilter);
        }
        // These steps run on every call, including when the kept view is reused. The toolbar is
        // attached again, a new presenter and adapter replace the old ones, and all types are
        // reloaded. The presenter must exist before loadData, which calls it.
        initToolbar();
        informationFragPresenter = new InformationFragPresenter(this);
        setAdapter();
        loadData(TYPE_ALL);
        return view;
    }

    /**
     * Makes the bound toolbar the host's action bar and asks for an options menu, which leads to
     * onCreateOptionsMenu inflating information_menu. The cast throws ClassCastException if the
     * host is not an AppCompatActivity.
     */
    private void initToolbar() {
        ((AppCompatActivity) getActivity()).setSupportActionBar(informationToolbar);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.information_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_all_read:
                if (notificationManager != null) {
                    notificationManager.cancelAll();
                }
                if (data != null && data.size() > 0) {
                    for (MessageBean bean : data) {
                        // For example, an entry with unread count "3" gets a request, while one
                        // with "0" or an empty count does not.
                        if (bean.getType() == MessageBean.TYPE.IMFORMATION && !StringUtils.isEmpty(bean.getUnReadNum())
                                && Integer.valueOf(bean.getUnReadNum()) > 0) {
                            InformationBean informationBean = new InformationBean();
                            informationBean.setOrganizationId(bean.getOrganizationId());
                            informationBean.setMessageGroupCode(bean.getMessageId());
                            informationBean.setMessageGroupName(bean.getTitle());
                            setReadState(informationBean);
                        }
                    }
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        // -2 means no reload is pending. Any other value (-1, 0 or 1) reloads that type once, and
        // the flag is then reset so the next resume does nothing.
        super.onResume();
        if (InformationFragment.NEED_RELOAD != -2) {
            //更新message
            loadData(InformationFragment.NEED_RELOAD);
            InformationFragment.NEED_RELOAD = -2;
        }
    }

    /**
     * Binds a new adapter over the shared data list and registers this fragment for both item
     * clicks and long presses.
     */
    private void setAdapter() {
        informationAdapter = new InformationAdapter(getContext(), data);
        lsvMessages.setAdapter(informationAdapter);
        lsvMessages.setOnItemClickListener(this);
        lsvMessages.setOnItemLongClickListener(this);
        emptyView = (EmptyView) view.findViewById(R.id.ev_empty);
    }

    @Override
    public void updateDataList(ArrayList<MessageBean> messageBeens) {
        progressBar.setVisibility(View.GONE);
        data.clear();
        data.addAll(messageBeens);
        informationAdapter.notifyDataSetChanged();
        if (data.size() > 0) {
            emptyView.hide();
        } else {
            emptyView.showNoData();
        }
        getAndSetUnReadCount();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final MessageBean messageBean = data.get(position);
        if (messageBean.getType() == MessageBean.TYPE.IM) {
            RongIM.getInstance().startConversation(getContext(), messageBean.getConversationType(),
                    messageBean.getMessageId(), messageBean.getTitle());
        } else if (messageBean.getType() == MessageBean.TYPE.IMFORMATION) {
            // cancelAll removes every notification the app has posted, not only the ones for this
            // group.
            notificationManager.cancelAll();
            InformationBean informationBean = new InformationBean();
            informationBean.setOrganizationId(messageBean.getOrganizationId());
            informationBean.setMessageGroupCode(messageBean.getMessageId());
            informationBean.setMessageGroupName(messageBean.getTitle());
            setReadState(informationBean);

            Intent intent = new Intent(getActivity(), InformationCenterActivity.class);
            intent.putExtra("informationClass", informationBean);
            startActivityForResult(intent, REQUEST_CODE);
        } else if (messageBean.getType() == MessageBean.TYPE.CHANNEL){
            ChannelDateBaseUtils.updateChannelUnReadCountByChannelId(messageBean.getMessageId());
            ChannelMessageDetailActivity.actionStart(getActivity(), messageBean.getChannelBean());
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        if (data.get(position).isTop()) {
            items[0] = Utils.getString(R.string.msg_cancel_to_top);
        } else {
            items[0] = Utils.getString(R.string.msg_to_top);
        }
        items[1] = Utils.getString(R.string.just_delete);
        OptionsPopupDialog.newInstance(getContext(), items).setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {

            @Override
            public void onOptionsItemClicked(int which) {
                // Option 1 deletes the entry. Option 0 is resolved by comparing the text in
                // items[0]: a pinned entry shows the cancel label and gets unpinned, and an
                // unpinned one gets pinned. The entry is read from data again at the moment the
                // option is chosen.
                if (which == 1) {
                    MessageBean messageBean = data.get(position);
                    informationFragPresenter.removeMsg(messageBean);
                } else if (which == 0 && items[0].equals(Utils.getString(R.string.msg_cancel_to_top))) {
                    informationFragPresenter.removeMsgTop(data.get(position));
                } else if (which == 0 && items[0].equals(Utils.getString(R.string.msg_to_top))) {
                    informationFragPresenter.setMsgToTop(data.get(position));
                }
            }
        }).show();
        return true;

    }

    /**
     * Sends clicks on the search box and the add icon to onClick, and attaches a badge, starting
     * at zero, to the secret-chat icon. imgSecretHome must already be bound by ButterKnife, which
     * onCreateView does first.
     */
    private void initView(View view) {
        edtSearch = (EditText) view.findViewById(R.id.id_infor_fragment_edit);
        edtSearch.setOnClickListener(this);
        imgAdd = (ImageView) view.findViewById(R.id.img_add);
        imgAdd.setOnClickListener(this);

        unReadBgView = new BadgeView(getContext());
        unReadBgView.setTargetView(imgSecretHome);

        unReadBgView.setBadgeCount(0);
        unReadBgView.setBadgeGravity(Gravity.CENTER_HORIZONTAL);
        unReadBgView.setBadgeMargin(10, 4, 0, 0);
    }

    /**
     * Asks the presenter for messages of the given type. For system or all loads, and only while
     * the channel detail screen has not been entered, it fetches channel data and asks the
     * presenter again when that fetch reports true; fetch errors are ignored. loadData(TYPE_IM),
     * for example, calls the presenter just once.
     */
    private void loadData(final int type) {
        informationFragPresenter.getMessages(type);
        if (!ChannelMessageDetailActivity.hasEnterDetailActivity && (type == TYPE_SYSTEM || type == TYPE_ALL)) {
            Utils.getChannelData(new OkHttpClientManager.ResultCallback<Boolean>() {
                @Override
                public void onError(Call call, Exception e) {

                }

                @Override
                public void onResponse(Boolean response) {
                    if (response) {
                        informationFragPresenter.getMessages(type);
                    }
                }
            });
        }
        // Pending group-join data from QRCodeUtil is used and then cleared, so a later load does
        // not try to join the same group again.
        if (QRCodeUtil.getAddGroupData() != null) {
            scanAddIntoGroup(QRCodeUtil.getAddGroupData());
            QRCodeUtil.setAddGroupData(null);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getActivity() != null) {
            onNetChange(NetUtil.getNetWorkState(getActivity().getApplicationContext()));
        }
    }

    /**
     * Posts the group code as JSON to setMessageRead, with the organization id in the query and
     * the saved token; failures are ignored. On success, the entry whose organization id and
     * message id match has its unread count set to "0", and the list and badges are then
     * refreshed.
     */
    private void setReadState(final InformationBean informationBean) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("messageGroupCode", informationBean.getMessageGroupCode());
            HttpInfoBean httpInfoBean = new HttpInfoBean("i/api/userMessage/setMessageRead?organizationId=" + informationBean.getOrganizationId(),
                    "POST", SharedPreferenceUtils.getToken(), jsonObject.toString());

            OkHttpClientManager.postAsyn(httpInfoBean, new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onError(Call call, Exception e) {

                }

                @Override
                public void onResponse(String response) {
                    LogUtils.error("设置消息已读；" + response);
                    if (data != null && data.size() > 0) {
                        for (int i = 0; i < data.size(); i++) {
                            // Resets the unread count of this group's entry (same organization id and
                            // group code). Entries with an empty id never match.
                            if (!StringUtils.isEmpty(data.get(i).getOrganizationId()) && !StringUtils.isEmpty(informationBean.getOrganizationId())
                                    && data.get(i).getOrganizationId().equals(informationBean.getOrganizationId())
                                    && informationBean.getMessageGroupCode().equals(data.get(i).getMessageId())) {
                                data.get(i).setUnReadNum("0");
                            }
                        }
                    }
                    // The adapter refresh and the badge updates go through runOnUiThread because
                    // they touch views.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            informationAdapter.notifyDataSetChanged();
                            getAndSetUnReadCount();
                        }
                    });
                }
            });
        } catch (JSONException e) {
            // Only put can throw here. In that case no request is sent and the error is only
            // printed.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The add icon opens the create menu anchored to it. A tap on the search box opens
        // IMSearchActivity.
        switch (v.getId()) {
            case R.id.img_add:
                toCreateGroup(v);
                break;
            case R.id.id_infor_fragment_edit:
                Intent intent = new Intent(getActivity(), IMSearchActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void toCreateDiscussion() {
        // Opens ContactActivity in mode 1.
        Intent intent = new Intent(getActivity(), ContactActivity.class);
        intent.putExtra("mode", 1);
        startActivity(intent);
    }

    /**
     * Menu ids: 2 is scan, 0 is group chat, 1 is internal group chat, 3 is discussion. The
     * organization list comes from the "ORG_LIST" cache entry.
     */
    private void toCreateGroup(View v) {
        final PopupDialog popupDialog = new PopupDialog(getContext());
        PopupDialog.Menu menu = popupDialog.getMenu();
        menu.add(0, 2, "扫一扫", R.drawable.application_scan);
        menu.add(0, 0, "发起群聊", R.drawable.group_create);
        ArrayList<Company> orgList = null;

        try {
            String orgListJson = ACache.get(getContext()).getAsString("ORG_LIST");
            Gson gson = new Gson();
            // The TypeToken keeps the generic element type, so Gson builds Company objects instead
            // of maps.
            orgList = gson.fromJson(orgListJson, new TypeToken<ArrayList<Company>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A missing cache entry or a parse failure leaves orgList null, and this turns it into an
        // empty list.
        if (orgList == null) {
            orgList = new ArrayList<>();
        }
        menu.add(0, 1, "发起内部群聊", R.drawable.inside_group_chat);
        menu.add(0, 3, "发起讨论", R.drawable.rc_default_discussion_portrait);
        final ArrayList<Company> finalOrgList = orgList;

        // Items are shown in the order they were added: scan, group chat, internal group chat,
        // discussion. The selected item id picks the branch.
        popupDialog.showAsDropdown(v, new PopupDialog.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(PopupDialog.MenuItem item) {
                switch (item.getItemId()) {
                    case 3:
                        toCreateDiscussion();
                        break;
                    case 0:
                        // Ordinary group chat uses mode 4 with IS_INSIDE set to false.
                        Intent intent = new Intent(getActivity(), ContactActivity.class);
                        intent.putExtra("mode", 4);
                        intent.putExtra("IS_INSIDE", false);
                        startActivity(intent);
                        break;
                    case 1:
                        // Internal group chat depends on how many organizations there are. More
                        // than one opens OrgSelectActivity with the list, exactly one opens
                        // ContactActivity in mode 4 for that organization, and zero does nothing.
                        if (finalOrgList != null && finalOrgList.size() > 1) {
                            OrgSelectActivity.startActivity(getContext(), finalOrgList);
                        } else if (finalOrgList != null && finalOrgList.size() == 1) {
                            Intent insideGroupIntent = new Intent(getActivity(), ContactActivity.class);
                            insideGroupIntent.putExtra("mode", 4);
                            insideGroupIntent.putExtra("IS_INSIDE", true);
                            insideGroupIntent.putExtra("organization_id", finalOrgList.get(0).getOrganizationId());
                            startActivity(insideGroupIntent);
                        }
                        break;
                    case 2: //扫一扫
                        startZXingScanner();
                }
            }
        });
    }

    @OnClick(R.id.img_secret_home)
    public void onSecretClick() {
        SecretHomeActivity.startActivityForResult(this, informationFragPresenter.getSecretGroupMessages(), 5);
    }

    private final static int REQUEST_CODE_ASK_PERMISSIONS = 44;

    /**
     * With camera permission granted, CaptureActivity is started by explicit component for a
     * result. Without it, the permission is requested, and onRequestPermissionsResult calls back
     * here if it is granted.
     */
    private void startZXingScanner() {
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            Intent intentScan = new Intent("com.google.zxing.client.android.SCAN");
            intentScan.addCategory(Intent.CATEGORY_DEFAULT);
            intentScan.setComponent(new ComponentName(getActivity(), CaptureActivity.class));
            startActivityForResult(intentScan, REQUEST_SCAN_BARCODE);
        } else {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_ASK_PERMISSIONS);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CODE_ASK_PERMISSIONS) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startZXingScanner();
            } else {
                Toast.makeText(getContext(), "为保证扫码正常使用，请到设置->应用中授予此应用相机权限", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SCAN_BARCODE && resultCode == Activity.RESULT_OK) {
            String content = data.getStringExtra("SCAN_RESULT");
            LogUtils.e(TAG, "onActivityResult: " + content);
            JSONObject object = null;
            try {
                object = new JSONObject(content);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // optString with a null fallback returns null when the key is missing. For example,
            // content {"action":"x"} takes this branch, while text that is not JSON leaves object
            // null and falls through to the next check.
            if (object != null && object.optString("action", null) != null) {
                if (barcodeFactory == null) {
                    barcodeFactory = new BarcodeFactory();
                }
                barcode = barcodeFactory.getBarCodeType(object);
                // When the factory has no handler for the action, barcode is null and the scan is
                // dropped without any message.
                if (barcode != null) {
                    barcode.onScanResult(getContext(), content);
                }
            } else if (!"".equals(content)) {
                scanAddIntoGroup(QRCodeUtil.parseHtml(content));
            } else {
                Toast.makeText(getContext(), "二维码格式错误", Toast.LENGTH_SHORT).show();
            }

        } else if (requestCode == 5) {
            loadData(TYPE_IM);
        }
    }

    /**
     * Posts the group data to the join-group URL while a progress dialog is shown. On success it
     * opens a group conversation using the groupId from that same data; on failure it shows a
     * toast. Null data only shows an invalid-code toast.
     */
    private void scanAddIntoGroup(final JSONObject groupData) {
        LogUtils.e(TAG, "scanAddIntoGroup: " + (groupData == null ? "null" : groupData.toString()));
        if (groupData != null) {
            final ProgressDialog dialog = ProgressDialog.show(getActivity(), "", "请稍后...");
            HttpInfoBean httpInfoBean = new HttpInfoBean(Constants.URL_JOINT_INTO_GROUP, "POST", SharedPreferenceUtils.getToken(), groupData.toString());

            OkHttpClientManager.postAsyn(httpInfoBean, new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onError(Call call, Exception e) {
                    Toast.makeText(getActivity(), "请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }

                @Override
                public void onResponse(String response) {
                    LogUtils.e(TAG, "onResponse: " + response);
                    dialog.dismiss();
                    // msg stays empty when the response is not valid JSON or has no message field,
                    // so the toast then carries no detail.
                    String msg = "";
                    try {
                        JSONObject main = new JSONObject(response);
                        if (main.getBoolean("success")) {
                            String gid = groupData.getString("groupId");
                            RongIM.getInstance().startConversation(getContext(), Conversation.ConversationType.GROUP, gid, "[formcontact]");
                            // Returning here skips the failure toast below.
                            return;
                        } else {
                            msg = main.getString("message");
                        }
                    } catch (JSONException e) {
                    }
                    Toast.makeText(getActivity(), "加入群组失败 " + msg, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(getActivity(), "二维码信息无效", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Sends the presenter's total unread count to the host's tab badge and the secret unread count
     * to the badge on the secret icon. It runs after every list refresh and every read-state
     * change.
     */
    private void getAndSetUnReadCount() {
        int unReadCount = informationFragPresenter.getUnReadCount();
        setUnReadCount(unReadCount);
        setSecretReadCount();
    }

    // 设置未读消息数
    private void setUnReadCount(int unReadCount) {
        // Only a MainActivity host shows the tab badge. A detached fragment or any other host
        // skips this step.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setUnReadBgView(unReadCount);
        }
    }

    private void setSecretReadCount() {
        unReadBgView.setBadgeCount(informationFragPresenter.getSecretUnReadCount());
    }

    /**
     * Handles each "updateMessage" broadcast. Any TYPE extra other than the system conversation
     * name, including a missing extra, reloads IM messages. The system name reloads system
     * messages and switches MainActivity to its message tab.
     */
    public class MessageReceiver extends BroadcastReceiver {
        private Context context;

        public MessageReceiver(Context context) {
            this.context = context;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!Conversation.ConversationType.SYSTEM.getName().equals(intent.getStringExtra("TYPE"))) {
                loadData(TYPE_IM);
            } else {
                loadData(TYPE_SYSTEM);
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).gotoMessageTab();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        LogUtils.e(TAG, "informationFragment is destory");
        super.onDestroy();
        // Undoes the registration made in onCreateView, so it needs the activity to still be
        // attached at this point.
        getActivity().unregisterReceiver(messageReceiver);
    }

    /**
     * -1 shows the network error bar and any other state hides it. Before the view is bound,
     * lytNetError is null and nothing happens.
     */
    public void onNetChange(int netMobile) {
        if (lytNetError != null) {
            if (netMobile == -1) {
                lytNetError.setVisibility(View.VISIBLE);
            } else {
                lytNetError.setVisibility(View.GONE);
            }
        }
    }

}
