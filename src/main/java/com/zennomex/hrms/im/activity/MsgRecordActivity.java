/*
 * Shows a conversation's message history starting from one point and extends it in both
 * directions. The intent chooses the start: a message id goes to getMsgEnvironment, otherwise a
 * date goes to searchByDate, otherwise a member id loads that member's messages; with none of
 * these, no request is made. Pull-to-refresh asks MsgRecordActPresenter for messages before the
 * first row, and load-more asks for messages after the last row. Both requests stay limited to the
 * member when one was given. Every reply returns through onMessageList, where the direction
 * argument decides whether the batch is appended or prepended.
 */
package com.zennomex.hrms.im.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gyf.barlibrary.ImmersionBar;
import com.zennomex.hrms.R;
import com.zennomex.hrms.base.BaseSwipeActivity;
import com.zennomex.hrms.im.adapter.MsgListAdapter;
import com.zennomex.hrms.im.presenter.MsgRecordActPresenter;
import com.zennomex.hrms.im.uimessage.UIMessage;
import com.zennomex.hrms.view.BaseHeaderBar;
import com.zennomex.hrms.view.EmptyView;
import com.zennomex.hrms.view.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import io.rong.imkit.manager.AudioPlayManager;
import io.rong.imkit.utilities.OptionsPopupDialog;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.util.ArrayList;

/**
 * 类描述：消息记录界面
 */

public class MsgRecordActivity extends BaseSwipeActivity
        implements IMsgRecordActivity, OnLoadmoreListener, OnRefreshListener {
    @BindView(R.id.progressbar) ProgressBar progressBar;
    @BindView(R.id.lsv_messages) ListView lsvMessage;
    @BindView(R.id.bb_bar) BaseHeaderBar baseHeaderBar;
    @BindView(R.id.refreshLayout) SmartRefreshLayout refreshLayout;
    @BindView(R.id.ev_empty) EmptyView emptyView;
    private MsgListAdapter msgListAdapter;
    private String targetId;
    /**
     * Message to scroll to when the first batch arrives. It also selects the getMsgEnvironment
     * start in onCreate.
     */
    private String msgId;
    private String memberId;
    private String date;
    private int conversationType;
    private MsgRecordActPresenter msgRecordActPresenter;

    private ArrayList<UIMessage> uiMessages = new ArrayList<>();
    private ImmersionBar immersionBar;

    public MsgRecordActivity() {
        super();
    }

    /**
     * Convenience overload that passes no member filter.
     */
    public static void startActivity(Context context, String targetId, int conversationType, @Nullable String msgId,
                                     @Nullable String date) {
        startActivity(context, targetId, conversationType, msgId, date, null);
    }

    public static void startActivity(Context context, String targetId, int conversationType, @Nullable String msgId,
                                     @Nullable String date, @Nullable String memberId) {
        Intent intent = new Intent(context, MsgRecordActivity.class);
        intent.putExtra("targetId", targetId);
        intent.putExtra("conversationType", conversationType);
        intent.putExtra("msgId", msgId);
        intent.putExtra("date", date);
        // Null arguments are stored as null extras, so readIntent reads null back and onCreate
        // falls through to the next start mode.
        intent.putExtra("memberId", memberId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_record);
        ButterKnife.bind(this);
        immersionBar = ImmersionBar.with(this).statusBarDarkFont(true).statusBarView(R.id.view_statusbar);
        immersionBar.init();
        readIntent(getIntent());
        setAdapter();
        init();
        msgRecordActPresenter = new MsgRecordActPresenter(MsgRecordActivity.this, targetId, conversationType);
        if (msgId != null) {
            msgRecordActPresenter.getMsgEnvironment(msgId);
        } else if (date != null) {
            msgRecordActPresenter.searchByDate(date);
        } else if (memberId != null) {
            msgRecordActPresenter.getMoreMsg(null, null, "member", memberId);
        }
    }

    /**
     * 读取intent
     */
    private void readIntent(Intent intent) {
        targetId = intent.getStringExtra("targetId");
        msgId = intent.getStringExtra("msgId");
        // Falls back to the group conversation value when the extra is missing.
        conversationType = intent.getIntExtra("conversationType", Conversation.ConversationType.GROUP.getValue());
        date = intent.getStringExtra("date");
        memberId = intent.getStringExtra("memberId");
    }

    /**
     * 设置adapter
     */
    public void setAdapter() {
        msgListAdapter = new MsgListAdapter(this, uiMessages, this);
        lsvMessage.setAdapter(msgListAdapter);
    }

    /**
     * 初始化Ui
     */
    private void init() {
        // Pull-to-refresh stays enabled, with a Material header. It loads the page before the
        // first row, while load-more loads the page after the last row.
        refreshLayout.setRefreshHeader(new MaterialHeader(this));
        refreshLayout.setOnLoadmoreListener(this);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setPrimaryColorsId(R.color.main_color);
        baseHeaderBar.setLeftImageButton(-1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onMessageList(ArrayList<UIMessage> uiMessages, @Nullable String direction) {
        progressBar.setVisibility(View.GONE);
        // A null direction marks the initial batch, which is appended. "before" batches go in
        // front and "after" batches go at the end, and each finishes its own spinner.
        if (direction == null) {
            this.uiMessages.addAll(uiMessages);
            msgListAdapter.notifyDataSetChanged();
        } else if ("before".equals(direction)) {
            refreshLayout.finishRefresh();
            this.uiMessages.addAll(0, uiMessages);
            msgListAdapter.notifyDataSetChanged();
            // Selecting the last index of the new batch keeps the reader near where they were. For
            // example, after 20 earlier messages land at indexes 0 to 19, index 19 is the row just
            // above the previous first row.
            if (uiMessages.size() >= 1) {
                lsvMessage.setSelection(uiMessages.size() - 1);
            }
        } else if ("after".equals(direction)) {
            refreshLayout.finishLoadmore();
            this.uiMessages.addAll(uiMessages);
            msgListAdapter.notifyDataSetChanged();
        }
        // Any other direction string changes no data, but the empty view is still updated.
        if (this.uiMessages.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
        // Only the initial batch of a message-id start scrolls. The position is searched in the
        // received batch, not in the accumulated list.
        if (msgId != null && direction == null) {
            lsvMessage.setSelection(getMsgPosition(uiMessages, msgId));
        }
    }

    /**
     * Linear search by message id. It returns 0, the top row, when the id is null or not found.
     */
    private int getMsgPosition(ArrayList<UIMessage> uiMessages, String msgId) {
        for (int i = 0; i < uiMessages.size(); i++) {
            if (msgId != null && msgId.equals(uiMessages.get(i).getMessageId())) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void onMessageLongClick(final int position) {
        final String[] items;
        // Only text can be copied, so only text messages get the copy entry.
        if (uiMessages.get(position).getMessageContent() instanceof TextMessage) {
            items = new String[]{"复制消息", "转发消息"};
        } else {
            items = new String[]{"转发消息"};
        }
        OptionsPopupDialog.newInstance(this, items)
                .setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
                    @Override
                    public void onOptionsItemClicked(int which) {
                        // Matching is done on the label rather than the index, because the forward
                        // entry sits at index 1 or index 0 depending on which array was chosen
                        // above.
                        if ("转发消息".equals(items[which])) {
                            ArrayList<MessageContent> messageContents = new ArrayList<MessageContent>();
                            messageContents.add(uiMessages.get(position).getMessageContent());
                            MulReSendMsgActivity.startActivity(MsgRecordActivity.this, messageContents);
                        } else if ("复制消息".equals(items[which])) {
                            // The cast holds because the copy label is offered only for
                            // TextMessage rows.
                            TextMessage txtMsg = (TextMessage) uiMessages.get(position).getMessageContent();
                            copy(txtMsg.getContent());
                        }
                    }
                }).show();
    }

    /**
     * 文本复制
     *
     * @param content 需要复制的文本
     */
    private void copy(String content) {
        // Writes the text to the system clipboard and confirms with a short toast.
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setText(content);
        Toast.makeText(this, "复制成功", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops any voice playback running through the shared AudioPlayManager once the screen is
        // no longer visible.
        AudioPlayManager.getInstance().stopPlay();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        immersionBar.destroy();
        // Marks the presenter as destroyed when the screen is torn down.
        msgRecordActPresenter.setDestory(true);
    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        // An empty list has no last message to anchor on, so the spinner is finished at once.
        if (uiMessages == null || uiMessages.size() == 0) {
            refreshlayout.finishLoadmore();
            return;
        }
        // Without a member id the next page covers all senders; with one, it stays limited to that
        // member.
        if (memberId == null) {
            msgRecordActPresenter.getMoreMsg(uiMessages.get(uiMessages.size() - 1).getMessageId(), "after", "all",
                    null);
        } else {
            msgRecordActPresenter.getMoreMsg(uiMessages.get(uiMessages.size() - 1).getMessageId(), "after",
                    "member", memberId);
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        if (uiMessages == null || uiMessages.size() == 0) {
            refreshlayout.finishRefresh();
            return;
        }
        if (memberId == null) {
            // The request is anchored at the first row, so onMessageList prepends the "before"
            // reply.
            msgRecordActPresenter.getMoreMsg(uiMessages.get(0).getMessageId(), "before", "all", null);
        } else {
            msgRecordActPresenter.getMoreMsg(uiMessages.get(0).getMessageId(), "before", "member", memberId);
        }
    }
}
