// Stand-in for the RongCloud IM kit (io.rong.imlib), written from this app's calls: a discussion (ad-hoc multi-user chat) kept by the in-process store: id, name, creator and member ids.
package io.rong.imlib.model;

import java.util.ArrayList;
import java.util.List;

public class Discussion {

    private String id;
    private String name;
    private String creatorId;
    private ArrayList<String> memberIdList;

    public Discussion(String id, String name, String creatorId, List<String> memberIdList) {
        this.id = id;
        this.name = name;
        this.creatorId = creatorId;
        this.memberIdList = new ArrayList<String>(memberIdList);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCreatorId() {
        return creatorId;
    }

    /** An ArrayList (ConversationActivity casts it to one). */
    public List<String> getMemberIdList() {
        return memberIdList;
    }
}
