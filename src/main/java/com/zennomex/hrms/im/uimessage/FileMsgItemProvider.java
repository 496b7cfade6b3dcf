/*
 * Renders file messages of a chat record and opens them on tap. newView inflates the row once and
 * keeps its three child views in a ViewHolder tag. bindView fills that holder from the FileMessage
 * content and picks the bubble by sender side. The two static helpers turn the file type into an
 * icon and the byte count into a short size text.
 */
package com.zennomex.hrms.im.uimessage;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zennomex.hrms.R;

import io.rong.message.FileMessage;

/**
 * Renders file messages of a chat record: type icon, name and size in a file bubble; a tap opens
 * the file's URL with the app that views it.
 */
public class FileMsgItemProvider implements MsgRecordItemProvider<UIMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        // The row is inflated with no parent, so the root layout params from the layout file are
        // not applied; the container adds it itself.
        View result = LayoutInflater.from(context).inflate(R.layout.item_file_message_record, null);

        ViewHolder holder = new ViewHolder();
        holder.type = (ImageView) result.findViewById(R.id.img_file_type);
        holder.name = (TextView) result.findViewById(R.id.tv_file_name);
        holder.size = (TextView) result.findViewById(R.id.tv_file_size);
        // bindView reads this holder back from the tag, so it only works on views made here.
        result.setTag(holder);
        return result;
    }

    @Override
    public void bindView(View v, int index, UIMessage data) {
        ViewHolder holder = (ViewHolder) v.getTag();
        // The cast assumes only file content is routed to this provider; other content throws
        // ClassCastException.
        FileMessage fileMessage = (FileMessage) data.getMessageContent();

        holder.type.setImageResource(getFileImgId(fileMessage.getType()));
        holder.name.setText(fileMessage.getName());
        holder.size.setText(getSize(fileMessage.getSize()));
        // Both branches set a background, so a reused row never keeps the other side's bubble.
        if (data.isFromUser()) {
            v.setBackgroundResource(R.drawable.rc_ic_bubble_right_file);
        } else {
            v.setBackgroundResource(R.drawable.rc_ic_bubble_left_file);
        }
    }

    @Override
    public void onItemClick(View view, int position, UIMessage message) {
        FileMessage fileMessage = (FileMessage) message.getMessageContent();
        Context context = view.getContext();
        if (fileMessage.getFileUrl() == null) {
            Toast.makeText(context, R.string.im_file_open_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, fileMessage.getFileUrl());
        // NEW_TASK lets the start succeed even when the view's context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.im_file_open_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /** The icon for a file type (extension); the same choice as the file list's. */
    private static int getFileImgId(String type) {
        if (type == null) {
            return R.drawable.unknown_file_type;
        }
        // The checks run in order using case-sensitive contains. So "docx" matches doc and "pptx"
        // matches ppt, while "PDF" falls through to the unknown icon.
        if (type.contains("doc")) {
            return R.drawable.doc;
        } else if (type.contains("pdf")) {
            return R.drawable.pdf;
        } else if (type.contains("xls")) {
            return R.drawable.xls;
        } else if (type.contains("zip")) {
            return R.drawable.zip;
        } else if (type.contains("rar")) {
            return R.drawable.rar;
        } else if (type.contains("gif")) {
            return R.drawable.gif;
        } else if (type.contains("ppt")) {
            return R.drawable.ppt;
        } else if (type.contains("mp3")) {
            return R.drawable.mp3;
        } else if (type.contains("txt")) {
            return R.drawable.txt;
        } else if (type.contains("png") || type.contains("jpg") || type.contains("jpeg") || type.contains("bmp")) {
            return R.drawable.img;
        }
        return R.drawable.unknown_file_type;
    }

    /** e.g. 1536 → "1KB" (whole units, as the file list shows them). */
    private static String getSize(long size) {
        if (size < 1024) {
            // Negative sizes also land here and are shown in bytes.
            return size + "Byte";
        } else if (size < 1024 * 1024) {
            // Integer division truncates each unit; for example, 5,000,000 bytes gives 4MB, not 5.
            return size / 1024 + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            // 1024 * 1024 * 1024 is 1073741824, which still fits in an int, so the constant does
            // not overflow before the comparison with the long size.
            return size / (1024 * 1024) + "MB";
        }
        return size / (1024 * 1024 * 1024) + "GB";
    }

    private static class ViewHolder {
        ImageView type;
        TextView name;
        TextView size;
    }
}
