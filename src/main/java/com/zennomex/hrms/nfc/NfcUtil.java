/*
 * Static checks on the device: whether NFC is present and switched on, and whether both
 * external-storage read and write permissions are granted.
 */
package com.zennomex.hrms.nfc;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.support.v4.content.ContextCompat;

public class NfcUtil {

    /**
     * @param context 当前环境的上下文
     * @return NFC是否可用（有NFC模块且已开启）
     */
    public static boolean hasNfc(Context context) {
        if (context == null) {
            return false;
        }
        // getDefaultAdapter gives null on a device without NFC, so a missing module and a disabled
        // one both end in false below.
        NfcManager nfcManager = (NfcManager) context.getSystemService(Context.NFC_SERVICE);
        NfcAdapter nfcAdapter = nfcManager.getDefaultAdapter();
        if (nfcAdapter == null || !nfcAdapter.isEnabled()) {
            return false;
        }
        return true;
    }

    //判断存储读写权限
    public static boolean isGrantedReadAndWrite(Context context){
        // Only both permissions granted gives true; if either one is missing, the result is false.
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED){
            return true;
        }else {
            return false;
        }

    }


}
