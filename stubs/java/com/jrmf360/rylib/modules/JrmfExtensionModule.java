// Stand-in for the JRMF red-packet module of the RongCloud IM kit (com.jrmf360.rylib.modules), written from this app's calls: an IM extension module the app finds among the registered modules and removes; red-packet payment is not available here, so it offers no plugins.
package com.jrmf360.rylib.modules;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.IExtensionModule;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

public class JrmfExtensionModule implements IExtensionModule {

    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        return new ArrayList<IPluginModule>();
    }
}
