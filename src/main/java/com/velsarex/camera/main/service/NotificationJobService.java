/*
 * Posts a daily reminder notification that opens the camera, driven by a periodic JobScheduler
 * job. schedule and stop add or cancel the job under a fixed id. Each run posts the notification
 * and finishes at once. showNotification is also called by NotificationService, so both paths post
 * the same notification under the same channel and id.
 */
package com.velsarex.camera.main.service;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.velsarex.camera.R;
import com.velsarex.camera.main.ui.CameraPreviewActivity;

/**
 * The notification push from Lollipop on: a daily job that posts a reminder opening the camera.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class NotificationJobService extends JobService {
    static final int JOB_ID = 1001;
    /**
     * A fixed id, so a new reminder replaces one that is still shown rather than stacking.
     */
    static final int NOTIFICATION_ID = 1001;
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day.
     */
    static final long INTERVAL = 24 * 60 * 60 * 1000L;

    public static void schedule(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Scheduling under the same id replaces the pending job.
        scheduler.schedule(new JobInfo.Builder(JOB_ID, new ComponentName(context, NotificationJobService.class))
                .setPeriodic(INTERVAL).build());
    }

    public static void stop(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Cancelling an id with no job does nothing.
        scheduler.cancel(JOB_ID);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        showNotification(this);
        // False: the notification is already posted, so the job is finished.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }

    /** Posts the reminder; tapping it opens the camera. */
    static void showNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String channel = "notification_push";
        // Channels are needed only from Android O on; creating an existing channel id again is
        // allowed, so this runs on every post.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(channel,
                    context.getString(R.string.preference_notification_push), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // NEW_TASK is needed because the context is a service, not an activity.
        Intent intent = new Intent(context, CameraPreviewActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent open = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        // setAutoCancel removes the notification when it is tapped.
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, channel)
                .setSmallIcon(android.R.drawable.ic_menu_camera)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.notification_push_text))
                .setContentIntent(open)
                .setAutoCancel(true)
                .build());
    }
}
