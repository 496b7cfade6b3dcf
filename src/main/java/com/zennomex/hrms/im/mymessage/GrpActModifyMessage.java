/*
 * Carries a change to a group activity as extra data only: its id, title, description and image
 * URI. The constructor reads just the "extra" object and ignores any "content". encode passes null
 * content, so the output has only "extra".
 */
package com.zennomex.hrms.im.mymessage;

import com.google.gson.JsonObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * 群活动修改消息. JSON as GrpMessageJson describes; rendered by GrpActModifyMsgItemProvider.
 */
@MessageTag(value = "HRMS:GrpActModifyMsg", flag = MessageTag.ISCOUNTED)
public class GrpActModifyMessage extends MessageContent {
    private ModifyActExtraData modifyActExtraData;

    public GrpActModifyMessage(byte[] data) {
        JsonObject json = GrpMessageJson.parse(data);
        // An absent or non-object "extra" leaves the data null, and encode then writes an empty
        // JSON object.
        modifyActExtraData = GrpMessageJson.extra(json, ModifyActExtraData.class);
    }

    public ModifyActExtraData getModifyActExtraData() {
        return modifyActExtraData;
    }

    @Override
    public byte[] encode() {
        return GrpMessageJson.encode(null, modifyActExtraData);
    }

    public static class ModifyActExtraData {
        public String activityId;
        public String activityTitle;
        public String activityDescription;
        public String imageUri;
    }
}
