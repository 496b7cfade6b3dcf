/*
 * Carries a newly released group activity as extra data only: its id, title, description and image
 * URI. The constructor reads just the "extra" object and ignores any "content". encode passes null
 * content, so its output holds only "extra".
 */
package com.zennomex.hrms.im.mymessage;

import com.google.gson.JsonObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * 群活动发布消息. JSON as GrpMessageJson describes; rendered by GrpActMsgItemProvider.
 */
@MessageTag(value = "HRMS:GrpActMsg", flag = MessageTag.ISCOUNTED)
public class GrpActMessage extends MessageContent {
    private ReleaseActExtraData releaseActExtraData;

    public GrpActMessage(byte[] data) {
        JsonObject json = GrpMessageJson.parse(data);
        // An absent or non-object "extra" leaves the data null, and encode then writes an empty
        // JSON object.
        releaseActExtraData = GrpMessageJson.extra(json, ReleaseActExtraData.class);
    }

    public ReleaseActExtraData getReleaseActExtraData() {
        return releaseActExtraData;
    }

    @Override
    public byte[] encode() {
        return GrpMessageJson.encode(null, releaseActExtraData);
    }

    public static class ReleaseActExtraData {
        public String activityId;
        public String activityTitle;
        public String activityDescription;
        public String imageUri;
    }
}
