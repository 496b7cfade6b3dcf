package com.zennomex.hrms.bridge;

import android.content.Intent;

/**
 * Receives the host activity's lifecycle, activity results and permission results for a bridge.
 * Every method does nothing here; a bridge overrides the ones it needs.
 */
public class BridgeActivityListener {

    public void onActivityStart() {
    }

    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public void onActivityStop() {
    }

    public void onActivityDestory() {
    }

    public void onBridgeActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    public void onBridgePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
