// Stand-in for the RongCloud IM kit (io.rong.imlib), written from this app's calls: a discussion (ad-hoc multi-user chat) kept by the in-process store: name and member ids.
package io.rong.imlib.model;

import java.util.ArrayList;
import java.util.List;

public class Discussion {

    private String name;
    private ArrayList<String> memberIdList;

    public Discussion(String name, List<String> memberIdList) {
        this.name = name;
        this.memberIdList = new ArrayList<String>(memberIdList);
    }

    public String getName() {
        return name;
    }

    /** An ArrayList (ConversationActivity casts it to one). */
    public List<String> getMemberIdList() {
        return memberIdList;
    }
}
