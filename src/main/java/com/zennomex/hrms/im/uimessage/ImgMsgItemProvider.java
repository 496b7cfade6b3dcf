/*
 * Renders image messages in the chat-history list and opens a tapped image in a picture pager.
 * newView inflates the row and stores a ViewHolder as the view's tag, and bindView reads that
 * holder back, so a view must come from newView before it is bound. When a record has no
 * thumbnail, bindView decodes one from its base64 data through the ImageMessageHandler that
 * newView creates from the first context it receives. onItemClick wraps the record's content in a
 * library Message and hands it to the pager activity.
 */
package com.zennomex.hrms.im.uimessage;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennomex.hrms.R;
import com.zennomex.hrms.im.activity.MyPicturePagerActivity;

import io.rong.imkit.widget.AsyncImageView;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;

public class ImgMsgItemProvider implements MsgRecordItemProvider<UIMessage> {
    /**
     * Created lazily in newView and used by bindView without a null check, so newView must run at
     * least once before any binding.
     */
    ImageMessageHandler imageMessageHandler;

    @Override
    public void onItemClick(View view, int position, UIMessage message) {
        Intent intent = new Intent(view.getContext(), MyPicturePagerActivity.class);
        Message rcMessage = new Message();
        rcMessage.setContent(message.getMessageContent());
        rcMessage.setTargetId(message.getUserId());
        rcMessage.setMessageId(Integer.MAX_VALUE);
        // Only the exact string "GROUP" gives a group conversation; any other value, including
        // null, is treated as private.
        if ("GROUP".equals(message.getChannelType())) {
            rcMessage.setConversationType(Conversation.ConversationType.GROUP);
        } else {
            rcMessage.setConversationType(Conversation.ConversationType.PRIVATE);
        }

        intent.putExtra("message", rcMessage);
        view.getContext().startActivity(intent);
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        if (imageMessageHandler == null) {
            imageMessageHandler = new ImageMessageHandler(context);
        }
        View result = LayoutInflater.from(context).inflate(R.layout.rc_item_image_message, null);

        ViewHolder holder = new ViewHolder();
        holder.message = (TextView) result.findViewById(R.id.rc_msg);
        holder.img = (AsyncImageView) result.findViewById(R.id.rc_img);

        result.setTag(holder);
        return result;
    }

    @Override
    public void bindView(View v, int position, UIMessage messageContent) {
        ImageMessage msg = (ImageMessage) messageContent.getMessageContent();

        ViewHolder holder = (ViewHolder) v.getTag();

        // no thumbnail yet: decode it from the embedded base64 data
        if (msg.getThumUri() == null) {

            if (msg.getBase64() != null) {
                // The thumbnail is read again below, so a thumbnail set by this decode is shown in
                // the same pass; with no base64 data and no thumbnail, the image is left unset.
                imageMessageHandler.decodeMessage(messageContent, msg);
            }
        }

        if (msg.getThumUri() != null) {
            holder.img.setResource(msg.getThumUri());
        }

        if (messageContent.isFromUser()) {
            v.setBackgroundResource(R.drawable.rc_ic_bubble_no_right);
        } else {
            v.setBackgroundResource(R.drawable.rc_ic_bubble_no_left);
        }
        // Image rows hide the text line and show only the picture.
        holder.message.setVisibility(View.GONE);
    }

    private static class ViewHolder {
        TextView message;
        AsyncImageView img;
    }

}
