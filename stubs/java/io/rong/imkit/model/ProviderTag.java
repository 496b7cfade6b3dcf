// Stand-in for the RongCloud IM kit (io.rong.imkit.model), written from this app's calls: the annotation on a message provider naming the message type it renders and how.
package io.rong.imkit.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import io.rong.imlib.model.MessageContent;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ProviderTag {

    Class<? extends MessageContent> messageContent();

    /** Whether the conversation screen shows the sender above the message. */
    boolean showPortrait() default true;

    /** Whether a summary of the message is prefixed with the sender's name. */
    boolean showSummaryWithName() default true;
}
