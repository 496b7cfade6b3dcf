package com.zennomex.hrms.im.uimessage;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import io.rong.message.ImageMessage;

/**
 * Gives image messages of the chat history a thumbnail Uri: the thumbnail data the message carries
 * (base64) is written once to a file in the cache folder; a message without it shows its remote
 * image.
 */
public class ImageMessageHandler {

    private final File thumbDir;

    public ImageMessageHandler(Context context) {
        thumbDir = new File(context.getCacheDir(), "image_thumbnails");
    }

    /** Sets the thumbnail Uri of {@code imageMessage} unless it has one. */
    public void decodeMessage(UIMessage message, ImageMessage imageMessage) {
        if (imageMessage.getThumUri() != null) {
            return;
        }
        String base64 = imageMessage.getBase64();
        if (base64 != null && base64.length() > 0) {
            String name = message.getMessageId() != null ? message.getMessageId() : Integer.toHexString(base64.hashCode());
            File file = new File(thumbDir, name.replaceAll("[^A-Za-z0-9._-]", "_") + ".jpg");
            if (file.exists() || write(file, base64)) {
                imageMessage.setThumUri(Uri.fromFile(file));
                return;
            }
        }
        if (imageMessage.getRemoteUri() != null) {
            imageMessage.setThumUri(imageMessage.getRemoteUri());
        }
    }

    private boolean write(File file, String base64) {
        thumbDir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(Base64.decode(base64, Base64.DEFAULT));
            return true;
        } catch (IOException | IllegalArgumentException e) {
            file.delete();
            return false;
        }
    }
}
