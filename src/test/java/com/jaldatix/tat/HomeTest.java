/*
 * Robolectric tests of the home screen after logging in with different accounts: the flight cards
 * read back as text, search filtering, the staff popup, the comment icon, logout, and the signal
 * and FAQ buttons. Support.login returns the home screen for an account, and Support.rows turns
 * the card list into one string per card. The helpers share no fields. staff and press act on
 * Robolectric's latest popup or latest dialog, so each must run right after the click that opens
 * it. setOnline replaces the shadowed active network, and null makes the app see no connection.
 */
package com.jaldatix.tat;

import static com.jaldatix.tat.Support.await;
import static com.jaldatix.tat.Support.dialogText;
import static com.jaldatix.tat.Support.login;
import static com.jaldatix.tat.Support.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Menu;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

public class HomeTest extends AppTest {

    /**
     * The list is looked up again on every call, so helpers and tests always get the view
     * currently in the layout.
     */
    private static RecyclerView list(RedCapHomePage home) {
        return home.findViewById(R.id.recyclerViewHome);
    }

    /** The items of the staff popup that a tap on the card's dropImage opens. */
    private static List<String> staff(RedCapHomePage home, int card) throws Exception {
        // The card texts are discarded; rows runs first so the list's children have been read
        // before getChildAt picks the card.
        rows(list(home));
        list(home).getChildAt(card).findViewById(R.id.dropImage).performClick();
        // This is the latest popup Robolectric recorded, so it belongs to the click on the line
        // above; its titles are copied in menu order.
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            items.add(menu.getItem(i).getTitle().toString());
        }
        return items;
    }

    private static void setOnline(RedCapHomePage home, NetworkInfo network) {
        // Passing null removes the active network, which the logout and signal tests use to
        // simulate offline; the logout test keeps the old NetworkInfo to restore it.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
    }

    private static void press(int id) {
        // Clicks a button by id inside whatever dialog was shown last, such as R.id.ok or
        // R.id.cancel of the logout confirmation.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
    }

    @Test
    public void redcapSeesItsFlightsAndOpensOne() throws Exception {
        RedCapHomePage home = login("ravi@example.com", "ravi123");
        // The toolbar greets the logged-in user by full name.
        assertEquals("Welcome Ravi Kumar", home.toolbar.getTitle().toString());
        RecyclerView list = home.findViewById(R.id.recyclerViewHome);
        List<String> cards = rows(list);
        assertEquals(2, cards.size());
        // Each card's text is the flight number, two spaces and the flight id, then the arrival or
        // departure time, the day, and the TAT time as minutes:seconds.
        assertTrue(cards.get(0), cards.get(0).contains("JX 201  101\nDeparture at 10:30\nToday\nTAT Time 30:00"));
        assertTrue(cards.get(1), cards.get(1).contains("KQ 118  103\nArrival at 14:45\nToday\nTAT Time 25:00"));
        // Tapping the second card starts FlightStartActivity with that flight's id ("103") and its
        // list position (1) as extras.
        list.getChildAt(1).performClick();
        Intent flight = Support.nextStarted(home);
        assertEquals(FlightStartActivity.class.getName(), flight.getComponent().getClassName());
        assertEquals("103", flight.getStringExtra("id"));
        assertEquals(1, flight.getIntExtra("position", -1));
    }

    @Test
    public void otherRolesGetTheAirportsFlightsFromTheTemplateAndAnEmptyListSaysSo() throws Exception {
        RedCapHomePage home = login("sanjay@example.com", "sanjay123");
        // This account gets three cards, and the second card shows a flight from the previous day.
        List<String> cards = rows(home.findViewById(R.id.recyclerViewHome));
        assertEquals(3, cards.size());
        assertTrue(cards.get(1), cards.get(1).contains("JX 305  102\nArrival at 12:15\nYesterday\nTAT Time 30:00"));
        // The first flight's below list holds 4 rows, taken from the template.
        assertEquals(4, RedCapHomePage.flightDetail.get(0).getBelowBingList().size());

        RedCapHomePage empty = login("nisha@example.com", "nisha123");
        // An account with no flights shows the empty-list text and hides the recycler.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.nolistTextView).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.recyclerViewHome).getVisibility());
    }

    @Test
    public void searchKeepsTheMatchingCardsWithTheirOwnTatTimeAndOpensTheTappedOne() throws Exception {
        RedCapHomePage home = login("sanjay@example.com", "sanjay123");
        ((EditText) home.findViewById(R.id.autoTextView)).setText("kq");
        List<String> cards = rows(home.findViewById(R.id.recyclerViewHome));
        assertEquals(1, cards.size());
        assertTrue(cards.get(0), cards.get(0).contains("KQ 118  103\nArrival at 14:45\nToday\nTAT Time 25:00"));
        // Position 0 of the filtered list opens id 103, not 101, so a click resolves to the
        // filtered item rather than the unfiltered index.
        list(home).getChildAt(0).performClick();
        assertEquals("103", Support.nextStarted(home).getStringExtra("id"));
    }

    @Test
    public void staffPopupListsTheAssignedPeopleByRole() throws Exception {
        // Entries read "role - name", with Supervisor before DM and DM before RC, and each account
        // sees a different set.
        assertEquals("[Supervisor - Sanjay Rao]", staff(login("ravi@example.com", "ravi123"), 0).toString());
        RedCapHomePage supervisor = login("sanjay@example.com", "sanjay123");
        assertEquals("[Supervisor - Sanjay Rao, RC - Ravi Kumar, RC - Meena Iyer]", staff(supervisor, 0).toString());
        // A flight with no one assigned gives an empty menu, and a dialog reports "Not Assigned".
        assertEquals("[]", staff(supervisor, 1).toString());
        assertTrue(dialogText().contains("Not Assigned"));
        assertEquals("[DM - Anita Das, RC - Ravi Kumar, RC - Meena Iyer]", staff(login("anita@example.com", "anita123"), 0).toString());
        assertEquals("[Supervisor - Sanjay Rao, DM - Anita Das, RC - Ravi Kumar, RC - Meena Iyer]",
                staff(login("vikram@example.com", "vikram123"), 0).toString());
    }

    @Test
    public void aFlightCommentShowsItsIconAndOpensInAPopup() throws Exception {
        // A peer connected as user 11 on flight 101 sends a MsgType 2 state with a comment. The
        // test waits until the server has it, then logs in so the home screen loads that comment.
        new Support.Peer("11", "101").socket.send(new JSONObject().put("MsgType", "2").put("userid", "11")
                .put("flight_id", "101").put("flight_type", "1").put("flight_num", "JX 201").put("arr_dep_type", "10:30")
                .put("pts_name", "A320 turnaround").put("pts_time", "30").put("flight_date", "2026-01-01")
                .put("m_pts_id", "1").put("airline_name", "Jaldatix Air").put("comment", "Fuel truck late").toString());
        await(() -> Support.server().received.toString().contains("Fuel truck late"));
        RedCapHomePage home = login("sanjay@example.com", "sanjay123");
        rows(list(home));
        View comment = list(home).getChildAt(0).findViewById(R.id.comment);
        assertEquals(View.VISIBLE, comment.getVisibility());
        // Only the card whose flight has a comment shows the icon.
        assertEquals(View.GONE, list(home).getChildAt(1).findViewById(R.id.comment).getVisibility());
        comment.performClick();
        // dialogText joins the dialog's visible texts with newlines, button labels included, each
        // followed by a newline.
        assertEquals("Fuel truck late\nOK\n", dialogText());
    }

    @Test
    public void logoutAsksFirstAndThenEndsTheSession() throws Exception {
        RedCapHomePage home = Support.connected(login("ravi@example.com", "ravi123"));
        // The network is saved before going offline so it can be restored for the online half of
        // the test.
        NetworkInfo network = ((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        setOnline(home, null);
        home.findViewById(R.id.logout).performClick();
        // Offline, logout only warns about syncing and leaves the session in place.
        assertEquals("Please connect to internet and sync offline data.\nOK\n", dialogText());
        press(R.id.ok);

        setOnline(home, network);
        home.findViewById(R.id.logout).performClick();
        assertEquals("Are you sure?\nCANCEL\nOK\n", dialogText());
        press(R.id.cancel);
        assertEquals("", dialogText());
        assertEquals("11", AppController.tDb.getString(Constatnt.userId));
        // Cancel closes the dialog, keeps the stored user id and leaves the screen running.
        assertFalse(home.isFinishing());

        home.findViewById(R.id.logout).performClick();
        press(R.id.ok);
        // Confirming clears the user id to "", sets the logOut flag to "1", stops the background
        // service, starts Login and finishes the screen.
        assertEquals("", AppController.tDb.getString(Constatnt.userId));
        assertEquals("1", AppController.tDb.getString(Constatnt.logOut));
        assertEquals("com.jaldatix.tat.service.BackGroundService",
                shadowOf(home.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertEquals(Login.class.getName(), Support.nextStarted(home).getComponent().getClassName());
        assertTrue(home.isFinishing());

        // Once the finished screen is destroyed, its connection is closed for good.
        Support.closeAll();
        // Received messages are cleared first, so only traffic after the drop counts. The 500 ms
        // wait gives a reconnect time to announce itself with MsgType 1, and no such message may
        // arrive.
        server.received.clear();
        server.dropConnections();
        Thread.sleep(500);
        assertFalse(server.received.toString().contains("\"MsgType\":\"1\""));
    }

    @Test
    public void signalTapOfflineSaysSoAndFaqOpensTheFaqScreen() throws Exception {
        RedCapHomePage home = login("ravi@example.com", "ravi123");
        setOnline(home, null);
        home.findViewById(R.id.signal).performClick();
        // Offline, tapping the signal shows the internet_connection string with an OK button.
        assertEquals(home.getString(R.string.internet_connection) + "\nOK\n", dialogText());
        home.findViewById(R.id.faq).performClick();
        assertEquals(FAQ.class.getName(), Support.nextStarted(home).getComponent().getClassName());
    }
}
