/*
 * Shows the current flight's belowBingList the same way AboveBingFragment shows its list, and adds
 * a comment box filled from the flight's stored comment. For user type "3" the comment panel is
 * shown. Tapping the comment icon reads the box and refuses an empty text with a toast. Otherwise
 * it saves the text on the flight detail and, for user type "3", calls UploadData.onReceive.
 * onCreateView fills static fields that reconstructView and setListGrid depend on.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jaldatix.tat.AppController;
import com.jaldatix.tat.FlightStartActivity;
import com.jaldatix.tat.R;
import com.jaldatix.tat.RedCapHomePage;
import com.jaldatix.tat.UploadData;
import com.jaldatix.tat.adapter.BelowBingAdapter;

public class BilowBingFragment extends Fragment {

    /**
     * Latest setUserVisibleHint value; true until the first hint arrives.
     */
    public static boolean belowFragVisible = true;
    ImageView commentImage;
    /**
     * Holds the stored comment after onCreateView, then whatever the box held at the last icon
     * tap.
     */
    String comment="";
    EditText commentEditText;
    RelativeLayout commentView;
    /**
     * 1 for list, 2 for grid; written only by setListGrid, not by onCreateView's initial layout
     * choice.
     */
    public static int listGridCheck =1;
    /**
     * Static, set in onCreateView; a newer view replaces them, and the static methods act on the
     * latest one.
     */
    public static Activity belowBingActivity;
    public static RecyclerView recyclerView;
    public static BelowBingAdapter mAdapter;

    public BilowBingFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.aling_bing_layout, container, false);
        belowBingActivity= getActivity();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        commentImage = (ImageView) rootView.findViewById(R.id.commentImage);
        // Its visibility comes from the layout unless user type "3" makes it visible below.
        commentView = (RelativeLayout) rootView.findViewById(R.id.comment);
        commentEditText = (EditText) rootView.findViewById(R.id.commentEditText);

        mAdapter = new BelowBingAdapter(getActivity(), RedCapHomePage.flightDetail.get(FlightStartActivity.position).belowBingList, RedCapHomePage.flightDetail.get(FlightStartActivity.position).getMasterRedCap(), RedCapHomePage.flightDetail.get(FlightStartActivity.position).getRedCapArray());

        String orientChk = AppController.tDb.getString("list_toggle");
        // Empty (nothing stored) or "1" gives a vertical list; other values give a two-column
        // grid.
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
            commentView.setVisibility(View.VISIBLE);
        }

        comment = RedCapHomePage.flightDetail.get(FlightStartActivity.position).getComment();
        commentEditText.setText(comment);

        commentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Read at tap time, so the text typed since onCreateView is what gets checked and
                // saved.
                comment = commentEditText.getText().toString();

                // Only an exactly empty string is refused; text made only of spaces passes and is
                // saved.
                if(comment.equals(""))
                    Toast.makeText(getActivity(),"Please write down comment", Toast.LENGTH_LONG).show();
                else{

                    // Saved on the flight for every user type; only the upload below is limited to
                    // type "3".
                    RedCapHomePage.flightDetail.get(FlightStartActivity.position).setComment(comment);

                    if(AppController.tDb.getString("user_type").equals("3")) {
                        UploadData.onReceive(getActivity());
                        Toast.makeText(getActivity(), "Comment Submitted Successful", Toast.LENGTH_LONG).show();
                    }

                }

            }
        });




        return rootView;
    }

  /**
   * Requires onCreateView to have run, because belowBingActivity and recyclerView are static and
   * set there. The new adapter becomes mAdapter, so setListGrid keeps showing it.
   */
  public static void reconstructView(){
      mAdapter = new BelowBingAdapter(belowBingActivity, RedCapHomePage.flightDetail.get(FlightStartActivity.position).belowBingList, RedCapHomePage.flightDetail.get(FlightStartActivity.position).getMasterRedCap(), RedCapHomePage.flightDetail.get(FlightStartActivity.position).getRedCapArray());
      recyclerView.setAdapter(mAdapter);
      recyclerView.invalidate();
  }

    /**
     * 1 gives a vertical list; any other value, not only 2, gives the two-column grid and records
     * 2. The existing mAdapter is reattached either way.
     */
    public static void setListGrid(int i) {
        if (i == 1) {
           RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(belowBingActivity.getApplicationContext());
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(mAdapter);
            listGridCheck=1;
        } else {
            listGridCheck=2;
            int mNoOfColumns = 2;
            recyclerView.setLayoutManager(new GridLayoutManager(FlightStartActivity.mActivity, mNoOfColumns));
            recyclerView.setAdapter(mAdapter);


        }


    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);
        // Only the flag changes, so a hint arriving before onCreateView touches no view.
        belowFragVisible = isVisibleToUser;
    }

}
