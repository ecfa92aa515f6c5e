package com.jaldatix.tat;

import com.jaldatix.tat.stub.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each test starts from the server's data files and ends by closing the activities it opened. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected StubServer server;

    @Before
    public void freshServer() throws Exception {
        server = Support.freshServer();
    }

    @After
    public void closeActivities() {
        Support.closeAll();
    }

    /** How many flight states (MsgType "2") of the flight the server has received. */
    protected int sent(String flightId) {
        int count = 0;
        for (JSONObject message : server.received.toArray(new JSONObject[0])) {
            if (message.optString("MsgType").equals("2") && message.optString("flight_id").equals(flightId)) {
                count++;
            }
        }
        return count;
    }
}
