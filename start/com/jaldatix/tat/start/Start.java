/*
 * Runs the app as a phone would, outside the test suite, from a main method. main starts the stub
 * server and sets the system properties that point the app at it. It then runs Phone through
 * JUnitCore, because Robolectric hosts the Android classes only under its own test runner. Phone
 * opens the manifest's launcher activity, grants storage and lets 3 s pass. It then opens the
 * activity the splash started and prints the visible texts of both screens. Last, it draws the
 * second screen to a PNG.
 */
package com.jaldatix.tat.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldatix.tat.SplshScreen;
import com.jaldatix.tat.stub.StubServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as a phone would, with Robolectric as its host: the server replacement from
 * stubs/ runs on this machine, the launcher activity from the manifest opens, the storage
 * permission it asks for is granted, the splash delay passes, and the screen the user then sees
 * is printed and drawn to target/start/screen.png.
 */
public class Start {

    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer(new File("stubs/data"));
        server.start();
        server.pointAppHere();
        // JUnitCore honours Phone's @RunWith, so the Robolectric runner loads the app without a
        // device.
        Result result = new JUnitCore().run(Phone.class);
        // Only stack traces are printed; the exit code, 1 on any failure, tells the shell the
        // outcome.
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The server is stopped before System.exit, which ends the process whether or not other
        // threads remain.
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * NATIVE graphics make root.draw produce real pixels, and the qualifiers give a 360 by 640 dp
     * screen.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp")
    public static class Phone {

        @Test
        public void run() throws Exception {
            PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
            // The launcher activity is read from the manifest and loaded by class name, so
            // whichever activity the manifest names is the one built.
            Intent launch = packages.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                    .asSubclass(Activity.class), launch).setup().get();
            show("Launcher", splash);

            String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            shadowOf(splash.getApplication()).grantPermissions(storage);
            splash.onRequestPermissionsResult(SplshScreen.MY_PERMISSIONS_REQUEST_LOCATION, storage,
                    new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
            // Three seconds of main-looper time pass, enough for the splash's delayed start.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

            Intent next = shadowOf(splash).getNextStartedActivity();
            // The loop stops at the first intent that names a component, or at null once the queue
            // is empty.
            while (next != null && next.getComponent() == null) { // the system's permission screen
                next = shadowOf(splash).getNextStartedActivity();
            }
            Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            // Runs the work still posted, such as layout, so the decor view has its size before it
            // is printed and drawn.
            shadowOf(Looper.getMainLooper()).idle();
            show("Then", screen);

            View root = screen.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size in pixels, so the PNG is the whole
            // window.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/start/screen.png");
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so Android ignores the quality value of 100.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen drawn to " + png.getPath());
        }

        private static void show(String when, Activity activity) {
            System.out.println("== " + when + ": " + activity.getClass().getSimpleName());
            print(activity.getWindow().getDecorView());
        }

        /**
         * Hidden views are skipped together with their children. EditText is tested first because
         * it is also a TextView, and it prints its hint rather than its text. TextViews with empty
         * text print nothing.
         */
        private static void print(View view) {
            if (!view.isShown()) {
                return;
            }
            if (view instanceof EditText) {
                System.out.println("  [" + ((EditText) view).getHint() + " field]");
            } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println("  " + ((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    print(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}
