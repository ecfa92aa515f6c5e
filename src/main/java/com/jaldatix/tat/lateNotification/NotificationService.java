/*
 * Posts a reminder for each stored flight whose elapsed TAT time has passed its pts_time. It then
 * schedules itself again through NotificationUtil.scheduleJob, so the check repeats about every 15
 * to 16 minutes until "log_out" is set. Flights come from the TinyDB value "final_filght_array", a
 * JSON map whose values are JSON objects with current_time, pts_time, is_running and flight_num.
 * Android O and later post through a notification channel, and older versions use
 * NotificationCompat. Both paths open SplshScreen on tap and use the message hash as the
 * notification id.
 */
package com.jaldatix.tat.lateNotification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaldatix.tat.R;
import com.jaldatix.tat.SplshScreen;
import com.jaldatix.tat.internal.TinyDB;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NotificationService extends JobService {

    /**
     * Used both to create the channel and to attach each Oreo notification to it.
     */
    public static final String ANDROID_CHANNEL_ID = "com.vistara.tat.ANDROID";

    @Override
    public boolean onStartJob(JobParameters jobParameters) {

        TinyDB tinyDB = new TinyDB(this);
        String logout = tinyDB.getString("log_out");

        // Any non-empty "log_out" skips both the check and the reschedule, which ends the chain of
        // jobs.
        if(logout.equals("")) {
            generateTaskNotification();
             // 15 * 60 * 1000 is 900,000 ms and 16 * 60 * 1000 is 960,000 ms, so the next run
             // falls between 15 and 16 minutes from now.
             NotificationUtil.scheduleJob(NotificationService.this, (15 * 60 * 1000), (16 * 60 * 1000));
        }
        // The work is done by now, so the job is not kept running.
        return false;
    }

    public void generateTaskNotification() {

        TinyDB tDB = new TinyDB(this);
        Gson gson = new Gson();

        String storedHashMapString = tDB.getString("final_filght_array");
        Type type = new TypeToken<HashMap<String, String>>(){}.getType();
        // Gson returns null when nothing is stored, which the next check covers.
        HashMap<String, String> flightHashmap = gson.fromJson(storedHashMapString, type);

        if (flightHashmap != null && flightHashmap.size() > 0) {
            for (Map.Entry<String, String> entry : flightHashmap.entrySet()) {

                String flightJson = entry.getValue();
                // The catch sits inside the loop, so bad JSON, a missing key or a non-numeric time
                // skips only that flight.
                try {
                    JSONObject jobj = new JSONObject(flightJson);

                    // current_time is a millisecond timestamp measured against the clock below,
                    // while pts_time is compared as minutes.
                    long startTime = Long.parseLong(jobj.getString("current_time"));
                    long ptsTime = Long.parseLong(jobj.getString("pts_time"));
                    String isRunning = jobj.getString("is_running");
                    String flightNum = jobj.getString("flight_num");

                    long timeDiff = System.currentTimeMillis() - startTime;
                    int hr = (int) (timeDiff / (1000 * 60 * 60));
                    int mm = (int) ((timeDiff / (1000 * 60)) % 60);
                    // Elapsed whole minutes, over any number of hours. For example, 5,400,000 ms
                    // gives hr 1 and mm 30, so min is 90.
                    int min = (hr * 60) + mm;

                    // Strictly greater: with pts_time 90, a flight 90 minutes in is not reported
                    // until minute 91. Only is_running "1" counts.
                    if (min > ptsTime && isRunning.equals("1")) {
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
                            simpleBroadcastForOreo(NotificationService.this, "Flight Reminder", " TAT running for flight no " +flightNum);
                        } else {
                            simpleBroadcast(NotificationService.this, "Flight Reminder", " TAT running for flight no " +flightNum);
                        }

                    }
                } catch (Exception ex) {

                }

            }
        }

    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Returning true asks the scheduler to retry the job if it is stopped before finishing.
        return true;
    }

    public void simpleBroadcastForOreo(Context context, String title, String message){
        CharSequence name = "TAT";
        int importance = NotificationManager.IMPORTANCE_HIGH;
        Intent intent = new Intent(context, SplshScreen.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT means all reminders share one PendingIntent to
        // the same screen.
        PendingIntent pendingIntent= PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Creating a channel with an existing id does not fail, so it is created again on every
        // reminder.
        NotificationChannel mChannel = new NotificationChannel(ANDROID_CHANNEL_ID, name, importance);

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(mChannel);
        Notification notification = new Notification.Builder(this)
                .setContentIntent(pendingIntent)
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(R.drawable.icon).setChannelId(ANDROID_CHANNEL_ID)
                .setAutoCancel(true)
                .build();
        // One notification per flight: a flight's next reminder replaces its own earlier one.
        notificationManager.notify(message.hashCode(), notification);
    }

    /**
     * Pre-Oreo path: BigTextStyle lets the message expand, and the app icon is also shown as the
     * large icon.
     */
    public void simpleBroadcast(Context context, String title, String message){
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, SplshScreen.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Bitmap bitmapLogo = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
        NotificationCompat.Builder mbuilder = new NotificationCompat.Builder(context);
        Notification notification = mbuilder.setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.icon)
                .setTicker(title)
                .setWhen(0)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setLargeIcon(bitmapLogo)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentText(message)
                .setWhen(Calendar.getInstance().getTimeInMillis() + 60000 + 60)
                .build();

        // Same per-flight id as the Oreo path.
        notificationManager.notify(message.hashCode(), notification);
    }
}
