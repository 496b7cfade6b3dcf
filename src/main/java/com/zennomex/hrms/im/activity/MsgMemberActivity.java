/*
 * Lists the messages that one member sent in a conversation. The starter puts targetId,
 * conversationType and memberId in the intent. onCreate reads them, sets up the adapter over
 * uiMessages, and then asks MsgMemberPresenter for that member's first page. Each reply reaches
 * onMessageList, which appends it and switches between the empty view and the two border views.
 * Load-more asks for the page before the last shown message, and tapping a row opens
 * MsgRecordActivity at that message.
 */
package com.zennomex.hrms.im.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnItemClick;

import com.gyf.barlibrary.ImmersionBar;
import com.zennomex.hrms.R;
import com.zennomex.hrms.adapter.CommonAdapter;
import com.zennomex.hrms.adapter.ViewHolder;
import com.zennomex.hrms.base.BaseSwipeActivity;
import com.zennomex.hrms.im.presenter.MsgMemberPresenter;
import com.zennomex.hrms.im.uimessage.UIMessage;
import com.zennomex.hrms.utils.Utils;
import com.zennomex.hrms.view.BaseHeaderBar;
import com.zennomex.hrms.view.EmptyView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;

import io.rong.imlib.model.Conversation;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.ArrayList;

public class MsgMemberActivity extends BaseSwipeActivity implements IMsgMemberActivity, OnLoadmoreListener {

    @BindView(R.id.lsv_messages) public ListView listView;
    @BindView(R.id.progressbar) public ProgressBar progressBar;
    @BindView(R.id.ev_empty) public EmptyView emptyView;
    @BindView(R.id.baseHeaderBar) public BaseHeaderBar baseHeaderBar;
    @BindView(R.id.refreshLayout) public SmartRefreshLayout refreshLayout;
    /**
     * Both borders are visible only while the list has rows, at the same time as the empty view is
     * hidden.
     */
    @BindView(R.id.border_1) public View border1;
    @BindView(R.id.border_2) public View border2;
    private String targetId;
    private int conversationType;
    private ArrayList<UIMessage> uiMessages = new ArrayList<>();
    private CommonAdapter<UIMessage> adapter;
    /**
     * Id of the member whose messages are listed. It is sent as the filter value of every
     * presenter request.
     */
    private String memberId;
    private MsgMemberPresenter msgMemberPresenter;
    private ImmersionBar immersionBar;

    public MsgMemberActivity() {
        super();
    }

    public static void startActivity(Context context, String targetId, int conversationType, String memberId) {
        Intent intent = new Intent(context, MsgMemberActivity.class);
        intent.putExtra("targetId", targetId);
        intent.putExtra("conversationType", conversationType);
        intent.putExtra("memberId", memberId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_member);
        // Views are bound right after setContentView so that init can configure the refresh layout
        // and the header bar.
        ButterKnife.bind(this);
        immersionBar = ImmersionBar.with(this).statusBarView(R.id.view_statusbar).statusBarDarkFont(true);
        immersionBar.init();
        init();
        readIntent(getIntent());
        // The adapter is attached before the presenter exists, so any reply reaching onMessageList
        // has an adapter to notify.
        setAdapter();
        msgMemberPresenter = new MsgMemberPresenter(this, targetId, conversationType);
        // The first page has no anchor message and no direction, and is filtered to this member.
        msgMemberPresenter.getMoreMsg(null, null, "member", memberId);
    }

    private void init() {
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadmoreListener(this);
        refreshLayout.setPrimaryColorsId(R.color.main_color);
        baseHeaderBar.setLeftImageButton(-1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void readIntent(Intent intent) {
        targetId = intent.getStringExtra("targetId");
        conversationType = intent.getIntExtra("conversationType", Conversation.ConversationType.GROUP.getValue());
        memberId = intent.getStringExtra("memberId");
    }

    private void setAdapter() {
        // Each row shows the sender name, a one-line rendering of the content, the round avatar
        // with a default drawable, and a relative time.
        adapter = new CommonAdapter<UIMessage>(this, uiMessages, R.layout.item_msg_search) {
            @Override
            public void convert(ViewHolder viewHolder, UIMessage data, int position) {
                viewHolder.setTextView(R.id.txt_name, data.getUserName());
                // Text content and rich-content titles are shown as they are: they are escaped
                // before Html.fromHtml below, which only renders the grey placeholder markup of
                // the other types.
                String text;
                if (data.getMessageContent() instanceof TextMessage) {
                    TextMessage textMessage = (TextMessage) data.getMessageContent();
                    text = TextUtils.htmlEncode(textMessage.getContent());
                } else if (data.getMessageContent() instanceof RichContentMessage) {
                    RichContentMessage richContentMessage = (RichContentMessage) data.getMessageContent();
                    text = TextUtils.htmlEncode(richContentMessage.getTitle());
                } else if (data.getMessageContent() instanceof FileMessage) {
                    FileMessage fileMessage = (FileMessage) data.getMessageContent();
                    text = "<font color='#808080'>文件:" + TextUtils.htmlEncode(fileMessage.getName()) + "</font>";
                } else if (data.getMessageContent() instanceof VoiceMessage) {
                    // Voice messages, images and any other content type get fixed grey labels with
                    // nothing taken from the message itself.
                    text = "<font color='#808080'>[语音]</font>";
                } else if (data.getMessageContent() instanceof ImageMessage) {
                    text = "<font color='#808080'>[图片]</font>";
                } else {
                    text = "<font color='#808080'>[消息]</font>";
                }
                viewHolder.setTextViewSpanned(R.id.txt_msg, Html.fromHtml(text));
                viewHolder.setRoundImage(R.id.img_avatar, data.getAvatar(), R.drawable.avatar_default);
                // The pattern tells the helper how to parse getDateTime, so the helper expects
                // values shaped like yyyy-MM-dd HH:mm:ss.
                String time = Utils.getTimeRecentDescribe(data.getDateTime(), "yyyy-MM-dd HH:mm:ss");
                viewHolder.setTextView(R.id.txt_time, time);
            }
        };
        listView.setAdapter(adapter);
    }

    @OnItemClick(R.id.lsv_messages)
    public void onItemClick(int position) {
        // The date argument is null, so the record screen starts from the message id and opens at
        // the tapped message.
        MsgRecordActivity.startActivity(this, targetId, conversationType, uiMessages.get(position).getMessageId(), null);
    }

    @Override
    public void onMessageList(ArrayList<UIMessage> data, String direction) {
        // Batches are appended whatever direction is passed. The visibility checks below use the
        // whole accumulated list, so a later empty batch does not bring the empty view back.
        progressBar.setVisibility(View.GONE);
        refreshLayout.finishLoadmore();
        uiMessages.addAll(data);
        adapter.notifyDataSetChanged();
        if (uiMessages != null && uiMessages.size() > 0) {
            emptyView.setVisibility(View.GONE);
            border1.setVisibility(View.VISIBLE);
            border2.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            border1.setVisibility(View.GONE);
            border2.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Marks the presenter as destroyed when the screen is torn down.
        msgMemberPresenter.setDestory(true);
        if (immersionBar != null) {
            immersionBar.destroy();
        }
    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        // With no rows there is no message to anchor on, so no request is made. Otherwise the next
        // page is this member's messages before the last row.
        if (uiMessages != null && uiMessages.size() > 0) {
            msgMemberPresenter.getMoreMsg(uiMessages.get(uiMessages.size() - 1).getMessageId(), "before", "member", memberId);
        }
    }
}
