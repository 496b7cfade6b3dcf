/*
 * Shows the file messages of one conversation as a list. MsgListPresenter is built with this
 * activity, the conversation id and the conversation type, and results arrive in onMessageList
 * (history pages) and onSearchList (keyword hits). A null direction replaces the list, and
 * load-more pages append older items after the last one. The header's right button switches a
 * selection mode, and the chosen messages can be forwarded through MulReSendMsgActivity. Tapping a
 * file opens its URL as an intent.
 */
package com.zennomex.hrms.im.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gyf.barlibrary.ImmersionBar;
import com.zennomex.hrms.R;
import com.zennomex.hrms.base.BaseSwipeActivity;
import com.zennomex.hrms.im.adapter.FileListAdapter;
import com.zennomex.hrms.im.presenter.MsgListPresenter;
import com.zennomex.hrms.im.uimessage.UIMessage;
import com.zennomex.hrms.utils.Utils;
import com.zennomex.hrms.view.BaseHeaderBar;
import com.zennomex.hrms.view.EmptyView;
import com.zennomex.hrms.view.SearchBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.message.FileMessage;

import java.net.URISyntaxException;
import java.util.ArrayList;

public class MsgFileListActivity extends BaseSwipeActivity implements IMsgListActivity, FileListAdapter.OnClick, OnLoadmoreListener {
    @BindView(R.id.ls_view)
    ListView listView;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.search_bar)
    SearchBar searchBar;
    @BindView(R.id.baseHeaderBar)
    BaseHeaderBar baseHeaderBar;
    @BindView(R.id.rlt_operator)
    RelativeLayout rltOperator;
    @BindView(R.id.tv_has_select)
    TextView tvHasSelect;
    @BindView(R.id.progressbar_file)
    ProgressBar progressBar;
    @BindView(R.id.ev_empty)
    EmptyView emptyView;
    private ImmersionBar immersionBar;
    private ArrayList<UIMessage> uiMessages = new ArrayList<>();
    private MsgListPresenter msgListPresenter;
    private String targetId;
    private int conversationType;
    private FileListAdapter adapter;

    /**
     * The extra keys "targetId" and "conversationType" must match the ones readIntent reads back.
     */
    public static void startActivity(Context context, String targetId, int conversationType) {
        Intent intent = new Intent(context, MsgFileListActivity.class);
        intent.putExtra("targetId", targetId);
        intent.putExtra("conversationType", conversationType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_file_list);
        ButterKnife.bind(this);
        immersionBar = ImmersionBar.with(this)
                .statusBarView(R.id.view_statusbar)
                .statusBarDarkFont(true);
        immersionBar.init();
        init();
        readIntent(getIntent());
        // Must come after readIntent, because the presenter is built from targetId and
        // conversationType.
        msgListPresenter = new MsgListPresenter(this, targetId, conversationType);
        msgListPresenter.getMsgList("file", null, null, null);
        setAdapter();
    }

    private void readIntent(Intent intent) {
        targetId = intent.getStringExtra("targetId");
        // With no type extra, the conversation is treated as a group.
        conversationType = intent.getIntExtra("conversationType", Conversation.ConversationType.GROUP.getValue());
    }

    /**
     * The adapter is built over uiMessages, so each change to that list is followed by
     * notifyDataSetChanged for the rows to update.
     */
    private void setAdapter() {
        adapter = new FileListAdapter(this, uiMessages);
        adapter.setOnClick(this);
        listView.setAdapter(adapter);
    }


    private void init() {
        baseHeaderBar.setLeftImageButton(-1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The button's own text is the mode flag: "选择" means not selecting, so each click flips
        // between onSelect and onUnSelect and changes the text.
        baseHeaderBar.setRightTextButton("选择", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("选择".equals(baseHeaderBar.getRightButtonText())) {
                    onSelect();
                } else {
                    onUnSelect();
                }
            }
        });
        // Stays hidden until a result with at least one item arrives.
        baseHeaderBar.setRightTextButtonVisible(false);

        refreshLayout.setPrimaryColorsId(R.color.main_color);
        // Pull-to-refresh is off, so loading is only by load-more at the bottom, handled in
        // onLoadmore.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadmoreListener(this);

        searchBar.setCallback(new SearchBar.Callback() {
            @Override
            public void onSearch(String keyword) {
                if (keyword.isEmpty()) {
                    // A cleared box shows the whole history again; its first page replaces the list.
                    msgListPresenter.getMsgList("file", null, null, null);
                    return;
                }
                // The search bar spinner stays until onSearchList turns it off.
                searchBar.showProgressBar(true);
                msgListPresenter.search(keyword, "file");
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onClick() {

            }
        });

    }

    /**
     * Enters selection mode. The adapter redraws its rows in select state, and the bar holding the
     * selected count and send action is shown.
     */
    private void onSelect() {
        baseHeaderBar.setRightButtonText("取消");
        adapter.setSelect(true);
        adapter.notifyDataSetChanged();
        rltOperator.setVisibility(View.VISIBLE);
    }

    /**
     * Leaves selection mode. The selection is emptied and onCheckClick runs before hiding the bar,
     * so the counter reads zero when the bar is shown again.
     */
    private void onUnSelect() {
        baseHeaderBar.setRightButtonText("选择");
        adapter.setSelect(false);
        adapter.getSelectList().clear();
        onCheckClick();
        adapter.notifyDataSetChanged();
        rltOperator.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (immersionBar != null) {
            immersionBar.destroy();
        }
        // Tells the presenter the screen is gone.
        msgListPresenter.setDestory(true);
    }

    @Override
    public void onMessageList(ArrayList<UIMessage> messageList, String direction) {
        progressBar.setVisibility(View.GONE);
        refreshLayout.finishLoadmore();
        if (direction == null) {
            uiMessages.clear();
        }
        uiMessages.addAll(messageList);
        adapter.notifyDataSetChanged();
        if (uiMessages.size() > 0) {
            emptyView.setVisibility(View.GONE);
            baseHeaderBar.setRightTextButtonVisible(true);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            baseHeaderBar.setRightTextButtonVisible(false);
        }
    }

    @Override
    public void onSearchList(ArrayList<UIMessage> messageList, String keyword) {
        searchBar.showProgressBar(false);
        if (keyword == null || !keyword.equals(searchBar.getSearchText())) {
            return;
        }
        uiMessages.clear();
        uiMessages.addAll(messageList);
        adapter.notifyDataSetChanged();
        if (uiMessages.size() > 0) {
            emptyView.setVisibility(View.GONE);
            baseHeaderBar.setRightTextButtonVisible(true);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            baseHeaderBar.setRightTextButtonVisible(false);
        }
    }

    @Override
    public void onFileClick(UIMessage uiMessage) {
        FileMessage fileMessage = (FileMessage) uiMessage.getMessageContent();
        try {
            // The file URL is parsed with the intent URI scheme. Parse errors and any failure to
            // start an activity are printed and otherwise ignored.
            Intent intent = Intent.parseUri(fileMessage.getFileUrl().toString(), Intent.URI_INTENT_SCHEME);
            // The URL comes from a chat message, so only browsable targets may open it, and it
            // must not pick an explicit target component.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            startActivity(intent);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.tv_send)
    public void onSendClick() {
        ArrayList<UIMessage> uiMessageList = adapter.getSelectList();
        ArrayList<MessageContent> list = new ArrayList<>();
        for (UIMessage uiMessage : uiMessageList) {
            list.add(uiMessage.getMessageContent());
        }
        MulReSendMsgActivity.startActivity(this, list);
    }


    @Override
    public void onCheckClick() {
        // Fills the has_select format string with the current selection count.
        tvHasSelect.setText(String.format(Utils.getString(R.string.has_select), adapter.getSelectList().size()));
    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        // Pages back from the last item in the list. Its date-time must have at least four
        // characters, and only the first four are passed; a 19-character date-time sends 4. With
        // an empty list or a shorter date-time, no request is made and the load-more just ends.
        if (uiMessages.size() > 0 && uiMessages.get(uiMessages.size() - 1).getDateTime().length() >= 4) {
            // The last item's message id is the anchor, and the direction is "before". Because the
            // direction is non-null, onMessageList appends the returned page instead of replacing
            // the list.
            msgListPresenter.getMsgList("file", uiMessages.get(uiMessages.size() - 1).getMessageId(), "before",
                    uiMessages.get(uiMessages.size() - 1).getDateTime().substring(0, 4));
        } else {
            refreshlayout.finishLoadmore();
        }
    }
}
