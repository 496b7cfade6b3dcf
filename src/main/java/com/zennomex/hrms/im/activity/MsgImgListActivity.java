/*
 * Shows the image messages of one conversation in a four-column grid. Items whose message id is
 * "YEAR" take a whole row. MsgListPresenter loads the first page, and each load-more appends an
 * older page fetched from the last item. The header button switches a selection mode in which the
 * chosen images can be downloaded or forwarded. A counter in a progress dialog advances once per
 * finished download. Tapping an image opens MyPicturePagerActivity with a Message built from that
 * item.
 */
package com.zennomex.hrms.im.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gyf.barlibrary.ImmersionBar;
import com.zennomex.hrms.R;
import com.zennomex.hrms.http.OkHttpClientManager;
import com.zennomex.hrms.im.adapter.MsgImgListAdapter;
import com.zennomex.hrms.im.presenter.MsgListPresenter;
import com.zennomex.hrms.im.uimessage.UIMessage;
import com.zennomex.hrms.utils.Utils;
import com.zennomex.hrms.view.BaseHeaderBar;
import com.zennomex.hrms.view.EmptyView;
import com.zennomex.hrms.view.GridDividerItemDecoration;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;

import java.util.ArrayList;

import okhttp3.Call;

public class MsgImgListActivity extends Activity implements IMsgListActivity, MsgImgListAdapter.OnClick, OnLoadmoreListener {
    private static final String TAG = "MsgImgListActivity";
    @BindView(R.id.img_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.baseHeaderBar)
    BaseHeaderBar baseHeaderBar;
    @BindView(R.id.rlt_operator)
    RelativeLayout rltOperator;
    @BindView(R.id.tv_has_select)
    TextView tvHasSelect;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout smartRefreshLayout;
    @BindView(R.id.progressbar)
    ProgressBar progressBar;
    @BindView(R.id.ev_empty)
    EmptyView emptyView;

    private MsgListPresenter msgListPresenter;
    private MsgImgListAdapter msgImgListAdapter;
    private GridLayoutManager mGridlayoutManager; // 创建的GridLayoutManager管理器类
    private String targetId;
    private int conversationType;
    private ArrayList<UIMessage> mDataList = new ArrayList<>();
    private ImmersionBar immersionBar;

    /**
     * The extra keys here must match those in readIntent.
     */
    public static void startActivity(Context context, String targetId, int conversationType) {
        Intent intent = new Intent(context, MsgImgListActivity.class);
        intent.putExtra("targetId", targetId);
        intent.putExtra("conversationType", conversationType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_img_list);
        immersionBar = ImmersionBar.with(this)
                .statusBarView(R.id.view_statusbar)
                .statusBarDarkFont(true);
        immersionBar.init();
        ButterKnife.bind(this);
        readIntent(getIntent());
        init();
        // The adapter is set before the presenter makes its first request, so onMessageList always
        // finds it.
        setAdapter();
        msgListPresenter = new MsgListPresenter(this, targetId, conversationType);
        msgListPresenter.getMsgList("img", null, null, null);
    }

    private void readIntent(Intent intent) {
        targetId = intent.getStringExtra("targetId");
        // With no type extra, the conversation is treated as a group.
        conversationType = intent.getIntExtra("conversationType", Conversation.ConversationType.GROUP.getValue());
    }

    private void init() {

        baseHeaderBar.setLeftImageButton(-1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        baseHeaderBar.setRightTextButton("选择", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button text is the mode flag: "选择" means not selecting. Each click toggles
                // between onSelect and onUnSelect.
                if ("选择".equals(baseHeaderBar.getRightButtonText())) {
                    onSelect();
                } else {
                    onUnSelect();
                }
            }
        });

        baseHeaderBar.setRightTextButtonVisible(false);

        mGridlayoutManager = new GridLayoutManager(this, 4);
        // An item with message id "YEAR" returns 4 and fills the row, and every other item takes
        // one of the four columns. So a header is followed by rows of up to four images.
        mGridlayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if ("YEAR".equals(mDataList.get(position).getMessageId())) {
                    return 4;
                }
                return 1;
            }
        });
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setLayoutManager(mGridlayoutManager);
        mRecyclerView.addItemDecoration(new GridDividerItemDecoration(1, 0xFFFFFFFF));

        smartRefreshLayout.setPrimaryColorsId(R.color.main_color);
        smartRefreshLayout.setOnLoadmoreListener(this);
        // Pull-to-refresh is off. Only load-more at the bottom fetches more.
        smartRefreshLayout.setEnableRefresh(false);
    }


    private void onSelect() {
        baseHeaderBar.setRightButtonText("取消");
        msgImgListAdapter.setSelect(true);
        msgImgListAdapter.notifyDataSetChanged();
        rltOperator.setVisibility(View.VISIBLE);
    }

    /**
     * Empties the selection and calls onCheckClick, so the counter shows zero before the bar is
     * hidden.
     */
    private void onUnSelect() {
        baseHeaderBar.setRightButtonText("选择");
        msgImgListAdapter.setSelect(false);
        msgImgListAdapter.getSelectList().clear();
        onCheckClick();
        msgImgListAdapter.notifyDataSetChanged();
        rltOperator.setVisibility(View.GONE);
    }

    private void setAdapter() {
        msgImgListAdapter = new MsgImgListAdapter(this, mDataList, this);
        mRecyclerView.setAdapter(msgImgListAdapter);
    }

    @Override
    public void onMessageList(ArrayList<UIMessage> messageList, String direction) {
        progressBar.setVisibility(View.GONE);
        smartRefreshLayout.finishLoadmore();
        mDataList.addAll(messageList);
        msgImgListAdapter.notifyDataSetChanged();
        if (mDataList.size() > 0) {
            emptyView.setVisibility(View.GONE);
            baseHeaderBar.setRightTextButtonVisible(true);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            baseHeaderBar.setRightTextButtonVisible(false);
        }
    }

    @Override
    public void onSearchList(ArrayList<UIMessage> uiMessageArrayList, String keyword) {

    }

    @OnClick(R.id.tv_save)
    public void onSaveClick() {
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        final ArrayList<UIMessage> uiMessages = msgImgListAdapter.getSelectList();
        if (uiMessages.isEmpty()) {
            return;
        }
        showProgress(uiMessages.size());
        // The counter is reset before any callback can arrive.
        progress = 0;
        for (final UIMessage uiMessage : uiMessages) {
            ImageMessage imageMessage = (ImageMessage) uiMessage.getMessageContent();
            OkHttpClientManager.downloadImage(imageMessage.getRemoteUri().toString(), uiMessage.getMessageId() + ".jpg", new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onError(Call call, Exception e) {
                    // A failed download also advances the counter, so the dialog still reaches its
                    // end when some downloads fail.
                    addProgress(uiMessages.size());
                }

                @Override
                public void onResponse(String response) {
                    addProgress(uiMessages.size());
                }
            });
        }
    }

    /**
     * One dialog is created and reused for every save. progress counts finished callbacks in the
     * current batch.
     */
    ProgressDialog progressDialog;
    int progress = 0;

    /**
     * Resets the message to "0/max" each time, since the dialog may still show text from the last
     * batch.
     */
    private void showProgress(int max) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(MsgImgListActivity.this);
        }
        progressDialog.setTitle("进度：");
        progressDialog.setIcon(R.drawable.icon);
        progressDialog.setMessage("正在下载(0/" + max + ")");
        progressDialog.show();
    }

    /**
     * With three images, the message reads 1/3, 2/3 and 3/3. At 3 it switches to a done message
     * naming the external-storage path ending in /hmap/, and the dialog is dismissed 1000 ms
     * later. Without a dialog, nothing is counted.
     */
    private void addProgress(int max) {
        if (progressDialog != null) {
            progress++;
            progressDialog.setMessage("正在下载(" + progress + "/" + max + ")");
        } else {
            return;
        }
        if (progress >= max) {
            String imgDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/hmap/";
            progressDialog.setMessage("已完成，图片存储在:" + imgDir);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                }
            }, 1000);
        }
    }

    @OnClick(R.id.tv_send)
    public void onSendClick() {
        ArrayList<UIMessage> uiMessages = msgImgListAdapter.getSelectList();
        ArrayList<MessageContent> messageContents = new ArrayList<>();
        for (UIMessage uiMessage : uiMessages) {
            messageContents.add(uiMessage.getMessageContent());
        }
        MulReSendMsgActivity.startActivity(this, messageContents);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        msgListPresenter.setDestory(true);
        if (immersionBar != null) {
            immersionBar.destroy();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onImgClick(int position) {
        UIMessage uiMessage = mDataList.get(position);
        Intent intent = new Intent(MsgImgListActivity.this, MyPicturePagerActivity.class);
        Message message = new Message();
        message.setContent(uiMessage.getMessageContent());
        message.setTargetId(uiMessage.getUserId());
        message.setMessageId(Integer.MAX_VALUE);
        if ("GROUP".equals(uiMessage.getChannelType())) {
            message.setConversationType(Conversation.ConversationType.GROUP);
        } else {
            message.setConversationType(Conversation.ConversationType.PRIVATE);
        }
        intent.putExtra("message", message);
        startActivity(intent);
    }

    @Override
    public void onCheckClick() {
        // Fills the has_select format string with the current selection count.
        tvHasSelect.setText(String.format(Utils.getString(R.string.has_select), msgImgListAdapter.getSelectList().size()));
    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        // Pages back from the last item and passes only the first four characters of its
        // date-time. An empty list or a date-time shorter than four characters sends no request,
        // and the load-more just ends.
        if (mDataList.size() > 0 && mDataList.get(mDataList.size() - 1).getDateTime().length() >= 4) {
            // The last item's message id is the anchor, paging "before" it. onMessageList appends
            // what comes back.
            msgListPresenter.getMsgList("img", mDataList.get(mDataList.size() - 1).getMessageId(), "before",
                    mDataList.get(mDataList.size() - 1).getDateTime().substring(0, 4));
        } else {
            refreshlayout.finishLoadmore();
        }
    }
}
