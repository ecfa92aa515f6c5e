/*
 * Tests the two parts that run with no screen in front: NotificationService, run directly through
 * onStartJob over a prepared flight cache, and BackGroundService, built from the intent that login
 * started. Times are set back from now instead of moving a clock forward, so each check sees a
 * flight already overdue or a keep-alive already due.
 */
package com.jaldatix.tat;

import static com.jaldatix.tat.Support.await;
import static com.jaldatix.tat.Support.connected;
import static com.jaldatix.tat.Support.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jaldatix.tat.bean.AmDmGlobalBean;
import com.jaldatix.tat.fragment.AboveBingFragment;
import com.jaldatix.tat.lateNotification.NotificationService;
import com.jaldatix.tat.service.BackGroundService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** What runs beside the screens: the reminder job and the background service. */
public class BackgroundTest extends AppTest {

    private static String state(String flightNum, long minutesAgo) throws Exception {
        // Builds a cached flight state with a 30-minute TAT, running since minutesAgo minutes
        // before now; current_time holds that start in epoch milliseconds, as text.
        return new JSONObject().put("flight_num", flightNum).put("pts_time", "30").put("is_running", "1")
                .put("current_time", "" + (System.currentTimeMillis() - minutesAgo * 60 * 1000)).toString();
    }

    @Test
    public void theReminderJobNotifiesOfOverrunningFlightsUntilLogout() throws Exception {
        RedCapHomePage home = login("ravi@example.com", "ravi123");
        JobScheduler jobs = home.getSystemService(JobScheduler.class);
        // Login has scheduled job id 2 for the reminder service, with its first run one minute
        // later.
        JobInfo first = jobs.getPendingJob(2);
        assertEquals(NotificationService.class.getName(), first.getService().getClassName());
        assertEquals(60000, first.getMinLatencyMillis());

        Map<String, String> stored = new HashMap<>();
        // JX 201 has run 40 minutes against its 30, while KQ 118 has run only 10, so exactly one
        // reminder is expected.
        stored.put("101", state("JX 201", 40));
        stored.put("103", state("KQ 118", 10));
        AppController.tDb.putString(Constatnt.finalFlightArray, new Gson().toJson(stored));
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        assertFalse("the job's work is done when onStartJob returns", service.onStartJob(null));
        NotificationManager notifications = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Flight Reminder", shadowOf(shown.get(0)).getContentTitle().toString());
        // The text starts with a space, just as the service builds it.
        assertEquals(" TAT running for flight no JX 201", shadowOf(shown.get(0)).getContentText().toString());
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(SplshScreen.class.getName(), tap.getComponent().getClassName());
        // After running, the job scheduled itself again for 15 minutes later.
        assertEquals(15 * 60 * 1000, jobs.getPendingJob(2).getMinLatencyMillis());

        // Both are cleared first, so what follows shows only what the logged-out run does.
        jobs.cancelAll();
        notifications.cancelAll();
        AppController.tDb.putString(Constatnt.logOut, "1");
        service.onStartJob(null);
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
        // With logOut set, the job neither notifies nor schedules another run.
        assertTrue(jobs.getAllPendingJobs().isEmpty());
    }

    @Test
    public void theServiceMovesTheRunningTimesAndSendsAKeepAliveEvery30s() throws Exception {
        RedCapHomePage home = connected(login("ravi@example.com", "ravi123"));
        // Login started BackGroundService, and that same intent is used to build the service
        // below.
        Intent started = shadowOf(home.getApplication()).getNextStartedService();
        assertEquals(BackGroundService.class.getName(), started.getComponent().getClassName());
        FlightStartActivity flight = FlightScreenTest.open(home, 0);
        AmDmGlobalBean flight101 = RedCapHomePage.flightDetail.get(0);
        flight101.setIsRunning("1");
        // Flight 101 and its Deboarding row are made to look as if they started 65 s ago.
        flight101.setCurrent_time("" + (System.currentTimeMillis() - 65 * 1000));
        FlightScreenTest.bean(0, "Deboarding").setIsRunning("1");
        FlightScreenTest.bean(0, "Deboarding").setCurrentTime(System.currentTimeMillis() - 65 * 1000);
        // The keep-alive clock is set 31 s back, past the 30 s interval, so the first pass sends
        // one keep-alive.
        AppController.tDb.putLong(Constatnt.fiveSec, System.currentTimeMillis() - 31 * 1000);
        // From here on, only messages the service sends are counted.
        Support.server().received.clear();

        ServiceController<BackGroundService> service = Robolectric.buildService(BackGroundService.class, started).create().startCommand(0, 1);
        RecyclerView cards = home.findViewById(R.id.recyclerViewHome);
        // The home card counts up from the flight's start, so 65 s shows as 01 : 05.
        await(() -> ((TextView) cards.getChildAt(0).findViewById(R.id.time)).getText().toString().startsWith("01 : 0"));
        RecyclerView above = FlightScreenTest.wing(flight, AboveBingFragment.class);
        // The Deboarding row counts down instead, from its allotted time less the 65 s.
        await(() -> ((TextView) FlightScreenTest.row(above, "Deboarding").findViewById(R.id.timeTv)).getText().toString().startsWith("07 : 5"));
        await(() -> Support.server().received.toString().contains("{\"data\":\"hello\",\"MsgType\":\"3\"}"));
        // The service is destroyed so it does not outlive the test.
        service.destroy();
    }
}
