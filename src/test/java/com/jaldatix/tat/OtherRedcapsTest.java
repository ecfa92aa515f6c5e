/*
 * Checks that a tap on flight 101's number lists another redcap's rows as that redcap last sent
 * them over the socket. It also checks that logging in again on a new device brings back only
 * Ravi's own state. The test logs in and opens the flight screen. A Peer registered as user 12
 * then sends a MsgType "2" state, and the test waits until the stub server has taken it before
 * clicking flightNo and launching the started intent's activity. row builds one sub-activity row
 * of such a state.
 */
package com.jaldatix.tat;

import static com.jaldatix.tat.Support.await;
import static com.jaldatix.tat.Support.connected;
import static com.jaldatix.tat.Support.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.time.Duration;

/** The flight's other redcaps' progress, from a tap on the flight number. */
public class OtherRedcapsTest extends AppTest {

    /**
     * The name serves as both id and name, so the rows are told apart and shown by it;
     * time_execute_time and notations are fixed.
     */
    private static JSONObject row(String name, String ptsTime, String isRunning, String isComplete) throws Exception {
        return new JSONObject().put("sub_activity_id", name).put("sub_activity_name", name).put("pts_time", ptsTime)
                .put("is_running", isRunning).put("is_complete", isComplete).put("time_execute_time", "0").put("notations", "");
    }

    @Test
    public void aTapOnTheFlightNumberListsTheOtherRedcapsRows() throws Exception {
        FlightStartActivity flight = FlightScreenTest.open(connected(login("ravi@example.com", "ravi123")), 0);
        UploadData.onReceive(flight);
        // Peer registers user 12 for flight 101 and waits for that before this state is sent, so
        // the stub keeps it under flight 101 and user 12.
        new Support.Peer("12", "101").socket.send(new JSONObject().put("MsgType", "2").put("userid", "12")
                .put("flight_id", "101").put("user_name", "Meena Iyer").put("is_running", "0")
                .put("above_list", new JSONArray().put(row("Boarding", "10", "1", "0")).put(row("Cabin check", "2", "0", "1")))
                .put("below_list", new JSONArray().put(row("Chocks on", "1", "0", "1")).put(row("Baggage loading", "11", "0", "0")))
                .toString());
        // The stub's received list holds every socket message it took, so this waits until Meena's
        // state has been kept.
        await(() -> server.received.toString().contains("\"user_name\":\"Meena Iyer\""));

        flight.findViewById(R.id.flightNo).performClick();
        Intent list = await(() -> Support.nextStarted(flight));
        SubRedcapList others = Support.launch(SubRedcapList.class, list);
        // The rows appear above_list first, then below_list, in the order sent: is_running "1"
        // reads Running, is_complete "1" reads Complete, and both "0" reads Not Started.
        assertEquals("Meena Iyer\nBoarding\nRunning\nCabin check\nComplete\nChocks on\nComplete\nBaggage loading\nNot Started\n",
                Support.texts(others.findViewById(R.id.redcapContainer)));

        // On a new device Ravi gets back his own state of 101, not Meena's newer one, and resends it.
        FlightScreenTest.anotherDevice();
        // Cleared so the check below sees only what this new login sends.
        server.received.clear();
        connected(login("ravi@example.com", "ravi123"));
        // Lets 4 s of main-looper time pass, the delay after which stored messages go again, as
        // SyncTest checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        await(() -> sent("101") > 0);
        // Nothing carrying user 12's id went out after the clear, so Meena's state was not resent
        // from Ravi's device.
        assertFalse(server.received.toString().contains("\"userid\":\"12\""));
    }
}
