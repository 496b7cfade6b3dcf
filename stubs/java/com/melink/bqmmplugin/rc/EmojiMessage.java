// Stand-in for the BQMM emoji plugin of the RongCloud IM kit (com.melink.bqmmplugin.rc), written from this app's calls: the emoji message type "BQMM:EmojiMsg" (forwarded like other messages), JSON {"content" (emoji codes)}.
package com.melink.bqmmplugin.rc;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "BQMM:EmojiMsg", flag = MessageTag.ISCOUNTED)
public class EmojiMessage extends MessageContent {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private String content;

    public EmojiMessage(byte[] data) {
        String json = new String(data, UTF_8);
        try {
            JSONObject object = new JSONObject(json);
            content = object.isNull("content") ? null : object.optString("content");
        } catch (JSONException e) {
            throw new IllegalArgumentException("message content is not a JSON object: " + json, e);
        }
    }

    @Override
    public byte[] encode() {
        JSONObject object = new JSONObject();
        try {
            if (content != null) {
                object.put("content", content);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return object.toString().getBytes(UTF_8);
    }
}
