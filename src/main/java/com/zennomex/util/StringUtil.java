package com.zennomex.util;

/**
 * Text helpers for device reads.
 */
public class StringUtil {

    /**
     * Cleans an RFID tag's EPC as the reader gives it: the text before the first '*' (the filler
     * of the tag's memory block), without blanks or control characters. A tag whose EPC is not
     * letters, digits and '-' only, or is empty, gives "" (a bad read).
     */
    public static String cutStar(String epc) {
        if (epc == null) {
            return "";
        }
        int star = epc.indexOf('*');
        String text = star >= 0 ? epc.substring(0, star) : epc;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (!Character.isWhitespace(c) && !Character.isISOControl(c)) {
                sb.append(c);
            }
        }
        String clean = sb.toString();
        return clean.matches("[0-9A-Za-z-]+") ? clean : "";
    }
}
