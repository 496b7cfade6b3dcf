/*
 * Carries a newly released group vote as extra data only: its id, title, option texts and image
 * URI. The constructor reads just the "extra" object and ignores any "content". encode passes null
 * content, so the output holds only "extra".
 */
package com.zennomex.hrms.im.mymessage;

import com.google.gson.JsonObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.List;

/**
 * 群投票发布消息. JSON as GrpMessageJson describes; rendered by GrpVoteMsgItemProvider.
 */
@MessageTag(value = "HRMS:GrpVoteMsg", flag = MessageTag.ISCOUNTED)
public class GrpVoteMessage extends MessageContent {
    private ReleaseVoteDataExtra releaseVoteDataExtra;

    public GrpVoteMessage(byte[] data) {
        JsonObject json = GrpMessageJson.parse(data);
        releaseVoteDataExtra = GrpMessageJson.extra(json, ReleaseVoteDataExtra.class);
    }

    public ReleaseVoteDataExtra getReleaseVoteDataExtra() {
        return releaseVoteDataExtra;
    }

    @Override
    public byte[] encode() {
        return GrpMessageJson.encode(null, releaseVoteDataExtra);
    }

    public static class ReleaseVoteDataExtra {
        public String voteId;
        public String voteTitle;
        /**
         * Starts as an empty list, so an "extra" object without an "options" key yields no options
         * rather than null.
         */
        public List<String> options = new ArrayList<String>();
        public String imageUri;
    }
}
