package com.zennomex.hrms.utils.barcode;

import android.content.Context;

/**
 * What a scanned code with an "action" does.
 */
public interface IBarcode {
    /** content is the scanned text (the JSON holding the action). */
    void onScanResult(Context context, String content);
}
