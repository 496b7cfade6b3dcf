package com.zennomex.hrms.im.widget;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

import java.util.List;

/**
 * Takes the place of the kit's DefaultExtensionModule (MainActivity.replaceDefaultExtension) and
 * offers the kit's default plugins. It is not a DefaultExtensionModule itself: that swap finds the
 * stock module by instanceof, and must not take this one for it on a second run.
 */
public class MyDefaultExtensionModule implements IExtensionModule {

    private final DefaultExtensionModule defaultModule = new DefaultExtensionModule();

    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        return defaultModule.getPluginModules(conversationType);
    }
}
