/*
 * Exposes native Android features to web pages as named actions, each answering through an IBridge
 * callback with a JSON string or an error message. execute() records the callback and arguments,
 * then routes by action name to a handler that returns data at once, opens an activity, starts a
 * service or registers a broadcast receiver. Replies that arrive later (activity results,
 * permission results, NFC and RFID broadcasts) go through the iBridge and args fields, so they
 * always answer the most recent execute() call. A second action started before the first one
 * replies takes over those fields.
 */
package com.zennomex.bridge;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.zennomex.hrms.MainActivity;
import com.zennomex.hrms.activity.CountryCodeActivity;
import com.zennomex.hrms.activity.LoginActivity;
import com.zennomex.hrms.activity.UserInfoActivity;
import com.zennomex.hrms.base.BaseCordovaActivity;
import com.zennomex.hrms.base.BaseOpenNativeActivity;
import com.zennomex.hrms.base.BaseOpenNetViewActivity;
import com.zennomex.hrms.bean.TopContactBean;
import com.zennomex.hrms.bridge.HandJSBridge;
import com.zennomex.hrms.bridge.IBridge;
import com.zennomex.hrms.contact2.activity.Contact2Activity;
import com.zennomex.hrms.database.ContactDataBaseUtils;
import com.zennomex.hrms.fragment.MulApplicationFragment;
import com.zennomex.hrms.http.OkHttpClientManager;
import com.zennomex.hrms.nfc.NfcUtil;
import com.zennomex.hrms.service.PlayBackgroundMusicService;
import com.zennomex.hrms.service.PlayRFIDMusicService;
import com.zennomex.hrms.utils.DeviceUtil;
import com.zennomex.hrms.utils.LogUtils;
import com.zennomex.hrms.utils.SharedPreferenceUtils;
import com.zennomex.hrms.utils.Utils;
import com.zennomex.util.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Action names that pages send to execute(); any other name is answered with "wrong action". The
 * two share actions are public, and their names are also written into the extra JSON passed to
 * Utils.shareRichMessage.
 */
public class BaseBridge extends HandJSBridge {
    private static final String TAG = "BaseBridge";
    private static final String ACTION_BASE_INFO = "getBaseInfo";
    private static final String ACTION_EMP_DETAIL = "empDetail";
    private static final String ACTION_LOGOUT = "logout";
    private static final String ACTION_CLOSE = "close";
    private static final String ACTION_USER_DETAIL = "userDetail";
    private static final String ACTION_APP_INFO = "getAppInfo";
    private static final String ACTION_ENABLE_PHYSICAL_BACK = "enablePhysicalBack";
    private static final String ACTION_UPDATE_TITLE = "updateTitle";
    public static final String ACTION_SHARE = "shareRichMessage";
    public static final String ACTION_SHARE_CHILD_APP = "richMsgOpenByChildApp";
    private static final String ACTION_OPEN_ONLINE_PAGE = "openOnlinePage";
    private static final String ACTION_SAVE_OFTEN_CONTACT = "saveContact";
    private static final String ACTION_OPEN_NATIVE_CONTACT = "openNativeContact";
    private static final String ACTION_OPEN_HMAP_CONTACT = "openHmapContact";
    private static final String ACTION_SELECT_COUNTRY_CODE = "selectCountryCode";
    private static final String ACTION_SHOW_OR_HIDE_TAB = "showOrHidetab";
    private static final String ACTION_PLAY_BACKGROUND_MUSIC = "playBackgroundMusic";
    private static final String ACTION_PLAY_CORRECT_BG_MUSIC = "playCorrectBgMusic";
    private static final String ACTION_READ_NFC = "readNfc";
    private static final String ACTION_READ_RFID = "readRFID";
    private static final String ACTION_IS_EXIST_RFID = "isExistRFID";
    /**
     * Set by readNfc() and unregistered by the receiver itself after its first broadcast; the null
     * check in NfcReceiver relies on it.
     */
    NfcReceiver nfcReceiver;

    /**
     * Arguments of the latest execute() call, stored so onPermissionResult can pass them to
     * openNativeContact once READ_CONTACTS has been granted.
     */
    private JSONObject args;

    /**
     * Callback of the latest execute() call; the activity-result, permission and receiver paths
     * reply through it instead of a parameter.
     */
    private IBridge iBridge;

    @Override
    public void execute(String action, JSONObject args, IBridge callback) {
        LogUtils.e("ACTION_ENABLE_BACK", action + "----");
        // The parent class handles the action before the fields are overwritten, so it is given
        // the new callback and arguments directly.
        super.execute(action, args, callback);
        iBridge = callback;
        this.args = args;
        // Builds one JSON object from stored preferences and the current organization. A
        // JSONException only prints a stack trace, so in that case the page gets no reply at all.
        if (ACTION_BASE_INFO.equals(action)) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("appVersion", DeviceUtil.getAppVersion());
                jsonObject.put("baseUrl", OkHttpClientManager.getBaseUrl());
                jsonObject.put("token", SharedPreferenceUtils.getToken());
                jsonObject.put("account", SharedPreferenceUtils.getAccountNumber());
                jsonObject.put("userId", SharedPreferenceUtils.getUserId());
                jsonObject.put("userName", SharedPreferenceUtils.getSaveUserName());
                // companyName and organizationName are filled from the same static value.
                jsonObject.put("companyName", MulApplicationFragment.CURRENT_ORG_NAME);
                jsonObject.put("organizationId", MulApplicationFragment.CURRENT_ORG_ID);
                jsonObject.put("organizationName", MulApplicationFragment.CURRENT_ORG_NAME);
                jsonObject.put("mobile", SharedPreferenceUtils.getMobile());
                jsonObject.put("tmsUserId", SharedPreferenceUtils.getTmsUserId());
                jsonObject.put("userRole", SharedPreferenceUtils.getExtattr());
                // menuId written here can be replaced by the contact extras in makeContactExtra,
                // which runs afterwards.
                jsonObject.put("menuId", SharedPreferenceUtils.getMenuId());
                jsonObject.put("munuName", SharedPreferenceUtils.getMenuName());
                jsonObject.put("compressibility", SharedPreferenceUtils.getCompressibility());
                if (getExtras() != null) {
                    jsonObject.put("pushextras", getExtras());
                }
                // Runs after every other key is set, so its skipUrl and menuId values win over
                // earlier ones.
                makeContactExtra(jsonObject);
                callback.success(jsonObject.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (ACTION_EMP_DETAIL.equals(action)) {
            empDetail(args);
        } else if (ACTION_CLOSE.equals(action)) {
            close();
        } else if (ACTION_SAVE_OFTEN_CONTACT.equals(action)) {
            saveOftenContact(args);
        } else if (ACTION_LOGOUT.equals(action)) {
            logout();
        } else if (ACTION_USER_DETAIL.equals(action)) {
            userDetail(args);
        } else if (ACTION_ENABLE_PHYSICAL_BACK.equals(action)) {
            enablePhysicalBack(args);
        } else if (ACTION_APP_INFO.equals(action)) {
            JSONObject result = new JSONObject();
            try {
                result.put("appVersion", DeviceUtil.getAppVersion());
                callback.success(result.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (ACTION_UPDATE_TITLE.equals(action)) {
            updateTitle(args);
        } else if (ACTION_SHARE.equals(action)) {
            shareRichMessage(args, callback);
        } else if (ACTION_SHARE_CHILD_APP.equals(action)) {
            shareRichMsgToChildApp(args, iBridge);
        } else if (ACTION_OPEN_ONLINE_PAGE.equals(action)) {
            openOnlinePage(args, callback);
        } else if (ACTION_OPEN_NATIVE_CONTACT.equals(action)) {
            // Runtime permissions apply only from API 23; on older devices the permission granted
            // at install time is enough.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//6.0才用动态权限
                int hasReadContactsPermission = ActivityCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.READ_CONTACTS);
                if (hasReadContactsPermission != PackageManager.PERMISSION_GRANTED) {
                    // Request code 1 is the code onPermissionResult matches; after a grant it
                    // opens the picker with the args stored above.
                    ActivityCompat.requestPermissions(waitForResult(), new String[]{Manifest.permission.READ_CONTACTS}, 1);
                } else {
                    openNativeContact(args);
                }
            } else {
                openNativeContact(args);
            }

        } else if (ACTION_OPEN_HMAP_CONTACT.equals(action)) {
            openHmapContact(args);

        } else if (ACTION_SELECT_COUNTRY_CODE.equals(action)) {
            selectCountryCode();
        } else if (ACTION_SHOW_OR_HIDE_TAB.equals(action)) {
            // A missing key gives "" from optString, which matches neither "1" nor "0" and so is
            // answered with "wrong param".
            String param = args.optString("isShowTab");
            if ("1".equals(param)) {
                if (getActivity() != null) {
                    // The bottom bar is a view, so it is changed on the UI thread. A host that is
                    // not a MainActivity is skipped without any callback.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() instanceof MainActivity) {
                                ((MainActivity) getActivity()).showBottomBar(true);
                            }
                        }
                    });
                }
            } else if ("0".equals(param)) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() instanceof MainActivity) {
                                ((MainActivity) getActivity()).showBottomBar(false);
                            }
                        }
                    });
                }

            } else {
                callback.error("wrong param");
            }
        } else if (ACTION_PLAY_BACKGROUND_MUSIC.equals(action)) {
            // Both music actions go through playMusic, which starts the service only for the codes
            // "E" and "Y".
            playMusic("E");
        } else if (ACTION_PLAY_CORRECT_BG_MUSIC.equals(action)) {
            playMusic("Y");
        } else if (ACTION_READ_NFC.equals(action)) {
            readNfc();
        } else if (ACTION_READ_RFID.equals(action)) {
            readRFID();
        } else if (ACTION_IS_EXIST_RFID.equals(action)) {
            hasRFID();
        } else {
            callback.error("wrong action");
        }
    }

    /**
     * Copies contact data from the activity extras into the base-info reply. get() throws
     * JSONException when skipUrl or menuId is missing, and execute() catches that without calling
     * back.
     */
    private void makeContactExtra(JSONObject jsonObject) throws JSONException {
        JSONObject contactExtras = getContactExtras();
        if (getContactExtras() != null) {
            jsonObject.put("skipUrl", contactExtras.get("skipUrl"));
            jsonObject.put("menuId", contactExtras.get("menuId"));
            // 3: contact list, 1: add contact, 2: contact detail
            int actionType = contactExtras.optInt("contact_action_type", 3);
            if (actionType == 3) {
                jsonObject.put("contactList", contactExtras.opt("contact_extra"));
            } else if (actionType == 1) {
                jsonObject.put("contactAdd", contactExtras.opt("contact_extra"));
            } else if (actionType == 2) {
                jsonObject.put("contactDetail", contactExtras.opt("contact_extra"));
            }
        }
    }

    /**
     * A missing empCode throws before the intent is built, so nothing opens and the page gets no
     * reply.
     */
    private void empDetail(JSONObject args) {
        try {
            String empCode = args.getString("empCode");
            LogUtils.e("EMPCODE", empCode);
            Intent intent = new Intent(getActivity(), UserInfoActivity.class);
            // Unlike userDetail, this path also adds a "key" extra alongside user_id.
            intent.putExtra("key", "key");
            intent.putExtra("user_id", empCode);
            getActivity().startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the same screen as empDetail, but takes the id from "userId" and adds no "key" extra.
     */
    private void userDetail(JSONObject args) {
        try {
            String empCode = args.getString("userId");
            Intent intent = new Intent(getActivity(), UserInfoActivity.class);
            intent.putExtra("user_id", empCode);
            getActivity().startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 物理键退出禁用
     *
     * @param args
     */
    private void enablePhysicalBack(JSONObject args) {
        // Catching Exception also absorbs a missing "enable" flag and the ClassCastException
        // thrown when the host is not a BaseCordovaActivity. Either way the flag is left unchanged
        // without a reply.
        try {
            boolean enable = args.getBoolean("enable");
            if (getActivity() != null) {
                ((BaseCordovaActivity) getActivity()).setEnablePhysicalBack(enable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void close() {
        // Finishing the host activity ends the page and sends no callback.
        getActivity().finish();
    }

    private void logout() {
        LoginActivity.logout(getActivity());
    }

    /**
     * contactId, menuId and name are required, so a missing one throws before any write; sex
     * defaults to "". The contact id is stored as the bean's account number.
     */
    private void saveOftenContact(JSONObject args) {
        try {
            String contactId = args.getString("contactId");
            String menuId = args.getString("menuId");
            String name = args.getString("name");
            String sex = args.optString("sex");
            TopContactBean topContactBean = new TopContactBean();
            topContactBean.setAccountNumber(contactId);
            topContactBean.setTargetName(name);
            topContactBean.setGender(sex);
            topContactBean.setMenuId(menuId);
            // No callback is sent on either success or failure.
            ContactDataBaseUtils.replace(topContactBean);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing "title" throws before the UI task is posted. A host that is not a
     * BaseCordovaActivity ignores the title.
     */
    private void updateTitle(JSONObject args) {
        try {
            final String title = args.getString("title");
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() instanceof BaseCordovaActivity) {
                            ((BaseCordovaActivity) getActivity()).setTitle(title);
                        }
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void shareRichMessage(JSONObject args, IBridge callback) {
        try {
            // The nav-bar flag defaults to "N" here, but to "Y" in openOnlinePage.
            String isCoverNavBar = args.optString("isCoverNavBar", "N");
            JSONObject extra = new JSONObject();
            extra.put("action", ACTION_SHARE);
            extra.put("isCoverNavBar", isCoverNavBar);
            // Only url is required. A missing url throws, and the catch below turns that into
            // "error".
            Utils.shareRichMessage(getActivity(), args.optString("title", ""), args.optString("content", ""), args.getString("url"), args.optString("imgUrl", ""), extra.toString());
            // "ok" is reported as soon as Utils.shareRichMessage returns.
            callback.success("ok");
        } catch (JSONException e) {
            callback.error("error");
            e.printStackTrace();
        }
    }

    /**
     * Shares a message that opens a child app. menuId and menuLocalPath are required, and every
     * other field defaults to "". menuLocalPath is passed where shareRichMessage passes a URL.
     */
    private void shareRichMsgToChildApp(JSONObject args, IBridge callBack) {
        try {
            String menuId = args.getString("menuId");
            String title = args.optString("title");
            String menuName = args.optString("menuName");
            String menuLocalPath = args.getString("menuLocalPath");
            String isCoverNavBar = args.optString("isCoverNavBar");
            String content = args.optString("content");
            String imgUrl = args.optString("imgUrl");
            JSONObject extraJson = new JSONObject();
            extraJson.put("action", BaseBridge.ACTION_SHARE_CHILD_APP);
            extraJson.put("menuId", menuId);
            extraJson.put("title", title);
            extraJson.put("menuLocalPath", menuLocalPath);
            extraJson.put("isCoverNavBar", isCoverNavBar);
            extraJson.put("menuName", menuName);
            // The child-app details travel as a serialized JSON string in the share's extra
            // argument. Only the failure path calls back.
            String extra = extraJson.toString();
            Utils.shareRichMessage(getActivity(), title, content, menuLocalPath, imgUrl, extra);
        } catch (JSONException e) {
            e.printStackTrace();
            callBack.error("wrong parameters");
        }
    }

    private void openOnlinePage(JSONObject args, IBridge callback) {
        try {
            String url = args.getString("url");
            // The nav-bar flag defaults to "Y". A missing url is answered with "args error".
            String isCoverNavBar = args.optString("isCoverNavBar", "Y");
            String title = args.optString("title", "");
            BaseOpenNetViewActivity.startActivity(getActivity(), url, title, isCoverNavBar);

        } catch (JSONException e) {
            e.printStackTrace();
            callback.error("args error");
        }
    }

    /**
     * args is not read. The picked contact comes back through onActivityResult under
     * REQUEST_CODE_PICK_CONTACT and is answered from there.
     */
    private void openNativeContact(JSONObject args) {
        //打开通讯录
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        waitForResult().startActivityForResult(intent, REQUEST_CODE_PICK_CONTACT);
    }

    /**
     * 调用CONTACT 2
     *
     * @param args
     */
    private void openHmapContact(JSONObject args) {
        try {
            String orgId = args.getString("orgId");
            // defaultMembers is optional. Each element is turned into a String with toString(), so
            // numeric ids become their decimal text, for example 42 becomes "42".
            JSONArray ja = args.optJSONArray("defaultMembers");
            ArrayList<String> ids = new ArrayList<String>();
            if (ja != null) {
                for (int i = 0; i < ja.length(); i++) {
                    ids.add(ja.get(i).toString());
                }
            }
            // Limits the number of selectable members and defaults to 500 when absent.
            int maxNum = args.optInt("maxNum", 500);

            Contact2Activity.startActivityForResult(waitForResult(), orgId, ids, maxNum);
        } catch (JSONException e) {
            e.printStackTrace();
            // Only a missing or non-string orgId can throw here, which is why the message names
            // orgId.
            iBridge.error("orgId can't be null!");
        }
    }

    /**
     * Code under which the system contact picker is started; onActivityResult matches it.
     */
    private final static int REQUEST_CODE_PICK_CONTACT = 6;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The parent handles the result first, then this bridge answers the page whose request
        // used the same code.
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUEST_CODE_PICK_CONTACT == requestCode) {
            // A non-OK result or missing data is reported as "user cancel".
            if (Activity.RESULT_OK != resultCode || data == null) {
                iBridge.error("user cancel");
            } else {
                Uri uri = data.getData();
                String[] contact = getPhoneContacts(uri);
                // contact is null only when the contact query returns no cursor. A contact without
                // a phone row still succeeds, with a null mobile.
                if (contact != null) {

                    JSONObject jb = new JSONObject();
                    try {
                        jb.put("name", contact[0]);
                        jb.put("mobile", contact[1]);
                        iBridge.success(jb.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    iBridge.error("no contact");
                }
            }
        } else if (requestCode == 2) {
            // result of the contact picker started in openHmapContact
            if (resultCode != 2 || data == null) {
                iBridge.error("user cancel");
            } else {
                String staffInfoStr = data.getStringExtra("staffInfos");
                try {
                    // Example: staffInfos "[{...},{...}]" gives
                    // {"rows":[{...},{...}],"success":true,"total":2}. A missing extra or one that
                    // is not a JSON array is reported as "wrong result".
                    JSONArray ja = new JSONArray(staffInfoStr);
                    JSONObject result = new JSONObject();
                    result.put("rows", ja);
                    result.put("success", true);
                    result.put("total", ja.length());
                    iBridge.success(result.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    iBridge.error("wrong result");
                }
            }
        } else if (requestCode == REQUEST_CODE_COUNTRY_CODE && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                iBridge.error("cancel");
            } else {
                // The chosen code is read from the "param2" extra and returned as countryCode.
                String areaCode = data.getStringExtra("param2");
                try {
                    JSONObject param = new JSONObject();
                    param.put("countryCode", areaCode);
                    iBridge.success(param.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    iBridge.error("error");
                }
            }
        }
    }

    /**
     * Returns {name, mobile} for a picked contact URI. The name and _ID come from the first row of
     * the picked contact. A second query on the phone table, filtered by that id, gives the
     * number.
     */
    private String[] getPhoneContacts(Uri uri) {
        // Both slots start as null; mobile stays null when the contact has no phone row.
        String[] contact = new String[2];
        //得到ContentResolver对象
        ContentResolver cr = getActivity().getApplicationContext().getContentResolver();
        //取得电话本中开始一项的光标
        Cursor cursor = cr.query(uri, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            //取得联系人姓名
            int nameFieldColumnIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
            contact[0] = cursor.getString(nameFieldColumnIndex);
            String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            //取得电话号码
            Cursor phone = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{contactId}, null);
            if (phone != null) {
                if (phone.moveToFirst()) {
                    // "data1" is the column that CommonDataKinds.Phone.NUMBER names, so this is
                    // the first phone number stored for the contact.
                    contact[1] = phone.getString(phone.getColumnIndex("data1"));
                }
                // Each cursor is closed after it is read; the inner one is closed before the outer
                // one.
                phone.close();
            }
            cursor.close();
        } else {
            // Returning null makes onActivityResult answer "no contact" rather than sending empty
            // fields.
            contact = null;
        }
        return contact;
    }

    @Override
    protected void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onPermissionResult(requestCode, permissions, grantResults);
        // Request code 1 is the READ_CONTACTS request from execute(). The stored args field is
        // used because this callback gets no arguments of its own.
        if (requestCode == 1) {
            boolean result = Utils.isAllPermissionGranted(grantResults);
            if (result) {
                openNativeContact(args);
            } else {
                // A refusal only shows a toast telling the user to grant the contacts permission
                // in settings; no callback goes to the page.
                Toast.makeText(getActivity().getApplicationContext(), "请在 设置－>应用管理 为本应用授予 '读取联系人' 权限", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Code under which the country-code picker is started; onActivityResult matches it together
     * with RESULT_OK.
     */
    private static final int REQUEST_CODE_COUNTRY_CODE = 5;

    private void selectCountryCode() {
        // The picker gets its screen title and the request code, so its result comes back to
        // onActivityResult with code 5.
        CountryCodeActivity.startActivity(waitForResult(), "选择国家和地区代码", REQUEST_CODE_COUNTRY_CODE);
    }


    /**
     * Only "Y" and "E" start the service, each passing the code as the playCode extra; any other
     * code does nothing. execute() passes "E" for background music and "Y" for the correct-answer
     * music.
     */
    private void playMusic(String playCode) {
        Intent intent = new Intent(getActivity(), PlayBackgroundMusicService.class);
        if (TextUtils.equals(playCode, "Y")) {
            intent.putExtra("playCode", "Y");
            getActivity().startService(intent);
        } else if (TextUtils.equals(playCode, "E")) {
            intent.putExtra("playCode", "E");
            getActivity().startService(intent);
        }
    }

    private void readNfc() {
        Context context = getActivity().getApplicationContext();
        // The receiver is registered only when the device has NFC. Otherwise the page gets an
        // error right away, and no broadcast is awaited.
        if (NfcUtil.hasNfc(context)) {
            nfcReceiver = new NfcReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.nfc.service.RECEIVER");
            // Registered on the activity for the "com.nfc.service.RECEIVER" action. The result
            // arrives as a later broadcast, not from this method.
            getActivity().registerReceiver(nfcReceiver, filter);
        } else {
            iBridge.error("nfc未启用");
        }
    }


    private void hasRFID() {
        // Reads from the static BaseOpenNativeActivity.instance, so that activity must already
        // exist when this action runs.
        boolean result = BaseOpenNativeActivity.instance.hasRFID();
        try {
            JSONObject json = new JSONObject();
            // The boolean is sent as the string "Y" or "N", not as a JSON boolean.
            json.put("isExistRFID", result ? "Y" : "N");
            iBridge.success(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            iBridge.error("wrong result");
        }
    }

    /**
     * Public so code outside the bridge can reach it. Set by readRFID and checked in RFIDReceiver
     * before the receiver unregisters itself.
     */
    public RFIDReceiver rfidReceiver;

    /**
     * Unlike readNfc, nothing is checked before registering; the answer comes only through a
     * "com.RFID.RECEIVER" broadcast.
     */
    private void readRFID() {
        rfidReceiver = new RFIDReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.RFID.RECEIVER");
        getActivity().registerReceiver(rfidReceiver, filter);
    }

    /**
     * Handles one NFC broadcast: it answers the page through iBridge, then unregisters itself, so
     * each readNfc call gets at most one reply.
     */
    public class NfcReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                iBridge.error("wrong result");
            } else {
                String nfcInfo = intent.getStringExtra("nfc_info");
                // A missing or empty nfc_info extra is reported with the storage-permission
                // message.
                if (TextUtils.isEmpty(nfcInfo)) {
                    iBridge.error("没有打开【允许读取存储空间】权限");
                } else if (TextUtils.equals("00000000000000000", nfcInfo)) {
                    iBridge.error("激活失败");
                } else {
                    try {
                        JSONObject result = new JSONObject();

                        result.put("nfcInfo", nfcInfo);
                        iBridge.success(result.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        iBridge.error("wrong result");
                    }
                }

            }
            // Runs on every path, including the error paths, so the receiver never stays
            // registered after its first broadcast.
            if (nfcReceiver != null) {
                getActivity().unregisterReceiver(nfcReceiver);
            }
        }

    }

    /**
     * Handles one RFID broadcast. It reads the rfid_epc extra, passes it through
     * StringUtil.cutStar and answers the page. It then plays a sound and unregisters itself.
     */
    public class RFIDReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                iBridge.error("读取标签失败");
            } else {
                String  rfid = intent.getStringExtra("rfid_epc");
                if (TextUtils.isEmpty(rfid)) {
                    iBridge.error("读取标签失败");
                } else {
                    try {
                        JSONObject result = new JSONObject();
                        rfid =  StringUtil.cutStar(rfid);
                        // A tag that is non-empty on arrival but empty after cutStar gets its own
                        // message about the tag format.
                        if (TextUtils.isEmpty(rfid)) {
                            iBridge.error("读取标签失败，标签格式错误！");
                        } else {
                            result.put("rfidEpc", rfid);
                            Log.d(TAG, "hello RFID epc" + rfid);
                            iBridge.success(result.toString());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        iBridge.error("读取标签失败");
                    }
                }

            }
            // The sound service starts on success and on error alike, followed by unregistering.
            // Each readRFID call therefore gets one reply and one sound.
            if (rfidReceiver != null) {
                Intent musicIntent = new Intent(getActivity(), PlayRFIDMusicService.class);
                getActivity().startService(musicIntent);
                getActivity().unregisterReceiver(rfidReceiver);
            }
        }

    }

}
