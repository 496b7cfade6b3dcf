// Stand-in for the RongCloud IM kit (io.rong.message), written from this app's calls: JSON reading and writing shared by the message types' (byte[]) constructors and encode().
package io.rong.message;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

final class MessageJson {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private MessageJson() {
    }

    /** @throws IllegalArgumentException if the bytes are not a JSON object */
    static JSONObject parse(byte[] data) {
        if (data == null) {
            throw new IllegalArgumentException("no message content");
        }
        String json = new String(data, UTF_8);
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            throw new IllegalArgumentException("message content is not a JSON object: " + json, e);
        }
    }

    static byte[] bytes(JSONObject object) {
        return object.toString().getBytes(UTF_8);
    }

    /** Puts the value unless it is null. */
    static void put(JSONObject object, String key, Object value) {
        if (value == null) {
            return;
        }
        try {
            object.put(key, value instanceof Uri ? value.toString() : value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The string at key, or null if absent or null. */
    static String string(JSONObject object, String key) {
        return object.isNull(key) ? null : object.optString(key);
    }

    /** The Uri at key, or null if absent or empty. */
    static Uri uri(JSONObject object, String key) {
        String value = string(object, key);
        return value == null || value.length() == 0 ? null : Uri.parse(value);
    }
}
