package com.jaldatix.tat;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldatix.tat.stub.StubServer;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/** Test helpers: the stub server, waiting for the app's threads, and logging in as a user does. */
final class Support {

    private static StubServer server;
    private static final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    /** The server replacement from stubs/, started once; UrlConfig points at it. */
    static synchronized StubServer server() throws Exception {
        if (server == null) {
            server = new StubServer(new File("stubs/data"));
            server.start();
            server.pointAppHere();
        }
        return server;
    }

    /** The server as its data files give it, with no flight state kept from an earlier test. */
    static StubServer freshServer() throws Exception {
        server().reset();
        return server();
    }

    /** Runs the main looper until the condition gives a non-null, non-false value. */
    static <T> T await(Callable<T> condition) throws Exception {
        for (int i = 0; i < 1200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(25);
        }
        fail("timed out waiting");
        return null;
    }

    /** Creates, starts and resumes the activity the intent names, as the system does. */
    static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Leaves the activity as the back key does: it finishes and is destroyed. */
    static void back(Activity activity) {
        for (ActivityController<? extends Activity> controller : opened) {
            if (controller.get() == activity) {
                activity.finish();
                controller.pause().stop().destroy();
            }
        }
    }

    /** Destroys every activity launched, as the system does when the app's task ends. */
    static void closeAll() {
        for (ActivityController<? extends Activity> controller : opened) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        opened.clear();
    }

    /** Types the credentials into Login, presses its button and opens the home screen it starts. */
    static RedCapHomePage login(String email, String password) throws Exception {
        return launch(RedCapHomePage.class, loginIntent(email, password));
    }

    /** Logs in as login does, up to the home screen's intent. */
    static Intent loginIntent(String email, String password) throws Exception {
        server();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.nameEditText)).setText(email);
        ((EditText) login.findViewById(R.id.mobileEdtText)).setText(password);
        views(login.getWindow().getDecorView(), android.widget.Button.class).get(0).performClick();
        return await(() -> shadowOf(login).getNextStartedActivity());
    }

    /** The home screen once its socket is open (the signal shows green). */
    static RedCapHomePage connected(RedCapHomePage home) throws Exception {
        await(() -> drawableRes(((ImageView) home.findViewById(R.id.signal)).getBackground()) == R.drawable.green);
        return home;
    }

    static int drawableRes(Drawable drawable) {
        return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
    }

    static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** Every text shown in the view tree, joined by newlines. */
    static String texts(View root) {
        StringBuilder all = new StringBuilder();
        for (TextView view : views(root, TextView.class)) {
            if (view.isShown()) {
                all.append(view.getText()).append('\n');
            }
        }
        return all.toString();
    }

    /**
     * The texts of the latest dialog that is still showing, or "" when none is. A showing dialog
     * must take at least three quarters of the screen's width: one only as wide as its buttons
     * cuts its message.
     */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return "";
        }
        shadowOf(Looper.getMainLooper()).idle();
        View root = dialog.getWindow().getDecorView();
        int screen = root.getResources().getDisplayMetrics().widthPixels;
        assertTrue("popup " + root.getWidth() + " of " + screen + " px wide", root.getWidth() * 4 >= screen * 3);
        return texts(root);
    }

    static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The texts of the RecyclerView's rows, one string a row, after a layout pass. */
    static List<String> rows(android.support.v7.widget.RecyclerView list) throws Exception {
        await(() -> !list.isLayoutRequested());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(texts(list.getChildAt(i)));
        }
        return rows;
    }

    /** Another user's device on the live socket: registered for flights, keeping what it is sent. */
    static final class Peer extends WebSocketListener {
        final List<JSONObject> received = Collections.synchronizedList(new ArrayList<JSONObject>());
        final WebSocket socket;

        Peer(String userId, String... flightIds) throws Exception {
            socket = new OkHttpClient().newWebSocket(
                    new Request.Builder().url("ws://127.0.0.1:" + server().socketPort()).build(), this);
            final JSONObject hello = new JSONObject().put("userid", userId).put("MsgType", "1")
                    .put("flights_id", new JSONArray(Arrays.asList(flightIds)));
            socket.send(hello.toString());
            await(() -> server().received.toString().contains(hello.toString()));
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            try {
                received.add(new JSONObject(text));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
