// Stand-in for the RongCloud IM kit (io.rong.message), written from this app's calls: text message "RC:TxtMsg", JSON {"content"}.
package io.rong.message;

import org.json.JSONObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "RC:TxtMsg", flag = MessageTag.ISCOUNTED)
public class TextMessage extends MessageContent {

    private String content;

    /** Decodes {"content": text}. */
    public TextMessage(byte[] data) {
        JSONObject json = MessageJson.parse(data);
        content = MessageJson.string(json, "content");
    }

    protected TextMessage(String content) {
        this.content = content;
    }

    public static TextMessage obtain(String text) {
        return new TextMessage(text);
    }

    public String getContent() {
        return content;
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        MessageJson.put(json, "content", content);
        return MessageJson.bytes(json);
    }
}
