// Stand-in for the Supoin RFID service SDK (com.supoin.rfidservice.sdk), written from this app's calls: a reader that is present when the Supoin RFID service (package com.supoin.rfidservice) is installed, and reads the EPC of the tag held in its field.
package com.supoin.rfidservice.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;

public class ModuleController {

    /** The package of the RFID service that drives the reader module. */
    public static final String SERVICE_PACKAGE = "com.supoin.rfidservice";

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

    /** The EPC of the tag now in the reader's field, or null when none is. */
    private static byte[] tagInField;

    private final Handler main = new Handler(Looper.getMainLooper());
    private DataListener listener;
    private boolean connected;

    private ModuleController(DataListener listener) {
        this.listener = listener;
    }

    /** A tag with this EPC is brought into the reader's field (null: taken away). */
    public static void holdTag(byte[] epc) {
        tagInField = epc;
    }

    /** Connects to the RFID module; the outcome goes to the listener on the main thread. */
    public static ModuleController getInstance(Context context, final DataListener listener) {
        final ModuleController controller = new ModuleController(listener);
        boolean present;
        try {
            context.getPackageManager().getPackageInfo(SERVICE_PACKAGE, 0);
            present = true;
        } catch (PackageManager.NameNotFoundException e) {
            present = false;
        }
        final boolean module = present;
        controller.main.post(new Runnable() {
            @Override
            public void run() {
                // Unless closed meanwhile.
                if (controller.listener == null) {
                    return;
                }
                if (module) {
                    controller.listener.onServiceStarted();
                    controller.connected = true;
                    controller.listener.onConnect(true);
                } else {
                    controller.listener.onError();
                }
            }
        });
        return controller;
    }

    /** Asks for a module parameter; only a connected module answers (with 0). */
    public void moduleGetParameters(final int paraKey) {
        if (connected) {
            deliver(new Runnable() {
                @Override
                public void run() {
                    listener.onGetParameters(paraKey, 0);
                }
            });
        }
    }

    /**
     * Reads wordCount words from startAddress of a memory bank of the tag in the field (bank 1,
     * EPC: the CRC and PC words, then the EPC, zero-padded); null when no tag answers.
     */
    public void moduleReadTag(int memBank, int startAddress, int wordCount, String accessPassword, String filter) {
        if (!connected) {
            return;
        }
        byte[] tag = tagInField;
        final byte[] read;
        if (tag == null || memBank != 1) {
            read = null;
        } else {
            byte[] bank = new byte[4 + tag.length];
            System.arraycopy(tag, 0, bank, 4, tag.length);
            read = Arrays.copyOfRange(bank, startAddress * 2, (startAddress + wordCount) * 2);
        }
        deliver(new Runnable() {
            @Override
            public void run() {
                listener.onReadTag(read);
            }
        });
    }

    public void moduleStopInventoryTag() {
    }

    public void close() {
        listener = null;
        connected = false;
    }

    /** Runs the answer on the main thread, unless closed meanwhile. */
    private void deliver(final Runnable answer) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    answer.run();
                }
            }
        });
    }
}
