package com.zennomex.hrms.im.mymessage;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennomex.hrms.R;
import com.zennomex.hrms.activity.ConversationActivity;
import com.zennomex.hrms.utils.AesUtil;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.AutoLinkTextView;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The conversation screen's text messages (registered for TextMessage in place of the kit's). In a
 * secret home (type 1, set by ConversationActivity with the home's password as txtMsgSecretKey)
 * text travels AES-encrypted with a key derived from the password, and is shown decrypted here;
 * text that does not decrypt with it is shown as it came. Elsewhere text is shown as it is.
 */
@ProviderTag(messageContent = TextMessage.class)
public class MyCipherTextMessageItemProvider extends IContainerItemProvider.MessageProvider<TextMessage> {

    /** 1 while a secret home's conversation is open, else 0. */
    public static int type;
    /** The open secret home's password. */
    public static String txtMsgSecretKey;

    @Override
    public View newView(Context context, ViewGroup group) {
        View result = LayoutInflater.from(context).inflate(R.layout.item_text_message_record, null);

        ViewHolder holder = new ViewHolder();
        holder.message = (AutoLinkTextView) result.findViewById(R.id.txt);
        result.setTag(holder);
        return result;
    }

    @Override
    public void bindView(View v, int position, TextMessage content, UIMessage message) {
        ViewHolder holder = (ViewHolder) v.getTag();
        holder.message.setText(showText(content.getContent()));
        if (message.getMessageDirection() == Message.MessageDirection.SEND) {
            holder.message.setBackgroundResource(R.drawable.rc_ic_bubble_right);
        } else {
            holder.message.setBackgroundResource(R.drawable.rc_ic_bubble_left);
        }
    }

    @Override
    public Spannable getContentSummary(TextMessage data) {
        String text = showText(data.getContent());
        return new SpannableString(text == null ? "" : text);
    }

    @Override
    public void onItemClick(View view, int position, TextMessage content, UIMessage message) {
    }

    /** The text as this screen shows it: decrypted while a secret home is open. */
    private static String showText(String content) {
        if (type != ConversationActivity.TYPE_SECRET_HOME || content == null || txtMsgSecretKey == null || txtMsgSecretKey.length() == 0) {
            return content;
        }
        try {
            return decrypt(content, txtMsgSecretKey);
        } catch (IllegalStateException e) {
            return content;
        }
    }

    /** Encrypts a secret home's text for sending (the counterpart of what is shown here). */
    public static String encrypt(String text, String password) {
        return AesUtil.encrypt(text, key(password));
    }

    /** @throws IllegalStateException if {@code cipherText} was not encrypted with this password */
    public static String decrypt(String cipherText, String password) {
        return AesUtil.decrypt(cipherText, key(password));
    }

    /**
     * The 16-character AES key of a password of any length: the first 16 hex digits of its MD5,
     * e.g. "1234" gives "81dc9bdb52d04dc2".
     */
    private static String key(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(password.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                hex.append(String.format("%02x", digest[i] & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static class ViewHolder {
        AutoLinkTextView message;
    }
}
