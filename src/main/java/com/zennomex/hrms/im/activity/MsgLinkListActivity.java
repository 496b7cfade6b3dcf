/*
 * Shows the link messages of one conversation in a list that only grows at its end. The static
 * startActivity puts targetId and conversationType in the intent, and onCreate reads them back,
 * builds MsgListPresenter with them and asks it for "link" messages. Replies come back through
 * onMessageList, which appends each batch to uiMessages, the list the LinkListAdapter draws. Each
 * load-more asks for messages before the last row. Tapping a row opens MsgRecordActivity at that
 * message, and a long press offers forwarding.
 */
package com.zennomex.hrms.im.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnItemClick;
import butterknife.OnItemLongClick;

import com.gyf.barlibrary.ImmersionBar;
import com.zennomex.hrms.R;
import com.zennomex.hrms.base.BaseSwipeActivity;
import com.zennomex.hrms.im.adapter.LinkListAdapter;
import com.zennomex.hrms.im.presenter.MsgListPresenter;
import com.zennomex.hrms.im.uimessage.UIMessage;
import com.zennomex.hrms.view.BaseHeaderBar;
import com.zennomex.hrms.view.EmptyView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;

import io.rong.imkit.utilities.OptionsPopupDialog;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;

/**
 * 类描述：链接类消息列表
 */

public class MsgLinkListActivity extends BaseSwipeActivity implements IMsgListActivity, OnLoadmoreListener {
    @BindView(R.id.ls_view) ListView listView;
    @BindView(R.id.baseHeaderBar) BaseHeaderBar baseHeaderBar;
    @BindView(R.id.refreshLayout) SmartRefreshLayout refreshLayout;
    @BindView(R.id.progressbar) ProgressBar progressBar;
    @BindView(R.id.ev_empty) EmptyView emptyView;
    private LinkListAdapter adapter;
    /**
     * Options for the long-press dialog. There is only one entry, so the dialog listener never
     * needs to check which option was picked.
     */
    private String[] items;
    private String targetId;
    private int conversationType;
    private MsgListPresenter msgListPresenter;
    private ImmersionBar immersionBar;
    private ArrayList<UIMessage> uiMessages = new ArrayList<>();

    public MsgLinkListActivity() {
        super();
        items = new String[]{"转发消息"};
    }

    public static void startActivity(Context context, String targetId, int conversationType) {
        Intent intent = new Intent(context, MsgLinkListActivity.class);
        intent.putExtra("targetId", targetId);
        intent.putExtra("conversationType", conversationType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_linked);
        immersionBar = ImmersionBar.with(this).statusBarView(R.id.view_statusbar).statusBarDarkFont(true);
        immersionBar.init();
        ButterKnife.bind(this);
        readIntent(getIntent());
        init();
        msgListPresenter = new MsgListPresenter(this, targetId, conversationType);
        // The first request has no anchor message, no direction and no year; later pages come from
        // onLoadmore.
        msgListPresenter.getMsgList("link", null, null, null);
        setAdapter();
    }

    private void init() {
        refreshLayout.setOnLoadmoreListener(this);
        refreshLayout.setPrimaryColorsId(R.color.main_color);
        refreshLayout.setEnableRefresh(false);
        baseHeaderBar.setLeftImageButton(-1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void setAdapter() {
        adapter = new LinkListAdapter(this, uiMessages);
        listView.setAdapter(adapter);
    }

    private void readIntent(Intent intent) {
        targetId = intent.getStringExtra("targetId");
        // When the conversationType extra is missing, this falls back to the group conversation
        // value.
        conversationType = intent.getIntExtra("conversationType", Conversation.ConversationType.GROUP.getValue());
    }

    @Override
    public void onMessageList(ArrayList<UIMessage> uiMessages, String direction) {
        // Every batch is appended whatever its direction. The empty view reflects the whole
        // accumulated list, not just this batch, so an empty first batch shows it.
        progressBar.setVisibility(View.GONE);
        refreshLayout.finishLoadmore();
        this.uiMessages.addAll(uiMessages);
        adapter.notifyDataSetChanged();
        if (this.uiMessages.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSearchList(ArrayList<UIMessage> uiMessages, String key) {

    }

    @OnItemClick(R.id.ls_view)
    public void onLinkItemClick(int position) {
        // Rows whose message id is the literal "YEAR" open nothing. Every other row opens the
        // record screen at that message, with no date passed.
        if ("YEAR".equals(uiMessages.get(position).getMessageId())) {
            return;
        }
        MsgRecordActivity.startActivity(this, targetId, conversationType, uiMessages.get(position).getMessageId(), null);
    }

    @OnItemLongClick(R.id.ls_view)
    public boolean onLinkItemLongClick(final int position) {
        if ("YEAR".equals(uiMessages.get(position).getMessageId())) {
            // Returning false leaves the long press unhandled, so no dialog appears for such rows.
            return false;
        }
        OptionsPopupDialog.newInstance(this, items).setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
            @Override
            public void onOptionsItemClicked(int which) {
                ArrayList<MessageContent> messageContents = new ArrayList<MessageContent>();
                // The pressed row's content is read when the option is picked and is forwarded as
                // a one-item list.
                messageContents.add(uiMessages.get(position).getMessageContent());
                MulReSendMsgActivity.startActivity(MsgLinkListActivity.this, messageContents);
            }
        }).show();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (immersionBar != null) {
            immersionBar.destroy();
        }
        // Marks the presenter as destroyed once the screen goes away.
        msgListPresenter.setDestory(true);
    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        // Stops at once when there is no row to anchor on, or when the last row's dateTime is
        // shorter than four characters, which substring(0, 4) would reject. Finishing the
        // load-more here keeps the footer from spinning with no request made.
        if (uiMessages.size() <= 0 || uiMessages.get(uiMessages.size() - 1).getDateTime().length() < 4) {
            refreshlayout.finishLoadmore();
            return;
        }
        // The next page is link messages before the last row, together with the first four
        // characters of that row's dateTime. For a value in the yyyy-MM-dd HH:mm:ss form, that is
        // the yyyy year part.
        msgListPresenter.getMsgList("link", uiMessages.get(uiMessages.size() - 1).getMessageId(), "before", uiMessages.get(uiMessages.size() - 1).getDateTime().substring(0, 4));
    }
}
