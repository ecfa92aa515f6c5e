/*
 * Base activity that inflates the shared base layout, titles its toolbar from the stored user
 * name, records itself in a static field, and shows any API response text as a long toast.
 */
package com.jaldatix.tat;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.Toast;

import com.jaldatix.tat.interfaceClasses.ApiResponseParser;

public class DrawerBaseActvity extends AppCompatActivity implements ApiResponseParser {

    public Toolbar toolbar;

    public static int apiSataus = 1;

    /**
     * Each onCreate overwrites this with the instance being created, so it holds the last one
     * created; it is not cleared here.
     */
    static public Activity activity = null;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The title stays "Home" only if reading the name throws; otherwise it becomes "Welcome "
        // followed by the stored name.
        String userName="Home";
        try {
            userName = AppController.tDb.getString(Constatnt.userName);
            userName = "Welcome "+userName;

        }catch (Exception e)
        {
            e.printStackTrace();
        }
        toolbar.setTitle(userName);

        setSupportActionBar(toolbar);
        activity = this;

    }

    @Override
    public void parseResponse(String res) {
        Toast.makeText(this, res,Toast.LENGTH_LONG).show();
    }
}
