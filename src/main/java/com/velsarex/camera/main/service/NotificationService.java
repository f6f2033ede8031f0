/*
 * Posts the daily reminder from a started service instead of a job. Each start command cancels any
 * pending reminder and schedules one a day later, and the runnable posts the notification and
 * reschedules itself. START_STICKY asks the system to recreate the service after it is killed, and
 * onDestroy removes the pending reminder.
 */
package com.velsarex.camera.main.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

/**
 * The notification push before Lollipop: while started it posts the reminder once a day.
 */
public class NotificationService extends Service {
    /**
     * Handler() binds to the looper of the thread building the service, the main thread here.
     */
    private final Handler handler = new Handler();
    private final Runnable remind = new Runnable() {
        @Override
        public void run() {
            NotificationJobService.showNotification(NotificationService.this);
            // Reposting itself keeps one reminder every 24 hours while the service lives.
            handler.postDelayed(this, NotificationJobService.INTERVAL);
        }
    };

    public static void start(Context context) {
        context.startService(new Intent(context, NotificationService.class));
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, NotificationService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Removing first keeps a single pending reminder; the 24-hour countdown restarts from each
        // start command.
        handler.removeCallbacks(remind);
        handler.postDelayed(remind, NotificationJobService.INTERVAL);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(remind);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
