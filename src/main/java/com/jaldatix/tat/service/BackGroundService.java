/*
 * Runs as a sticky background service whose one Timer fires every second on a worker thread. Each
 * tick posts updateMainTimeRunnable to the main looper, which refreshes the countdown on every
 * view holder recorded by the three adapters. The tick then checks two timestamps stored in
 * AppController.tDb: one gates a keep-alive message over RedCapHomePage.globalWebSocket, and the
 * other gates a scan of stored flights that posts a reminder for each running flight past its
 * pts_time. The timer starts in onCreate and is cancelled in onDestroy, and when the app's task is
 * removed an alarm starts the service again a second later.
 */
package com.jaldatix.tat.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaldatix.tat.AppController;
import com.jaldatix.tat.R;
import com.jaldatix.tat.RedCapHomePage;
import com.jaldatix.tat.SplshScreen;
import com.jaldatix.tat.adapter.AboveBingAdapter;
import com.jaldatix.tat.adapter.BelowBingAdapter;
import com.jaldatix.tat.adapter.FlightRedCapAdapter;
import com.jaldatix.tat.internal.TinyDB;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class BackGroundService extends Service {

    /**
     * Bound to the main looper so work posted from the timer thread runs on the UI thread, where
     * the adapters' view holders can be touched.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Carries every tick task; cancelled when the service is destroyed.
     */
    private final Timer tmr = new Timer();

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        // Once per service, however often it is started.
        startUpdateTimer();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("CustoFieldService1", "onStartCommand");
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after killing it, which starts the
        // timer again through onCreate.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Stops the timer thread; without this, ticks would keep running after the service is
        // gone.
        tmr.cancel();
        super.onDestroy();
    }


    private void startUpdateTimer() {
        // Initial delay 0 and period 1000 ms: the first tick runs at once, then one per second on
        // the Timer's own thread.
        tmr.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.post(updateMainTimeRunnable);
                long currentTime = System.currentTimeMillis();
                long lastSentServer = AppController.tDb.getLong("five_sec", 0);
                // While nothing is stored (0), the tick only records the time, so no message is
                // sent until 30 seconds have passed.
                if (lastSentServer == 0) {
                    AppController.tDb.putLong("five_sec", currentTime);
                } else {
                    // keep-alive message over the web socket every 30 seconds
                    if (currentTime > lastSentServer + (30 * 1000)) {
                        AppController.tDb.putLong("five_sec", currentTime);
                        try {
                            // The time is already stored above, so with no socket open nothing is
                            // sent and the next try waits another 30 seconds.
                            if (RedCapHomePage.globalWebSocket != null) {
                                JSONObject jObj = new JSONObject();
                                jObj.put("data", "hello");
                                jObj.put("MsgType", "3");
                                RedCapHomePage.globalWebSocket.send(jObj.toString());
                            }
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                }

                // Same pattern on the "fifteen_minutes" key but with a 3-minute gap: once 180000
                // ms or more have passed since the stored time, that time is reset and the
                // reminder scan may run.
                long lastReminderCheck = AppController.tDb.getLong("fifteen_minutes", 0);
                if (lastReminderCheck == 0) {
                    AppController.tDb.putLong("fifteen_minutes", currentTime);
                } else {
                    if (currentTime - lastReminderCheck >= (3 * 60 * 1000)) {
                        AppController.tDb.putLong("fifteen_minutes", currentTime);

                        // The scan runs only below API 23, only when the stored user_type is "3"
                        // and only when the log_out string is empty.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            TinyDB tDB = new TinyDB(BackGroundService.this);
                            if (tDB.getString("user_type").equals("3")) {

                                if (tDB.getString("log_out").equals("")) {
                                    generateTaskNotification();
                                }
                            }
                        }
                    }
                }

            }
        }, 0, 1000);
    }


    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.e("CustoFieldService1", "onTaskRemoved");
        // Targets this same service class, limited to this package.
        Intent restartServiceTask = new Intent(getApplicationContext(), this.getClass());
        restartServiceTask.setPackage(getPackageName());
        // One-shot PendingIntent with request code 1; the alarm fires it 1000 ms of elapsed real
        // time later, without waking the device, and starts the service again.
        PendingIntent restartPendingIntent = PendingIntent.getService(getApplicationContext(), 1, restartServiceTask, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager myAlarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        myAlarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, restartPendingIntent);
        mContext = this;
        super.onTaskRemoved(rootIntent);
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients cannot bind; the service is used only through start requests.
        return null;
    }

    /**
     * Public and static so other classes can reach the service; set in onCreate and again in
     * onTaskRemoved.
     */
    public static Context mContext;
    static int notifyId = 1;

    /**
     * Reads the "final_filght_array" string from TinyDB as a Gson map of key to flight JSON, then
     * checks each flight's time elapsed since its current_time field.
     */
    public void generateTaskNotification() {
        TinyDB tDB = new TinyDB(this);
        Gson gson = new Gson();
        String storedHashMapString = tDB.getString("final_filght_array");
        Type type = new TypeToken<HashMap<String, String>>() {
        }.getType();
        HashMap<String, String> flightHashmap = gson.fromJson(storedHashMapString, type);
        // A null or empty map posts nothing.
        if (flightHashmap != null && flightHashmap.size() > 0) {
            for (Map.Entry<String, String> entry : flightHashmap.entrySet()) {
                String flightJson = entry.getValue();

                // A parse failure in one entry is swallowed, so that entry is skipped and the rest
                // are still checked.
                try {

                    JSONObject jobj = new JSONObject(flightJson);

                    long startTime = Long.parseLong(jobj.getString("current_time"));

                    long ptsTime = Long.parseLong(jobj.getString("pts_time"));
                    String isRunning = jobj.getString("is_running");
                    String flightNum = jobj.getString("flight_num");

                    long timeDiff = System.currentTimeMillis() - startTime;
                    // Hours do not wrap, so 25 h 10 min elapsed gives 1510 minutes; 5400000 ms
                    // gives 1 h 30 min, 90 minutes.
                    int hours = (int) (timeDiff / (1000 * 60 * 60));
                    int minutes = (int) (timeDiff / (1000 * 60) % 60);
                    int totalMin = (hours * 60) + minutes;


                    // Example: pts_time 45, current_time 50 minutes ago and is_running "1" give
                    // totalMin 50 > 45, so a reminder is posted; at exactly 45 minutes it is not.
                    if (totalMin > ptsTime && isRunning.equals("1")) {
                        simpleBroadcast(this, "Flight Reminder", " TAT running for flight no " + flightNum);
                    }


                } catch (Exception ex) {

                }

            }
        }
    }

    /**
     * Builds and posts a notification that opens SplshScreen when tapped, cancels itself on tap
     * and plays the default sound and vibration.
     */
    public static void simpleBroadcast(Context context, String title, String message) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent notificationIntent = new Intent(context, SplshScreen.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing SplshScreen to the front instead of
        // stacking a new one on top of it.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
        // PendingIntent, which is refreshed in place.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        Notification notification = builder.setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.icon)
                .setTicker(title)
                .setWhen(0)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setLargeIcon(icon)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(message))
                .setContentText(message)
                .setWhen(Calendar.getInstance().getTimeInMillis() + 60000 + 60)
                .build();
        // defaults is OR-ed in after build, so sound and vibration are added without clearing any
        // flags the builder set.
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        // One notification per flight: a flight's next reminder replaces its own earlier one.
        notificationManager.notify(message.hashCode(), notification);

    }


    /**
     * Runs on the main thread each tick; each adapter's static holder list is walked only when it
     * is non-null and non-empty, and every holder in that list gets the same current time.
     */
    private Runnable updateMainTimeRunnable = new Runnable() {
        @Override
        public void run() {
            if (FlightRedCapAdapter.lstHolders != null && FlightRedCapAdapter.lstHolders.size() > 0) {
                long currentTime = System.currentTimeMillis();
                for (FlightRedCapAdapter.ViewHolder holder : FlightRedCapAdapter.lstHolders) {
                    holder.updateTimeRemaining(currentTime);
                }
            }

            if (AboveBingAdapter.listHolders != null && AboveBingAdapter.listHolders.size() > 0) {
                long currentTime = System.currentTimeMillis();
                for (AboveBingAdapter.MyViewHolder holder : AboveBingAdapter.listHolders) {
                    holder.updateTimeRemaining(currentTime);
                }
            }


            if (BelowBingAdapter.listHolders != null && BelowBingAdapter.listHolders.size() > 0) {
                long currentTime = System.currentTimeMillis();
                for (BelowBingAdapter.MyViewHolder holder : BelowBingAdapter.listHolders) {
                    holder.updateTimeRemaining(currentTime);
                }
            }

        }
    };


}
