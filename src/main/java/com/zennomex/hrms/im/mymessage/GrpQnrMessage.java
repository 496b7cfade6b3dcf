/*
 * Carries a newly released group questionnaire as extra data only: its id, title and description.
 * The constructor reads just the "extra" object and ignores any "content". encode passes null
 * content, so the output holds only "extra".
 */
package com.zennomex.hrms.im.mymessage;

import com.google.gson.JsonObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * 群问卷发布消息. JSON as GrpMessageJson describes; rendered by GrpQnrMsgItemProvider.
 */
@MessageTag(value = "HRMS:GrpQnrMsg", flag = MessageTag.ISCOUNTED)
public class GrpQnrMessage extends MessageContent {
    private ReleaseQuestionnaireDataExtra releaseQuestionnaireDataExtra;

    public GrpQnrMessage(byte[] data) {
        JsonObject json = GrpMessageJson.parse(data);
        // If the bytes are not a JSON object, parse throws. An absent "extra" leaves the data
        // null, and encode then writes an empty object.
        releaseQuestionnaireDataExtra = GrpMessageJson.extra(json, ReleaseQuestionnaireDataExtra.class);
    }

    public ReleaseQuestionnaireDataExtra getReleaseQuestionnaireDataExtra() {
        return releaseQuestionnaireDataExtra;
    }

    @Override
    public byte[] encode() {
        return GrpMessageJson.encode(null, releaseQuestionnaireDataExtra);
    }

    public static class ReleaseQuestionnaireDataExtra {
        public String questionnaireId;
        public String questionnaireTitle;
        public String questionnaireDescription;
    }
}
