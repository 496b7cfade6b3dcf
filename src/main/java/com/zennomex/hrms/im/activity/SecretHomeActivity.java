/*
 * Shows the user's password rooms, passed in as a Parcelable list, using InformationAdapter. Each
 * onResume asks the IM client for every room's group unread count and writes it into that room's
 * bean as each answer arrives. A tap opens the password screen for the room. A long press offers
 * delete, which drops the row and removes the IM conversation. New rooms created from the add
 * button are put at the top. refresh keeps the list and the empty view in step with `messages`.
 */
package com.zennomex.hrms.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;
import butterknife.OnItemLongClick;

import com.zennomex.hrms.R;
import com.zennomex.hrms.adapter.InformationAdapter;
import com.zennomex.hrms.base.BaseSwipeActivity;
import com.zennomex.hrms.bean.MessageBean;
import com.zennomex.hrms.view.EmptyView;

import io.rong.imkit.RongIM;
import io.rong.imkit.utilities.OptionsPopupDialog;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;

/**
 * The user's password rooms (the messages page's secret list): tap asks the password, long
 * press deletes the conversation, the add button creates a room.
 */
public class SecretHomeActivity extends BaseSwipeActivity {
    /**
     * Request code for room creation, checked in onActivityResult.
     */
    private static final int REQUEST_CREATE = 1;

    @BindView(R.id.lsv_msg)
    ListView lsvMsg;
    @BindView(R.id.ev_empty)
    EmptyView emptyView;

    /**
     * Backs the adapter directly; every add or remove goes through this list, followed by refresh.
     */
    private ArrayList<MessageBean> messages;
    private InformationAdapter adapter;

    public static void startActivityForResult(Fragment fragment, ArrayList<MessageBean> messages, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), SecretHomeActivity.class);
        intent.putParcelableArrayListExtra("messages", messages);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_aty_secret_home);
        ButterKnife.bind(this);
        setStatusBar(true);
        messages = getIntent().getParcelableArrayListExtra("messages");
        // A missing extra becomes an empty list, so later loops and the empty-view check never see
        // null.
        if (messages == null) {
            messages = new ArrayList<>();
        }
        adapter = new InformationAdapter(this, messages);
        lsvMsg.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (final MessageBean message : messages) {
            // The room's message id is used as the target id of a GROUP conversation when asking
            // for unread counts. Each callback updates only its own bean, then redraws the list.
            RongIM.getInstance().getUnreadCount(Conversation.ConversationType.GROUP, message.getMessageId(),
                    new RongIMClient.ResultCallback<Integer>() {
                        @Override
                        public void onSuccess(Integer count) {
                            message.setUnReadNum(String.valueOf(count));
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                        }
                    });
        }
        // Runs at once, before any count arrives, so the list and the empty view are correct even
        // if the callbacks fail.
        refresh();
    }

    private void refresh() {
        adapter.notifyDataSetChanged();
        emptyView.showIfEmpty(messages.isEmpty());
    }

    @OnItemClick(R.id.lsv_msg)
    public void onMsgClick(int position) {
        EnterSecretHomeActivity.startActivity(this, messages.get(position));
    }

    @OnItemLongClick(R.id.lsv_msg)
    public boolean onMsgLongClick(final int position) {
        OptionsPopupDialog.newInstance(this, new String[]{getString(R.string.just_delete)})
                .setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
                    @Override
                    public void onOptionsItemClicked(int which) {
                        // The row is removed locally first. The IM conversation is then removed
                        // with no callback, so the list does not wait for the server.
                        MessageBean message = messages.remove(position);
                        RongIM.getInstance().removeConversation(Conversation.ConversationType.GROUP, message.getMessageId(), null);
                        refresh();
                    }
                }).show();
        // Returning true consumes the long press, so the item click does not also open the
        // password screen.
        return true;
    }

    @OnClick(R.id.img_back)
    public void onBackClick() {
        finish();
    }

    @OnClick(R.id.img_add)
    public void onAddClick() {
        startActivityForResult(new Intent(this, CreateSecretHActivity.class), REQUEST_CREATE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CREATE && resultCode == RESULT_OK && data != null) {
            MessageBean created = data.getParcelableExtra("message");
            // Index 0 puts the newly created room at the top of the list.
            messages.add(0, created);
            refresh();
        }
    }
}
