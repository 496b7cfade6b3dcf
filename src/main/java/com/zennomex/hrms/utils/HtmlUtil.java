package com.zennomex.hrms.utils;

import android.os.Build;
import android.text.Html;

/**
 * Shows HTML message content as styled text.
 */
public class HtmlUtil {

    /** The text of the HTML with its styling; "" for null. Trailing blank lines are dropped. */
    public static CharSequence getTextFromHtml(String html) {
        if (html == null) {
            return "";
        }
        CharSequence text;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            text = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            text = Html.fromHtml(html);
        }
        int end = text.length();
        while (end > 0 && Character.isWhitespace(text.charAt(end - 1))) {
            end--;
        }
        return text.subSequence(0, end);
    }
}
