/*
 * Forwards startLocation and stopLocation from JavaScript to the LocationUtils singleton, passing
 * the current activity and the shippingNoteArray argument. Each action requires that array:
 * without it the call is rejected at once, and otherwise the singleton's callback later reports
 * success or an error prefixed with the action. Other actions get no answer.
 */
package com.zennomex.bridge;

import com.google.gson.Gson;
import com.zennomex.hrms.bridge.HandJSBridge;
import com.zennomex.hrms.bridge.IBridge;
import com.zennomex.location.LocationCallback;
import com.zennomex.location.LocationUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationBridge extends HandJSBridge {

    private Gson gson = new Gson();
    private static final String ACTION_START_LOCATION = "startLocation";
    private static final String ACTION_STOP_LOCATION = "stopLocation";
    private IBridge mBridge;

    @Override
    public void execute(String action, JSONObject args, IBridge iBridge) {
        super.execute(action, args, iBridge);
        // The callbacks below answer through this field. HandBridge makes a new LocationBridge for
        // every message, so a callback still pending from an earlier call keeps that call's bridge.
        this.mBridge = iBridge;
        if (ACTION_START_LOCATION.equals(action)) {
            // A missing key and a value that is not a JSON array both give null here.
            JSONArray shippingInfo = args.optJSONArray("shippingNoteArray");
            if (shippingInfo == null) {
                iBridge.error("shipping note Array is null");
            } else {
                LocationUtils.getInstance().startLocation(getActivity(), shippingInfo, new LocationCallback() {
                    @Override
                    public void onSuccess() {
                        mBridge.success("start success");
                    }

                    @Override
                    public void onError(String message) {
                        // e.g. an error message "timeout" reaches JavaScript as "start error
                        // timeout".
                        mBridge.error("start error "+message);
                    }
                });
            }
        } else if (ACTION_STOP_LOCATION.equals(action)) {
            JSONArray shippingInfo = args.optJSONArray("shippingNoteArray");
            if (shippingInfo == null) {
                iBridge.error("shipping note Array is null");
            } else {
                // Same flow as start, but through the singleton's stop call and with "stop" in the
                // replies.
                LocationUtils.getInstance().stopLocation(getActivity(), shippingInfo, new LocationCallback() {
                    @Override
                    public void onSuccess() {
                        mBridge.success("stop success");
                    }

                    @Override
                    public void onError(String message) {
                        mBridge.error("stop error " + message);
                    }
                });
            }
        }
    }
}
