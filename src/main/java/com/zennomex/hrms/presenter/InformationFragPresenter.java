/*
 * Gathers the messages page from three sources into separate row lists: IM conversations from
 * RongIM, channel rows read at once from ChannelDateBaseUtils, and message-group rows fetched
 * through MsgApi. IM rows are further split into ordinary and secret-group rows. Each source
 * refills only its own list and then calls publish. publish merges the ordinary lists, stamps the
 * pinned flag, sorts, and hands the view a copy, so a late answer from one source republishes the
 * other sources' current rows unchanged. Secret rows never enter the merged list and are read
 * through getSecretGroupMessages and getSecretUnReadCount.
 */
package com.zennomex.hrms.presenter;

import com.zennomex.hrms.bean.InformationBean;
import com.zennomex.hrms.bean.MessageBean;
import com.zennomex.hrms.database.ChannelDateBaseUtils;
import com.zennomex.hrms.database.ContactDataBaseUtils;
import com.zennomex.hrms.database.MsgApi;
import com.zennomex.hrms.fragment.IIformationFragment;
import com.zennomex.hrms.fragment.InformationFragment;
import com.zennomex.hrms.http.OkHttpClientManager;
import com.zennomex.hrms.im.model.ConversationInfo;
import com.zennomex.hrms.im.model.GroupInfo;
import com.zennomex.hrms.utils.SharedPreferenceUtils;
import com.zennomex.hrms.utils.StringUtils;
import com.zennomex.message.IM;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.Call;

/**
 * Builds the messages page: IM conversations (secret homes kept apart), message groups and
 * channels; pinned rows first, then newest first.
 */
public class InformationFragPresenter {
    private final IIformationFragment view;
    /**
     * Non-secret rows of the last IM load; replaced wholesale by every loadIm answer, success or
     * error.
     */
    private final ArrayList<MessageBean> imRows = new ArrayList<>();
    /**
     * Conversations whose local contact record flags them as a secret group; kept out of the
     * page's merged list and its unread total.
     */
    private final ArrayList<MessageBean> secretRows = new ArrayList<>();
    private final ArrayList<MessageBean> groupRows = new ArrayList<>();
    private final ArrayList<MessageBean> channelRows = new ArrayList<>();
    /**
     * Merged, sorted result of the last publish; getUnReadCount reads this, so it reflects only
     * what was last published.
     */
    private final ArrayList<MessageBean> rows = new ArrayList<>();

    public InformationFragPresenter(IIformationFragment view) {
        this.view = view;
    }

    /** -1 reloads everything, 0 the IM conversations, 1 the message groups and channels. */
    public void getMessages(int type) {
        // Both tests are inequalities, so a type equal to neither constant, such as -1, takes both
        // branches.
        if (type != InformationFragment.TYPE_SYSTEM) {
            loadIm();
        }
        if (type != InformationFragment.TYPE_IM) {
            // Channels are read from the local database on the spot and published before the group
            // request answers, so they appear without waiting for the network.
            channelRows.clear();
            for (MessageBean bean : ChannelDateBaseUtils.getChannelMessages()) {
                if (isShown(bean)) {
                    channelRows.add(bean);
                }
            }
            publish();
            // Group rows change only when MsgApi answers; until then each publish reuses the
            // previous groupRows.
            MsgApi.getInstance().getMessageGroups(new MsgApi.CallBack<ArrayList<MessageBean>>() {
                @Override
                public void onResult(ArrayList<MessageBean> result) {
                    groupRows.clear();
                    for (MessageBean bean : result) {
                        if (isShown(bean)) {
                            groupRows.add(bean);
                        }
                    }
                    publish();
                }
            });
        }
    }

    private void loadIm() {
        RongIM.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                // Both lists are cleared before refilling, so each answer rebuilds the IM rows
                // from scratch; when loads overlap (learnGroup and removeMsg start new ones), the
                // last answer's rows remain.
                imRows.clear();
                secretRows.clear();
                for (Conversation c : conversations) {
                    ConversationInfo info = ContactDataBaseUtils.getUserInfoByIdFromIM(c.getTargetId());
                    // A group conversation with no local record starts a server lookup, but its
                    // row is still built now, with no image and with the fallback title.
                    if (info == null && c.getConversationType() == Conversation.ConversationType.GROUP) {
                        learnGroup(c.getTargetId());
                    }
                    MessageBean bean = new MessageBean();
                    bean.setType(MessageBean.TYPE.IM);
                    bean.setConversationType(c.getConversationType());
                    bean.setMessageId(c.getTargetId());
                    // The title falls back from the RongIM conversation title, to the local
                    // contact name, to the raw target id, so a row never shows an empty title.
                    String title = c.getConversationTitle();
                    if (StringUtils.isEmpty(title) && info != null) {
                        title = info.getTargetName();
                    }
                    bean.setTitle(StringUtils.isEmpty(title) ? c.getTargetId() : title);
                    bean.setImgUrl(info == null ? null : info.getTargetUrl());
                    bean.setSubTitle(summary(c.getLatestMessage()));
                    bean.setTime(c.getSentTime());
                    // Stored as text; unread parses it back, reading empty or non-numeric values
                    // as 0.
                    bean.setUnReadNum(String.valueOf(c.getUnreadMessageCount()));
                    bean.setNoDisturb(c.getNotificationStatus() == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB);
                    if (c.getConversationType() == Conversation.ConversationType.GROUP) {
                        bean.setIsInsideGroup(SharedPreferenceUtils.getGroupIsInSide(c.getTargetId()));
                    }
                    // Only a record whose flag is exactly "Y" routes the row to the secret list; a
                    // conversation with no record (info null) is always ordinary.
                    if (info != null && "Y".equals(info.getIsSecretGroup())) {
                        secretRows.add(bean);
                    } else {
                        imRows.add(bean);
                    }
                }
                publish();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // On failure the page shows no IM rows rather than the previous ones.
                imRows.clear();
                secretRows.clear();
                publish();
            }
        });
    }

    /** A group not known here yet (name, secret flag): asked of the server, then the rows are rebuilt. */
    private void learnGroup(String groupId) {
        // Errors and a null answer do nothing; only a non-null GroupInfo reloads the IM list.
        // Every loadIm that still finds no record for a group conversation asks again for that
        // group.
        IM.getInstance().findGroupById(groupId, new OkHttpClientManager.ResultCallback<GroupInfo>() {
            @Override
            public void onError(Call call, Exception e) {
            }

            @Override
            public void onResponse(GroupInfo info) {
                if (info != null) {
                    loadIm();
                }
            }
        }, null);
    }

    /**
     * Preview line for the last message: text and rich messages show their own content or title,
     * and the other known kinds show a bracketed label. Any other kind shows a generic label, and
     * no message gives an empty string.
     */
    private static String summary(MessageContent content) {
        if (content instanceof TextMessage) {
            return ((TextMessage) content).getContent();
        } else if (content instanceof RichContentMessage) {
            return ((RichContentMessage) content).getTitle();
        } else if (content instanceof ImageMessage) {
            return "[图片]";
        } else if (content instanceof VoiceMessage) {
            return "[语音]";
        } else if (content instanceof FileMessage) {
            return "[文件]";
        } else if (content instanceof LocationMessage) {
            return "[位置]";
        }
        return content == null ? "" : "[消息]";
    }

    /** A deleted message group or channel shows again once it has unread messages. */
    private static boolean isShown(MessageBean bean) {
        // Deletion is remembered per messageId, the only field set on the key. A deleted row with
        // unread "3" has its flag cleared and is shown; with "0", "" or a non-number it stays
        // hidden. Because the flag is cleared here, the row stays visible on later loads even
        // after its unread count drops to 0.
        InformationBean key = deleteKey(bean);
        if (!SharedPreferenceUtils.isInformationDelete(key)) {
            return true;
        }
        if (unread(bean) > 0) {
            SharedPreferenceUtils.setInformationItemDelete(key, false);
            return true;
        }
        return false;
    }

    private static InformationBean deleteKey(MessageBean bean) {
        InformationBean key = new InformationBean();
        key.setMessageGroupCode(bean.getMessageId());
        return key;
    }

    private static int unread(MessageBean bean) {
        try {
            return StringUtils.isEmpty(bean.getUnReadNum()) ? 0 : Integer.parseInt(bean.getUnReadNum());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Secret rows are not merged. The pin flag is re-read from preferences on every publish, so
     * setMsgToTop and removeMsgTop only need to write the preference and call publish.
     */
    private void publish() {
        rows.clear();
        rows.addAll(imRows);
        rows.addAll(groupRows);
        rows.addAll(channelRows);
        for (MessageBean bean : rows) {
            bean.setTop(SharedPreferenceUtils.isMessageTop(bean.getMessageId()));
        }
        // Pinned rows sort before unpinned ones, and within each group the larger time comes
        // first. For example, unpinned times 100 and 300 with a pinned time of 50 give the order
        // 50, 300, 100. The sort is stable, so equal times keep the merge order: IM, then groups,
        // then channels.
        Collections.sort(rows, new Comparator<MessageBean>() {
            @Override
            public int compare(MessageBean a, MessageBean b) {
                if (a.isTop() != b.isTop()) {
                    return a.isTop() ? -1 : 1;
                }
                return Long.compare(b.getTime(), a.getTime());
            }
        });
        // The view gets a copy, so its list is unaffected when the next publish clears rows.
        view.updateDataList(new ArrayList<>(rows));
    }

    /** Unread messages of the page's rows, muted conversations left out. */
    public int getUnReadCount() {
        int count = 0;
        for (MessageBean bean : rows) {
            // Muted rows add nothing: unread 2 on a normal row and 5 on a muted row give 2.
            if (!bean.isNoDisturb()) {
                count += unread(bean);
            }
        }
        return count;
    }

    public int getSecretUnReadCount() {
        int count = 0;
        // Counts every secret row, muted or not.
        for (MessageBean bean : secretRows) {
            count += unread(bean);
        }
        return count;
    }

    public ArrayList<MessageBean> getSecretGroupMessages() {
        return new ArrayList<>(secretRows);
    }

    public void removeMsg(MessageBean bean) {
        // Every removed row is unpinned first, so if it reappears it does not come back pinned.
        SharedPreferenceUtils.setChannelTop(bean.getMessageId(), false);
        if (bean.getType() == MessageBean.TYPE.IM) {
            // The IM list is reloaded on both outcomes, so the page shows whatever RongIM then
            // holds.
            RongIM.getInstance().removeConversation(bean.getConversationType(), bean.getMessageId(),
                    new RongIMClient.ResultCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean removed) {
                            loadIm();
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                            loadIm();
                        }
                    });
            return;
        }
        // This flag is what isShown checks, and isShown lifts it once the row has unread messages
        // again. The row's source is chosen by type: any type other than IM and IMFORMATION is
        // treated as a channel.
        SharedPreferenceUtils.setInformationItemDelete(deleteKey(bean), true);
        if (bean.getType() == MessageBean.TYPE.IMFORMATION) {
            MsgApi.getInstance().setMsgReadByGroupCode(bean.getOrganizationId(), bean.getMessageId());
            // Removal relies on MessageBean equality; publish then updates the page without
            // waiting for a reload.
            groupRows.remove(bean);
        } else {
            ChannelDateBaseUtils.updateChannelUnReadCountByChannelId(bean.getMessageId());
            channelRows.remove(bean);
        }
        publish();
    }

    public void removeMsgTop(MessageBean bean) {
        SharedPreferenceUtils.setChannelTop(bean.getMessageId(), false);
        publish();
    }

    public void setMsgToTop(MessageBean bean) {
        SharedPreferenceUtils.setChannelTop(bean.getMessageId(), true);
        publish();
    }
}
