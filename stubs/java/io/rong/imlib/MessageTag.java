// Stand-in for the RongCloud IM kit (io.rong.imlib), written from this app's calls: the annotation naming a message type ("RC:TxtMsg"...) and whether the store keeps it and counts it as unread.
package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageTag {

    /** Delivered only: not stored, not counted. */
    int NONE = 0;
    /** Stored in the conversation. */
    int ISPERSISTED = 1;
    /** Stored and counted as unread when received. */
    int ISCOUNTED = 3;

    /** The object name, e.g. "RC:TxtMsg". */
    String value();

    int flag() default ISCOUNTED;
}
