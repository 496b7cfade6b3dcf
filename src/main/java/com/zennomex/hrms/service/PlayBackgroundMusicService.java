/*
 * Plays a short sound chosen by the "playCode" extra of each start command, then stops itself. "Y"
 * selects the yes sound and "E" the error sound; any other code, a missing extra or a null intent
 * plays nothing. Each created MediaPlayer uses the service as its completion listener, and
 * onCompletion releases that player and calls stopSelf.
 */
package com.zennomex.hrms.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.zennomex.hrms.R;

public class PlayBackgroundMusicService extends Service implements MediaPlayer.OnCompletionListener {

    private MediaPlayer mediaPlayer;
    /**
     * Extra key read in onStartCommand; callers put "Y" or "E" under it.
     */
    public static final String INTENT_PLAY_CODE = "playCode";
    /**
     * 0 means no sound was chosen, since Android resource IDs are non-zero.
     */
    private int musicId;
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("play", "onCreate()");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only used through start commands.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Log.d("play", "onStartCommand()");
        //根据不同的播放code选择不同的资源，播放声音
        String playCode = intent != null ? intent.getStringExtra(INTENT_PLAY_CODE) : null;
        // A START_STICKY restart can deliver a null intent, which yields a null code. Resetting
        // musicId to 0 on each start means such a call plays nothing.
        musicId = 0;
        //在此修改不同的播放code来切换不同的播放声音
        if (TextUtils.equals(playCode, "Y")) {
            musicId = R.raw.yes_music;
        }else if(TextUtils.equals(playCode, "E")){
            musicId = R.raw.error_music;
        }
        if (musicId != 0){
            // Each start creates a new player and the field keeps only the latest, while every
            // player's own completion callback releases it.
            mediaPlayer = MediaPlayer.create(this, musicId);
            mediaPlayer.setOnCompletionListener(this);
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start(); //开始播放
                mediaPlayer.setLooping(false); //不循环播放
            }
        }
        // 如果Service被终止
        // 当资源允许情况下，重启service
        return START_STICKY;
    }

    /**
     * 音乐播放完毕的事件处理
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Releases the player passed in, which may be an earlier one rather than the one currently
        // held in the field.
        mediaPlayer.release();
        stopSelf(); // 停止服务
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("play", "onDestroy()");
    }
}
