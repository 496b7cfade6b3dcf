// Stand-in for the RongCloud IM kit (io.rong.imkit.manager), written from this app's calls: plays one voice message at a time with a MediaPlayer and stops it.
package io.rong.imkit.manager;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

public class AudioPlayManager {

    private static final AudioPlayManager INSTANCE = new AudioPlayManager();

    private MediaPlayer player;

    private AudioPlayManager() {
    }

    public static AudioPlayManager getInstance() {
        return INSTANCE;
    }

    /** Stops what plays and plays {@code uri}; returns false if it cannot be played. */
    public synchronized boolean startPlay(Context context, Uri uri) {
        stopPlay();
        final MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(context, uri);
            mediaPlayer.prepare();
        } catch (IOException | RuntimeException e) {
            mediaPlayer.release();
            return false;
        }
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                synchronized (AudioPlayManager.this) {
                    if (player == mp) {
                        player = null;
                    }
                }
                mp.release();
            }
        });
        mediaPlayer.start();
        player = mediaPlayer;
        return true;
    }

    /** Stops and releases the player if one plays. */
    public synchronized void stopPlay() {
        if (player == null) {
            return;
        }
        try {
            if (player.isPlaying()) {
                player.stop();
            }
        } catch (IllegalStateException e) {
            // already stopped or released
        }
        player.release();
        player = null;
    }
}
