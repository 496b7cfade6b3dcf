/*
 * Carries a newly released group notice as extra data only: its id, title, content and image URI.
 * The constructor reads just the "extra" object and ignores any "content" text line. encode passes
 * null content, so the output has only "extra".
 */
package com.zennomex.hrms.im.mymessage;

import com.google.gson.JsonObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * 群通知发布消息. JSON as GrpMessageJson describes; rendered by GrpNtfMsgItemProvider.
 */
@MessageTag(value = "HRMS:GrpNtfMsg", flag = MessageTag.ISCOUNTED)
public class GrpNtfMessage extends MessageContent {
    private ReleaseInformDataExtra releaseInformDataExtra;

    public GrpNtfMessage(byte[] data) {
        JsonObject json = GrpMessageJson.parse(data);
        // An absent or non-object "extra" leaves the data null, and encode then writes an empty
        // JSON object.
        releaseInformDataExtra = GrpMessageJson.extra(json, ReleaseInformDataExtra.class);
    }

    public ReleaseInformDataExtra getReleaseInformDataExtra() {
        return releaseInformDataExtra;
    }

    @Override
    public byte[] encode() {
        return GrpMessageJson.encode(null, releaseInformDataExtra);
    }

    public static class ReleaseInformDataExtra {
        public String informId;
        public String informTitle;
        public String informContent;
        public String imageUri;
    }
}
