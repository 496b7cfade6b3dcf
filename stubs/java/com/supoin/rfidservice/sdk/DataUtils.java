// Stand-in for the Supoin RFID service SDK (com.supoin.rfidservice.sdk), written from this app's calls: turns tag bytes into text.
package com.supoin.rfidservice.sdk;

import java.nio.charset.Charset;

public class DataUtils {

    private DataUtils() {
    }

    /** Decodes the bytes as UTF-8, dropping the zero padding at the end of a tag memory block. */
    public static String byteToUTFStr(byte[] data) {
        if (data == null) {
            return "";
        }
        int end = data.length;
        while (end > 0 && data[end - 1] == 0) {
            end--;
        }
        return new String(data, 0, end, Charset.forName("UTF-8"));
    }
}
