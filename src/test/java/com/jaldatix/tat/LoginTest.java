/*
 * Robolectric tests of the Login screen. Before each test a new activity is built and its email
 * and password fields are kept. press fills both fields and clicks the first Button in the window.
 * The tests check that a good login stores the session in AppController.tDb and opens the home
 * screen, that field validation stops bad input, and that a wrong password, an unreachable server
 * or a non-login reply each show a dialog without starting anything.
 */
package com.jaldatix.tat;

import static com.jaldatix.tat.Support.await;
import static com.jaldatix.tat.Support.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.jaldatix.tat.ServerFile.UrlConfig;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;

public class LoginTest extends AppTest {

    private Login login;
    private EditText email;
    private EditText password;

    @Before
    public void open() throws Exception {
        login = Robolectric.buildActivity(Login.class).setup().get();
        email = login.findViewById(R.id.nameEditText);
        password = login.findViewById(R.id.mobileEdtText);
    }

    private void press(String mail, String pword) {
        email.setText(mail);
        password.setText(pword);
        // The first Button found in the view tree is taken as the login button.
        Support.views(login.getWindow().getDecorView(), Button.class).get(0).performClick();
    }

    @Test
    public void rightCredentialsStoreTheSessionAndOpenHome() throws Exception {
        press("ravi@example.com", "ravi123");
        Intent home = await(() -> Support.nextStarted(login));
        assertEquals(RedCapHomePage.class.getName(), home.getComponent().getClassName());
        assertTrue(login.isFinishing());
        // The session is stored field by field: user id, name, type, airport id, and the flights
        // as a JSON array of two entries with 101 first.
        assertEquals("11", AppController.tDb.getString(Constatnt.userId));
        assertEquals("Ravi Kumar", AppController.tDb.getString(Constatnt.userName));
        assertEquals("3", AppController.tDb.getString(Constatnt.userType));
        assertEquals("1", AppController.tDb.getString(Constatnt.airPortId));
        JSONArray flights = new JSONArray(AppController.tDb.getString(Constatnt.wholeFlightData));
        assertEquals(2, flights.length());
        assertEquals("101", flights.getJSONObject(0).getString("id"));
    }

    @Test
    public void eachMissingOrMalformedFieldSetsItsErrorAndSendsNothing() {
        // Validation runs on each press: empty email, then an email without "@", then an empty
        // password each set an error on their own field.
        press("", "ravi123");
        assertEquals("Enter Email Id", String.valueOf(email.getError()));
        press("ravi.example.com", "ravi123");
        assertEquals("Enter Valid Email Id", String.valueOf(email.getError()));
        press("ravi@example.com", "");
        assertEquals("Enter Password", String.valueOf(password.getError()));
        // With no dialog shown, no request was made.
        assertNull(org.robolectric.shadows.ShadowDialog.getLatestDialog());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        press("ravi@example.com", "wrong");
        await(() -> dialogText().contains("please enter valid email id and password"));
        assertNull(Support.nextStarted(login));
        // After a refused login the stored user id stays "".
        assertEquals("", AppController.tDb.getString(Constatnt.userId));
    }

    @Test
    public void serverThatDoesNotAnswerOrAnswersNoLoginShowsTheApology() throws Exception {
        // UrlConfig.signUp is static and shared by other tests, so it is saved here and restored
        // in finally.
        String signUp = UrlConfig.signUp;
        int closedPort;
        // Binding to port 0 picks a free port, and closing the socket leaves nothing listening
        // there.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // No server at all, then a server whose reply is no login (here the FAQ document).
        try {
            for (String url : new String[]{"http://127.0.0.1:" + closedPort + "/TAT/webapi/signup.php", UrlConfig.queFile}) {
                UrlConfig.signUp = url;
                press("ravi@example.com", "ravi123");
                await(() -> dialogText().contains("Sorry for inconvenience"));
                // Each apology is dismissed, so the second round's await has to see a new one.
                ShadowDialog.getLatestDialog().dismiss();
            }
        } finally {
            UrlConfig.signUp = signUp;
        }
        assertNull(Support.nextStarted(login));
    }
}
