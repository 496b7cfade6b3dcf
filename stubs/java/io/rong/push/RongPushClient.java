// Stand-in for the RongCloud IM kit (io.rong.push), written from this app's calls: the push side's conversation types (same values as the IM side's).
package io.rong.push;

public final class RongPushClient {

    private RongPushClient() {
    }

    public enum ConversationType {
        PRIVATE(1, "private"),
        DISCUSSION(2, "discussion"),
        GROUP(3, "group"),
        SYSTEM(4, "system");

        private final int value;
        private final String name;

        ConversationType(int value, String name) {
            this.value = value;
            this.name = name;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            return name;
        }
    }
}
