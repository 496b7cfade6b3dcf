/*
 * Answers the JavaScript getLocation action with a single AMap location fix encoded as JSON. The
 * call passes through gates in order: location permissions (requested with code 20 if missing),
 * then the isGPSOpen check, and otherwise a dialog that sends the user to the system location
 * settings with request code 1. Each gate resumes the same chain when its result comes back:
 * onPermissionResult after the permission prompt, and onActivityResult after the settings screen.
 * The fix arrives in onLocationChanged, which answers through the IBridge stored by execute.
 */
package com.zennomex.bridge;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.zennomex.hrms.bridge.HandJSBridge;
import com.zennomex.hrms.bridge.IBridge;
import com.zennomex.hrms.utils.LogUtils;
import com.zennomex.hrms.view.TipDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class GaodeBridge extends HandJSBridge implements AMapLocationListener {
    private static final String TAG = "GaodeBridge";
    /**
     * Stored so that onLocationChanged, which AMap calls later, can answer the JavaScript call.
     */
    private IBridge iBridge;//js桥
    private static final String ACTION_GET_LOCATION = "getLocation";
    private AMapLocationClientOption mLocationOption = null;
    private AMapLocationClient mlocationClient = null;
    /**
     * Request code for the location permission prompt, checked in onPermissionResult; the settings
     * screen uses code 1 instead.
     */
    private static final int RERUEST_CODE = 20;


    @Override
    public void execute(String action, JSONObject args, IBridge iBridge) {
        super.execute(action, args, iBridge);
        this.iBridge = iBridge;
        if (ACTION_GET_LOCATION.equals(action)) {
            // When a permission is missing, hasPermisssion has already shown the prompt and
            // returned false, so nothing more happens here until onPermissionResult.
            if (hasPermisssion()) {
                if (isGPSOpen()) {
                    getLocation();
                } else {
                    // execute runs on the JavaBridge thread: the dialog belongs on the UI thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            goLocationSet();
                        }
                    });
                }
            }
        } else {
            iBridge.error("wrong action");
        }
    }


    /**
     * Both location permissions are requested together, and the chain continues only when every
     * result is granted.
     */
    String[] permissions = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * Returns true below Android 6.0 without checking. On 6.0 and above, a missing coarse or fine
     * grant both returns false and starts the permission request as a side effect, so any call can
     * show the prompt.
     */
    public boolean hasPermisssion() {
        boolean hasPermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int coarseLocation = ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
            int fineLocation = ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);
            if (coarseLocation != PackageManager.PERMISSION_GRANTED
                    || fineLocation != PackageManager.PERMISSION_GRANTED) {
                hasPermission = false;
                ActivityCompat.requestPermissions(waitForResult(), permissions, RERUEST_CODE);
            }
        }
        return hasPermission;
    }

    @Override
    protected void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onPermissionResult(requestCode, permissions, grantResults);
        if (requestCode == RERUEST_CODE) {
            // An empty grantResults array counts as granted here, since the loop finds no denial.
            if (isAllPerssionsGranted(grantResults)) {
                if (isGPSOpen()) {
                    getLocation();
                } else {
                    goLocationSet();
                }
            } else {
                // A denial only shows a toast asking the user to grant location permission under
                // app management; the JavaScript call gets no answer.
                Toast.makeText(getActivity().getApplicationContext(), "请在设置->应用管理中，授予本应用位置权限", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Stops at the first entry that is not granted; e.g. {GRANTED, DENIED} returns false after two
     * checks.
     */
    private boolean isAllPerssionsGranted(int[] grantResults) {
        boolean isAllPerssionsGranted = true;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                isAllPerssionsGranted = false;
                break;
            }
        }
        return isAllPerssionsGranted;
    }


    private void getLocation() {
        // A new client is created for each request and replaces the one held in the field.
        mlocationClient = new AMapLocationClient(getActivity());
        mLocationOption = new AMapLocationClientOption();
        //设置定位监听
        mlocationClient.setLocationListener(this);
        //设置高精度定位模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置只定位一次
        mLocationOption.setOnceLocation(true);
        mLocationOption.setOnceLocationLatest(true);
        //设置定位参数
        mlocationClient.setLocationOption(mLocationOption);
        // The result arrives in onLocationChanged because this bridge was registered as the
        // listener above.
        mlocationClient.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // A null location is ignored, so the call stays unanswered.
        if (aMapLocation != null) {
            // LOCATION_SUCCESS marks a usable fix, and any other code is logged and answered as an error.
            if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                //可在其中解析amapLocation获取相应内容。
                aMapLocation.getLocationType();
                aMapLocation.getLatitude();//获取纬度
                aMapLocation.getLongitude();//获取经度
                aMapLocation.getAccuracy();//获取精度信息
                aMapLocation.getProvince();//得到省份,以下类推
                aMapLocation.getCity();
                aMapLocation.getDistrict();
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = new Date(aMapLocation.getTime());
                String time = df.format(date);//获取定位时间
                // JSONObject.put with a null value removes the key, so a missing address, province
                // or city leaves that key out of the answer.
                JSONObject object = new JSONObject();
                try {
                    object.put("latitude", aMapLocation.getLatitude());
                    object.put("longitude", aMapLocation.getLongitude());
                    object.put("address", aMapLocation.getAddress());
                    object.put("province", aMapLocation.getProvince());
                    object.put("city", aMapLocation.getCity());
                    object.put("country", aMapLocation.getDistrict());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                LogUtils.e(TAG, "" + object.toString());
                iBridge.success(object.toString());
            } else {
                //显示错误信息ErrCode是错误码，errInfo是错误信息
                Log.e("AmapError", "location Error, ErrCode:"
                        + aMapLocation.getErrorCode() + ", errInfo:"
                        + aMapLocation.getErrorInfo());
                // AMap's error text is passed to JavaScript unchanged.
                iBridge.error(aMapLocation.getErrorInfo());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Code 1 is the settings screen opened from goLocationSet. On return the whole chain runs
        // again, so location that is still disabled shows the dialog once more.
        if (requestCode == 1) {
            if (hasPermisssion()) {
                if (isGPSOpen()) {
                    getLocation();
                } else {
                    goLocationSet();
                }
            }
        }
    }

    /**
     * Cancel only closes the dialog and sends no answer to JavaScript; Settings opens the system
     * location source screen with request code 1, which onActivityResult handles.
     */
    private void goLocationSet() {
        TipDialog.Builder builder = new TipDialog.Builder(getActivity());
        builder.setTitle("提示").setContent("请在手机设置中打开GPS和WLAN").setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton("设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                waitForResult().startActivityForResult(intent, 1);
            }
        });
        TipDialog dialog = builder.create();
        dialog.show();
    }

}
