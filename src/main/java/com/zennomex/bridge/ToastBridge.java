/*
 * Shows a toast with the text argument for the showToast action, and rejects null arguments and
 * other actions through the error callback.
 */
package com.zennomex.bridge;

import com.zennomex.hrms.bridge.HandJSBridge;
import com.zennomex.hrms.bridge.IBridge;
import com.jrmf360.rylib.common.util.ToastUtil;

import org.json.JSONObject;

public class ToastBridge extends HandJSBridge {
    private static final String ACTION_SHOW_TOAST = "showToast";
    @Override
    public void execute(String action, JSONObject args, IBridge iBridge) {
        super.execute(action, args, iBridge);
        if (ACTION_SHOW_TOAST.equals(action)) {
            if (args == null) {
                iBridge.error("error params");
            } else {
                // A missing text gives an empty string, and no success callback follows the toast.
                String text = args.optString("text");
                ToastUtil.showToast(getActivity(), text);
            }
        } else {
            iBridge.error("wrong action");
        }
    }
}
