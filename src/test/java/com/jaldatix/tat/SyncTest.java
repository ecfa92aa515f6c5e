/*
 * Two tests on how a logged-in home screen keeps the stub server in step. The first checks that
 * the upload button sends the stored messages and reloads the flights, picking up one the stub
 * gained after login. The second drives the timer with looper time: stored messages go once after
 * 4 s, and a manual sync resends only those of flights not yet in completeFlightId. After 10 s in
 * all, stored messages of flights the server does not list are dropped.
 */
package com.jaldatix.tat;

import static com.jaldatix.tat.Support.await;
import static com.jaldatix.tat.Support.connected;
import static com.jaldatix.tat.Support.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Test;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** Sending the stored flight messages and refreshing the flights (user type 3). */
public class SyncTest extends AppTest {

    @Test
    public void uploadSendsTheStoredMessagesAndAddsFlightsNewOnTheServer() throws Exception {
        RedCapHomePage home = connected(login("ravi@example.com", "ravi123"));
        // Gives flight 0 a comment and stores its message, so the upload below has a message
        // carrying this text to send.
        RedCapHomePage.flightDetail.get(0).setComment("Ramp congested");
        UploadData.updateOnServer("2", 0);
        // Flight 104 lists redcap 11 as master, with sub-activities 21 and 30, and exists only on
        // the stub until the upload refreshes.
        server.addFlight(new JSONObject("{id: '104', flight_no: 'JX 777', type: '1', flight_time: '18:05', airport_id: '1',"
                + " m_pts_id: '2', airline_name: 'Jaldatix Air', supervisor: '', dutymanager: '',"
                + " redcaps: [{redcap_id: '11', master_redcap: '1', sub_acts: ['21', '30']}]}"));
        // Cleared so the checks below see only what the upload sends.
        server.received.clear();

        home.findViewById(R.id.uploadData).performClick();
        RecyclerView list = home.findViewById(R.id.recyclerViewHome);
        await(() -> list.getAdapter().getItemCount() == 3);
        assertTrue(Support.rows(list).get(2).contains("JX 777  104"));
        assertTrue(server.received.toString().contains("Ramp congested"));
        // The stub registers a socket for each flights_id of its MsgType "1" master_redcap
        // entries, so the app must announce 104 as master.
        await(() -> server.received.toString().contains("{\"flights_id\":\"104\",\"is_master\":\"1\"}"));
    }

    @Test
    public void storedMessagesGoAgainAfter4sAndThoseOfUnlistedFlightsAreDroppedAfter10s() throws Exception {
        RedCapHomePage home = connected(login("ravi@example.com", "ravi123"));
        RedCapHomePage.flightDetail.get(0).setIsRunning("2");
        UploadData.updateOnServer("2", 0);
        // finalFlightArray maps flight id to stored message JSON; 999 is added as a flight the
        // server does not list.
        Map<String, String> stored = new Gson().fromJson(AppController.tDb.getString(Constatnt.finalFlightArray), HashMap.class);
        stored.put("999", "{\"flight_id\":\"999\",\"is_running\":\"1\",\"MsgType\":\"2\"}");
        AppController.tDb.putString(Constatnt.finalFlightArray, new Gson().toJson(stored));
        server.received.clear();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // After 4 s each stored message has gone exactly once.
        await(() -> sent("101") == 1 && sent("999") == 1);
        assertEquals("[101]", AppController.tDb.getListString(Constatnt.completeFlightId).toString());
        // A manual sync sends 999 again but not 101, which completeFlightId now lists.
        home.syncDataWithSocket();
        await(() -> sent("999") == 2);
        assertEquals(1, sent("101"));

        // 6 more seconds make 10 in all: 101 is still stored, while 999 is dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        String left = AppController.tDb.getString(Constatnt.finalFlightArray);
        assertTrue(left.contains("\"101\""));
        assertFalse(left.contains("\"999\""));
    }
}
