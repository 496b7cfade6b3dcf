// Stand-in for the RongCloud IM kit (io.rong.imkit), written from this app's calls: the kit's own extension module, registered by RongIM.init; it brings no plugins of its own (the app uses none of the kit's).
package io.rong.imkit;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

public class DefaultExtensionModule implements IExtensionModule {

    /** A new, modifiable list each call, so subclasses may add to it. */
    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        return new ArrayList<IPluginModule>();
    }
}
