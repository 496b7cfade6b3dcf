// Stand-in for the RongCloud IM kit (io.rong.imkit), written from this app's calls: a module registered with RongExtensionManager that contributes plugins to the conversation screen.
package io.rong.imkit;

import java.util.List;

import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

public interface IExtensionModule {

    /** The plugins shown for a conversation of this type (null or empty for none). */
    List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType);
}
