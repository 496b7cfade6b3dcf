/*
 * Hosts a local web page from the app's files directory and passes readings from two hardware
 * readers to it as broadcasts. The NFC reader is set up in onCreate only when the title is one of
 * three fixed menu titles. Later resume, pause and new-intent events reach it under the same
 * title-and-permission check, and each message it reads is broadcast. The RFID module controller
 * is obtained in onStart, stops inventory in onStop and is closed in onDestroy; its callbacks
 * track whether a module is connected and broadcast each tag read. A hardware key press starts a
 * tag read.
 */
package com.zennomex.hrms.base;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.zennomex.hrms.R;
import com.zennomex.hrms.nfc.NfcUtil;
import com.zennomex.hrms.utils.StringUtils;
import com.zennomex.hrms.utils.Utils;
import com.jf.reader.NFCService;
import com.jf.reader.NFCServiceListener;
import com.supoin.rfidservice.sdk.DataUtils;
import com.supoin.rfidservice.sdk.ModuleController;

import java.io.File;

import org.apache.cordova.CordovaActivity;

public class BaseOpenNativeActivity extends BaseCordovaActivity implements NFCServiceListener {

    /**
     * Static, so it is shared by every instance and reset to empty by any instance's onDestroy.
     */
    public static String CURRENT_URL = "";
    /**
     * Most recently created instance; onDestroy clears it only while it still points at the
     * instance being destroyed.
     */
    public static BaseOpenNativeActivity instance = null;
    private String title;
    private ModuleController moduleController;
    /**
     * Set by the RFID callbacks: true only after onConnect(true), false after an error, a failed
     * connect or a disconnect.
     */
    private boolean isHasRFID;
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        url = StringUtils.isEmpty(getIntent().getStringExtra("target_url")) ? "" : "file://" + getFilesDir().getPath() + File.separator + getIntent().getStringExtra("target_url");
        super.onCreate(savedInstanceState);
        instance = this;
        context = this;
        CURRENT_URL = getIntent().getStringExtra("target_url");
        title = getIntent().getStringExtra("title");
        // The title also drives isGoNfcSubMenu, so it has to be read before the NFC block below.
        baseHeaderBar.setTitle(title);

        // An empty address only shows a toast; the page load below is skipped and the activity
        // stays open.
        if (StringUtils.isEmpty(url)) {
            Utils.showToast("请从新进入app，并且更新");
        }
        if (!StringUtils.isEmpty(url)) {
            // A session client, when present, takes over the web view instead of a direct load.
            if (webSessionClient != null) {
                webSessionClient.bindWebView(this, systemWebView);
                webSessionClient.clientReady();
            } else {
                loadUrl(url);
            }
        }

        // Throwable is caught so a reader failure cannot stop the activity from opening.
        if (isGoNfcSubMenu()) {
            //nfc初始化
            try {
                // Registers this activity as the listener, so reads arrive in onNFCReadMessage and
                // activation results in onNFCActiveFinished.
                NFCService.getInstance().onCreateEvent(this, BaseOpenNativeActivity.this);
                // Without read/write permission the reader stays inactive until
                // onRequestPermissionsResult activates it after a grant.
                if (NfcUtil.isGrantedReadAndWrite(this)) {
                    if (!NFCService.getInstance().isActived()) {
                        NFCService.getInstance().makeActived();
                    } else {
                        NFCService.getInstance().makeActived();
                    }
                } else {
                    requestStoragePermission();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("InventoryFragment", "ModuleController()");
        /**
         * 模块控制器连接 RFID 读写模块
         * @param context
         * @param dataListener：业务回调
         * @return 模块控制器
         */
        moduleController = ModuleController.getInstance(this, new ModuleController.DataListener() {
            @Override
            public void onServiceStarted() {
                super.onServiceStarted();
            }

            @Override
            public void onError() {
                Log.e("Inventory_create", "onError()");
                isHasRFID = false;
                Log.d(CordovaActivity.TAG, Utils.getString(R.string.no_module));
            }

            @Override
            public void onConnect(boolean success) {
                Log.d("Inventory_create", "onConnect() ---- " + success);
                if (success) {
                    Log.d(CordovaActivity.TAG, Utils.getString(R.string.connect_success));
                    // Results of this parameter request arrive in onGetParameters.
                    moduleController.moduleGetParameters(4);
                } else {
                    Toast.makeText(context, Utils.getString(R.string.connect_failed), Toast.LENGTH_SHORT).show();
                    Log.d(CordovaActivity.TAG, Utils.getString(R.string.connect_failed));
                }
                isHasRFID = success;
            }

            @Override
            public void onDisConnect(boolean overActive) {
                isHasRFID = false;
                Log.d("Inventory_create", "onDisConnect() ----" + overActive);
            }

            @Override
            public void onReadTag(byte[] tag) {
                // Every read, failed or not, sends one broadcast; a null tag is sent as an empty
                // rfid_epc.
                Intent intent = new Intent("com.RFID.RECEIVER");
                if (tag == null) {
                    Log.d("hello", "Read Failed");
                    intent.putExtra("rfid_epc", "");
                } else {
                    // Tag bytes are decoded as UTF text before being put in the extra.
                    String s = DataUtils.byteToUTFStr(tag);
                    Log.d("hello", s + " ，长度：" + s.length());
                    intent.putExtra("rfid_epc", s);
                }
                // 通过广播将数据发送出去
                sendBroadcast(intent);
            }

            /**
             * 获取参数的回调
             * @param paraKey 参数键
             * @param paraValue 对应结果
             */
            @Override
            public void onGetParameters(int paraKey, int paraValue) {
                super.onGetParameters(paraKey, paraValue);
                // Only key 0 is handled, by logging its value; dispatchKeyEvent requests that key
                // before each read.
                switch (paraKey) {
                    case 0: {
                        Log.d(CordovaActivity.TAG, "功率" + paraValue);
                    }
                    break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected int getMode() {
        return 0;
    }

    @Override
    public void onStop() {
        Log.d("InventoryFragment", "onStop()");
        super.onStop();
        // Stops tag inventory when the activity leaves the screen; the controller itself is kept
        // until onDestroy.
        moduleController.moduleStopInventoryTag();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Uses the same title and permission check as onCreate's activation.
        if (isGoNfcSubMenu() && NfcUtil.isGrantedReadAndWrite(this)) {
            try {
                NFCService.getInstance().onResumeEvent();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isGoNfcSubMenu() && NfcUtil.isGrantedReadAndWrite(this)) {
            try {
                NFCService.getInstance().onPauseEvent();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        CURRENT_URL = "";
        // Keeps a newer instance that has already replaced this one from being cleared.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
        // Runs after super.onDestroy and uses the controller obtained in onStart.
        moduleController.close();
        Log.d("BaseOpenNativeActivity", "moduleController.close()=======");
    }

    @Override
    public void onNewIntent(Intent intent) {
        try {
            if (isGoNfcSubMenu() && NfcUtil.isGrantedReadAndWrite(this)) {
                NFCService.getInstance().onNewIntentEvent(intent);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNFCReadMessage(String s) {
        Log.d("nfc", s);
        Intent intent = new Intent("com.nfc.service.RECEIVER");
        // Nothing is broadcast outside the NFC menus; with the permission missing the broadcast
        // still goes out, but with an empty nfc_info.
        if (isGoNfcSubMenu()) {
            if (NfcUtil.isGrantedReadAndWrite(context)) {
                intent.putExtra("nfc_info", s);
            } else {
                intent.putExtra("nfc_info", "");
            }
            sendBroadcast(intent);
        }
    }

    @Override
    public void onNFCActiveFinished(String s) {
        // Both OK and ACTIVECHECKOK count as success; any other result string is shown as a long
        // toast.
        if (!s.equals("OK") && !s.equals("ACTIVECHECKOK")) {
            Toast.makeText(this, s, Toast.LENGTH_LONG).show();
        }
    }


    /**
     * When a rationale should be shown, only a toast appears and no request is made; otherwise
     * both storage permissions are requested with code 1888, which onRequestPermissionsResult
     * checks.
     */
    public void requestStoragePermission() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (result != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Toast.makeText(getApplicationContext(), "读取电子标签需要【读写】权限，请打开【设置】开启权限", Toast.LENGTH_LONG).show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}
                        , 1888);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean isok = false;
        // Grants are re-checked through NfcUtil instead of reading grantResults, so any other
        // request code, or a result that leaves either permission missing, keeps the reader
        // inactive.
        if (requestCode == 1888 && NfcUtil.isGrantedReadAndWrite(context)) {
            isok = true;
        }
        if (isok) {
            try {
                if (!NFCService.getInstance().isActived()) {
                    NFCService.getInstance().makeActived();
                } else {
                    NFCService.getInstance().makeActived();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 是否进入NFC有关子菜单
     *
     * @return boolean
     */
    private boolean isGoNfcSubMenu() {
        // TextUtils.equals accepts a null title and simply returns false.
        return TextUtils.equals("质检", title) || TextUtils.equals("入库校验", title) || TextUtils.equals("扫描出库", title);
    }

    /**
     * 读取RFID标签
     */
    public void doReadRFID() {
        // The read result arrives asynchronously in onReadTag, which broadcasts it.
        moduleController.moduleReadTag(1, 2, 6, null, null);
    }

    /**
     * Reports the last state set by the RFID callbacks, not a live check of the module.
     */
    public boolean hasRFID() {
        return isHasRFID;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // On key down with scan code 261, parameter 0 is requested and a tag is read; the
            // event is still passed to super, so normal key handling continues.
            if (event.getScanCode() == 261) {
                Log.d(TAG, "ONKEYDOWN");
                moduleController.moduleGetParameters(0);
                doReadRFID();
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
