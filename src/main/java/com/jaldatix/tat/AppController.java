package com.jaldatix.tat;

import android.app.Application;

import com.jaldatix.tat.internal.TinyDB;

/**
 * The application. It opens the shared store before any activity or service runs, so the
 * launcher and the services can read AppController.tDb at once.
 */
public class AppController extends Application {

    public static TinyDB tDb;

    @Override
    public void onCreate() {
        super.onCreate();
        tDb = new TinyDB(this);
    }
}
