/*
 * Carries a group activity that has expired: a text line, plus the activity's id, title,
 * description and expiry date. The constructor parses the incoming bytes once into these two
 * fields. encode writes both back under the same "content" and "extra" keys. The tag counts it
 * among unread messages.
 */
package com.zennomex.hrms.im.mymessage;

import com.google.gson.JsonObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * 群活动过期消息. JSON as GrpMessageJson describes; rendered by GrpActExpireMsgItemProvider.
 */
@MessageTag(value = "HRMS:GrpActExpireMsg", flag = MessageTag.ISCOUNTED)
public class GrpActExpireMessage extends MessageContent {
    private String message;
    private ExpireActExtraData expireActExtraData;

    public GrpActExpireMessage(byte[] data) {
        // If the bytes are not a JSON object, parse throws and the message cannot be built; a
        // missing "extra" leaves its data null.
        JsonObject json = GrpMessageJson.parse(data);
        message = GrpMessageJson.content(json);
        expireActExtraData = GrpMessageJson.extra(json, ExpireActExtraData.class);
    }

    /** The text line, e.g. "活动已过期" (shown before the expiry date). */
    public String getMessage() {
        return message;
    }

    public ExpireActExtraData getExpireActExtraData() {
        return expireActExtraData;
    }

    @Override
    public byte[] encode() {
        return GrpMessageJson.encode(message, expireActExtraData);
    }

    public static class ExpireActExtraData {
        public String activityId;
        public String activityTitle;
        public String activityDescription;
        public String expireDate;
    }
}
