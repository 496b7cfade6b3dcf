// Stand-in for the RongCloud IM kit (io.rong.push), written from this app's calls: the push side's conversation types (same values as the IM side's).
package io.rong.push;

public final class RongPushClient {

    private RongPushClient() {
    }

    public enum ConversationType {
        PRIVATE(1),
        DISCUSSION(2),
        GROUP(3);

        private final int value;

        ConversationType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
