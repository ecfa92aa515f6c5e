/*
 * Shows the current flight's aboveBingList in a RecyclerView. The adapter is built from
 * RedCapHomePage.flightDetail at FlightStartActivity.position, together with that flight's master
 * red cap and red cap array. onCreateView must run first, because it stores the activity, list
 * view and adapter in static fields. reconstructView and setListGrid then use those fields without
 * a fragment instance. The stored "list_toggle" value picks the first layout, and user type "3"
 * reveals the comment icon.
 */
package com.jaldatix.tat.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jaldatix.tat.AppController;
import com.jaldatix.tat.FlightStartActivity;
import com.jaldatix.tat.R;
import com.jaldatix.tat.RedCapHomePage;
import com.jaldatix.tat.adapter.AboveBingAdapter;

public class AboveBingFragment extends Fragment {


    /**
     * 1 means list layout and 2 means grid. Only setListGrid writes it, and onCreateView does not
     * reset it.
     */
    public static int listGridCheck =1;

    /**
     * Latest value passed to setUserVisibleHint; true until the first hint arrives.
     */
    public static boolean aboveFragVisible = true;
    ImageView commentImage;
    /**
     * Context for adapters built in reconstructView and for setListGrid's list layout; null until
     * onCreateView runs.
     */
    public static Activity aboveBingActivity;

    /**
     * Static, so each new onCreateView overwrites the list and adapter, and the static methods act
     * on the most recently created view.
     */
    public static RecyclerView recyclerView;
    public static AboveBingAdapter mAdapter;

    public  AboveBingFragment() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.aling_bing_layout, container, false);
        aboveBingActivity = getActivity();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        commentImage = (ImageView)rootView.findViewById(R.id.commentImage);
        mAdapter = new AboveBingAdapter(getActivity(), RedCapHomePage.flightDetail.get(FlightStartActivity.position).aboveBingList, RedCapHomePage.flightDetail.get(FlightStartActivity.position).getMasterRedCap(), RedCapHomePage.flightDetail.get(FlightStartActivity.position).getRedCapArray());
        // Hidden by default; only user type "3" makes it visible further down.
        commentImage.setVisibility(View.GONE);
        String orientChk = AppController.tDb.getString("list_toggle");
        // An empty value (nothing stored) or "1" gives a vertical list; any other value gives a
        // two-column grid.
        if (orientChk.equals("")||orientChk.equals("1")) {
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(mAdapter);
        } else {
            int mNoOfColumns = 2;
            recyclerView.setLayoutManager(new GridLayoutManager(FlightStartActivity.mActivity, mNoOfColumns));
            recyclerView.setAdapter(mAdapter);
        }
        if(AppController.tDb.getString("user_type").equals("3")){
            commentImage.setVisibility(View.VISIBLE);
        }
        return rootView;
    }


    /**
     * Rebuilds the adapter from the current flight's lists so changed data or a changed position
     * is shown. It becomes mAdapter, so setListGrid keeps showing it.
     */
    public static void reconstructView(){
        mAdapter = new AboveBingAdapter(aboveBingActivity, RedCapHomePage.flightDetail.get(FlightStartActivity.position).aboveBingList, RedCapHomePage.flightDetail.get(FlightStartActivity.position).getMasterRedCap(), RedCapHomePage.flightDetail.get(FlightStartActivity.position).getRedCapArray());
        recyclerView.setAdapter(mAdapter);
        recyclerView.invalidate();
    }


    /**
     * Switches the layout and reattaches the current mAdapter: 1 gives a vertical list, and any
     * other value, not only 2, gives a two-column grid and stores 2.
     */
    public static void setListGrid(int i) {
        if(i==1) {
            listGridCheck =1;
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(aboveBingActivity.getApplicationContext());
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(mAdapter);
        }else {
            listGridCheck =2;
            int mNoOfColumns = 2;
            recyclerView.setLayoutManager(new GridLayoutManager(FlightStartActivity.mActivity, mNoOfColumns));
            recyclerView.setAdapter(mAdapter);
        }

    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);
        // Recorded before the null check, so the flag is updated even when no view exists yet.
        aboveFragVisible = isVisibleToUser;

        // The hint can arrive before onCreateView, so commentImage may still be null. Any
        // visibility change hides the icon.
        if(commentImage!=null)
        commentImage.setVisibility(View.GONE);

    }
}
