/*
 * Supplies the plugin row for the kit's extension area. Group conversations get the four group app
 * plugins, and every other conversation type gets an empty list rather than null.
 */
package com.zennomex.hrms.im.widget;

import com.zennomex.hrms.im.myplugin.ActPlugin;
import com.zennomex.hrms.im.myplugin.NtfPlugin;
import com.zennomex.hrms.im.myplugin.QuestionnairePlugin;
import com.zennomex.hrms.im.myplugin.VotePlugin;

import io.rong.imkit.IExtensionModule;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * 群助手: the group apps (activity, notice, questionnaire, vote) in a group conversation's plugin
 * row.
 */
public class GroupAppExtensionModule implements IExtensionModule {

    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        List<IPluginModule> plugins = new ArrayList<>();
        if (conversationType == Conversation.ConversationType.GROUP) {
            // The plugins are added in this order, and the list returns them in the same order.
            plugins.add(new ActPlugin());
            plugins.add(new NtfPlugin());
            plugins.add(new QuestionnairePlugin());
            plugins.add(new VotePlugin());
        }
        return plugins;
    }
}
