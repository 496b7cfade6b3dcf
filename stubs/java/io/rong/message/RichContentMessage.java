// Stand-in for the RongCloud IM kit (io.rong.message), written from this app's calls: rich (image-and-text link) message "RC:ImgTextMsg", JSON {"title", "content", "imgUrl", "url", "extra"}.
package io.rong.message;

import org.json.JSONObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "RC:ImgTextMsg", flag = MessageTag.ISCOUNTED)
public class RichContentMessage extends MessageContent {

    private String title;
    private String content;
    private String imgUrl;
    private String url;
    private String extra;

    /**
     * Only this (byte[]) constructor builds one in this stub, while the library's class can also
     * be made with RichContentMessage.obtain(title, content, imgUrl), with or without a url.
     */
    public RichContentMessage(byte[] data) {
        JSONObject json = MessageJson.parse(data);
        title = MessageJson.string(json, "title");
        content = MessageJson.string(json, "content");
        imgUrl = MessageJson.string(json, "imgUrl");
        url = MessageJson.string(json, "url");
        extra = MessageJson.string(json, "extra");
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getExtra() {
        return extra;
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        MessageJson.put(json, "title", title);
        MessageJson.put(json, "content", content);
        MessageJson.put(json, "imgUrl", imgUrl);
        MessageJson.put(json, "url", url);
        MessageJson.put(json, "extra", extra);
        return MessageJson.bytes(json);
    }
}
