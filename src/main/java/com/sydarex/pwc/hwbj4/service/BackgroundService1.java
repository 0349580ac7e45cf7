/*
 * Runs a check that posts itself again on the main looper. onStartCommand arms it, each run queues
 * the next one a second later, and it ends when the "isFocusing" preference is false or the
 * service is destroyed. lastCheck is shared between onStartCommand and foregroundApp, so each
 * usage query covers only the span since the previous one, and a switch to another app is reported
 * once rather than every second.
 */
package com.sydarex.pwc.hwbj4.service;

import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.blankj.utilcode.util.SPUtils;

import app.core.data.local.dao.WhiteListHelper;
import plant.focus.app.core.model.FocusInterruptEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * The focus guard: once a second, while a focus runs, checks which app came to the front; one that
 * is neither this app nor on the white list interrupts the focus.
 */
public class BackgroundService1 extends Service {
    private static final long CHECK_INTERVAL = 1000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long lastCheck;
    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            // A missing preference reads as true, so the guard keeps running until the flag is
            // written false.
            if (!SPUtils.getInstance().getBoolean("isFocusing", true)) {
                stopSelf();
                return;
            }
            String foreground = foregroundApp();
            // A null result means no app came to the front in the last span, so nothing is posted;
            // the white list is looked up by package name.
            if (foreground != null && !foreground.equals(getPackageName()) && WhiteListHelper.getWhiteListCount(foreground) == 0) {
                EventBus.getDefault().post(new FocusInterruptEvent());
            }
            handler.postDelayed(this, CHECK_INTERVAL);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Removing any queued run first keeps a repeated start from running two loops at once.
        handler.removeCallbacks(check);
        // Starting the window now ignores foreground moves from before this start.
        lastCheck = System.currentTimeMillis();
        handler.postDelayed(check, CHECK_INTERVAL);
        return START_STICKY;
    }

    /**
     * The package of the last app moved to the front since the previous check, or null.
     */
    private String foregroundApp() {
        UsageStatsManager usageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        UsageEvents events = usageStatsManager.queryEvents(lastCheck, now);
        // Moving the window start to now makes the next query begin where this one ended, so each
        // event is seen once.
        lastCheck = now;
        String foreground = null;
        // One Event is reused and filled in place by getNextEvent; the last MOVE_TO_FOREGROUND in
        // the span wins.
        UsageEvents.Event event = new UsageEvents.Event();
        while (events.hasNextEvent()) {
            events.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                foreground = event.getPackageName();
            }
        }
        return foreground;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(check);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
