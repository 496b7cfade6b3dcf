/*
 * Each start command creates its own MediaPlayer, so quick repeated starts play overlapping tones
 * instead of restarting one. The playing count tracks players that have not finished, and the
 * service stops itself when the count reaches zero. Start commands are not redelivered if the
 * service is killed.
 */
package com.zennomex.hrms.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import com.zennomex.hrms.R;

/**
 * Plays the short RFID read tone (R.raw.rfid_music) once per start and stops itself when no tone
 * is left playing.
 */
public class PlayRFIDMusicService extends Service implements MediaPlayer.OnCompletionListener {
    /**
     * Number of players started and not yet completed.
     */
    private int playing;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MediaPlayer player = MediaPlayer.create(this, R.raw.rfid_music);
        if (player == null) {
            Log.d("play", "RFID tone unavailable");
            // A failed create stops the service only when no other tone is still playing, so an
            // earlier tone is not cut off.
            if (playing == 0) {
                stopSelf();
            }
            return START_NOT_STICKY;
        }
        playing++;
        player.setLooping(false);
        player.setOnCompletionListener(this);
        player.start();
        return START_NOT_STICKY;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // The service keeps no reference to a player, so each one releases itself when it
        // completes.
        mediaPlayer.release();
        playing--;
        if (playing <= 0) {
            stopSelf();
        }
    }
}
