/*
 * Supplies the flight screen's pager with its two wing fragments and their tab titles.
 */
package com.jaldatix.tat.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.jaldatix.tat.fragment.AboveBingFragment;
import com.jaldatix.tat.fragment.BilowBingFragment;

/**
 * The flight screen's two tabs: the above-the-wing and the below-the-wing sub-activities.
 */
public class CustomPagerAdapter extends FragmentPagerAdapter {

    public CustomPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 gives the below-the-wing fragment; getCount keeps positions to
        // 0 and 1.
        return position == 0 ? new AboveBingFragment() : new BilowBingFragment();
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles follow the same order as getItem, so tab 0 and page 0 are both the above-the-wing
        // list.
        return position == 0 ? "Above the Wing" : "Below the Wing";
    }
}
