// Stand-in for the Supoin RFID service SDK (com.supoin.rfidservice.sdk), written from this app's calls: this machine has no RFID module, so connecting reports onError (no module) and reads report nothing.
package com.supoin.rfidservice.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ModuleController {

    /** What the reader tells the app. */
    public abstract static class DataListener {

        public void onServiceStarted() {
        }

        /** No RFID module on this device. */
        public abstract void onError();

        public abstract void onConnect(boolean success);

        public abstract void onDisConnect(boolean overActive);

        /** A tag memory block, or null when the read failed. */
        public abstract void onReadTag(byte[] tag);

        public void onGetParameters(int paraKey, int paraValue) {
        }
    }

    private DataListener listener;

    private ModuleController(DataListener listener) {
        this.listener = listener;
    }

    /** Connects to the RFID module; the outcome goes to the listener on the main thread. */
    public static ModuleController getInstance(Context context, final DataListener listener) {
        final ModuleController controller = new ModuleController(listener);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Unless closed meanwhile: no module on this device.
                if (controller.listener != null) {
                    controller.listener.onError();
                }
            }
        });
        return controller;
    }

    /** Asks for a module parameter; no module is connected, so there is no answer. */
    public void moduleGetParameters(int paraKey) {
    }

    /** Reads a tag memory block; no module is connected, so there is no answer. */
    public void moduleReadTag(int memBank, int startAddress, int wordCount, String accessPassword, String filter) {
    }

    public void moduleStopInventoryTag() {
    }

    public void close() {
        listener = null;
    }
}
