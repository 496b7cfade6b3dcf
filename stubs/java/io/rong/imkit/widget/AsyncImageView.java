// Stand-in for the RongCloud IM kit (io.rong.imkit.widget), written from this app's calls: an ImageView that shows an image from a Uri or URL (http(s) loaded off the main thread), with a default picture until then.
package io.rong.imkit.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AsyncImageView extends ImageView {

    private Uri currentUri;

    /**
     * Only plain ImageView attributes are read. The kit's own attributes, such as shape and corner
     * radius, have no effect in this stub.
     */
    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAvatar(String url, int defaultResId) {
        setResource(url, defaultResId);
    }

    public void setAvatar(Uri uri) {
        load(uri, 0);
    }

    public void setResource(Uri uri) {
        load(uri, 0);
    }

    /** Shows {@code defaultResId} (if not 0) until the image at {@code url} is loaded. */
    public void setResource(String url, int defaultResId) {
        load(url == null || url.length() == 0 ? null : Uri.parse(url), defaultResId);
    }

    private void load(final Uri uri, int defaultResId) {
        currentUri = uri;
        if (defaultResId != 0) {
            setImageResource(defaultResId);
        } else {
            setImageDrawable(null);
        }
        if (uri == null) {
            return;
        }
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            // Each http(s) load starts a new thread and downloads the whole image again. There is
            // no memory or disk cache, unlike the kit's image loading.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap = download(uri.toString());
                    if (bitmap != null) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (uri.equals(currentUri)) {
                                    setImageBitmap(bitmap);
                                }
                            }
                        });
                    }
                }
            }, "AsyncImageView").start();
        } else if (scheme == null || "file".equalsIgnoreCase(scheme)) {
            Bitmap bitmap = BitmapFactory.decodeFile(uri.getPath());
            if (bitmap != null) {
                setImageBitmap(bitmap);
            }
        } else {
            setImageURI(uri);
        }
    }

    private static Bitmap download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
