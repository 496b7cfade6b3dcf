package com.zennomex.hrms.utils;

import java.io.UnsupportedEncodingException;

/**
 * First-letter spelling of Chinese text, for sorting and indexing names: each character of the
 * GB2312 first level (the 3755 common characters, ordered by pinyin) becomes the initial of its
 * pinyin; ASCII stays as it is; other characters are kept.
 */
public class ChineseToEnglish {
    /** GB2312 codes (as getCnAscii gives them) where each initial's characters begin. */
    private static final int[] BOUNDS = {
            -20319, -20283, -19775, -19218, -18710, -18526, -18239, -17922, -17417, -16474, -16212,
            -15640, -15165, -14922, -14914, -14630, -14149, -14090, -13318, -12838, -12556, -11847, -11055};
    private static final char[] INITIALS = {
            'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'l',
            'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z'};
    /** Last code of the first level (0xD7F9). */
    private static final int LAST = -10247;

    /**
     * The character's GB2312 code: its own value for ASCII, hi*256+lo-65536 (a negative number)
     * for a two-byte character, 0 when it has no GB2312 code.
     */
    public static int getCnAscii(char cn) {
        byte[] bytes;
        try {
            bytes = String.valueOf(cn).getBytes("GB2312");
        } catch (UnsupportedEncodingException e) {
            return 0;
        }
        if (bytes.length == 1) {
            return cn < 128 ? cn : 0;
        }
        if (bytes.length == 2) {
            int hi = bytes[0] & 0xff;
            int lo = bytes[1] & 0xff;
            return hi * 256 + lo - 65536;
        }
        return 0;
    }

    /** "张三Li" → "zsLi": the pinyin initial of each common Chinese character, the rest kept. */
    public static String getFirstSpell(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < 128) {
                sb.append(c);
                continue;
            }
            int code = getCnAscii(c);
            char initial = 0;
            if (code >= BOUNDS[0] && code <= LAST) {
                for (int j = BOUNDS.length - 1; j >= 0; j--) {
                    if (code >= BOUNDS[j]) {
                        initial = INITIALS[j];
                        break;
                    }
                }
            }
            sb.append(initial != 0 ? initial : c);
        }
        return sb.toString();
    }
}
