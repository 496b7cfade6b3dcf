// Stand-in for the JF NFC reader SDK (com.jf.reader), written from this app's calls: reads the id of a tag brought to the device (android.nfc.NfcAdapter) and hands it to the activity's listener.
package com.jf.reader;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;

import java.lang.ref.WeakReference;

public class NFCService {

    private static final NFCService INSTANCE = new NFCService();

    private WeakReference<Activity> activityRef = new WeakReference<Activity>(null);
    private NFCServiceListener listener;
    private NfcAdapter adapter;
    private boolean actived;

    private NFCService() {
    }

    public static NFCService getInstance() {
        return INSTANCE;
    }

    /** Binds the reader to the activity that receives the tags. */
    public void onCreateEvent(Activity activity, NFCServiceListener listener) {
        this.activityRef = new WeakReference<Activity>(activity);
        this.listener = listener;
        this.adapter = NfcAdapter.getDefaultAdapter(activity);
    }

    public boolean isActived() {
        return actived;
    }

    /** Activates the reader; the answer goes to onNFCActiveFinished. */
    public void makeActived() {
        String result;
        if (adapter == null) {
            actived = false;
            result = "本设备不支持NFC";
        } else if (!adapter.isEnabled()) {
            actived = false;
            result = "请在系统设置中打开NFC";
        } else {
            result = actived ? "ACTIVECHECKOK" : "OK";
            actived = true;
        }
        if (listener != null) {
            listener.onNFCActiveFinished(result);
        }
    }

    /** While the activity is in front, tags are sent to it (onNewIntent). */
    public void onResumeEvent() {
        Activity activity = activityRef.get();
        if (!actived || activity == null || adapter == null || !adapter.isEnabled()) {
            return;
        }
        Intent intent = new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
        PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent, flags);
        try {
            adapter.enableForegroundDispatch(activity, pendingIntent, null, null);
        } catch (IllegalStateException e) {
            // The activity is not in front: nothing to dispatch to.
        }
    }

    public void onPauseEvent() {
        Activity activity = activityRef.get();
        if (activity == null || adapter == null) {
            return;
        }
        try {
            adapter.disableForegroundDispatch(activity);
        } catch (IllegalStateException e) {
            // Already paused.
        }
    }

    /** Reads the id of the tag the intent carries, if any, and hands it to the listener. */
    @SuppressWarnings("deprecation")
    public void onNewIntentEvent(Intent intent) {
        if (intent == null || listener == null) {
            return;
        }
        byte[] id = null;
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (tag != null) {
            id = tag.getId();
        }
        if (id == null) {
            id = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
        }
        if (id == null || id.length == 0) {
            return;
        }
        listener.onNFCReadMessage(toHex(id));
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xF, 16)));
            sb.append(Character.toUpperCase(Character.forDigit(b & 0xF, 16)));
        }
        return sb.toString();
    }
}
