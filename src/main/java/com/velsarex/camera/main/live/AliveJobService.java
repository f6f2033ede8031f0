/*
 * Keeps the notification service running by scheduling a system job that repeats every fifteen
 * minutes. schedule registers the job under a fixed id. Each run reads the push preference, starts
 * NotificationService if it is on, and finishes at once. The scheduler drives all the calls, and
 * nothing is kept between runs.
 */
package com.velsarex.camera.main.live;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.preference.PreferenceManager;

import com.velsarex.camera.main.service.NotificationService;

/**
 * A periodic job that starts the notification service again when the system has stopped it and
 * notifications are on.
 */
public final class AliveJobService extends JobService {
    // NotificationJobService schedules under 1001; the same id would replace one job with the other.
    private static final int JOB_ID = 1000;

    public static void schedule(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo job = new JobInfo.Builder(JOB_ID, new ComponentName(context, AliveJobService.class))
                .setPeriodic(15 * 60 * 1000L)
                .build();
        // Scheduling again under the same id replaces the pending job, so repeated calls leave a
        // single job.
        scheduler.schedule(job);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        // The default of true means the service is started when the preference has never been
        // written.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("preference_notification_push", true)) {
            NotificationService.start(this);
        }
        // False reports that the work is already done, so the job ends as soon as this method
        // returns.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // False asks for no retry of this run; the periodic schedule goes on regardless.
        return false;
    }
}
