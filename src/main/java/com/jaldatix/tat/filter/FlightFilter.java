/*
 * Connects a search field to the home list adapter's filter and passes on each change of text.
 */
package com.jaldatix.tat.filter;

import android.text.Editable;
import android.text.TextWatcher;

import com.jaldatix.tat.adapter.FlightRedCapAdapter;

/**
 * Filters the home list by flight number as the search text changes.
 */
public class FlightFilter implements TextWatcher {

    private final FlightRedCapAdapter adapter;

    public FlightFilter(FlightRedCapAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The whole current text goes each time, so deleting a character widens the result again.
        adapter.getFilter().filter(s);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
