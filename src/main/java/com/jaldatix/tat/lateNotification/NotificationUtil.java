package com.jaldatix.tat.lateNotification;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

public class NotificationUtil {
    /**
     * Both delays are in milliseconds. lessDelay is the earliest start and maxDelay the latest.
     */
    public static void scheduleJob(Context context,long lessDelay, long maxDelay) {
        // ComponentName represents the JobService, here NotificationService.
        ComponentName serviceComponent = new ComponentName(context, NotificationService.class);
        // Job id 2 is fixed, so scheduling again replaces the pending job rather than adding a
        // second one.
        JobInfo.Builder builder = new JobInfo.Builder(2, serviceComponent);
        // The job will run only after at least this delay
        builder.setMinimumLatency(lessDelay);
        // The job will run at the latest after this delay
        builder.setOverrideDeadline(maxDelay);
        JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
        jobScheduler.schedule(builder.build());
    }
}
