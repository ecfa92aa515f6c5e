/*
 * Builds a single column of views for the flight's other redcaps, with a bold name above each
 * one's rows.
 */
package com.jaldatix.tat;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldatix.tat.adapter.SubRedcapActListAdap;
import com.jaldatix.tat.bean.SubRedcapBean;

/**
 * Progress of the flight's other redcaps: each one's name, then its rows as SubRedcapActListAdap
 * shows them.
 */
public class SubRedcapList extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sub_redcap_list);
        LinearLayout container = (LinearLayout) findViewById(R.id.redcapContainer);
        // Reads the static list FlightStartActivity holds, so that list must be filled before this
        // screen starts; an empty list leaves the container blank.
        for (SubRedcapBean redcap : FlightStartActivity.subRedList) {
            TextView name = new TextView(this);
            name.setText(redcap.name);
            name.setTypeface(Typeface.DEFAULT_BOLD);
            name.setPadding(0, 24, 0, 8);
            container.addView(name);
            // The adapter is used only as a row factory: every row is built at once, with no view
            // to reuse, and added straight to the LinearLayout.
            SubRedcapActListAdap rows = new SubRedcapActListAdap(this, redcap.subRedCapList);
            for (int i = 0; i < rows.getCount(); i++) {
                container.addView(rows.getView(i, null, container));
            }
        }
    }
}
