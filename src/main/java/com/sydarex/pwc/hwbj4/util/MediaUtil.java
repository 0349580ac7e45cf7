/*
 * Keeps one static MediaPlayer and the url it holds. play with the same url resumes, while a
 * different url releases the old player and prepares the new one synchronously. currentUrl is
 * cleared on completion and on release, so a finished track starts over from the beginning.
 */
package com.sydarex.pwc.hwbj4.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

/**
 * The music of the focus session: one player, resumed where it was paused.
 */
public class MediaUtil {
    public static PlayCompletionCallBack playCompletionCallBack;
    private static MediaPlayer mediaPlayer;
    private static String currentUrl;

    public static void play(Context context, String url) {
        if (mediaPlayer != null && url.equals(currentUrl)) {
            mediaPlayer.start();
            return;
        }
        releaseMedia();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(context, Uri.parse(url));
            // The listener captures url, so the callback names the track that ended even after
            // another has been set.
            mediaPlayer.setOnCompletionListener(mp -> {
                currentUrl = null;
                if (playCompletionCallBack != null) {
                    playCompletionCallBack.onResult(url);
                }
            });
            // prepare blocks until the source is ready; on failure the half-built player is
            // released, so isPlaying and pause see no player.
            mediaPlayer.prepare();
            mediaPlayer.start();
            currentUrl = url;
        } catch (Exception e) {
            e.printStackTrace();
            releaseMedia();
        }
    }

    public static boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public static void pause() {
        if (isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public static void releaseMedia() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        currentUrl = null;
    }

    public interface PlayCompletionCallBack {
        void onResult(String result);
    }
}
