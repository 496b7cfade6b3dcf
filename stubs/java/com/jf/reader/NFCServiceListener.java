// Stand-in for the JF NFC reader SDK (com.jf.reader), written from this app's calls: what the reader tells its host activity.
package com.jf.reader;

public interface NFCServiceListener {

    /** A tag was read; the text is its id in upper-case hex. */
    void onNFCReadMessage(String message);

    /** Result of makeActived: "OK", "ACTIVECHECKOK" when already active, else a message to show. */
    void onNFCActiveFinished(String result);
}
