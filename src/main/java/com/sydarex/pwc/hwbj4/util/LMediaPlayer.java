/*
 * Wraps one MediaPlayer per instance. The constructor wires the caller's prepared listener and a
 * completion hook, playUrl resets the player and prepares it asynchronously, and release ends it
 * for good. The completion callback is static, so every instance reports to the last one set.
 */
package com.sydarex.pwc.hwbj4.util;

import android.media.MediaPlayer;
import android.net.Uri;

import com.blankj.utilcode.util.Utils;

/**
 * The preview player of the music dialogs: playUrl prepares, the listener starts it with play().
 */
public class LMediaPlayer {
    public static PlayCompletionCallBack playCompletionCallBack;
    private final MediaPlayer mediaPlayer = new MediaPlayer();

    public LMediaPlayer(MediaPlayer.OnPreparedListener onPreparedListener) {
        mediaPlayer.setOnPreparedListener(onPreparedListener);
        mediaPlayer.setOnCompletionListener(mp -> {
            if (playCompletionCallBack != null) {
                playCompletionCallBack.onResult();
            }
        });
    }

    public void playUrl(String url) {
        try {
            // reset returns the player to idle so a new source can be set from any state; a bad
            // source is only logged and nothing gets prepared.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(Utils.getApp(), Uri.parse(url));
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void play() {
        mediaPlayer.start();
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    public void pause() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void stop() {
        mediaPlayer.stop();
    }

    public void release() {
        mediaPlayer.release();
    }

    public interface PlayCompletionCallBack {
        void onResult();
    }
}
