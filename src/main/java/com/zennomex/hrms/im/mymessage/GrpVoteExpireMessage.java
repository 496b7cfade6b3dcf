/*
 * Carries a group vote that has expired: a text line, plus the vote's id, title, description,
 * image URI and expiry date. The constructor parses the incoming bytes once into these two fields.
 * encode writes both back under the same "content" and "extra" keys. The tag counts it among
 * unread messages.
 */
package com.zennomex.hrms.im.mymessage;

import com.google.gson.JsonObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * 群投票过期消息. JSON as GrpMessageJson describes; rendered by GrpVoteExpireMsgItemProvider.
 */
@MessageTag(value = "HRMS:GrpVoteExpireMsg", flag = MessageTag.ISCOUNTED)
public class GrpVoteExpireMessage extends MessageContent {
    private String message;
    private VoteExpireDataExtra voteExpireDataExtra;

    public GrpVoteExpireMessage(byte[] data) {
        // If the bytes are not a JSON object, parse throws and the message cannot be built; a
        // missing "extra" leaves its data null.
        JsonObject json = GrpMessageJson.parse(data);
        message = GrpMessageJson.content(json);
        voteExpireDataExtra = GrpMessageJson.extra(json, VoteExpireDataExtra.class);
    }

    /** The text line, e.g. "投票已过期" (shown before the expiry date). */
    public String getMessage() {
        return message;
    }

    public VoteExpireDataExtra getVoteExpireDataExtra() {
        return voteExpireDataExtra;
    }

    @Override
    public byte[] encode() {
        return GrpMessageJson.encode(message, voteExpireDataExtra);
    }

    public static class VoteExpireDataExtra {
        public String voteId;
        public String voteTitle;
        public String voteDescription;
        public String imageUri;
        public String expireDate;
    }
}
