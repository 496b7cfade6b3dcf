/*
 * Turns each download broadcast into one ReceiverListener call, passing the menu-id extra to say
 * which app the download belongs to. The listener is fixed at construction and is called for every
 * broadcast this receiver gets.
 */
package com.zennomex.hrms.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zennomex.hrms.download.DownloadService;

/**
 * Hands DownloadService's "progress" broadcasts to a ReceiverListener: event "show" →
 * showProgressBar, "progress" → updateProgress(percent), "dismiss" → dismissProgressBar,
 * "success" → onSuccess, "pause" → onDownloadPause, "fail" → onFail.
 */
public class ProgressReveiver extends BroadcastReceiver {
    private final ReceiverListener listener;

    public ProgressReveiver(ReceiverListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String menuId = intent.getStringExtra(DownloadService.EXTRA_MENU_ID);
        // A switch on a String throws NullPointerException when the event extra is missing; any
        // event value not listed below is ignored.
        switch (intent.getStringExtra(DownloadService.EXTRA_EVENT)) {
            case DownloadService.EVENT_SHOW:
                listener.showProgressBar(menuId);
                break;
            case DownloadService.EVENT_PROGRESS:
                // A progress broadcast without the percent extra reports 0.
                listener.updateProgress(menuId, intent.getIntExtra(DownloadService.EXTRA_PROGRESS, 0));
                break;
            case DownloadService.EVENT_DISMISS:
                listener.dismissProgressBar(menuId);
                break;
            case DownloadService.EVENT_SUCCESS:
                listener.onSuccess(menuId);
                break;
            case DownloadService.EVENT_PAUSE:
                listener.onDownloadPause(menuId);
                break;
            case DownloadService.EVENT_FAIL:
                listener.onFail(menuId);
                break;
        }
    }
}
