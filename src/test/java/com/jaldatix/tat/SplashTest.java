/*
 * Checks the splash screen's two ways out once the storage permission is granted and its 3 s delay
 * has passed. With no stored user id it shows the version and starts Login. With a stored user it
 * refreshes the flight data and starts RedCapHomePage. openAndWait is shared by both tests and
 * returns with the delay just run out.
 */
package com.jaldatix.tat;

import static com.jaldatix.tat.Support.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class SplashTest extends AppTest {

    /** Opens the splash, grants the storage permission it asks for and lets the 3 s delay pass. */
    private SplshScreen openAndWait() {
        SplshScreen splash = Robolectric.buildActivity(SplshScreen.class).setup().get();
        // Only index 1 is checked, for the write permission.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(splash).getLastRequestedPermission().requestedPermissions[1]);
        // Takes the permission screen's intent off the started queue, so a later nextStarted sees
        // only the app's next screen.
        Support.nextStarted(splash); // the system's permission screen
        shadowOf(splash.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric shows no real permission dialog, so the result callback is called directly
        // with both permissions granted.
        splash.onRequestPermissionsResult(SplshScreen.MY_PERMISSIONS_REQUEST_LOCATION,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Nothing has started after 2900 ms, which shows the delay is not shorter; the next 100 ms
        // make it 3 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(Support.nextStarted(splash));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return splash;
    }

    @Test
    public void withNoStoredUserItShowsTheVersionThenOpensLogin() {
        SplshScreen splash = openAndWait();
        assertEquals("V1.0", ((TextView) splash.findViewById(R.id.tv1)).getText().toString());
        assertEquals(Login.class.getName(), Support.nextStarted(splash).getComponent().getClassName());
        // The splash finishes itself, so going back from Login does not return to it.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withAStoredUserItRefreshesTheFlightsThenOpensHome() throws Exception {
        // A stored user id, type and airport make the splash take the refresh path.
        AppController.tDb.putString(Constatnt.userId, "21");
        AppController.tDb.putString(Constatnt.userType, "1");
        AppController.tDb.putString(Constatnt.airPortId, "1");
        SplshScreen splash = openAndWait();
        Intent home = await(() -> Support.nextStarted(splash));
        assertEquals(RedCapHomePage.class.getName(), home.getComponent().getClassName());
        // 3 is the number of flights the stub's data files give this user.
        assertEquals(3, new JSONArray(AppController.tDb.getString(Constatnt.wholeFlightData)).length());
        // ptsSubData must hold the templates split into above_list and below_list rows.
        assertTrue(AppController.tDb.getString(Constatnt.ptsSubData).contains("above_list"));
    }
}
