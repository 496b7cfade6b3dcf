/*
 * Shows one image message full screen. The message comes in the "message" intent extra. The remote
 * URI is preferred, then the local file, then the thumbnail. A tap anywhere on the image closes
 * the screen.
 */
package com.zennomex.hrms.im.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zennomex.hrms.R;
import com.zennomex.hrms.base.BaseSwipeActivity;
import com.zennomex.hrms.utils.ImageLoadUtils;

import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;

/** An image message (extra "message") full screen: the remote image, else the local one or the thumb. A tap closes it. */
public class MyPicturePagerActivity extends BaseSwipeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_picture);
        setStatusBar(false);
        ImageView imageView = (ImageView) findViewById(R.id.img_picture);
        Message message = getIntent().getParcelableExtra("message");
        // Stays null when the extra is missing or does not hold an ImageMessage; the loader then
        // gets null together with the R.drawable.img fallback.
        Uri uri = null;
        if (message != null && message.getContent() instanceof ImageMessage) {
            ImageMessage image = (ImageMessage) message.getContent();
            // The order is remote, then local, then thumbnail. For example, an image that has no
            // remote URI yet but has a local file shows the local file.
            uri = image.getRemoteUri() != null ? image.getRemoteUri()
                    : image.getLocalUri() != null ? image.getLocalUri() : image.getThumUri();
        }
        ImageLoadUtils.loadImage(uri == null ? null : uri.toString(), imageView, R.drawable.img);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
