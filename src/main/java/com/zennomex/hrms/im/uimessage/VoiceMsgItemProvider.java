/*
 * Shows a voice message of a chat record as a duration label and plays it through the kit's shared
 * AudioPlayManager. newView keeps the label in a ViewHolder tag that bindView reads back, and the
 * bubble side follows whether the logged-in user sent the message.
 */
package com.zennomex.hrms.im.uimessage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zennomex.hrms.R;

import io.rong.imkit.manager.AudioPlayManager;
import io.rong.message.VoiceMessage;

/**
 * Renders voice messages of a chat record as their length; a tap plays the voice (one at a time;
 * the record screen stops it when it leaves).
 */
public class VoiceMsgItemProvider implements MsgRecordItemProvider<UIMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        View result = LayoutInflater.from(context).inflate(R.layout.item_voice_message_record, null);

        ViewHolder holder = new ViewHolder();
        holder.voice = (TextView) result.findViewById(R.id.txt_voice);
        result.setTag(holder);
        return result;
    }

    @Override
    public void bindView(View v, int index, UIMessage data) {
        ViewHolder holder = (ViewHolder) v.getTag();
        VoiceMessage voiceMessage = (VoiceMessage) data.getMessageContent();

        // The duration from getDuration is formatted into the im_voice_duration string resource as
        // it stands.
        holder.voice.setText(v.getContext().getString(R.string.im_voice_duration, voiceMessage.getDuration()));
        if (data.isFromUser()) {
            holder.voice.setBackgroundResource(R.drawable.rc_ic_bubble_right);
        } else {
            holder.voice.setBackgroundResource(R.drawable.rc_ic_bubble_left);
        }
    }

    @Override
    public void onItemClick(View view, int position, UIMessage message) {
        VoiceMessage voiceMessage = (VoiceMessage) message.getMessageContent();
        Context context = view.getContext();
        // A null Uri short-circuits before any playback is tried. Otherwise a false result from
        // startPlay gives the same failure toast.
        if (voiceMessage.getUri() == null
                || !AudioPlayManager.getInstance().startPlay(context, voiceMessage.getUri())) {
            Toast.makeText(context, R.string.im_voice_play_failed, Toast.LENGTH_SHORT).show();
        }
    }

    private static class ViewHolder {
        TextView voice;
    }
}
