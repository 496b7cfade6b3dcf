/*
 * Carries a group questionnaire that has expired: a text line, plus the questionnaire's id, title
 * and expiry date. The constructor parses the incoming bytes once into these two fields. encode
 * writes both back under the same "content" and "extra" keys. The tag counts it among unread
 * messages.
 */
package com.zennomex.hrms.im.mymessage;

import com.google.gson.JsonObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * 群问卷过期消息. JSON as GrpMessageJson describes; rendered by GrpQnrExpireMsgItemProvider.
 */
@MessageTag(value = "HRMS:GrpQnrExpireMsg", flag = MessageTag.ISCOUNTED)
public class GrpQnrExpireMessage extends MessageContent {
    private String message;
    private QnrExpireMsgDataExtra qnrExpireMsgDataExtra;

    public GrpQnrExpireMessage(byte[] data) {
        // If the bytes are not a JSON object, parse throws and the message cannot be built; a
        // missing "extra" leaves its data null.
        JsonObject json = GrpMessageJson.parse(data);
        message = GrpMessageJson.content(json);
        qnrExpireMsgDataExtra = GrpMessageJson.extra(json, QnrExpireMsgDataExtra.class);
    }

    /** The text line, e.g. "问卷已过期" (shown before the expiry date). */
    public String getMessage() {
        return message;
    }

    public QnrExpireMsgDataExtra getQnrExpireMsgDataExtra() {
        return qnrExpireMsgDataExtra;
    }

    @Override
    public byte[] encode() {
        return GrpMessageJson.encode(message, qnrExpireMsgDataExtra);
    }

    public static class QnrExpireMsgDataExtra {
        public String questionnaireId;
        public String questionnaireTitle;
        public String expireDate;
    }
}
