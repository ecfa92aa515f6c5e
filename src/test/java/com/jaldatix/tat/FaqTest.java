/*
 * Takes the FAQ screen through its cases in order: nothing kept, kept and current, then kept and
 * outdated, with the outdated case tried first offline and then online.
 */
package com.jaldatix.tat;

import static com.jaldatix.tat.Support.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class FaqTest extends AppTest {

    private static final String OLD = "[{\"ques\":\"Old question?\",\"ans\":\"Old answer.\"}]";

    /**
     * Each call launches a new FAQ screen, waits for its first rows and returns their texts, with
     * the question and the answer each followed by a newline.
     */
    private static String open() throws Exception {
        FAQ faq = Support.launch(FAQ.class, new Intent(RuntimeEnvironment.getApplication(), FAQ.class));
        ListView list = faq.findViewById(R.id.faqList);
        await(() -> list.getChildCount() > 0);
        return Support.texts(list);
    }

    @Test
    public void theFaqIsFetchedWhenMissingOrOutdatedAndShownFromStoreOtherwise() throws Exception {
        Support.login("ravi@example.com", "ravi123");
        String checkSum = AppController.tDb.getString(Constatnt.checkSum);
        // Login has stored the server's checksum; nothing has been fetched yet.
        assertEquals(32, checkSum.length());

        String shown = open();
        assertTrue(shown, shown.startsWith("How do I start the TAT timer?\nOpen the flight and long-press the timer."));
        assertTrue(AppController.tDb.getString(Constatnt.jsonFile).contains("What if I am offline?"));
        assertEquals(checkSum, AppController.tDb.getString(Constatnt.checkSumFromJson));

        // The checksums still match, so this replacement is shown without a fetch.
        AppController.tDb.putString(Constatnt.jsonFile, OLD);
        assertEquals("Old question?\nOld answer.\n", open());

        AppController.tDb.putString(Constatnt.checkSum, "changed on the server");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, CommonFunction.isConnectingToInternet gives false, so the
        // outdated document is shown anyway.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("Old question?\nOld answer.\n", open());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        assertTrue(open().startsWith("How do I start the TAT timer?"));
        // The fetch stores the current checksum as the one the document was fetched under.
        assertEquals("changed on the server", AppController.tDb.getString(Constatnt.checkSumFromJson));
    }
}
