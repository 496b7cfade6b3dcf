package com.zennomex.hrms.utils.barcode;

import org.json.JSONObject;

/**
 * Picks what to do with a scanned JSON code by its "action": "scanLogin" (sign in on the web
 * portal with this phone). Other actions have no handler (null).
 */
public class BarcodeFactory {
    public static final String ACTION_SCAN_LOGIN = "scanLogin";

    public IBarcode getBarCodeType(JSONObject code) {
        if (code == null) {
            return null;
        }
        if (ACTION_SCAN_LOGIN.equals(code.optString("action"))) {
            return new ScanLoginBarcode();
        }
        return null;
    }
}
