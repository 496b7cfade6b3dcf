/*
 * Adds a forward button to the parent online page when the intent carries a forwardable channel
 * message. Tapping it shares the message as a rich message, with an extra JSON object holding the
 * channel name, message id, forward flag and channel id.
 */
package com.zennomex.hrms.base;

import android.os.Bundle;
import android.view.View;

import com.zennomex.hrms.R;
import com.zennomex.hrms.bean.ChannelMessageDetailBean;
import com.zennomex.hrms.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The online page of a rich message; a channel message that may be forwarded (extra
 * EXTRA_CHANNEL_BEAN, canForward "Y") gets a forward button.
 */
public class BaseOpenChannelOnlinelActivity extends BaseOpenNetViewActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ChannelMessageDetailBean bean =
                (ChannelMessageDetailBean) getIntent().getSerializableExtra("EXTRA_CHANNEL_BEAN");
        // A missing extra, or any canForward other than exactly "Y" (case-sensitive), leaves the
        // page without a button.
        if (bean == null || !"Y".equals(bean.getCanForward())) {
            return;
        }
        baseHeaderBar.setRightTextButton(getString(R.string.imui_send), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject extra = new JSONObject();
                try {
                    extra.put("channelName", bean.getChannelName()).put("messageId", bean.getMessageId())
                            .put("canForward", bean.getCanForward()).put("channelId", bean.getChannelId());
                } catch (JSONException e) {
                    // put only fails for a null key or a non-finite number, and neither can occur
                    // with these string values, so the checked exception is just rethrown
                    // unchecked.
                    throw new IllegalStateException(e);
                }
                Utils.shareRichMessage(BaseOpenChannelOnlinelActivity.this, bean.getPushListTitle(),
                        bean.getPushListContent(), bean.getRedirectUrl(), bean.getPushImg(), extra.toString());
            }
        });
    }
}
