/*
 * Android helpers for the list of user apps, short sound effects, and turning a view into a shared
 * picture. viewConversionBitmap draws the view, saveImageToAlbum writes it through MediaStore, and
 * saveImageAndShare passes the saved uri to a share chooser.
 */
package com.sydarex.pwc.hwbj4.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class Utils {

    /**
     * The installed apps that the user started, other than this one.
     */
    public static List<PackageInfo> getAllApps(Context context) {
        List<PackageInfo> apps = new ArrayList<>();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            // FLAG_SYSTEM is tested bit by bit, so updated system apps, which keep the flag, are
            // left out as well; a package without applicationInfo is skipped.
            if (info.applicationInfo != null && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0
                    && !info.packageName.equals(context.getPackageName())) {
                apps.add(info);
            }
        }
        return apps;
    }

    public static void playSound(Context context, int rawId) {
        // create returns null when the resource cannot be played, and then nothing sounds. Each
        // player releases itself on completion, so no reference is kept.
        MediaPlayer player = MediaPlayer.create(context, rawId);
        if (player != null) {
            player.setOnCompletionListener(MediaPlayer::release);
            player.start();
        }
    }

    public static Bitmap viewConversionBitmap(View view) {
        // A view not yet laid out has width or height 0, which createBitmap rejects, so each side
        // is at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Writes the picture into the gallery and returns its uri, or null when it could not be saved.
     */
    public static Uri saveImageToAlbum(Context context, Bitmap bitmap) {
        ContentValues values = new ContentValues();
        // The name carries the current millis, so repeated saves get different names.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "tree_" + System.currentTimeMillis() + ".png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return null;
        }
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            // PNG is lossless, so the quality 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return uri;
    }

    public static void saveImageAndShare(Context context, Bitmap bitmap) {
        Uri uri = saveImageToAlbum(context, bitmap);
        if (uri == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // A null title lets the system choose the chooser's heading; a failed save returns before
        // this and nothing is shared.
        context.startActivity(Intent.createChooser(intent, null));
    }
}
