// Stand-in for the RongCloud IM kit (io.rong.message), written from this app's calls: image message "RC:ImgMsg", JSON {"imageUri" (remote), "thumUri", "base64" (thumbnail data), "localUri"}.
package io.rong.message;

import android.net.Uri;

import org.json.JSONObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "RC:ImgMsg", flag = MessageTag.ISCOUNTED)
public class ImageMessage extends MessageContent {

    private Uri remoteUri;
    private Uri thumUri;
    private Uri localUri;
    private String base64;

    public ImageMessage(byte[] data) {
        JSONObject json = MessageJson.parse(data);
        remoteUri = MessageJson.uri(json, "imageUri");
        thumUri = MessageJson.uri(json, "thumUri");
        localUri = MessageJson.uri(json, "localUri");
        base64 = MessageJson.string(json, "base64");
    }

    /** The uploaded image, or null before upload. */
    public Uri getRemoteUri() {
        return remoteUri;
    }

    public void setRemoteUri(Uri remoteUri) {
        this.remoteUri = remoteUri;
    }

    public Uri getThumUri() {
        return thumUri;
    }

    public void setThumUri(Uri thumUri) {
        this.thumUri = thumUri;
    }

    /** The image file on this device, uploaded by sendImageMessage. */
    public Uri getLocalUri() {
        return localUri;
    }

    /** Thumbnail image data, base64-encoded. */
    public String getBase64() {
        return base64;
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        MessageJson.put(json, "imageUri", remoteUri);
        MessageJson.put(json, "thumUri", thumUri);
        MessageJson.put(json, "localUri", localUri);
        MessageJson.put(json, "base64", base64);
        return MessageJson.bytes(json);
    }
}
