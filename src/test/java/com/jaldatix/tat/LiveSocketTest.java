/*
 * Tests of the live socket between the app, the test server and peers created with Support.Peer.
 * Each peer connects as another user on the given flights and collects the messages it receives.
 * They cover the announcement when the socket opens and the ping reply, flight states relayed
 * between redcaps and applied only where the sender is master, a supervisor applying every row,
 * and reconnecting after the server drops. Assertions read the static RedCapHomePage.flightDetail
 * list, the state the socket handler updates, usually inside await because updates arrive
 * asynchronously.
 */
package com.jaldatix.tat;

import static com.jaldatix.tat.Support.await;
import static com.jaldatix.tat.Support.connected;
import static com.jaldatix.tat.Support.dialogText;
import static com.jaldatix.tat.Support.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.jaldatix.tat.bean.SubActivityBean;
import com.jaldatix.tat.fragment.AboveBingFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The live socket: announcing, the signal, relaying flight states between users. */
public class LiveSocketTest extends AppTest {

    private static SubActivityBean row(int flight, String name) {
        // Finds a below-list row by exact sub-activity name in the flight at that index. An
        // unknown name fails with an AssertionError that carries the name.
        for (SubActivityBean row : RedCapHomePage.flightDetail.get(flight).getBelowBingList()) {
            if (row.getSubActivityName().equals(name)) {
                return row;
            }
        }
        throw new AssertionError(name);
    }

    /** The message with the below-list row named name changed to the given completion. */
    private static JSONObject withRow(JSONObject message, String name, String isComplete) throws Exception {
        // The message is changed in place and the same object is returned. Every row with a
        // matching name gets the completion value and a fixed start time in the "time@@date time"
        // form.
        JSONArray below = message.getJSONArray("below_list");
        for (int i = 0; i < below.length(); i++) {
            if (below.getJSONObject(i).getString("sub_activity_name").equals(name)) {
                below.getJSONObject(i).put("is_complete", isComplete).put("subactivity_start_time", "09:58@@2026-12-17 09:58:00");
            }
        }
        return message;
    }

    @Test
    public void onOpenItAnnouncesItselfAndTheSignalTurnsGreenAndAPingIsAnswered() throws Exception {
        RedCapHomePage home = connected(login("ravi@example.com", "ravi123"));
        // The announcement is MsgType 1 with the user's id, name and type. It also lists each
        // flight with is_master: 101 as "1" and 103 as "0", which decides whose rows win later.
        assertTrue(server.received.toString().contains("\"userid\":\"11\",\"MsgType\":\"1\",\"user_name\":\"Ravi Kumar\","
                + "\"user_type\":\"3\",\"master_redcap\":[{\"flights_id\":\"101\",\"is_master\":\"1\"},"
                + "{\"flights_id\":\"103\",\"is_master\":\"0\"}]"));
        home.findViewById(R.id.signal).performClick();
        // A signal tap shows the server's MsgType 7 "hello" reply in a dialog.
        await(() -> dialogText().contains("{\"data\":\"hello\",\"MsgType\":\"7\"}"));
    }

    @Test
    public void aRedcapsStatesReachTheOtherRedcapWhoAppliesThemByMastership() throws Exception {
        RedCapHomePage home = connected(login("ravi@example.com", "ravi123"));
        Support.Peer meena = new Support.Peer("12", "101", "103");

        RedCapHomePage.flightDetail.get(0).setComment("Cleaning crew short");
        // Uploading flight index 0 after setting its comment sends the state to the other redcap
        // on 101, comment included.
        UploadData.onReceive(home, 0);
        JSONObject fromRavi = await(() -> meena.received.isEmpty() ? null : meena.received.get(0));
        assertEquals("101", fromRavi.getString("flight_id"));
        assertEquals("Cleaning crew short", fromRavi.getString("comment"));

        // On 101 Ravi is master: Meena's row of their shared "Chocks on" is taken over.
        meena.socket.send(withRow(fromRavi, "Chocks on", "1").put("userid", "12").toString());
        await(() -> row(0, "Chocks on").getIsCompleted().equals("1"));
        assertEquals("09:58@@2026-12-17 09:58:00", row(0, "Chocks on").getSubactivityStartTime());

        // On 103 Meena is master: her TAT start makes Ravi stamp his own "Chocks on" and upload 103.
        UploadData.updateOnServer("2", 1);
        JSONObject started = new JSONObject(UploadData.finalData).put("userid", "12").put("is_running", "1");
        // Received messages are cleared so the next one Meena gets is the upload that her start
        // triggers. It carries Ravi's id 11 and flight 103.
        meena.received.clear();
        meena.socket.send(started.toString());
        await(() -> row(1, "Chocks on").getIsCompleted().equals("1"));
        assertEquals("1", RedCapHomePage.flightDetail.get(1).getIsRunning());
        JSONObject upload = await(() -> meena.received.isEmpty() ? null : meena.received.get(0));
        assertEquals("103", upload.getString("flight_id"));
        assertEquals("11", upload.getString("userid"));

        // Her TAT stop turns his card of 103 green.
        meena.socket.send(started.put("is_running", "2").toString());
        RecyclerView cards = home.findViewById(R.id.recyclerViewHome);
        int green = home.getResources().getColor(R.color.light_green);
        await(() -> ((CardView) cards.getChildAt(1).findViewById(R.id.card_view11)).getCardBackgroundColor().getDefaultColor() == green);
    }

    @Test
    public void aRedcapsStateReachesTheSupervisorWhoAppliesEveryRow() throws Exception {
        FlightStartActivity flight = FlightScreenTest.open(connected(login("sanjay@example.com", "sanjay123")), 0);
        // The adapter is kept so the test can detect when the screen installs a new one.
        RecyclerView above = FlightScreenTest.wing(flight, AboveBingFragment.class);
        RecyclerView.Adapter<?> before = above.getAdapter();
        UploadData.updateOnServer("2", 0);
        // The state comes from user 11 with "Baggage unloading" completed, the flight running and
        // a new comment.
        JSONObject state = withRow(new JSONObject(UploadData.finalData), "Baggage unloading", "1")
                .put("userid", "11").put("is_running", "1").put("comment", "Ramp congested");
        Support.Peer ravi = new Support.Peer("11", "101", "103");
        ravi.socket.send(state.toString());
        await(() -> row(0, "Baggage unloading").getIsCompleted().equals("1"));
        assertEquals("1", RedCapHomePage.flightDetail.get(0).getIsRunning());

        // The open flight screen is rebuilt, and the list/grid toggle keeps the rebuilt list.
        RecyclerView.Adapter<?> rebuilt = await(() -> above.getAdapter() == before ? null : above.getAdapter());
        flight.findViewById(R.id.cardButton).performClick();
        // Toggling list/grid must reuse the rebuilt adapter instead of restoring the old one.
        assertSame(rebuilt, above.getAdapter());

        // A state of 103 without a comment leaves 103 without one.
        UploadData.updateOnServer("2", 2);
        JSONObject other = new JSONObject(UploadData.finalData).put("userid", "12").put("is_running", "1");
        // With the comment key removed, applying the state must leave flight index 2's comment as
        // the empty string.
        other.remove("comment");
        ravi.socket.send(other.toString());
        await(() -> RedCapHomePage.flightDetail.get(2).getIsRunning().equals("1"));
        assertEquals("", RedCapHomePage.flightDetail.get(2).getComment());
    }

    @Test
    public void whenTheServerGoesAwayTheSignalTurnsRedAndTheAppReconnects() throws Exception {
        RedCapHomePage home = connected(login("ravi@example.com", "ravi123"));
        ImageView signal = home.findViewById(R.id.signal);
        server.received.clear();
        server.dropConnections();
        // Runs the screen updates one by one as they come, to see the red between close and reopen.
        for (int i = 0; i < 2000 && ShadowToast.getTextOfLatestToast() == null; i++) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(10);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        assertEquals("Closing... connecting again", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.red, Support.drawableRes(signal.getBackground()));
        // After reconnecting, the app announces user 11 again with MsgType 1.
        connected(home);
        await(() -> server.received.toString().contains("\"userid\":\"11\",\"MsgType\":\"1\""));
    }
}
