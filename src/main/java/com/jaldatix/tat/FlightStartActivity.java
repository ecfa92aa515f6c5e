/*
 * Shows one flight's turnaround: a header with flight number, arrival or departure time and a PTS
 * countdown, a tabbed pager of activity lists, and a list/card view toggle that is saved between
 * visits. All flight data lives in RedCapHomePage.flightDetail and is picked out by the static
 * position, so the static methods and the background tick all act on the flight of the most recent
 * onCreate. A long press on the timer opens a confirm dialog, which calls startTimer or
 * stopMainTimer; stopping then rates the result, closes open sub activities through validateData
 * and refreshes the home list. A Timer thread ticks every second and posts repaints to the main
 * thread. A tap on the flight number sends a server request whose response parseResponse decodes
 * into subRedList before opening SubRedcapList.
 */
package com.jaldatix.tat;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldatix.tat.ServerFile.ServerInterface;
import com.jaldatix.tat.ServerFile.UrlConfig;
import com.jaldatix.tat.adapter.CustomPagerAdapter;
import com.jaldatix.tat.adapter.FlightRedCapAdapter;
import com.jaldatix.tat.bean.AmDmGlobalBean;
import com.jaldatix.tat.bean.SubActivityBean;
import com.jaldatix.tat.bean.SubRedcapBean;
import com.jaldatix.tat.bean.SubRedcapOtherdata;
import com.jaldatix.tat.fragment.AboveBingFragment;
import com.jaldatix.tat.fragment.BilowBingFragment;
import com.jaldatix.tat.interfaceClasses.ApiResponseParser;
import com.jaldatix.tat.interfaceClasses.SubActivityInterface;
import com.jaldatix.tat.internal.CommonFunction;
import com.jaldatix.tat.service.BackGroundService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the TAT timer and activities of a single flight.
 */
public class FlightStartActivity extends AppCompatActivity implements SubActivityInterface, ApiResponseParser {
    /**
     * Flight id from the intent extra "id". It guards start/stop against acting on a different
     * flight at position, and it is the key into FlightRedCapAdapter.timeTextByFlightId.
     */
    private static String serverId = "";
    /**
     * Static, so it is shared by every instance and by stopSubActivity. The last onCreate wins.
     */
    public static int position = 0;
    /**
     * Integer copy of the flight's isRunning string: 0 not started, 1 running, 2 stopped. The
     * tick, startTimer, stopMainTimer and setPlayStopImage all rewrite it.
     */
    public static int running = 0;
    private ImageView planeImage;
    /**
     * The latest instance. Dialogs are built on it rather than on this.
     */
    public static Activity mActivity;
    private RecyclerView recyclerView;
    private TextView timeTv;
    String flightId = "";
    /**
     * Other redcaps' progress, rebuilt by each parseResponse. Static, so it stays readable after
     * the call returns.
     */
    public static ArrayList<SubRedcapBean> subRedList;

    public static String currentFlightId = "";
    /**
     * Built during field initialisation on the main thread, so runnables posted from the Timer
     * thread run on the UI thread.
     */
    private Handler mHandler = new Handler();
    /** Carries the display tick; cancelled when the screen is destroyed. */
    private final Timer tmr = new Timer();

    /**
     * On Create function of activity.
     *
     * @param savedInstanceState bundle of  activity
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flight_start_activity);
        mActivity = this;
        // Also used as the dictionary key in updateTime's runnable, so it must be set before the
        // first tick.
        serverId = getIntent().getStringExtra("id");
        // Only a fallback index. initVar replaces it by an id lookup unless emptype is "3".
        position = (getIntent().getIntExtra("position", 0));

        // A fresh list on each create. The static reference is shared, so any earlier list is
        // dropped.
        subRedList = new ArrayList<>();

        initVar();

    }

    /**
     * init variables and call other methods.
     */

    public void initVar() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        timeTv = (TextView) findViewById(R.id.timeTv);
        planeImage = (ImageView) findViewById(R.id.planeImage);

        final TextView arrivalAt = (TextView) findViewById(R.id.arrivalAt);
        TextView ptsTime = (TextView) findViewById(R.id.ptsTime);
        final TextView flightNo = (TextView) findViewById(R.id.flightNo);
        RadioGroup toggle = (RadioGroup) findViewById(R.id.toggle);
        final RadioButton listButton = (RadioButton) findViewById(R.id.listButton);
        final RadioButton cardButton = (RadioButton) findViewById(R.id.cardButton);


        // For employee types other than "3", position becomes the index whose flightId equals
        // serverId. If nothing matches, the intent's index stays; for type "3" the intent's index
        // is always used.
        if (!RedCapHomePage.emptype.equals("3")) {
            for (int i = 0; i < RedCapHomePage.flightDetail.size(); i++) {
                if (serverId.equals(RedCapHomePage.flightDetail.get(i).getFlightId())) {
                    position = i;
                    break;
                }
            }
        }
        // flightType must be numeric. A non-number throws here, outside any try block.
        int type = Integer.parseInt(RedCapHomePage.flightDetail.get(position).flightType);
        flightId = RedCapHomePage.flightDetail.get(position).flightId;
        currentFlightId = flightId;
        final String arrDeparTime = RedCapHomePage.flightDetail.get(position).arrOrDeprTime;
        final String name = RedCapHomePage.flightDetail.get(position).flightNum;
        // ptsTime is minutes, shown with seconds appended, e.g. 45 becomes "TAT Time : 45:00".
        ptsTime.setText("TAT Time : " + RedCapHomePage.flightDetail.get(position).ptsTime + ":00");


        String checkRunning = RedCapHomePage.flightDetail.get(position).isRunning;
        // Seeds running before the first tick, so the tick's first repaint decision agrees with
        // the stored state.
        running = Integer.parseInt(checkRunning);

        // An empty value means no choice has been saved yet and is treated as list view ("1"). The
        // card button stores "2".
        String listToggle = AppController.tDb.getString("list_toggle");

        if (listToggle.equals("") || listToggle.equals("1")) {
            listButton.setChecked(true);
            cardButton.setChecked(false);
            listButton.setTextColor(Color.parseColor("#ffffff"));
            cardButton.setTextColor(Color.parseColor("#B79450"));
        } else {
            cardButton.setChecked(true);
            listButton.setChecked(false);
            listButton.setTextColor(Color.parseColor("#B79450"));
            cardButton.setTextColor(Color.parseColor("#ffffff"));
        }


        flightNo.setText(name);
        // A tap on the flight number lists the other redcaps' progress on this flight.
        flightNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getSubRedcapList();
            }
        });

        // Starts at the full PTS duration. setPlayStopImage or the tick replaces it when the
        // flight has run.
        timeTv.setText(RedCapHomePage.flightDetail.get(position).ptsTime + ":00");

        // The timer's long press is the start/stop control, so it is disabled unless emptype is
        // "3" and this user is the flight's master redcap ("1").
        if (!RedCapHomePage.emptype.equals("3")) {
            timeTv.setClickable(false);
            timeTv.setEnabled(false);
        } else {
            if(!RedCapHomePage.flightDetail.get(position).getMasterRedCap().equals("1")){
                timeTv.setClickable(false);
                timeTv.setEnabled(false);

            }

        }


        // if flight type is one then it is departure flight or arrival flight
        if (type == 1) {
            arrivalAt.setText("Departure at " + arrDeparTime);
            planeImage.setBackgroundResource(R.drawable.departure_flight);

        } else {
            arrivalAt.setText("Arrival at " + arrDeparTime);
            planeImage.setBackgroundResource(R.drawable.arrival_flight);

        }


        mViewPager = (ViewPager) findViewById(R.id.pager);
        // The pager adapter supplies the tab pages. setupWithViewPager below takes the tab titles
        // from it.
        mCustomPagerAdapter = new CustomPagerAdapter(getSupportFragmentManager(), this);

        mViewPager.setAdapter(mCustomPagerAdapter);


        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);

        // Runs before the tick is scheduled, so a stopped flight shows its final elapsed time at
        // once instead of the PTS value.
        setPlayStopImage();

        // Ticks every 1000 ms, starting 1 ms after scheduling, until the screen is destroyed.
        // Each tick re-reads isRunning and repaints only while it is "1".
        tmr.schedule(new TimerTask() {
            public void run() {
                try {

                    // Runs on the Timer's own thread. The catch matters: an uncaught exception in
                    // a TimerTask ends the Timer thread and stops all later ticks.
                    final String checkRunning = RedCapHomePage.flightDetail.get(position).isRunning;
                    running = Integer.parseInt(checkRunning);


                    if (running == 1) {
                        // Views may only be touched on the main thread, so the tick posts the
                        // runnable instead of writing to timeTv.
                        mHandler.post(updateTime);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, 1, 1000);

        timeTv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {




                // Makes sure the background service is up before any start or stop can happen. It
                // is started at most once, because a running one is detected by class name.
                if (!isMyServiceRunning(BackGroundService.class)) {
                    startService(new Intent(FlightStartActivity.this, BackGroundService.class));
                }

                try {
                    AmDmGlobalBean flight = RedCapHomePage.flightDetail.get(position);
                    final String id = flight.flightId;
                    final String isRunning = flight.isRunning;
                    final String num = flight.flightNum;

                    // Acts only when the entry at position is still this screen's flight, so a
                    // reordered list cannot start or stop another flight.
                    if (id.equals(serverId)) {

                        if (isRunning.equals("0")) {
                            // Page "2" leads to startTimer and "1" to stopMainTimer. An already
                            // stopped flight ("2") gets no dialog.
                            twoButtonDynamicPopup("Please confirm if you want to start TAT for flight " + num, "2", true, true, "YES", "NO");
                        } else if (isRunning.equals("1")) {
                            twoButtonDynamicPopup("Please confirm if you want to stop TAT for flight " + num, "1", true, true, "YES", "NO");
                        }

                    }
                } catch (Exception e) {

                }
                // Returning true consumes the long press, so no ordinary click is delivered after
                // it.
                return true;

            }
        });

        // Saves the choice and pushes the mode (1 list, 2 card) to both fragments through their
        // static setListGrid, so pages already shown switch too.
        toggle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.listButton:
                        AppController.tDb.putString("list_toggle", "1");
                        listButton.setChecked(true);
                        listButton.setTextColor(Color.parseColor("#ffffff"));
                        cardButton.setTextColor(Color.parseColor("#B79450"));
                        AboveBingFragment.setListGrid(1);
                        BilowBingFragment.setListGrid(1);
                        break;
                    case R.id.cardButton:
                        AppController.tDb.putString("list_toggle", "2");
                        cardButton.setChecked(true);
                        listButton.setTextColor(Color.parseColor("#B79450"));
                        cardButton.setTextColor(Color.parseColor("#ffffff"));
                        BilowBingFragment.setListGrid(2);
                        AboveBingFragment.setListGrid(2);
                        break;
                }
            }
        });


    }

    @Override
    protected void onDestroy() {
        // Cancelling first means no further ticks get scheduled. Removing callbacks then drops
        // repaints already queued for the destroyed view.
        tmr.cancel();
        mHandler.removeCallbacks(updateTime);
        super.onDestroy();
    }

    /**
     * Starts the TAT timer of the current flight.
     */

    public void startTimer() {
        // Updates the shared bean, not a copy, so the home list and the tick see the new state
        // right away.
        AmDmGlobalBean flight = RedCapHomePage.flightDetail.get(position);
        running = 1;
        flight.setIsRunning("1");
        // Starting the TAT also stamps "Chocks on" as completed at this moment.
        setValueForChocksOn(flight);
        // Epoch milliseconds as text. updateTime counts down from this base: base + ptsTime
        // minutes − timer_stop_time − now.
        flight.setCurrent_time("" + System.currentTimeMillis());
        flight.setPtsStartTime(CommonFunction.currentDateTime());
        // A local handler on the main looper that shadows the field mHandler. Only users of type
        // "3" upload, two seconds after the start.
        Handler mHandler = new Handler(Looper.getMainLooper());

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AppController.tDb.getString("user_type").equals("3")) {
                    UploadData.onReceive(FlightStartActivity.this);
                }
            }
        }, 2000);

    }

    /**
     * Person has done perfect task popup opens up.
     * or normal task has done.
     * @param type type is 1 for perfect and 2 for normal.
     */

    public void perfectTask(String type) {
        // Built on mActivity, so it appears on the latest instance of this screen.
        final Dialog dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.like_dialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView tv = (TextView) dialog.findViewById(R.id.text);
        ImageView iv = (ImageView) dialog.findViewById(R.id.imageView);
        // The typeface is loaded from assets anew on each call.
        Typeface face=Typeface.createFromAsset(getAssets(),"fonts/Amble-Bold.ttf");
        tv.setTypeface(face);

        // "1" gives the praise text. Any other value gives the "better" text, and both show the
        // same image.
        if (type.equals("1")) {


            tv.setText("Awesome. Keep it up!");
            iv.setBackgroundResource(R.drawable.like);
        } else {
            tv.setText("Could have done better");
            iv.setBackgroundResource(R.drawable.like);
        }


        dialog.show();
    }

    /**
     * Stop main timer for main activity.
     */

    public void stopMainTimer() {
        try {
            AmDmGlobalBean flight = RedCapHomePage.flightDetail.get(position);
            String id = flight.flightId;
            if (id.equals(serverId)) {
                // The stopped state and end time are set before the rating, so they stay even if a
                // later step throws.
                flight.setIsRunning("2");
                running = 2;
                flight.setPtsEndTime(CommonFunction.currentDateTime());
                // Seconds are dropped. Example: timeExeLong 2,759,000 ms (45 min 59 s) gives hours
                // 0 and minutes 45, so totalMin is 45; with ptsTime 45, 45 <= 45 and the perfect
                // popup opens.
                long timeDiff = RedCapHomePage.flightDetail.get(position).getTimeExeLong();
                long ptsTime = RedCapHomePage.flightDetail.get(position).getPtsTime();
                // Hours wrap at 24, and only hours and minutes count toward totalMin.
                int hours = (int) (timeDiff / (60 * 60 * 1000) % 24);
                int minutes = (int) ((timeDiff / (60 * 1000)) % 60);
                int totalMin = (hours * 60) + minutes;
                if (totalMin <= ptsTime) {
                    perfectTask("1");

                } else {
                    perfectTask("2");
                }

                // Runs after the rating popup. For a master redcap it closes or disables the sub
                // activities that belong to this user.
                validateData();

                // Unlike startTimer, the upload here runs at once, with no delay.
                if (AppController.tDb.getString("user_type").equals("3")) {
                    UploadData.onReceive(this);

                }
                // Refreshes the home list so its row reflects the stopped state.
                RedCapHomePage.adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * open timer popup.
     *
     * @param msg         text for popup.
     * @param page        to which page the click should go ahead.
     * @param button1     button1 visibility
     * @param button2     button 2 visibility.
     * @param button1Text Text of button1
     * @param button2Text Text of button2
     */
    public void twoButtonDynamicPopup(String msg, final String page, boolean button1, boolean button2, String button1Text, String button2Text) {


        // page decides the action of the first button. button1 and button2 only toggle visibility.
        final Dialog dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.common_dialog);
        dialog.setCanceledOnTouchOutside(true);

        TextView mainMessage = (TextView) dialog.findViewById(R.id.tv2);
        mainMessage.setText(msg);

        RelativeLayout rl = (RelativeLayout) dialog.findViewById(R.id.ok);
        TextView firstButtonText = (TextView) dialog.findViewById(R.id.textView2);
        firstButtonText.setText(button1Text);

        RelativeLayout cancel = (RelativeLayout) dialog.findViewById(R.id.cancel);
        TextView secondButtonText = (TextView) dialog.findViewById(R.id.textView3);
        secondButtonText.setText(button2Text);

        if (button1) {
            rl.setVisibility(View.VISIBLE);
        } else {
            rl.setVisibility(View.GONE);
        }
        if (button2) {
            cancel.setVisibility(View.VISIBLE);
        } else {
            cancel.setVisibility(View.GONE);
        }

        // if button 1 is clicked
        rl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the action runs, so the rating popup from
                // stopMainTimer shows on its own.
                dialog.dismiss();
                // Only "1" stops. Any other page value starts the timer.
                if (page.equals("1")) {
                    stopMainTimer();
                    // if person has done perfect task the popup opens
                } else {
                    startTimer();
                }

            }
        });
        // if button 2 is clicked
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The second button only closes the dialog, with no change to the flight.
                dialog.dismiss();

            }
        });
        dialog.show();
    }

    /**
     * Sets the running state and the elapsed time text from the flight data.
     */

    public void setPlayStopImage() {
        // Despite its name, it sets no image. It syncs running from isRunning and, for a stopped
        // or running flight, shows the elapsed timeExeLong.
        try {
            AmDmGlobalBean flight = RedCapHomePage.flightDetail.get(position);
            String id = flight.flightId;
            if (id.equals(serverId)) {
                String value = flight.isRunning;
                // For "0" the text keeps the PTS value set in initVar.
                if (value.equals("0")) {
                    /**
                     * value = 0 means nothing used to called
                     *           = 2 means timer has stopped
                     */

                    running = 0;

                } else if (value.equals("2")) {
                    running = 2;
                    // Example: 3,725,000 ms gives hours 1, minutes 2, seconds 5, shown as "01:02 :
                    // 05". Under an hour, 125,000 ms shows "02 : 05".
                    long timeDiff = flight.timeExeLong;


                    int hours = (int) (timeDiff / (60 * 60 * 1000) % 24);
                    int seconds = (int) (timeDiff / 1000) % 60;
                    int minutes = (int) ((timeDiff / (60 * 1000)) % 60);

                    String hoursString = String.valueOf(hours);
                    if (hours < 10) {
                        hoursString = "0" + hoursString;
                    }
                    String secondString = String.valueOf(seconds);
                    if (seconds < 10) {
                        secondString = "0" + secondString;
                    }
                    String minuteString = String.valueOf(minutes);
                    if (minutes < 10) {
                        minuteString = "0" + minuteString;
                    }
                    String timeSec = "";
                    if (hours > 0) {
                        timeSec = hoursString + ":" + minuteString + " : " + secondString;
                    } else {
                        timeSec = minuteString + " : " + secondString;
                    }
                    timeTv.setText(timeSec);


                } else {
                    // Any value other than "0" or "2" counts as running. This branch reads through
                    // getTimeExeLong, while the stopped branch reads the field directly.
                    running = 1;
                    long timeDiff = flight.getTimeExeLong();
                    int seconds = (int) (timeDiff / 1000) % 60;
                    int minutes = (int) ((timeDiff / (60 * 1000)) % 60);
                    int hours = (int) (timeDiff / (60 * 60 * 1000) % 24);


                    String hoursString = String.valueOf(hours);
                    if (hours < 10) {
                        hoursString = "0" + hoursString;
                    }
                    String secondString = String.valueOf(seconds);
                    if (seconds < 10) {
                        secondString = "0" + secondString;
                    }
                    String minuteString = String.valueOf(minutes);
                    if (minutes < 10) {
                        minuteString = "0" + minuteString;
                    }
                    String timeSec = "";

                    if (hours > 0) {
                        timeSec = hoursString + ":" + minuteString + " : " + secondString;

                    } else {
                        timeSec = minuteString + " : " + secondString;
                    }
                    timeTv.setText(timeSec);
                }
            }
        } catch (Exception e) {

        }

    }

    /**
     * Get the time difference between pts time and time elapsed.
     *
     * @param tv textview on which to update the time difference.
     */

    public void updateTime(TextView tv) {

        // Re-reads the bean on each call, so changes made by startTimer or stopMainTimer show on
        // the next tick.
        AmDmGlobalBean flight = RedCapHomePage.flightDetail.get(position);
        String running = flight.getIsRunning();
        String currentTimeFromStart = flight.getCurrent_time();
        String diffTime = flight.getTimer_stop_time();
        // timer_stop_time and current_time must hold decimal millisecond strings. parseLong throws
        // on null or text.
        long diffInLong = Long.parseLong(diffTime);
        long constantCurrentTime = Long.parseLong(currentTimeFromStart);
        long currentTime = System.currentTimeMillis();

        // Parent timer is running set his values.
        if (running.equals("1")) {
            long diffFlightMin = flight.getPtsTime() * 60 * 1000;
            // Example: ptsTime 45 gives 2,700,000 ms. With a start base T, a stop offset of 0 and
            // now at T+600,000, timeDiff is 2,100,000, shown as "35 : 00".
            long timeDiff = (constantCurrentTime + diffFlightMin) - diffInLong - (currentTime);

            int seconds = (int) (timeDiff / 1000) % 60;
            // Minutes wrap at 60 and hours are not shown, so 90 minutes left reads "30 : 00".
            int minutes = (int) ((timeDiff / (60 * 1000)) % 60);

            // Exactly zero goes to the overtime branch and shows "-00 : 00".
            if (timeDiff > 0) {
                String secondString = String.valueOf(seconds);
                if (seconds < 10) {
                    secondString = "0" + secondString;
                }
                String minuteString = String.valueOf(minutes);
                if (minutes < 10) {
                    minuteString = "0" + minuteString;
                }
                tv.setText("" + minuteString + " : " + secondString);
            } else {
                // Java's / and % truncate toward zero, so overtime parts are negative. Example:
                // −65,000 ms gives seconds −5 and minutes −1; abs turns this into "-01 : 05".
                seconds = Math.abs(seconds);
                minutes = Math.abs(minutes);

                String secondString = String.valueOf(seconds);
                if (seconds < 10) {
                    secondString = "0" + secondString;
                }
                String minuteString = String.valueOf(minutes);
                if (minutes < 10) {
                    minuteString = "0" + minuteString;
                }
                tv.setText(("-" + minuteString + " : " + secondString));
            }

        } else if (running.equals("2")) {

            // A stopped flight shows its elapsed time, not the remaining time, in the same mm : ss
            // format. Other isRunning values leave the text unchanged.
            long timeDiff = flight.timeExeLong;

            int seconds = (int) (timeDiff / 1000) % 60;
            int minutes = (int) ((timeDiff / (60 * 1000)) % 60);

            if (timeDiff > 0) {
                String secondString = String.valueOf(seconds);
                if (seconds < 10) {
                    secondString = "0" + secondString;
                }
                String minuteString = String.valueOf(minutes);
                if (minutes < 10) {
                    minuteString = "0" + minuteString;
                }
                tv.setText("" + minuteString + " : " + secondString);
            } else {
                seconds = Math.abs(seconds);
                minutes = Math.abs(minutes);
                String secondString = String.valueOf(seconds);
                if (seconds < 10) {
                    secondString = "0" + secondString;
                }
                String minuteString = String.valueOf(minutes);
                if (minutes < 10) {
                    minuteString = "0" + minuteString;
                }
                tv.setText((("-" + minuteString + " : " + secondString)));
            }

        }
    }

    /**
     * update timer Textview (if timer is running or not).
     */

    private Runnable updateTime = new Runnable() {
        @Override
        public void run() {

            // A text the adapter has already computed for this flight wins. Only when the map
            // holds no entry for serverId is the countdown computed here.
            String value = FlightRedCapAdapter.timeTextByFlightId.get(serverId);
            if (value == null) {
                updateTime(timeTv);
            } else {
                timeTv.setText(value);
            }

        }
    };

    /**
     * Stop timer for specific activity.
     * @param type "do_stop" stops every running sub activity.
     */

    public static void stopSubActivity(String type) {
        // Static, so it works on whichever flight the shared position points to. It needs no
        // instance.
        try {

            AmDmGlobalBean flight = RedCapHomePage.flightDetail.get(position);
            ArrayList<SubActivityBean> aboveActivityArray = flight.aboveBingList;
            ArrayList<SubActivityBean> belowActivityArray = flight.belowBingList;
            for (int i = 0; i < aboveActivityArray.size(); i++) {

                SubActivityBean subActivityObj = aboveActivityArray.get(i);
                String running = subActivityObj.getIsRunning();
                // Only "do_stop" changes anything. It moves each running ("1") entry to stopped
                // ("2") and records no end time; other type values loop without effect.
                if (type.equals("do_stop")) {
                    if (running.equals("1")) {
                        subActivityObj.setIsRunning("2");
                    }
                }
            }
            for (int i = 0; i < belowActivityArray.size(); i++) {

                SubActivityBean belowActivityObj = belowActivityArray.get(i);
                String running = belowActivityObj.getIsRunning();
                if (type.equals("do_stop")) {
                    if (running.equals("1")) {
                        belowActivityObj.setIsRunning("2");
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Not used here.
     * @param bean bean object of sub activity.
     * @param position position on which item is clicked.
     */


    @Override
    public void onItemClick(SubActivityBean bean, int position) {


    }

    /**
     * Closes the activity when the home button is clicked.
     * @param item item where to click
     */

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button closes the screen. The item is still passed to super, and super's result
        // is returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Check if service is running.
     * @param serviceClass service name which to check running or not.
     * @return return true or false whether service is running or not.
     */

    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Scans every running service and compares class names, so any instance of the class
        // counts.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Marks the "Chocks on" sub activity as completed at the current time.
     * @param beanData bean data for below list.
     */

    public void setValueForChocksOn(AmDmGlobalBean beanData) {
        // Each entry named exactly "Chocks on" (case-sensitive) is stamped; others are left alone.
        ArrayList<SubActivityBean> belowBingList = beanData.getBelowBingList();
        for(int i= 0 ; i < belowBingList.size();i++){
            if(belowBingList.get(i).getSubActivityName().equals("Chocks on")){

                Calendar cal = Calendar.getInstance();
                // %1$tH:%1$tM formats the 24-hour hour and minute, e.g. "14:05". The full
                // date-time is appended after "@@".
                String currentTimeString = String.format("%1$tH:%1$tM", cal);
                currentTimeString = currentTimeString +"@@"+ CommonFunction.currentDateTime();
                belowBingList.get(i).setSubactivityStartTime(currentTimeString);
                belowBingList.get(i).setIsCompleted("1");
            }
        }
    }

    /**
     * For redcap who has master redcap.
     */

    public void validateData() {
        // Only master redcaps ("1") do anything. Sub activities assigned to another redcap are
        // left alone, and this user's unfinished ones are disabled or closed.
        AmDmGlobalBean beanData = RedCapHomePage.flightDetail.get(position);
        String isMasterRedCap = beanData.getMasterRedCap();
        if (isMasterRedCap.equals("1")) {

            ArrayList<String> aboveListString = new ArrayList<>();
            ArrayList<String> belowListString = new ArrayList<>();

            try {

                // A malformed redcap array is ignored. The id lists then stay empty or partial, so
                // more entries below count as this user's.
                try {

                    String redcapArray = beanData.getRedCapArray();
                    JSONArray jArray = new JSONArray(redcapArray);

                    for (int i = 0; i < jArray.length(); i++) {

                        JSONObject jObj = jArray.getJSONObject(i);
                        String redCapId = jObj.getString("redcap_id");
                        // Collects ids from the first redcap in the array that is not the current
                        // user. The break below stops after that one.
                        if (!AppController.tDb.getString("user_id").equals(redCapId)) {
                            JSONArray groupArray = jObj.getJSONArray("group_json");
                            for (int k = 0; k < groupArray.length(); k++) {
                                JSONObject activityType = groupArray.getJSONObject(k);
                                // Group id 1 feeds the above list. Any other group id feeds the
                                // below list.
                                int typeId = Integer.parseInt(activityType.getString("id"));
                                JSONArray subActivityArray = activityType.getJSONArray("sub_act_array");
                                for (int l = 0; l < subActivityArray.length(); l++) {
                                    JSONObject subActivityObj = subActivityArray.getJSONObject(l);
                                    int subActivityId = Integer.parseInt(subActivityObj.getString("id"));
                                    if (typeId == 1) {
                                        aboveListString.add(String.valueOf(subActivityId));
                                    } else {
                                        belowListString.add(String.valueOf(subActivityId));
                                    }
                                }
                            }
                            break;
                        }
                    }
                } catch (Exception e) {

                }
                ArrayList<SubActivityBean> aboveBingList = beanData.getAboveBingList();
                ArrayList<SubActivityBean> belowBingList = beanData.getBelowBingList();


                for (int i = 0; i < aboveBingList.size(); i++) {
                    SubActivityBean aboveBean = aboveBingList.get(i);
                    // Ids are compared as strings, so the bean's id is turned into text to match
                    // the parsed ints stored above.
                    if (!aboveListString.contains(String.valueOf(aboveBean.getSubactivityId()))) {
                        // Type 0 items are checklist-like: an incomplete one is disabled. Other
                        // types go by isRunning: not started is disabled, and running is closed
                        // now.
                        if (aboveBingList.get(i).getActivityType() == 0) {

                            String isComplete = aboveBingList.get(i).getIsCompleted();
                            if (isComplete.equals("0")) {
                                aboveBingList.get(i).setEnable(false);
                            }


                        } else {
                            String isRunning = aboveBingList.get(i).getIsRunning();
                            if (isRunning.equals("0")) {
                                aboveBingList.get(i).setEnable(false);

                            } else if (isRunning.equals("1")) {

                                // The end stamp uses the same "HH:mm@@date-time" form as Chocks
                                // on.
                                Calendar cal = Calendar.getInstance();
                                String currentTimeString = String.format("%1$tH:%1$tM", cal);
                                currentTimeString = currentTimeString + "@@" + CommonFunction.currentDateTime();
                                aboveBean.setSubactivityEndTime(currentTimeString);
                                aboveBean.setIsRunning("2");
                                aboveBean.setIsCompleted("1");

                            }
                        }
                    }

                }

                for (int i = 0; i < belowBingList.size(); i++) {
                    SubActivityBean belowBean = belowBingList.get(i);

                    if (!belowListString.contains(String.valueOf(belowBean.getSubactivityId()))) {
                        if (belowBingList.get(i).getActivityType() == 0) {

                            String isComplete = belowBingList.get(i).getIsCompleted();
                            if (isComplete.equals("0")) {
                                belowBingList.get(i).setEnable(false);
                            }


                        } else {
                            String isRunning = belowBingList.get(i).getIsRunning();
                            if (isRunning.equals("0")) {
                                belowBingList.get(i).setEnable(false);
                            } else if (isRunning.equals("1")) {


                                Calendar cal = Calendar.getInstance();
                                String currentTimeString = String.format("%1$tH:%1$tM", cal);

                                currentTimeString = currentTimeString + "@@" + CommonFunction.currentDateTime();
                                belowBean.setSubactivityEndTime(currentTimeString);
                                belowBean.setIsRunning("2");
                                belowBean.setIsCompleted("1");
                            }
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * Assigned in initVar and kept so the adapter and pager outlive that method.
     */
    CustomPagerAdapter mCustomPagerAdapter;
    ViewPager mViewPager;

    /**
     * Asks the server for the other redcaps' progress on this flight; parseResponse shows it.
     */

    public void getSubRedcapList() {
        JSONObject jObj = new JSONObject();
        try {


            String deviceid = "";
            try {
                // getDeviceId needs phone-state permission. Any failure leaves deviceid as "", and
                // the request is still sent.
                TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
                deviceid = telephonyManager.getDeviceId();
            } catch (Exception e) {
                Log.e("", "");
            }

            String userId = AppController.tDb.getString("user_id");

            jObj.put("userid", userId);
            jObj.put("deviceid", deviceid);
            jObj.put("flight_id", flightId);


        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sent even when building the JSON failed part-way. The reply comes back to this screen's
        // parseResponse.
        ServerInterface.getInstance(this).makeServiceCall(UrlConfig.getSubRedCapData, jObj.toString(), this, true, "Please wait...");
    }


    @Override
    public void parseResponse(String res) {
        // Cleared first, so an exception part-way leaves only the entries parsed so far, and no
        // screen opens.
        subRedList.clear();

        try {
            JSONObject jObj = new JSONObject(res);
            JSONArray jsonArray = jObj.getJSONArray("redcapjson_data");

            for (int i = 0; i < jsonArray.length(); i++) {
                ArrayList<SubRedcapOtherdata> subRedActiList = new ArrayList<>();
                // Each entry's flight_json is Base64 text of a JSON object, decoded as UTF-8.
                String jsonData = jsonArray.getJSONObject(i).getString("flight_json");
                byte[] data = Base64.decode(jsonData, Base64.DEFAULT);
                String decodedJson = new String(data, "UTF-8");
                JSONObject userObj = new JSONObject(decodedJson);

                String name = userObj.getString("user_name");
                // Above items and then below items go into one list per redcap, in server order.
                // Each item needs all six keys, or getString throws and ends the whole parse.
                JSONArray aboveList = userObj.getJSONArray("above_list");
                for (int j = 0; j < aboveList.length(); j++) {

                    String subName = aboveList.getJSONObject(j).getString("sub_activity_name");
                    String ptsTime = aboveList.getJSONObject(j).getString("pts_time");
                    String isRunning = aboveList.getJSONObject(j).getString("is_running");
                    String isComp = aboveList.getJSONObject(j).getString("is_complete");
                    String exeTime = aboveList.getJSONObject(j).getString("time_execute_time");
                    String notations = aboveList.getJSONObject(j).getString("notations");

                    // The constructor order (name, running, complete, notations, pts, exe) differs
                    // from the order the keys are read in.
                    subRedActiList.add(new SubRedcapOtherdata(subName, isRunning, isComp, notations, ptsTime, exeTime));
                }
                JSONArray belowList = userObj.getJSONArray("below_list");
                for (int j = 0; j < belowList.length(); j++) {
                    String subName = belowList.getJSONObject(j).getString("sub_activity_name");
                    String ptsTime = belowList.getJSONObject(j).getString("pts_time");
                    String isRunning = belowList.getJSONObject(j).getString("is_running");
                    String isComp = belowList.getJSONObject(j).getString("is_complete");
                    String exeTime = belowList.getJSONObject(j).getString("time_execute_time");
                    String notations = belowList.getJSONObject(j).getString("notations");

                    subRedActiList.add(new SubRedcapOtherdata(subName, isRunning, isComp, notations, ptsTime, exeTime));
                }
                subRedList.add(new SubRedcapBean(name, subRedActiList));

            }

            // SubRedcapList opens only when at least one redcap was parsed. The intent carries no
            // extras.
            if (subRedList.size() > 0) {
                Intent intent = new Intent(this, SubRedcapList.class);
                startActivity(intent);

            }

        } catch (Exception e) {
            e.printStackTrace();

        }

    }

}
