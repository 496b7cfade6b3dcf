// Stand-in for the RongCloud IM kit (io.rong.message), written from this app's calls: voice message "RC:VcMsg", JSON {"uri" (audio file), "duration" (seconds)}.
package io.rong.message;

import android.net.Uri;

import org.json.JSONObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "RC:VcMsg", flag = MessageTag.ISCOUNTED)
public class VoiceMessage extends MessageContent {

    private Uri uri;
    private int duration;

    public VoiceMessage(byte[] data) {
        JSONObject json = MessageJson.parse(data);
        uri = MessageJson.uri(json, "uri");
        duration = json.optInt("duration");
    }

    public Uri getUri() {
        return uri;
    }

    /** Length in seconds. */
    public int getDuration() {
        return duration;
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        MessageJson.put(json, "uri", uri);
        MessageJson.put(json, "duration", duration);
        return MessageJson.bytes(json);
    }
}
