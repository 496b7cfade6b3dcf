package com.zennomex.hrms.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zennomex.hrms.MainActivity;
import com.zennomex.hrms.utils.NetUtil;

/**
 * Passes network changes (android.net.conn.CONNECTIVITY_CHANGE) on to the main screen through
 * MainActivity.evevt: -1 for no network, else the connection type.
 */
public class NetBroadcastReceiver extends BroadcastReceiver {

    public interface NetEvevt {
        void onNetChange(int netMobile);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        MainActivity.evevt.onNetChange(NetUtil.getNetWorkState(context));
    }
}
