/*
 * Drives the flight screen through Robolectric against the stub server. Each test logs in, opens a
 * home card and acts on its views, then checks the models in RedCapHomePage.flightDetail and the
 * messages the server received. The static helpers open, wing, names, row, bean and anotherDevice
 * are shared with BackgroundTest. row finds a card by its visible name and bean finds the matching
 * model, so a test can act on one and check the other. Tests that upload call connected(...) first
 * and wait with await, since states reach the server asynchronously.
 */
package com.jaldatix.tat;

import static com.jaldatix.tat.Support.await;
import static com.jaldatix.tat.Support.connected;
import static com.jaldatix.tat.Support.dialogText;
import static com.jaldatix.tat.Support.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldatix.tat.adapter.AboveBingAdapter;
import com.jaldatix.tat.adapter.FlightRedCapAdapter;
import com.jaldatix.tat.bean.SubActivityBean;
import com.jaldatix.tat.fragment.AboveBingFragment;
import com.jaldatix.tat.fragment.BilowBingFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The flight screen: TAT timer, wing tabs, sub-activities, times, remarks, Fuel/LIR form. */
public class FlightScreenTest extends AppTest {

    /** Taps the home card and opens the flight screen it starts, with both tabs laid out. */
    static FlightStartActivity open(RedCapHomePage home, int card) throws Exception {
        RecyclerView list = home.findViewById(R.id.recyclerViewHome);
        Support.rows(list);
        // Clicking the card starts FlightStartActivity through an intent, and the activity is then
        // launched from that intent.
        list.getChildAt(card).performClick();
        FlightStartActivity flight = Support.launch(FlightStartActivity.class, Support.nextStarted(home));
        // Both wings must have rows before the helpers below can find cards by name.
        await(() -> wing(flight, AboveBingFragment.class).getChildCount() > 0 && wing(flight, BilowBingFragment.class).getChildCount() > 0);
        return flight;
    }

    static RecyclerView wing(FlightStartActivity flight, Class<? extends Fragment> type) {
        for (Fragment fragment : flight.getSupportFragmentManager().getFragments()) {
            // Only a fragment that has a view counts; if none matches, the test fails and names
            // the wing.
            if (type.isInstance(fragment) && fragment.getView() != null) {
                return fragment.getView().findViewById(R.id.recyclerView);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    static List<String> names(RecyclerView wing) throws Exception {
        Support.rows(wing);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < wing.getChildCount(); i++) {
            // Names come in child order, which is the on-screen order of the laid-out cards.
            names.add(((TextView) wing.getChildAt(i).findViewById(R.id.departmentTv)).getText().toString());
        }
        return names;
    }

    static View row(RecyclerView wing, String name) throws Exception {
        // An unknown name gives index -1, for which getChildAt returns null, so the caller fails
        // on its next call.
        return wing.getChildAt(names(wing).indexOf(name));
    }

    static SubActivityBean bean(int flight, String name) {
        // Above-wing rows come first, so a name present in both wings resolves to the above-wing
        // one.
        List<SubActivityBean> all = new ArrayList<>(RedCapHomePage.flightDetail.get(flight).getAboveBingList());
        all.addAll(RedCapHomePage.flightDetail.get(flight).getBelowBingList());
        for (SubActivityBean bean : all) {
            if (bean.getSubActivityName().equals(name)) {
                return bean;
            }
        }
        throw new AssertionError(name);
    }

    private static String text(FlightStartActivity flight, int id) {
        return ((TextView) flight.findViewById(id)).getText().toString();
    }

    /** Long-presses the TAT timer and answers the confirmation with YES or NO. */
    private static String confirmTat(FlightStartActivity flight, boolean yes) {
        flight.findViewById(R.id.timeTv).performLongClick();
        // The question is read before a button is pressed, while the dialog is still the latest
        // one.
        String question = dialogText();
        ShadowDialog.getLatestDialog().findViewById(yes ? R.id.ok : R.id.cancel).performClick();
        return question;
    }

    @Test
    public void theFlightScreenShowsTheFlightAndItsTwoWings() throws Exception {
        FlightStartActivity flight = open(login("ravi@example.com", "ravi123"), 0);
        assertEquals("JX 201", text(flight, R.id.flightNo));
        assertEquals("Departure at 10:30", text(flight, R.id.arrivalAt));
        // The flight's 30-minute TAT shows both as its limit and as the untouched timer.
        assertEquals("TAT Time : 30:00", text(flight, R.id.ptsTime));
        assertEquals("30:00", text(flight, R.id.timeTv));
        assertEquals(R.drawable.departure_flight, Support.drawableRes(flight.findViewById(R.id.planeImage).getBackground()));
        TabLayout tabs = flight.findViewById(R.id.tabs);
        assertEquals("Above the Wing", tabs.getTabAt(0).getText().toString());
        assertEquals("Below the Wing", tabs.getTabAt(1).getText().toString());
        assertEquals("[Deboarding, Cabin cleaning, Cabin check]", names(wing(flight, AboveBingFragment.class)).toString());
        assertEquals("[Chocks on, Baggage unloading, Fuel/LIR Report]", names(wing(flight, BilowBingFragment.class)).toString());
        // The first card is a flight this user is master of, so the timer can be used.
        assertTrue(flight.findViewById(R.id.timeTv).isEnabled());
    }

    @Test
    public void theMasterStartsAndStopsTheTatAfterConfirming() throws Exception {
        RedCapHomePage home = connected(login("ravi@example.com", "ravi123"));
        FlightStartActivity notMaster = open(home, 1);
        // On a flight the user is not master of, the TAT timer cannot be pressed.
        assertFalse(notMaster.findViewById(R.id.timeTv).isEnabled());
        FlightStartActivity flight = open(home, 0);

        // NO leaves the flight unstarted; the dialog text also includes both buttons' labels.
        assertEquals("Please confirm if you want to start TAT for flight JX 201\nNO\nYES\n", confirmTat(flight, false));
        assertEquals("0", RedCapHomePage.flightDetail.get(0).getIsRunning());

        confirmTat(flight, true);
        assertEquals("1", RedCapHomePage.flightDetail.get(0).getIsRunning());
        // Starting the TAT also marks Chocks on completed.
        assertEquals("1", bean(0, "Chocks on").getIsCompleted());
        // The start is not uploaded at once; one state has gone after two seconds of main-looper
        // time.
        assertEquals(0, sent("101"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        await(() -> sent("101") == 1);

        // 31 minutes go by on the home card's clock, one more than the TAT time.
        FlightRedCapAdapter.lstHolders.get(0).updateTimeRemaining(System.currentTimeMillis() + 31 * 60 * 1000);
        // Past the TAT limit, stopping sets is_running to 2 and shows the overrun message.
        assertEquals("Please confirm if you want to stop TAT for flight JX 201\nNO\nYES\n", confirmTat(flight, true));
        assertEquals("2", RedCapHomePage.flightDetail.get(0).getIsRunning());
        assertEquals("Could have done better\n", dialogText());
        // Deboarding was never started, and it is disabled after the stop.
        assertFalse(bean(0, "Deboarding").isEnable());
        await(() -> sent("101") == 2);
        // The newest message the server holds is the stopped state.
        assertTrue(server.received.get(server.received.size() - 1).toString().contains("\"is_running\":\"2\""));

        // Meena starts 103, which she is master of, and goes back. 103 is then taken off her, and
        // the list she logs in to again is one shorter: the closed screen must tick no more.
        anotherDevice();
        // Card 1 on the second user's list is flight 103, which this user may start.
        FlightStartActivity hers = open(connected(login("meena@example.com", "meena123")), 1);
        confirmTat(hers, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        await(() -> sent("103") > 0);
        Support.back(hers);
        // The server drops 103, so the next login returns one flight fewer.
        server.removeFlight("103");
        Intent again = Support.loginIntent("meena@example.com", "meena123");
        Thread.sleep(1500); // a ticking timer posts its repaint meanwhile, run after the list is rebuilt
        Support.launch(RedCapHomePage.class, again);
        assertEquals(1, RedCapHomePage.flightDetail.size());
    }

    @Test
    public void theToggleSwitchesBothWingsBetweenListAndGridAndIsRemembered() throws Exception {
        RedCapHomePage home = login("ravi@example.com", "ravi123");
        FlightStartActivity flight = open(home, 0);
        flight.findViewById(R.id.cardButton).performClick();
        // The choice is stored as "2" for grid and "1" for list, and it applies to both wings.
        assertEquals("2", AppController.tDb.getString(Constatnt.listToggle));
        assertTrue(wing(flight, AboveBingFragment.class).getLayoutManager() instanceof GridLayoutManager);
        assertTrue(wing(flight, BilowBingFragment.class).getLayoutManager() instanceof GridLayoutManager);

        FlightStartActivity again = open(home, 0);
        // A new flight screen reads the stored choice back, checks the grid button and lays out
        // grids.
        assertTrue(((android.widget.RadioButton) again.findViewById(R.id.cardButton)).isChecked());
        assertTrue(wing(again, BilowBingFragment.class).getLayoutManager() instanceof GridLayoutManager);
        again.findViewById(R.id.listButton).performClick();
        assertEquals("1", AppController.tDb.getString(Constatnt.listToggle));
        // GridLayoutManager extends LinearLayoutManager, so the grid must be ruled out before the
        // list is confirmed.
        assertFalse(wing(again, AboveBingFragment.class).getLayoutManager() instanceof GridLayoutManager);
        assertTrue(wing(again, AboveBingFragment.class).getLayoutManager() instanceof LinearLayoutManager);
    }

    /** What a second phone starts with: no stored data. */
    static void anotherDevice() {
        Support.closeAll();
        // commit is used rather than apply, so the store is empty before the next login starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
    }

    private static void pickTime(View field, int hour, int minute) {
        field.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime sets the picker, and the positive button then reports the time to the field's
        // listener.
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void subActivitiesStartStopAndFinishOnlyOnceTheTatRuns() throws Exception {
        FlightStartActivity flight = open(connected(login("ravi@example.com", "ravi123")), 0);
        RecyclerView above = wing(flight, AboveBingFragment.class);
        // Before the TAT runs, neither a long press nor Done changes anything.
        row(above, "Deboarding").findViewById(R.id.timrRl).performLongClick();
        row(above, "Cabin check").findViewById(R.id.doneButton).performClick();
        assertEquals("0", bean(0, "Deboarding").getIsRunning());
        assertEquals("0", bean(0, "Cabin check").getIsCompleted());

        confirmTat(flight, true);
        row(above, "Deboarding").findViewById(R.id.timrRl).performLongClick();
        assertEquals("1", bean(0, "Deboarding").getIsRunning());
        // The start time holds the @@ separator, as the other stored times do.
        assertTrue(bean(0, "Deboarding").getSubactivityStartTime().contains("@@"));
        // A second long press stops the row and marks it completed.
        row(above, "Deboarding").findViewById(R.id.timrRl).performLongClick();
        assertEquals("2", bean(0, "Deboarding").getIsRunning());
        assertEquals("1", bean(0, "Deboarding").getIsCompleted());
        row(above, "Cabin check").findViewById(R.id.doneButton).performClick();
        assertEquals("1", bean(0, "Cabin check").getIsCompleted());
        await(() -> sent("101") == 3);

        // Cabin cleaning has 11 minutes; 12 minutes after its start it is overdue.
        row(above, "Cabin cleaning").findViewById(R.id.timrRl).performLongClick();
        // This is the row's start in milliseconds; the ticks below are offsets from it.
        long started = bean(0, "Cabin cleaning").getCurrentTime();
        for (int tick = 12; tick <= 13; tick++) {
            // Every bound holder is ticked, as the shared timer would do, not just the Cabin
            // cleaning card.
            for (AboveBingAdapter.MyViewHolder holder : AboveBingAdapter.listHolders) {
                holder.updateTimeRemaining(started + tick * 60 * 1000);
            }
        }
        // The overdue row is flagged on the model, and its card turns dark red.
        assertEquals("1", bean(0, "Cabin cleaning").getNegativeDataSendServer());
        android.support.v7.widget.CardView card = row(above, "Cabin cleaning").findViewById(R.id.card_view1);
        assertEquals(flight.getResources().getColor(R.color.dark_red), card.getCardBackgroundColor().getDefaultColor());
        // Exactly two more states arrive, and after a pause there are still no more, so the second
        // overdue tick sends nothing new.
        await(() -> sent("101") == 5);
        Thread.sleep(300);
        assertEquals(5, sent("101"));
    }

    /** Binds the card of the row named from to the row at position, as a list reusing it does. */
    private static View reuse(RecyclerView wing, String from, int position) throws Exception {
        // The holder of the named card is rebound to another position, as RecyclerView does when
        // it recycles a card; idle runs anything the bind posted.
        RecyclerView.ViewHolder card = wing.getChildViewHolder(row(wing, from));
        wing.getAdapter().bindViewHolder(card, position);
        shadowOf(Looper.getMainLooper()).idle();
        return card.itemView;
    }

    @Test
    public void aReusedCardIsLockedOnlyWhereItsNewRowIs() throws Exception {
        FlightStartActivity flight = open(connected(login("ravi@example.com", "ravi123")), 0);
        // Meena shares "Chocks on", so Ravi, the master, finds that card locked; not his others.
        ((TabLayout) flight.findViewById(R.id.tabs)).getTabAt(1).select();
        RecyclerView below = wing(flight, BilowBingFragment.class);
        // Chocks on is shared with another redcap, so its card is locked at its own position.
        assertFalse(reuse(below, "Chocks on", 0).findViewById(R.id.remarkButton).isEnabled());
        View card = reuse(below, "Chocks on", 1);
        // The same card, rebound to position 1, a row that is not shared, must unlock instead of
        // keeping the old lock.
        assertTrue(card.findViewById(R.id.timrRl).isEnabled() && card.findViewById(R.id.remarkButton).isEnabled());

        // Once the TAT stops, the rows never started are locked; the finished "Cabin check" is not.
        ((TabLayout) flight.findViewById(R.id.tabs)).getTabAt(0).select();
        RecyclerView above = wing(flight, AboveBingFragment.class);
        confirmTat(flight, true);
        // Cabin check is finished while the TAT runs, and the second confirm stops the TAT.
        row(above, "Cabin check").findViewById(R.id.doneButton).performClick();
        confirmTat(flight, true);
        // Deboarding was never started, so it is locked after the stop.
        assertFalse(reuse(above, "Deboarding", 0).findViewById(R.id.remarkButton).isEnabled());
        card = reuse(above, "Deboarding", 2);
        // Position 2 is the finished Cabin check, whose remark and pencil stay usable.
        assertTrue(card.findViewById(R.id.remarkButton).isEnabled() && card.findViewById(R.id.pencilImage).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        await(() -> sent("101") == 3);
    }

    @Test
    public void thePencilSetsTheUsersOwnStartAndEndTimes() throws Exception {
        FlightStartActivity flight = open(connected(login("ravi@example.com", "ravi123")), 0);
        row(wing(flight, AboveBingFragment.class), "Deboarding").findViewById(R.id.pencilImage).performClick();
        Dialog times = ShadowDialog.getLatestDialog();
        // The dialog opens with both times empty.
        assertEquals("Start time\n\nEnd time\n\nOK\n", dialogText());
        pickTime(times.findViewById(R.id.stratText), 9, 5);
        pickTime(times.findViewById(R.id.endText), 9, 20);
        // Picked times show in the fields as HH:mm.
        assertEquals("09:05", ((TextView) times.findViewById(R.id.stratText)).getText().toString());
        times.findViewById(R.id.ok).performClick();
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Each time is stored as the shown HH:mm, then @@, then today's date with that time and
        // zero seconds.
        assertEquals("09:05@@" + today + " 09:05:00", bean(0, "Deboarding").getUserWrittenStartTime());
        assertEquals("09:20@@" + today + " 09:20:00", bean(0, "Deboarding").getUserWrittenEndTime());
        await(() -> sent("101") == 1);
    }

    @Test
    public void aRedcapsRemarkIsUploadedAndOthersCanReadIt() throws Exception {
        FlightStartActivity flight = open(connected(login("ravi@example.com", "ravi123")), 0);
        row(wing(flight, AboveBingFragment.class), "Cabin cleaning").findViewById(R.id.remarkButton).performClick();
        AlertDialog remark = (AlertDialog) ShadowDialog.getLatestDialog();
        // The remark dialog's only EditText is its input.
        Support.views(remark.getWindow().getDecorView(), EditText.class).get(0).setText("Two cleaners short");
        remark.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the upload work that the Submit click posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Two cleaners short", bean(0, "Cabin cleaning").getUserSubActFeedback());
        await(() -> server.received.toString().contains("\"user_subact_feedback\":\"Two cleaners short\""));

        anotherDevice();
        // The supervisor account, on a fresh device, gets the remark from the server.
        RecyclerView above = wing(open(login("sanjay@example.com", "sanjay123"), 0), AboveBingFragment.class);
        // For this user, rows without a remark hide the button.
        assertEquals(View.GONE, row(above, "Deboarding").findViewById(R.id.remarkButton).getVisibility());
        row(above, "Cabin cleaning").findViewById(R.id.remarkButton).performClick();
        // For other users the remark opens read-only, with only an OK button.
        assertEquals("Two cleaners short\nOK\n", dialogText());
    }

    @Test
    public void theFuelLirFormIsSentKeptReopenedAndReachesOtherUsers() throws Exception {
        Support.Peer meena = new Support.Peer("12", "101");
        FlightStartActivity flight = open(connected(login("ravi@example.com", "ravi123")), 0);
        View fuel = row(wing(flight, BilowBingFragment.class), "Fuel/LIR Report");
        fuel.findViewById(R.id.doneButton).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.ADCEditTV)).setText("1200");
        ((EditText) form.findViewById(R.id.edtTextSectorToId)).setText("BOM");
        // The form submits on a long press, then closes with a toast.
        form.findViewById(R.id.SubmitButton).performLongClick();
        assertEquals("Data Submitted Successfully", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isShowing());
        // The peer receives the submitted form as a socket message of type "11" that carries each
        // field.
        JSONObject message = await(() -> meena.received.isEmpty() ? null : meena.received.get(0));
        assertEquals("11", message.getString("MsgType"));
        assertEquals("1200", message.getString("ADC"));
        assertEquals("BOM", message.getString("SECTOR_TO"));
        fuel.findViewById(R.id.doneButton).performClick();
        // Reopening shows the submitted values, so the form is kept on the flight.
        assertEquals("1200", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.ADCEditTV)).getText().toString());

        anotherDevice();
        RedCapHomePage supervisor = connected(login("sanjay@example.com", "sanjay123"));
        // A peer sends the same form with ADC changed, and the supervisor's home list takes it in.
        new Support.Peer("11", "101").socket.send(message.put("ADC", "1350").toString());
        await(() -> RedCapHomePage.flightDetail.get(0).jsonObjSubActivityFormData.optString("ADC").equals("1350"));
        row(wing(open(supervisor, 0), BilowBingFragment.class), "Fuel/LIR Report").findViewById(R.id.doneButton).performClick();
        Dialog readOnly = ShadowDialog.getLatestDialog();
        assertEquals("1350", ((EditText) readOnly.findViewById(R.id.ADCEditTV)).getText().toString());
        // For this user the form is read-only: the values are shown and Submit is hidden.
        assertEquals(View.GONE, readOnly.findViewById(R.id.SubmitButton).getVisibility());
    }

    @Test
    public void aRedcapsFlightCommentIsCheckedStoredAndUploaded() throws Exception {
        FlightStartActivity flight = open(connected(login("ravi@example.com", "ravi123")), 0);
        // The comment box is found through the parent of the below-the-wing list.
        View box = ((View) wing(flight, BilowBingFragment.class).getParent()).findViewById(R.id.comment);
        assertEquals(View.VISIBLE, box.getVisibility());
        box.findViewById(R.id.commentImage).performClick();
        // An empty comment only gets a toast.
        assertEquals("Please write down comment", ShadowToast.getTextOfLatestToast());
        ((EditText) box.findViewById(R.id.commentEditText)).setText("Ramp congested");
        box.findViewById(R.id.commentImage).performClick();
        assertEquals("Ramp congested", RedCapHomePage.flightDetail.get(0).getComment());
        assertEquals("Comment Submitted Successful", ShadowToast.getTextOfLatestToast());
        // The comment goes up with the flight's state.
        await(() -> server.received.toString().contains("\"comment\":\"Ramp congested\""));
    }

    @Test
    public void uploadDataSendsCachesAndLogsEachFlightsNewestState() throws Exception {
        RedCapHomePage home = connected(login("ravi@example.com", "ravi123"));
        FlightStartActivity flight = open(home, 0);
        // The payload left in finalData is flight 101's full state: header fields, the user and
        // both wing lists.
        UploadData.onReceive(flight);
        JSONObject first = new JSONObject(UploadData.finalData);
        assertEquals("JX 201", first.getString("flight_num"));
        assertEquals("Ravi Kumar", first.getString("user_name"));
        assertEquals(3, first.getJSONArray("above_list").length());
        // Below-wing rows keep their screen order in the payload, so Chocks on comes first.
        assertEquals("Chocks on", first.getJSONArray("below_list").getJSONObject(0).getString("sub_activity_name"));
        // Changing the comment makes the second 101 payload differ from the first.
        RedCapHomePage.flightDetail.get(0).setComment("Second");
        UploadData.onReceive(flight);
        // The index form uploads the home list's flight at that position, here 103.
        UploadData.onReceive(flight, 1);
        await(() -> sent("101") == 2 && sent("103") == 1);

        JSONObject cache = new JSONObject(AppController.tDb.getString(Constatnt.finalFlightArray));
        // The cache keeps one entry per flight id, and each newer state overwrites it.
        assertEquals(2, cache.length());
        assertEquals("Second", new JSONObject(cache.getString("101")).getString("comment"));
        // Each payload is also appended to a per-day HTML log under the app's Downloads folder.
        File log = new File(flight.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                "pts mobile app/" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".html");
        String logged = new String(Files.readAllBytes(log.toPath()));
        assertTrue(logged.startsWith(first.toString()));
        assertTrue(logged.endsWith(UploadData.finalData));
        // There is no third flight: nothing is sent, the last payload (103's) not again either.
        UploadData.onReceive(flight, 2);

        // Offline, the upload shows the connection popup, still updates the cache and sends
        // nothing; 103's unchanged count also shows the index-2 call sent nothing.
        shadowOf((ConnectivityManager) flight.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        RedCapHomePage.flightDetail.get(0).setComment("Offline");
        UploadData.onReceive(flight);
        assertEquals(flight.getString(R.string.internet_connection) + "\nOK\n", dialogText());
        assertTrue(AppController.tDb.getString(Constatnt.finalFlightArray).contains("Offline"));
        Thread.sleep(300);
        assertFalse(server.received.toString().contains("Offline"));
        assertEquals(1, sent("103"));
    }
}
