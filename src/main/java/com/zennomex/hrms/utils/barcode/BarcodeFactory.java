package com.zennomex.hrms.utils.barcode;

import org.json.JSONObject;

/**
 * Picks what to do with a scanned JSON code by its "action": "scanLogin" (sign in on the web
 * portal with this phone). Other actions have no handler (null).
 */
public class BarcodeFactory {
    public IBarcode getBarCodeType(JSONObject code) {
        return "scanLogin".equals(code.optString("action")) ? new ScanLoginBarcode() : null;
    }
}
