// Stand-in for the RongCloud IM kit (io.rong.message), written from this app's calls: file message "RC:FileMsg", JSON {"name", "type" (extension), "size" (bytes), "fileUrl"}.
package io.rong.message;

import android.net.Uri;

import org.json.JSONObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "RC:FileMsg", flag = MessageTag.ISCOUNTED)
public class FileMessage extends MessageContent {

    private String name;
    private String type;
    private long size;
    private Uri fileUrl;

    /**
     * Only this (byte[]) constructor builds one in this stub, while the library's class can also
     * be made with FileMessage.obtain(Uri) from a local file.
     */
    public FileMessage(byte[] data) {
        JSONObject json = MessageJson.parse(data);
        name = MessageJson.string(json, "name");
        type = MessageJson.string(json, "type");
        size = json.optLong("size");
        fileUrl = MessageJson.uri(json, "fileUrl");
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public long getSize() {
        return size;
    }

    public Uri getFileUrl() {
        return fileUrl;
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        MessageJson.put(json, "name", name);
        MessageJson.put(json, "type", type);
        MessageJson.put(json, "size", size);
        MessageJson.put(json, "fileUrl", fileUrl);
        return MessageJson.bytes(json);
    }
}
