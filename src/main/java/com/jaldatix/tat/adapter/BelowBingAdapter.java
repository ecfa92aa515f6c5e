/*
 * Turns a shared list of sub-activity beans into status cards and sends every user action back
 * into those beans. The constructor reads the redcap JSON once into idArray. onBindViewHolder then
 * sets each card's text, visibility and listeners, and calls MyViewHolder.updateTimeRemaining,
 * which sets colour, lock state and the countdown. All bean changes go through the static taskDone
 * and setUserWrittenTime, which find a bean by id in the static subActivities list, so the last
 * adapter constructed decides which list and context they use. The Fuel/LIR form is built fresh on
 * each open, filled from flight data and then from a per-flight map stored under
 * "activity_editional_data".
 */
package com.jaldatix.tat.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaldatix.tat.AppController;
import com.jaldatix.tat.FlightStartActivity;
import com.jaldatix.tat.R;
import com.jaldatix.tat.RedCapHomePage;
import com.jaldatix.tat.UploadData;
import com.jaldatix.tat.bean.SubActivityBean;
import com.jaldatix.tat.fragment.BilowBingFragment;
import com.jaldatix.tat.interfaceClasses.ApiResponseParser;
import com.jaldatix.tat.internal.CommonFunction;
import com.jaldatix.tat.internal.CustomPopup;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists below-the-wing sub-activities of the current flight as cards and keeps their state in the
 * shared subActivities beans. Timers start and stop by long press. Done-button activities are marked
 * finished. Manual times are written through setTime. The Fuel/LIR Report opens a form that is
 * sent over the web socket and saved locally per flight. User type "3" uploads after each change.
 */
public class BelowBingAdapter extends RecyclerView.Adapter<BelowBingAdapter.MyViewHolder> implements ApiResponseParser {

    /**
     * Every holder bound so far, added once each under a lock on this list. It is public and
     * static, so the holders can be walked without an adapter reference. Each constructor call
     * replaces it with a new empty list, and holders registered through an earlier adapter are no
     * longer reachable from here.
     */
    public static List<MyViewHolder> listHolders = null;
    /**
     * The bean list handed to the constructor, kept as the same object. Changes made by taskDone,
     * setUserWrittenTime and updateTimeRemaining are therefore visible to anyone else holding that
     * list. Because it is static, a newly constructed adapter replaces it for every method of this
     * class, including the static taskDone.
     */
    static ArrayList<SubActivityBean> subActivities;
    /**
     * Static context of the last constructed adapter. It is used for dialogs, toasts, colour
     * lookups and UploadData.onReceive. It is cast to Activity for CustomPopup, so it must be an
     * Activity instance whenever the remark button or sendFeedback is used.
     */
    static Context context;
    /**
     * Holder passed to the most recent onBindViewHolder call; every bind overwrites it, so it only
     * ever reflects the last card bound.
     */
    MyViewHolder outerHolder;
    /**
     * Position from the most recent onBindViewHolder call; like outerHolder it only reflects the
     * last bind, not any particular card.
     */
    int positionForOuter;
    /**
     * Copied from the constructor's masterRedcap argument. updateTimeRemaining locks cards listed
     * in idArray only when this equals "1" and RedCapHomePage.emptype is "3".
     */
    String isMasterRedcap = "";
    /**
     * Integer ids of below-the-wing sub-activities collected by the constructor. A card whose bean
     * id is in this list is greyed and has all its buttons disabled for a type "3" master redcap.
     * Repeated ids do no harm, because the list is only queried with contains.
     */
    ArrayList<Integer> idArray;
    /**
     * Ids as strings, filled by openFuelReportForm for its read-only check.
     */
    ArrayList<String> idArrayForTransitBriefing;
    /**
     * Form data of the current flight for the Fuel/LIR Report. It is set just before
     * openFuelReportForm and cleared by the close buttons.
     */
    JSONObject jObjSubActivityData = null;
    String redcapArray = "";
    /**
     * Raw redcap JSON, kept for openFuelReportForm to parse again.
     */
    String redcapArrayDuplicate = "";
    /**
     * Start time picked in the setTime dialog as "HH:mm". It is reset to empty every time the
     * dialog opens, so an empty value means the start picker was not used this time.
     */
    String startTime = "";
    /**
     * End time picked in the setTime dialog as "HH:mm", reset on each open; empty means the end
     * picker was not used this time.
     */
    String endTime = "";
    /**
     * Stored written start time with its "@@" suffix removed, filled by setTime. It serves both as
     * the dialog's initial text and as the fallback start when only the end picker is used.
     */
    String userWrittenStart = "";
    /**
     * Stored written end time with its "@@" suffix removed; the end counterpart of
     * userWrittenStart, used the same way in setTime.
     */
    String userWrittenEnd = "";

    /**
     * subActList is kept as the shared list, not copied. masterRedcap is "1" for a master redcap.
     * redcapArray is the JSON array of redcaps, each with redcap_id, master_redcap and group_json.
     */
    public BelowBingAdapter(Context ct, ArrayList<SubActivityBean> subActList, String masterRedcap, String redcapArray) {
        // Both go into static fields, so constructing another adapter also changes the context and
        // bean list seen by this one and by taskDone.
        context = ct;
        subActivities = subActList;
        // A fresh holder list per adapter; the synchronized block in onBindViewHolder locks on
        // this new object from now on.
        listHolders = new ArrayList<>();
        isMasterRedcap = masterRedcap;
        this.idArray = new ArrayList<Integer>();
        this.idArrayForTransitBriefing = new ArrayList<String>();
        redcapArrayDuplicate = redcapArray;

        // Collect below-the-wing sub activities of every redcap except the current user when acting as master
        try {
            // Each redcap entry must have redcap_id, master_redcap and group_json. A missing key
            // or a non-numeric sub-activity id throws, ends the collection at that point and
            // leaves the ids found so far in idArray.
            JSONArray redCapArray = new JSONArray(redcapArray);
            for (int i = 0; i < redCapArray.length(); i++) {
                JSONObject redCapObj = redCapArray.getJSONObject(i);
                String id = redCapObj.getString("redcap_id");
                // The stored "user_id" string is compared with each entry's redcap_id as text, so
                // both must use the same spelling of the id.
                String userId = AppController.tDb.getString("user_id");
                // An entry is skipped only when it is both the current user's own entry and marked
                // master "1". Every other user's entry is collected, and so is the user's own
                // entry when it is not marked master.
                if (!id.equals(userId) || !redCapObj.getString("master_redcap").equals("1")) {
                    JSONArray groupArray = redCapObj.getJSONArray("group_json");
                    for (int j = 0; j < groupArray.length(); j++) {
                        JSONObject activityType = groupArray.getJSONObject(j);
                        String name = activityType.getString("type");
                        // Exact, case-sensitive match on the group type text; groups of any other
                        // type contribute nothing to idArray.
                        if (name.equals("BELOW THE WING ACTIVITY")) {
                            JSONArray subActivityArray = activityType.getJSONArray("sub_act_array");
                            for (int k = 0; k < subActivityArray.length(); k++) {
                                JSONObject subActivityObj = subActivityArray.getJSONObject(k);
                                // Ids arrive in the JSON as strings and are parsed to int so they
                                // match SubActivityBean.subactivityId, which updateTimeRemaining
                                // checks with idArray.contains.
                                int subActivityId = Integer.parseInt(subActivityObj.getString("id"));

                                idArray.add(subActivityId);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every card uses grid_adapter_layout; viewType is never consulted, so all rows share one
        // holder type.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.grid_adapter_layout, parent, false);
        MyViewHolder vh = new MyViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        outerHolder = holder;

        // setData must run before updateTimeRemaining below, because that method finds its bean
        // through mModel's subactivityId and reads mModel.totalTime for the countdown.
        holder.setData(subActivities.get(position), position);
        // The same holder is rebound many times as the list scrolls; the contains check keeps it
        // in listHolders only once. The lock matters because listHolders is static and public.
        synchronized (listHolders) {
            if (!listHolders.contains(holder)) {
                listHolders.add(holder);
            }
        }
        // One timestamp for this bind, passed to updateTimeRemaining as "now" so the countdown is
        // computed against the moment of binding.
        long currentTime = System.currentTimeMillis();
        positionForOuter = position;
        // A reused card may still be locked for its former item, so a type "3" card is unlocked
        // here; the lock rules in updateTimeRemaining lock it again where this item needs it.
        if (RedCapHomePage.emptype.equals("3")) {
            holder.timrRl.setEnabled(true);
            holder.doneButton.setClickable(true);
            holder.doneButton.setEnabled(true);
            holder.pencilImage.setClickable(true);
            holder.pencilImage.setEnabled(true);
            holder.remarkButton.setClickable(true);
            holder.remarkButton.setEnabled(true);
        }
        // Sets colour, lock state, time rows and, for a running timer, the countdown text. The
        // timeTv text set further down in this method replaces that countdown until the next
        // updateTimeRemaining call on this holder.
        holder.updateTimeRemaining(currentTime);

        // activityType 0 is a done-button task and any other value is a timer card, as the
        // visibility block further down shows.
        int activityType = subActivities.get(position).activityType;
        final int subActivityId = subActivities.get(position).subactivityId;
        holder.departmentTv.setText(subActivities.get(position).subActivityName);
        holder.notation.setText(subActivities.get(position).notations);
        String subactivityStartTime = subActivities.get(position).subactivityStartTime;
        String subactivityEndTime = subActivities.get(position).subactivityEndTime;
        String isCompleted = subActivities.get(position).isCompleted;
        long executedTime = subActivities.get(position).executedTime;

        // Stored times look like "HH:mm" followed by "@@" and a full date-time stamp. Only the
        // part before "@@" is shown on the card; a value without "@@" is shown unchanged.
        if (!subactivityStartTime.equals("")) {
            if (subactivityStartTime.contains("@@")) {
                String[] splitStartTime = subactivityStartTime.split("@@");
                subactivityStartTime = splitStartTime[0];
            }
        }
        if (!subactivityEndTime.equals("")) {
            if (subactivityEndTime.contains("@@")) {
                String[] splitEndTime = subactivityEndTime.split("@@");
                subactivityEndTime = splitEndTime[0];
            }
        }


        // The watch icon follows BilowBingFragment.listGridCheck and is shown only when it equals
        // 1; any other value hides it and frees its space.
        if (BilowBingFragment.listGridCheck == 1) {
            holder.watchImageView.setVisibility(View.VISIBLE);
        } else {
            holder.watchImageView.setVisibility(View.GONE);
        }
        // Completed cards show the last remaining time that updateTimeRemaining saved in
        // executedTime.
        if (isCompleted.equals("1")) {

            long timeDiff = executedTime;

            // Same split as the running countdown. Example: executedTime 125000 shows "02 : 05".
            // For -65000, seconds is -5 and minutes is -1, shown as "-01 : 05". A value of exactly
            // 0 takes the else branch and shows "-00 : 00".
            int seconds = (int) (timeDiff / 1000) % 60;
            int minutes = (int) (timeDiff / (60 * 1000));


            if (timeDiff > 0) {
                String secondString = String.valueOf(seconds);
                if (seconds < 10) {
                    secondString = "0" + secondString;
                }
                String minuteString = String.valueOf(minutes);
                if (minutes < 10) {
                    minuteString = "0" + minuteString;
                }

                holder.timeTv.setText(minuteString + " : " + secondString);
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
                holder.timeTv.setText("-" + minuteString + " : " + secondString);
            }

        } else {
            // A card that is not completed shows its full allotted minutes with ":00". For
            // example, totalTime 15 shows "15:00". The minutes are not padded here, so totalTime 5
            // shows "5:00".
            holder.timeTv.setText("" + subActivities.get(position).totalTime + ":00");
        }

        // When RedCapHomePage.emptype is not "3", the card is view-only: the timer area and the
        // done button are disabled and the pencil is hidden, so setTime cannot be reached.
        if (!RedCapHomePage.emptype.equals("3")) {
            holder.timrRl.setClickable(false);
            holder.timrRl.setEnabled(false);
            holder.doneButton.setClickable(false);
            holder.doneButton.setEnabled(false);
            holder.pencilImage.setVisibility(View.GONE);
            // The Fuel/LIR done button stays clickable for every user type. This lets view-only
            // users still open the form, which openFuelReportForm then makes read-only for them.
            if (subActivities.get(position).getSubActivityName().equalsIgnoreCase("Fuel/LIR Report")) {
                holder.doneButton.setClickable(true);
                holder.doneButton.setEnabled(true);
            }
        } else {
            if (subActivities.get(position).getSubActivityName().equalsIgnoreCase("Fuel/LIR Report")) {
                holder.doneButton.setClickable(true);
                holder.doneButton.setEnabled(true);
            }
        }

        // Type "3" always sees the remark button so it can write feedback. Other users see it only
        // when userSubActFeedback holds text to read.
        if (RedCapHomePage.emptype.equals("3")) {
            holder.remarkButton.setVisibility(View.VISIBLE);
        } else {
            if (!subActivities.get(position).userSubActFeedback.equals("")) {
                holder.remarkButton.setVisibility(View.VISIBLE);
            } else {
                holder.remarkButton.setVisibility(View.GONE);
            }
        }


        // No start time hides the time row. A start alone shows that time, and a start with an end
        // shows "start to end", for example "09:10 to 09:25".
        if (subactivityStartTime.equals("")) {
            holder.startTimeTv.setVisibility(View.GONE);
            holder.subactivityRl.setVisibility(View.GONE);

        } else {
            if (!subactivityStartTime.equals("") && subactivityEndTime.equals("")) {
                holder.startTimeTv.setText(subactivityStartTime);
                holder.startTimeTv.setVisibility(View.VISIBLE);
                holder.subactivityRl.setVisibility(View.VISIBLE);
            } else {

                holder.startTimeTv.setText(subactivityStartTime + " to " + subactivityEndTime);
                holder.startTimeTv.setVisibility(View.VISIBLE);
                holder.subactivityRl.setVisibility(View.VISIBLE);
            }
        }


        // The completion flag is read from the shared list through taskDone. It returns "" when no
        // bean has this id, which is treated the same as not done.
        String checkDone = taskDone(subActivityId, "is_completed");

        // For done-button tasks, a completed task hides the button as INVISIBLE, keeping its
        // space, and shows the finished text. Timer tasks hide both and show the timer area
        // instead.
        if (activityType == 0) {
            holder.timrRl.setVisibility(View.GONE);
            if (checkDone.equals("1")) {
                holder.doneButton.setVisibility(View.INVISIBLE);
                holder.finishedText.setVisibility(View.VISIBLE);
            } else {
                holder.doneButton.setVisibility(View.VISIBLE);
                holder.finishedText.setVisibility(View.GONE);
            }
        } else {
            holder.doneButton.setVisibility(View.GONE);
            holder.finishedText.setVisibility(View.GONE);
            holder.timrRl.setVisibility(View.VISIBLE);
        }


        final SubActivityBean clickedDataItem = subActivities.get(position);

        int id = clickedDataItem.getSubactivityId();
        if (clickedDataItem.getSubActivityName().equalsIgnoreCase("Fuel/LIR Report")) {

            if (AppController.tDb.getString("user_type").equals("3")) {
            }
        }


        // A long press, not a tap, drives the timer. Returning true consumes the press so no click
        // follows it.
        holder.timrRl.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                // Nothing happens unless FlightStartActivity.running is 1 or 2; in any other state
                // the long press is swallowed with no change.
                if (FlightStartActivity.running == 1 || FlightStartActivity.running == 2) {
                    // An is_running value of "0" starts the timer and "1" stops it. Any other
                    // value, including "2" set by a stop, matches neither branch, so a stopped
                    // timer is not started again from here.
                    String isRunning = taskDone(subActivityId, "is_running");
                    if (isRunning.equals("0")) {
                        taskDone(subActivityId, "start_activity");
                    } else if (isRunning.equals("1")) {
                        taskDone(subActivityId, "stop_activity");

                    }
                }
                return true;
            }
        });

        // The position captured here is the one at bind time; the handler reads the bean at that
        // index in the shared list when tapped.
        holder.doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final SubActivityBean clickedDataItem = subActivities.get(position);

                int id = clickedDataItem.getSubactivityId();
                if (clickedDataItem.getSubActivityName().equalsIgnoreCase("Fuel/LIR Report")) {

                    // The form data comes from the flight at FlightStartActivity.position and is
                    // stored in jObjSubActivityData, which openFuelReportForm reads for its first
                    // fill.
                    jObjSubActivityData = RedCapHomePage.flightDetail.get(FlightStartActivity.position).jsonObjSubActivityFormData;

                    // Type "3" opens the form even when the flight has no form data yet. Other
                    // users need existing data; without it the tap does nothing.
                    if (AppController.tDb.getString("user_type").equals("3")) {
                        openFuelReportForm(id + "");
                    } else if (jObjSubActivityData != null) {
                        openFuelReportForm(id + "");
                    }
                } else {
                    // Done-button tasks are marked finished at most once. A tap on an already
                    // completed task changes nothing and causes no second upload.
                    if (FlightStartActivity.running == 1 || FlightStartActivity.running == 2) {
                        String isComplete = taskDone(subActivityId, "is_completed");
                        if (!isComplete.equals("1")) {
                            taskDone(subActivityId, "finished");
                        }
                    }
                }
            }
        });


        holder.remarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Type "3" writes feedback through sendFeedback. Other users only get the stored
                // userSubActFeedback text in a plain popup.
                if (RedCapHomePage.emptype.equals("3")) {

                    sendFeedback(position);
                } else {
                    CustomPopup cp = new CustomPopup((Activity) context);
                    cp.commonPopup(subActivities.get(position).userSubActFeedback);
                }
            }
        });

        holder.pencilImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The raw stored written times are passed, with their "@@" suffix; setTime strips
                // the suffix itself before showing them.
                setTime(subActivityId, activityType, subActivities.get(position).userWrittenStartTime, subActivities.get(position).userWrittenEndTime, subActivities.get(position));
            }
        });


    }

    /**
     * Opens the feedback popup for the bean at position. An out-of-range position or a failure
     * inside the popup is caught and only printed.
     */
    public void sendFeedback(final int position) {

        try {
            final SubActivityBean subActObj = subActivities.get(position);

            CustomPopup cp = new CustomPopup((Activity) context);
            cp.feedbackPopup(context, subActObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a small dialog with start and end time fields; the end card is hidden for activityType
     * 0. On OK, a save happens only if a picker was used; an unpicked side falls back to the
     * existing written value. The redraw afterwards goes through BilowBingFragment.mAdapter, not
     * this adapter instance.
     */
    public void setTime(final int subActivityId, final int activityType, String userWrittenStart1, final String userWrittenEnd1, final SubActivityBean sb) {

        // Cleared first so written times of a previously edited bean never leak into this dialog
        // or its fallback logic.
        userWrittenStart = "";
        userWrittenEnd = "";

        // Only the display part is kept, for example "07:05" from "07:05@@" followed by a
        // date-time stamp; a value without "@@" is used whole.
        if (!userWrittenStart1.equals("")) {
            if (userWrittenStart1.contains("@@")) {
                String[] userStartTimeArr = userWrittenStart1.split("@@");
                userWrittenStart = userStartTimeArr[0];
            } else {
                userWrittenStart = userWrittenStart1;
            }
        }

        if (!userWrittenEnd1.equals("")) {
            if (userWrittenEnd1.contains("@@")) {
                String[] userEndTimeArr = userWrittenEnd1.split("@@");
                userWrittenEnd = userEndTimeArr[0];
            } else {
                userWrittenEnd = userWrittenEnd1;
            }
        }

        final Dialog dialog1 = new Dialog(context);
        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog1.setContentView(R.layout.timer_dialog);
        // Touching outside closes the dialog without saving, exactly as if OK was never pressed.
        dialog1.setCanceledOnTouchOutside(true);
        final TextView stratText = (TextView) dialog1.findViewById(R.id.stratText);
        final TextView endText = (TextView) dialog1.findViewById(R.id.endText);
        final CardView card_view2 = (CardView) dialog1.findViewById(R.id.card_view2);
        Button ok = (Button) dialog1.findViewById(R.id.ok);
        // Reset for each dialog. The pickers fill them and OK reads them, which is how OK tells
        // picked values from unpicked ones.
        startTime = "";
        endTime = "";

        // Done-button tasks (type 0) only get the start time field; every other type also shows
        // the end card.
        if (activityType == 0) {
            card_view2.setVisibility(View.GONE);
        } else {
            card_view2.setVisibility(View.VISIBLE);
        }

        // Existing written times become the fields' initial text; otherwise the layout's own
        // default text stays in place.
        if (!userWrittenStart.equals("")) {
            stratText.setText(userWrittenStart);
        }

        if (!userWrittenEnd.equals("")) {
            endText.setText(userWrittenEnd);
        }
        // Tapping the start field opens a 24-hour picker preset to the current clock time, not to
        // the time already shown in the field.
        stratText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar mcurrentTime = Calendar.getInstance();
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);
                TimePickerDialog mTimePicker = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

                        // Pads each part to two digits: hour 7 and minute 5 give "07:05", while 13
                        // and 45 stay "13:45".
                        String hour = String.valueOf(selectedHour);
                        String minuteString = String.valueOf(selectedMinute);
                        if (hour.length() == 1) {
                            hour = "0" + hour;
                        }
                        if (minuteString.length() == 1) {
                            minuteString = "0" + minuteString;
                        }
                        stratText.setText(hour + ":" + minuteString);
                        startTime = hour + ":" + minuteString;
                    }
                }, hour, minute, true);//Yes 24 hour time
                mTimePicker.setTitle("Select Time");
                mTimePicker.show();

            }
        });

        // Works like the start field but fills endText and endTime.
        endText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar mcurrentTime = Calendar.getInstance();
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);
                TimePickerDialog mTimePicker = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

                        String hour = String.valueOf(selectedHour);
                        String minuteString = String.valueOf(selectedMinute);
                        if (hour.length() == 1) {
                            hour = "0" + hour;
                        }
                        if (minuteString.length() == 1) {
                            minuteString = "0" + minuteString;
                        }
                        endText.setText(hour + ":" + minuteString);
                        endTime = hour + ":" + minuteString;
                    }
                }, hour, minute, true);//Yes 24 hour time
                mTimePicker.setTitle("Select Time");
                mTimePicker.show();

            }
        });

        // Order on OK: first decide whether to close or refuse, then save only if something was
        // picked.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Timer tasks may not end without a start. If no start was picked and none is
                // stored, an end that was picked or stored shows the toast and returns with the
                // dialog still open. In every other case the dialog closes.
                if (activityType == 1) {
                    if (startTime.equals("") && userWrittenStart.equals("")) {
                        if ((!endTime.equals("")) || (!userWrittenEnd.equals(""))) {
                            Toast.makeText(context, "Please write start time", Toast.LENGTH_LONG).show();
                            return;
                        } else {
                            dialog1.dismiss();
                        }
                    } else {
                        dialog1.dismiss();
                    }
                } else {
                    dialog1.dismiss();
                }

                // If neither picker was used, the dialog just closes and nothing is stored, even
                // when older written times exist.
                if (startTime.equals("") && endTime.equals("")) {
                } else {

                    // When only one side was picked, the other side keeps its stored value.
                    // setUserWrittenTime then writes that value back with a fresh stamp instead of
                    // clearing it.
                    if (startTime.equals("") && !userWrittenStart.equals("")) {
                        startTime = userWrittenStart;
                    }

                    if (endTime.equals("") && !userWrittenEnd.equals("")) {
                        endTime = userWrittenEnd;
                    }

                    // The bean is updated first, then the fragment's adapter is asked to redraw so
                    // the written-time row shows the new values.
                    setUserWrittenTime(subActivityId, startTime, endTime);
                    BilowBingFragment.mAdapter.notifyDataSetChanged();

                }
            }
        });
        dialog1.show();
    }


    /**
     * Finds the first bean with this id and stores each non-empty time as "HH:mm" + "@@" +
     * CommonFunction.currentDate() + " HH:mm:00", with the display part first and the full stamp
     * after. An empty side is left as it was. Type "3" then uploads through UploadData.onReceive.
     * If no bean has the id, nothing happens.
     */
    public void setUserWrittenTime(int subActivityId, String startTime, String endTime) {

        try {
            for (int i = 0; i < subActivities.size(); i++) {
                SubActivityBean subActivityObj = subActivities.get(i);
                if (subActivityObj.getSubactivityId() == subActivityId) {
                    // Example: startTime "07:05" becomes CommonFunction.currentDate() + "
                    // 07:05:00". The seconds are always ":00", and the date part comes from
                    // CommonFunction.currentDate() at the moment of saving.
                    String createdStartTime = CommonFunction.currentDate() + " " + startTime + ":00";
                    String createdEndTime = CommonFunction.currentDate() + " " + endTime + ":00";

                    if (!startTime.equals("")) {
                        subActivityObj.setUserWrittenStartTime(startTime + "@@" + createdStartTime);
                    }
                    if (!endTime.equals("")) {
                        subActivityObj.setUserWrittenEndTime(endTime + "@@" + createdEndTime);
                    }
                    // The user type is read from AppController.tDb here, not from
                    // RedCapHomePage.emptype, which the binding code uses.
                    String emptype = AppController.tDb.getString("user_type");
                    if (emptype.equals("3")) {
                        UploadData.onReceive(context);
                    }
                    // Stops at the first match, so a repeated id only updates the first bean that
                    // has it.
                    break;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Single entry point for reading and changing a bean by id. "is_completed" and "is_running"
     * return the bean's flag. "start_activity", "stop_activity" and "finished" change the bean,
     * upload for type "3" and return "". An unknown type, a missing id or any exception also gives
     * "".
     */
    public static String taskDone(int subActivityId, String type) {
        try {
            String res = "";
            for (int i = 0; i < subActivities.size(); i++) {
                SubActivityBean subActivityObj = subActivities.get(i);
                if (subActivityObj.getSubactivityId() == subActivityId) {
                    if (type.equals("is_completed")) {
                        res = subActivityObj.getIsCompleted();
                        break;
                    } else if (type.equals("start_activity")) {

                        Calendar cal = Calendar.getInstance();
                        // "%1$tH:%1$tM" formats the calendar as zero-padded 24-hour "HH:mm", so
                        // 9:04 becomes "09:04". The line after appends "@@" and
                        // CommonFunction.currentDateTime(), the same layout the display code
                        // splits on.
                        String currentTimeString = String.format("%1$tH:%1$tM", cal);

                        currentTimeString = currentTimeString + "@@" + CommonFunction.currentDateTime();

                        // The start moment in milliseconds. updateTimeRemaining counts down from
                        // it, and stop_activity measures the run length from it.
                        subActivityObj.setCurrentTime(System.currentTimeMillis());
                        subActivityObj.setSubactivityStartTime(currentTimeString);
                        // isRunning "1" makes updateTimeRemaining recompute the countdown on each
                        // call and colour the card as running.
                        subActivityObj.setIsRunning("1");
                        String emptype = AppController.tDb.getString("user_type");
                        if (emptype.equals("3")) {
                            UploadData.onReceive(context);
                        }
                        break;
                    } else if (type.equals("stop_activity")) {

                        Calendar cal = Calendar.getInstance();
                        String currentTimeString = String.format("%1$tH:%1$tM", cal);
                        currentTimeString = currentTimeString + "@@" + CommonFunction.currentDateTime();
                        subActivityObj.setSubactivityEndTime(currentTimeString);
                        // isRunning "2" together with isCompleted "1" makes the card show the
                        // stored executedTime. A further long press matches neither "0" nor "1"
                        // and does nothing.
                        subActivityObj.setIsRunning("2");
                        subActivityObj.setIsCompleted("1");
                        // timerStopTime holds run time in milliseconds, added up across stops. It
                        // must parse as a long for the sum below.
                        String totalTimerRunTime = subActivityObj.getTimerStopTime();
                        long currentTime = subActivityObj.getCurrentTime();
                        // Example: started at 1,000,000 ms, stopped at 1,090,000 ms, with a
                        // previous total of "0", stores "90000".
                        long currentRunTime = System.currentTimeMillis() - currentTime;
                        long totalTimeRunLong = Long.parseLong(totalTimerRunTime) + currentRunTime;
                        subActivityObj.setTimerStopTime(String.valueOf(totalTimeRunLong));
                        String emptype = AppController.tDb.getString("user_type");
                        if (emptype.equals("3")) {
                            UploadData.onReceive(context);
                        }
                        break;
                    } else if (type.equals("is_running")) {
                        res = subActivityObj.getIsRunning();
                        break;
                    } else if (type.equals("finished")) {
                        // "finished" stamps the finishing moment into the start time field, so the
                        // card then shows that single time on its time row.
                        Calendar cal = Calendar.getInstance();

                        String currentTimeString = String.format("%1$tH:%1$tM", cal);

                        currentTimeString = currentTimeString + "@@" + CommonFunction.currentDateTime();
                        // Only isCompleted changes here; isRunning and the timer fields are
                        // untouched, since done-button tasks never run a timer.
                        subActivityObj.setIsCompleted("1");
                        subActivityObj.setSubactivityStartTime(currentTimeString);
                        String emptype = AppController.tDb.getString("user_type");
                        if (emptype.equals("3")) {
                            UploadData.onReceive(context);
                        }
                        break;
                    }
                }

            }
            // Every action breaks with res still "", so only the two query types can return
            // anything else.
            return res;
        } catch (Exception e) {

        }
        // Any exception inside the loop ends here with "", the same result as when no bean has the
        // id.
        return "";
    }


    @Override
    public int getItemCount() {
        // Counts the shared static list, so the number of rows follows whatever list the newest
        // adapter holds.
        return subActivities.size();
    }

    /**
     * Required by ApiResponseParser; any response passed in is ignored.
     */
    @Override
    public void parseResponse(String result) {

    }

    /**
     * Builds a full-screen form for the Fuel/LIR sub-activity with this id in five steps. It
     * collects other redcaps' ids, checks whether the user is master, sets the read-only state,
     * fills the fields from jObjSubActivityData and then from the local store, and wires the
     * buttons. Submitting is by long press on any of three buttons.
     */
    public void openFuelReportForm(String id) {

        try {
            // Parses the JSON kept by the constructor again each time the form opens, so idArray
            // itself is not reused here.
            JSONArray redCapArray = new JSONArray(redcapArrayDuplicate);
            for (int i = 0; i < redCapArray.length(); i++) {
                JSONObject redCapObj = redCapArray.getJSONObject(i);
                String id1 = redCapObj.getString("redcap_id");
                String userId = AppController.tDb.getString("user_id");
                // Unlike the constructor, every entry whose id differs from the user's is
                // collected, master or not. The user's own entry is never collected.
                if (!id1.equals(userId)) {
                    JSONArray groupArray = redCapObj.getJSONArray("group_json");
                    for (int j = 0; j < groupArray.length(); j++) {
                        JSONObject activityType = groupArray.getJSONObject(j);
                        String name = activityType.getString("type");
                        if (name.equals("BELOW THE WING ACTIVITY")) {
                            JSONArray subActivityArray = activityType.getJSONArray("sub_act_array");
                            for (int k = 0; k < subActivityArray.length(); k++) {
                                JSONObject subActivityObj = subActivityArray.getJSONObject(k);
                                int subActivityId = Integer.parseInt(subActivityObj.getString("id"));

                                // Stored as strings so they can be compared with the id string
                                // passed in. The list is never cleared, so each open appends
                                // again, and contains gives the same answer with repeats.
                                idArrayForTransitBriefing.add(String.valueOf(subActivityId));
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Stays "0" unless the user's own entry has master_redcap "1". A parse error leaves
        // whatever value was found so far.
        String isMasterRedCapStatus = "0";
        try {
            JSONArray redCapArray = new JSONArray(redcapArrayDuplicate);
            for (int i = 0; i < redCapArray.length(); i++) {
                JSONObject redCapObj = redCapArray.getJSONObject(i);
                String redCapId = redCapObj.getString("redcap_id");
                String userId = AppController.tDb.getString("user_id");
                if (redCapId.equals(userId)) {
                    String isMasterRedCap = redCapObj.getString("master_redcap");
                    if (isMasterRedCap.equals("1")) {
                        isMasterRedCapStatus = isMasterRedCap;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }



        final String subactivityId = id;
        // A full-screen theme without a title bar. The layout holds both the main form and the
        // duplicate form.
        final Dialog dialog1 = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog1.setContentView(R.layout.activity_feedback);
        dialog1.setCanceledOnTouchOutside(true);
        // A transparent window background, so only the layout's own background shows.
        dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Clearing these window flags lets the EditTexts take focus and keyboard input inside the
        // dialog.
        dialog1.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // The keyboard stays closed when the form opens and appears only when a field is tapped.
        dialog1.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        final EditText ADCEditTV = (EditText) dialog1.findViewById(R.id.ADCEditTV);
        final EditText FICEditTV = (EditText) dialog1.findViewById(R.id.FICEditTV);
        final EditText RTOWEditTV = (EditText) dialog1.findViewById(R.id.RTOWEditTV);
        final EditText RAMPEditTV = (EditText) dialog1.findViewById(R.id.RAMPEditTV);
        final EditText TRIPEditTV = (EditText) dialog1.findViewById(R.id.TRIPEditTV);
        final EditText EDITIONEditTV = (EditText) dialog1.findViewById(R.id.EDITIONEditTV);
        final EditText CREWEditTV = (EditText) dialog1.findViewById(R.id.CREWEditTV);
        final EditText CABINEditTV = (EditText) dialog1.findViewById(R.id.CABINEditTV);
        final EditText DEVIATIONEditTV = (EditText) dialog1.findViewById(R.id.DEVIATIONEditTV);
        final EditText edtTextSectorFromId = (EditText) dialog1.findViewById(R.id.edtTextSectorFromId);
        final EditText edtTextSectorToId = (EditText) dialog1.findViewById(R.id.edtTextSectorToId);

        final RelativeLayout relLayBottomHideId = (RelativeLayout) dialog1.findViewById(R.id.relLayBottomHideId);
        final RelativeLayout relLayDuplicateFormId = (RelativeLayout) dialog1.findViewById(R.id.relLayDuplicateFormId);


        // Tapping the bottom bar shows or hides the duplicate form. Its fields are filled and sent
        // with every submit, whether or not it is visible.
        relLayBottomHideId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(relLayDuplicateFormId.getVisibility() == View.VISIBLE)
                {
                    relLayDuplicateFormId.setVisibility(View.GONE);
                }else {
                    relLayDuplicateFormId.setVisibility(View.VISIBLE);
                }

            }
        });

        //Main layout
        //--------------------------------------------------------------------
        final EditText BageNP_11 = (EditText) dialog1.findViewById(R.id.BageNP_11);

        // Inserts "/" while the user types and clears badly formed text. prevL is the length just
        // before each change, so a slash is added only when the text grows; deleting never adds
        // one.
        BageNP_11.addTextChangedListener(new TextWatcher() {
            int prevL = 0;

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
                // Taken from the field itself just before the edit, so afterTextChanged can tell
                // growth from deletion.
                prevL = BageNP_11.getText().toString().length();
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                int length = arg0.length();
                // Example: typing 1 and 2 gives "12", which becomes "12/". Typing 3, 4 and 5
                // reaches length 6, giving "12/345/". The append re-enters this watcher with prevL
                // 2 and length 3, which matches no case, so it does not loop. Pasting several
                // characters at once can skip lengths 2 and 6 and add no slash.
                if (prevL < length) {
                    switch (length) {

                        case 2:
                        case 6:
                            arg0.append("/");
                            break;
                    }
                }

                // More than two slashes clears the whole field, for example "12/345/6/".
                if ((arg0.toString().length() - arg0.toString().replaceAll("/", "").length()) > 2) {
                    arg0.clear();
                }
                // Text longer than two characters with no slash at all, such as a pasted "123", is
                // cleared.
                if (arg0.length() > 2) {
                    if (!arg0.toString().contains("/")) {
                        arg0.clear();
                    }
                }
                if (arg0.length() > 6) {
                    if (!arg0.toString().contains("/")) {
                        arg0.clear();
                    }
                }
            }
        });

        final EditText CgNP_11 = (EditText) dialog1.findViewById(R.id.CgNP_11);
        final EditText BageNP_12 = (EditText) dialog1.findViewById(R.id.BageNP_12);
        // Same slash insertion as BageNP_11 but without the clearing rules. Every other Bage
        // field, main and duplicate, uses this lighter watcher.
        BageNP_12.addTextChangedListener(new TextWatcher() {
            int prevL = 0;

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
                prevL = BageNP_12.getText().toString().length();
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                int length = arg0.length();
                if (prevL < length) {
                    switch (length) {

                        case 2:
                        case 6:
                            arg0.append("/");
                            break;
                    }
                }

            }
        });

        final EditText CgNP_12 = (EditText) dialog1.findViewById(R.id.CgNP_12);
        final EditText BageNP_13 = (EditText) dialog1.findViewById(R.id.BageNP_13);
        BageNP_13.addTextChangedListener(new TextWatcher() {
            int prevL = 0;

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
                prevL = BageNP_13.getText().toString().length();
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                int length = arg0.length();
                if (prevL < length) {
                    switch (length) {

                        case 2:
                        case 6:
                            arg0.append("/");
                            break;
                    }
                }

            }
        });

        final EditText CgNP_13 = (EditText) dialog1.findViewById(R.id.CgNP_13);
        final EditText BageNP_21 = (EditText) dialog1.findViewById(R.id.BageNP_21);
        BageNP_21.addTextChangedListener(new TextWatcher() {
            int prevL = 0;

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
                prevL = BageNP_21.getText().toString().length();
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                int length = arg0.length();
                if (prevL < length) {
                    switch (length) {

                        case 2:
                        case 6:
                            arg0.append("/");
                            break;
                    }
                }

            }
        });

        final EditText CgNP_21 = (EditText) dialog1.findViewById(R.id.CgNP_21);
        final EditText BageNP_22 = (EditText) dialog1.findViewById(R.id.BageNP_22);
        BageNP_22.addTextChangedListener(new TextWatcher() {
            int prevL = 0;

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
                prevL = BageNP_22.getText().toString().length();
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                int length = arg0.length();
                if (prevL < length) {
                    switch (length) {

                        case 2:
                        case 6:
                            arg0.append("/");
                            break;
                    }
                }

            }
        });

        final EditText CgNP_22 = (EditText) dialog1.findViewById(R.id.CgNP_22);
        final EditText BageNP_23 = (EditText) dialog1.findViewById(R.id.BageNP_23);
        BageNP_23.addTextChangedListener(new TextWatcher() {
            int prevL = 0;

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
                prevL = BageNP_23.getText().toString().length();
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                int length = arg0.length();
                if (prevL < length) {
                    switch (length) {

                        case 2:
                        case 6:
                            arg0.append("/");
                            break;
                    }
                }

            }
        });

        final EditText CgNP_23 = (EditText) dialog1.findViewById(R.id.CgNP_23);
        final EditText BageNP_31 = (EditText) dialog1.findViewById(R.id.BageNP_31);
        BageNP_31.addTextChangedListener(new TextWatcher() {
            int prevL = 0;

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
                prevL = BageNP_31.getText().toString().length();
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                int length = arg0.length();
                if (prevL < length) {
                    switch (length) {

                        case 2:
                        case 6:
                            arg0.append("/");
                            break;
                    }
                }

            }
        });

        final EditText CgNP_31 = (EditText) dialog1.findViewById(R.id.CgNP_31);
        final EditText BageNP_32 = (EditText) dialog1.findViewById(R.id.BageNP_32);
        BageNP_32.addTextChangedListener(new TextWatcher() {
            int prevL = 0;

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
                prevL = BageNP_32.getText().toString().length();
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                int length = arg0.length();
                if (prevL < length) {
                    switch (length) {

                        case 2:
                        case 6:
                            arg0.append("/");
                            break;
                    }
                }

            }
        });

        final EditText CgNP_32 = (EditText) dialog1.findViewById(R.id.CgNP_32);
        final EditText BageNP_41 = (EditText) dialog1.findViewById(R.id.BageNP_41);
        BageNP_41.addTextChangedListener(new TextWatcher() {
            int prevL = 0;

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
                prevL = BageNP_41.getText().toString().length();
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                int length = arg0.length();
                if (prevL < length) {
                    switch (length) {

                        case 2:
                        case 6:
                            arg0.append("/");
                            break;
                    }
                }

            }
        });

        final EditText CgNP_41 = (EditText) dialog1.findViewById(R.id.CgNP_41);
        final EditText BageNP_42 = (EditText) dialog1.findViewById(R.id.BageNP_42);
        BageNP_42.addTextChangedListener(new TextWatcher() {
            int prevL = 0;

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
                prevL = BageNP_42.getText().toString().length();
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                int length = arg0.length();
                if (prevL < length) {
                    switch (length) {

                        case 2:
                        case 6:
                            arg0.append("/");
                            break;
                    }
                }

            }
        });

        final EditText CgNP_42 = (EditText) dialog1.findViewById(R.id.CgNP_42);
        final EditText BageNP_51 = (EditText) dialog1.findViewById(R.id.BageNP_51);
        BageNP_51.addTextChangedListener(new TextWatcher() {
            int prevL = 0;

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
                prevL = BageNP_51.getText().toString().length();
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                int length = arg0.length();
                if (prevL < length) {
                    switch (length) {

                        case 2:
                        case 6:
                            arg0.append("/");
                            break;
                    }
                }

            }
        });

        final EditText CgNP_51 = (EditText) dialog1.findViewById(R.id.CgNP_51);
        final EditText BageNP_52 = (EditText) dialog1.findViewById(R.id.BageNP_52);
        BageNP_52.addTextChangedListener(new TextWatcher() {
            int prevL = 0;

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
                prevL = BageNP_52.getText().toString().length();
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                int length = arg0.length();
                if (prevL < length) {
                    switch (length) {

                        case 2:
                        case 6:
                            arg0.append("/");
                            break;
                    }
                }

            }
        });

        final EditText CgNP_52 = (EditText) dialog1.findViewById(R.id.CgNP_52);
        final EditText BageNP_53 = (EditText) dialog1.findViewById(R.id.BageNP_53);
        BageNP_53.addTextChangedListener(new TextWatcher() {
            int prevL = 0;

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
                prevL = BageNP_53.getText().toString().length();
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                int length = arg0.length();
                if (prevL < length) {
                    switch (length) {

                        case 2:
                        case 6:
                            arg0.append("/");
                            break;
                    }
                }

            }
        });

        final EditText CgNP_53 = (EditText) dialog1.findViewById(R.id.CgNP_53);
        final EditText commentET = (EditText) dialog1.findViewById(R.id.comment);

        //Duplicate layout
        //--------------------------------------------------------------------
        final EditText edtTextSectorFromDuplicateId = (EditText) dialog1.findViewById(R.id.edtTextSectorFromDuplicateId);
        final EditText edtTextSectorToDuplicateId = (EditText) dialog1.findViewById(R.id.edtTextSectorToDuplicateId);
        final EditText EDITIONEditTVDuplicate = (EditText) dialog1.findViewById(R.id.EDITIONEditTVDuplicate);
        final EditText commentDuplicateId = (EditText) dialog1.findViewById(R.id.commentDuplicateId);
        final EditText CgNP_11_D = (EditText) dialog1.findViewById(R.id.CgNP_11_D);
        final EditText CgNP_12_D = (EditText) dialog1.findViewById(R.id.CgNP_12_D);
        final EditText CgNP_13_D = (EditText) dialog1.findViewById(R.id.CgNP_13_D);
        final EditText CgNP_21_D = (EditText) dialog1.findViewById(R.id.CgNP_21_D);
        final EditText CgNP_22_D = (EditText) dialog1.findViewById(R.id.CgNP_22_D);
        final EditText CgNP_23_D = (EditText) dialog1.findViewById(R.id.CgNP_23_D);
        final EditText CgNP_31_D = (EditText) dialog1.findViewById(R.id.CgNP_31_D);
        final EditText CgNP_32_D = (EditText) dialog1.findViewById(R.id.CgNP_32_D);
        final EditText CgNP_41_D = (EditText) dialog1.findViewById(R.id.CgNP_41_D);
        final EditText CgNP_42_D = (EditText) dialog1.findViewById(R.id.CgNP_42_D);
        final EditText CgNP_51_D = (EditText) dialog1.findViewById(R.id.CgNP_51_D);
        final EditText CgNP_52_D = (EditText) dialog1.findViewById(R.id.CgNP_52_D);
        final EditText CgNP_53_D = (EditText) dialog1.findViewById(R.id.CgNP_53_D);
        final EditText BageNP_11_D = (EditText) dialog1.findViewById(R.id.BageNP_11_D);
        final EditText BageNP_12_D = (EditText) dialog1.findViewById(R.id.BageNP_12_D);
        final EditText BageNP_13_D = (EditText) dialog1.findViewById(R.id.BageNP_13_D);
        final EditText BageNP_21_D = (EditText) dialog1.findViewById(R.id.BageNP_21_D);
        final EditText BageNP_22_D = (EditText) dialog1.findViewById(R.id.BageNP_22_D);
        final EditText BageNP_23_D = (EditText) dialog1.findViewById(R.id.BageNP_23_D);
        final EditText BageNP_31_D = (EditText) dialog1.findViewById(R.id.BageNP_31_D);
        final EditText BageNP_32_D = (EditText) dialog1.findViewById(R.id.BageNP_32_D);
        final EditText BageNP_41_D = (EditText) dialog1.findViewById(R.id.BageNP_41_D);
        final EditText BageNP_42_D = (EditText) dialog1.findViewById(R.id.BageNP_42_D);
        final EditText BageNP_51_D = (EditText) dialog1.findViewById(R.id.BageNP_51_D);
        final EditText BageNP_52_D = (EditText) dialog1.findViewById(R.id.BageNP_52_D);
        final EditText BageNP_53_D = (EditText) dialog1.findViewById(R.id.BageNP_53_D);


        // The duplicate form's Bage fields get the same slash watcher as BageNP_12, one separate
        // watcher instance per field.
        BageNP_11_D.addTextChangedListener(new TextWatcher() {
            int prevL = 0;

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
                prevL = BageNP_11_D.getText().toString().length();
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                int length = arg0.length();
                if (prevL < length) {
                    switch (length) {

                        case 2:
                        case 6:
                            arg0.append("/");
                            break;
                    }
                }
            }
        });

        BageNP_12_D.addTextChangedListener(new TextWatcher() {
            int prevL = 0;

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
                prevL = BageNP_12_D.getText().toString().length();
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                int length = arg0.length();
                if (prevL < length) {
                    switch (length) {

                        case 2:
                        case 6:
                            arg0.append("/");
                            break;
                    }
                }
            }
        });
        BageNP_13_D.addTextChangedListener(new TextWatcher() {
            int prevL = 0;

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
                prevL = BageNP_13_D.getText().toString().length();
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                int length = arg0.length();
                if (prevL < length) {
                    switch (length) {

                        case 2:
                        case 6:
                            arg0.append("/");
                            break;
                    }
                }
            }
        });
        BageNP_21_D.addTextChangedListener(new TextWatcher() {
            int prevL = 0;

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
                prevL = BageNP_21_D.getText().toString().length();
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                int length = arg0.length();
                if (prevL < length) {
                    switch (length) {

                        case 2:
                        case 6:
                            arg0.append("/");
                            break;
                    }
                }
            }
        });
        BageNP_22_D.addTextChangedListener(new TextWatcher() {
            int prevL = 0;

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
                prevL = BageNP_22_D.getText().toString().length();
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                int length = arg0.length();
                if (prevL < length) {
                    switch (length) {

                        case 2:
                        case 6:
                            arg0.append("/");
                            break;
                    }
                }
            }
        });
        BageNP_23_D.addTextChangedListener(new TextWatcher() {
            int prevL = 0;

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
                prevL = BageNP_23_D.getText().toString().length();
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                int length = arg0.length();
                if (prevL < length) {
                    switch (length) {

                        case 2:
                        case 6:
                            arg0.append("/");
                            break;
                    }
                }
            }
        });
        BageNP_31_D.addTextChangedListener(new TextWatcher() {
            int prevL = 0;

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
                prevL = BageNP_31_D.getText().toString().length();
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                int length = arg0.length();
                if (prevL < length) {
                    switch (length) {

                        case 2:
                        case 6:
                            arg0.append("/");
                            break;
                    }
                }
            }
        });
        BageNP_32_D.addTextChangedListener(new TextWatcher() {
            int prevL = 0;

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
                prevL = BageNP_32_D.getText().toString().length();
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                int length = arg0.length();
                if (prevL < length) {
                    switch (length) {

                        case 2:
                        case 6:
                            arg0.append("/");
                            break;
                    }
                }
            }
        });
        BageNP_41_D.addTextChangedListener(new TextWatcher() {
            int prevL = 0;

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
                prevL = BageNP_41_D.getText().toString().length();
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                int length = arg0.length();
                if (prevL < length) {
                    switch (length) {

                        case 2:
                        case 6:
                            arg0.append("/");
                            break;
                    }
                }
            }
        });
        BageNP_42_D.addTextChangedListener(new TextWatcher() {
            int prevL = 0;

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
                prevL = BageNP_42_D.getText().toString().length();
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                int length = arg0.length();
                if (prevL < length) {
                    switch (length) {

                        case 2:
                        case 6:
                            arg0.append("/");
                            break;
                    }
                }
            }
        });
        BageNP_51_D.addTextChangedListener(new TextWatcher() {
            int prevL = 0;

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
                prevL = BageNP_51_D.getText().toString().length();
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                int length = arg0.length();
                if (prevL < length) {
                    switch (length) {

                        case 2:
                        case 6:
                            arg0.append("/");
                            break;
                    }
                }
            }
        });
        BageNP_52_D.addTextChangedListener(new TextWatcher() {
            int prevL = 0;

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
                prevL = BageNP_52_D.getText().toString().length();
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                int length = arg0.length();
                if (prevL < length) {
                    switch (length) {

                        case 2:
                        case 6:
                            arg0.append("/");
                            break;
                    }
                }
            }
        });
        BageNP_53_D.addTextChangedListener(new TextWatcher() {
            int prevL = 0;

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
                prevL = BageNP_53_D.getText().toString().length();
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                int length = arg0.length();
                if (prevL < length) {
                    switch (length) {

                        case 2:
                        case 6:
                            arg0.append("/");
                            break;
                    }
                }
            }
        });


        // Three submit buttons (top, bottom and duplicate) each send the same full message on long
        // press. Three close buttons each discard the form.
        final Button SubmitButton = (Button) dialog1.findViewById(R.id.SubmitButton);
        final Button SubmitButtonTop = (Button) dialog1.findViewById(R.id.SubmitButtonTop);
        final Button closeButton = (Button) dialog1.findViewById(R.id.closeButton);
        final Button CloseButtonTop = (Button) dialog1.findViewById(R.id.CloseButtonTop);
        final Button SubmitButtonDuplicateId = (Button) dialog1.findViewById(R.id.SubmitButtonDuplicateId);
        final Button closeButtonDuplicateId = (Button) dialog1.findViewById(R.id.closeButtonDuplicateId);


        try {
            String emptype = AppController.tDb.getString("user_type");

            // Users whose stored type is not "3" see a read-only form: all submit buttons are
            // hidden and every field is made unfocusable, so taps never start editing.
            if (!emptype.equals("3")) {
                SubmitButton.setVisibility(View.GONE);
                SubmitButtonTop.setVisibility(View.GONE);
                SubmitButtonDuplicateId.setVisibility(View.GONE);
                // ***************************************** Main layout set focusable false ***************************

                ADCEditTV.setFocusable(false);
                FICEditTV.setFocusable(false);
                RTOWEditTV.setFocusable(false);
                RAMPEditTV.setFocusable(false);
                TRIPEditTV.setFocusable(false);
                CREWEditTV.setFocusable(false);
                CABINEditTV.setFocusable(false);
                edtTextSectorFromId.setFocusable(false);
                edtTextSectorToId.setFocusable(false);
                EDITIONEditTV.setFocusable(false);
                BageNP_11.setFocusable(false);
                CgNP_11.setFocusable(false);
                BageNP_12.setFocusable(false);
                CgNP_12.setFocusable(false);
                BageNP_13.setFocusable(false);
                CgNP_13.setFocusable(false);
                BageNP_21.setFocusable(false);
                CgNP_21.setFocusable(false);
                BageNP_22.setFocusable(false);
                CgNP_22.setFocusable(false);
                BageNP_23.setFocusable(false);
                CgNP_23.setFocusable(false);
                BageNP_31.setFocusable(false);
                CgNP_31.setFocusable(false);
                BageNP_32.setFocusable(false);
                CgNP_32.setFocusable(false);
                BageNP_41.setFocusable(false);
                CgNP_41.setFocusable(false);
                BageNP_42.setFocusable(false);
                CgNP_42.setFocusable(false);
                BageNP_51.setFocusable(false);
                CgNP_51.setFocusable(false);
                BageNP_52.setFocusable(false);
                CgNP_52.setFocusable(false);
                BageNP_53.setFocusable(false);
                CgNP_53.setFocusable(false);
                commentET.setFocusable(false);


                // ***************************************** Duplicate layout set focusable false ***************************

                edtTextSectorFromDuplicateId.setFocusable(false);
                edtTextSectorToDuplicateId.setFocusable(false);
                EDITIONEditTVDuplicate.setFocusable(false);
                commentDuplicateId.setFocusable(false);
                CgNP_11_D.setFocusable(false);
                CgNP_12_D.setFocusable(false);
                CgNP_13_D.setFocusable(false);
                CgNP_21_D.setFocusable(false);
                CgNP_22_D.setFocusable(false);
                CgNP_23_D.setFocusable(false);
                CgNP_31_D.setFocusable(false);
                CgNP_32_D.setFocusable(false);
                CgNP_41_D.setFocusable(false);
                CgNP_42_D.setFocusable(false);
                CgNP_51_D.setFocusable(false);
                CgNP_52_D.setFocusable(false);
                CgNP_53_D.setFocusable(false);
                BageNP_11_D.setFocusable(false);
                BageNP_12_D.setFocusable(false);
                BageNP_13_D.setFocusable(false);
                BageNP_21_D.setFocusable(false);
                BageNP_22_D.setFocusable(false);
                BageNP_23_D.setFocusable(false);
                BageNP_31_D.setFocusable(false);
                BageNP_32_D.setFocusable(false);
                BageNP_41_D.setFocusable(false);
                BageNP_42_D.setFocusable(false);
                BageNP_51_D.setFocusable(false);
                BageNP_52_D.setFocusable(false);
                BageNP_53_D.setFocusable(false);
            } else {
                // A type "3" master redcap gets the same read-only form when the id appears in
                // another redcap's list. Every other type "3" case keeps the form editable with
                // its submit buttons.
                if (isMasterRedCapStatus.equals("1")) {
                    if (idArrayForTransitBriefing.contains(id)) {
                        SubmitButton.setVisibility(View.GONE);
                        SubmitButtonTop.setVisibility(View.GONE);
                        SubmitButtonDuplicateId.setVisibility(View.GONE);
                        ADCEditTV.setFocusable(false);
                        FICEditTV.setFocusable(false);
                        RTOWEditTV.setFocusable(false);
                        RAMPEditTV.setFocusable(false);
                        TRIPEditTV.setFocusable(false);
                        CREWEditTV.setFocusable(false);
                        CABINEditTV.setFocusable(false);
                        edtTextSectorFromId.setFocusable(false);
                        edtTextSectorToId.setFocusable(false);
                        EDITIONEditTV.setFocusable(false);
                        BageNP_11.setFocusable(false);
                        CgNP_11.setFocusable(false);
                        BageNP_12.setFocusable(false);
                        CgNP_12.setFocusable(false);
                        BageNP_13.setFocusable(false);
                        CgNP_13.setFocusable(false);
                        BageNP_21.setFocusable(false);
                        CgNP_21.setFocusable(false);
                        BageNP_22.setFocusable(false);
                        CgNP_22.setFocusable(false);
                        BageNP_23.setFocusable(false);
                        CgNP_23.setFocusable(false);
                        BageNP_31.setFocusable(false);
                        CgNP_31.setFocusable(false);
                        BageNP_32.setFocusable(false);
                        CgNP_32.setFocusable(false);
                        BageNP_41.setFocusable(false);
                        CgNP_41.setFocusable(false);
                        BageNP_42.setFocusable(false);
                        CgNP_42.setFocusable(false);
                        BageNP_51.setFocusable(false);
                        CgNP_51.setFocusable(false);
                        BageNP_52.setFocusable(false);
                        CgNP_52.setFocusable(false);
                        BageNP_53.setFocusable(false);
                        CgNP_53.setFocusable(false);
                        commentET.setFocusable(false);


                        // ***************************************** Duplicate layout set focusable false ***************************

                        edtTextSectorFromDuplicateId.setFocusable(false);
                        edtTextSectorToDuplicateId.setFocusable(false);
                        EDITIONEditTVDuplicate.setFocusable(false);
                        commentDuplicateId.setFocusable(false);
                        CgNP_11_D.setFocusable(false);
                        CgNP_12_D.setFocusable(false);
                        CgNP_13_D.setFocusable(false);
                        CgNP_21_D.setFocusable(false);
                        CgNP_22_D.setFocusable(false);
                        CgNP_23_D.setFocusable(false);
                        CgNP_31_D.setFocusable(false);
                        CgNP_32_D.setFocusable(false);
                        CgNP_41_D.setFocusable(false);
                        CgNP_42_D.setFocusable(false);
                        CgNP_51_D.setFocusable(false);
                        CgNP_52_D.setFocusable(false);
                        CgNP_53_D.setFocusable(false);
                        BageNP_11_D.setFocusable(false);
                        BageNP_12_D.setFocusable(false);
                        BageNP_13_D.setFocusable(false);
                        BageNP_21_D.setFocusable(false);
                        BageNP_22_D.setFocusable(false);
                        BageNP_23_D.setFocusable(false);
                        BageNP_31_D.setFocusable(false);
                        BageNP_32_D.setFocusable(false);
                        BageNP_41_D.setFocusable(false);
                        BageNP_42_D.setFocusable(false);
                        BageNP_51_D.setFocusable(false);
                        BageNP_52_D.setFocusable(false);
                        BageNP_53_D.setFocusable(false);
                    }
                }
            }

            // The flight's form data fills the fields first. org.json getString throws on a
            // missing key, so this fill stops at the first absent field; the catch keeps whatever
            // was set before it.
            if (jObjSubActivityData != null) {

                ADCEditTV.setText(jObjSubActivityData.getString("ADC"));
                FICEditTV.setText(jObjSubActivityData.getString("FIC"));
                RTOWEditTV.setText(jObjSubActivityData.getString("RTOW"));
                RAMPEditTV.setText(jObjSubActivityData.getString("RAMP_FUEL"));
                TRIPEditTV.setText(jObjSubActivityData.getString("TRIP"));
                CREWEditTV.setText(jObjSubActivityData.getString("CREW_IN_FD"));
                CABINEditTV.setText(jObjSubActivityData.getString("CREW_IN_CABIN"));
                edtTextSectorFromId.setText(jObjSubActivityData.getString("SECTOR_FROM"));
                edtTextSectorToId.setText(jObjSubActivityData.getString("SECTOR_TO"));
                EDITIONEditTV.setText(jObjSubActivityData.getString("LIR_EDITION"));
                // Each setText also fires that field's slash watcher. If the new text is longer
                // than the old and exactly 2 or 6 characters long, a "/" is appended, so a stored
                // "12" placed into an empty field shows "12/".
                BageNP_11.setText(jObjSubActivityData.getString("BageNP_11"));
                CgNP_11.setText(jObjSubActivityData.getString("CgNP_11"));
                BageNP_12.setText(jObjSubActivityData.getString("BageNP_12"));
                CgNP_12.setText(jObjSubActivityData.getString("CgNP_12"));
                BageNP_13.setText(jObjSubActivityData.getString("BageNP_13"));
                CgNP_13.setText(jObjSubActivityData.getString("CgNP_13"));
                BageNP_21.setText(jObjSubActivityData.getString("BageNP_21"));
                CgNP_21.setText(jObjSubActivityData.getString("CgNP_21"));
                BageNP_22.setText(jObjSubActivityData.getString("BageNP_22"));
                CgNP_22.setText(jObjSubActivityData.getString("CgNP_22"));
                BageNP_23.setText(jObjSubActivityData.getString("BageNP_23"));
                CgNP_23.setText(jObjSubActivityData.getString("CgNP_23"));
                BageNP_31.setText(jObjSubActivityData.getString("BageNP_31"));
                CgNP_31.setText(jObjSubActivityData.getString("CgNP_31"));
                BageNP_32.setText(jObjSubActivityData.getString("BageNP_32"));
                CgNP_32.setText(jObjSubActivityData.getString("CgNP_32"));
                BageNP_41.setText(jObjSubActivityData.getString("BageNP_41"));
                CgNP_41.setText(jObjSubActivityData.getString("CgNP_41"));
                BageNP_42.setText(jObjSubActivityData.getString("BageNP_42"));
                CgNP_42.setText(jObjSubActivityData.getString("CgNP_42"));
                BageNP_51.setText(jObjSubActivityData.getString("BageNP_51"));
                CgNP_51.setText(jObjSubActivityData.getString("CgNP_51"));
                BageNP_52.setText(jObjSubActivityData.getString("BageNP_52"));
                CgNP_52.setText(jObjSubActivityData.getString("CgNP_52"));
                BageNP_53.setText(jObjSubActivityData.getString("BageNP_53"));
                CgNP_53.setText(jObjSubActivityData.getString("CgNP_53"));
                commentET.setText(jObjSubActivityData.getString("comment"));

                // ***************************************** Duplicate layout set data ***************************

                edtTextSectorFromDuplicateId.setText(jObjSubActivityData.getString("SECTOR_FROM_DUPLICATE"));
                edtTextSectorToDuplicateId.setText(jObjSubActivityData.getString("SECTOR_TO_DUPLICATE"));
                EDITIONEditTVDuplicate.setText(jObjSubActivityData.getString("LIR_EDITION_DUPLICATE"));
                commentDuplicateId.setText(jObjSubActivityData.getString("COMMENT_DUPLICATE"));
                CgNP_11_D.setText(jObjSubActivityData.getString("CgNP_11_D"));
                CgNP_12_D.setText(jObjSubActivityData.getString("CgNP_12_D"));
                CgNP_13_D.setText(jObjSubActivityData.getString("CgNP_13_D"));
                CgNP_21_D.setText(jObjSubActivityData.getString("CgNP_21_D"));
                CgNP_22_D.setText(jObjSubActivityData.getString("CgNP_22_D"));
                CgNP_23_D.setText(jObjSubActivityData.getString("CgNP_23_D"));
                CgNP_31_D.setText(jObjSubActivityData.getString("CgNP_31_D"));
                CgNP_32_D.setText(jObjSubActivityData.getString("CgNP_32_D"));
                CgNP_41_D.setText(jObjSubActivityData.getString("CgNP_41_D"));
                CgNP_42_D.setText(jObjSubActivityData.getString("CgNP_42_D"));
                CgNP_51_D.setText(jObjSubActivityData.getString("CgNP_51_D"));
                CgNP_52_D.setText(jObjSubActivityData.getString("CgNP_52_D"));
                CgNP_53_D.setText(jObjSubActivityData.getString("CgNP_53_D"));
                BageNP_11_D.setText(jObjSubActivityData.getString("BageNP_11_D"));
                BageNP_12_D.setText(jObjSubActivityData.getString("BageNP_12_D"));
                BageNP_13_D.setText(jObjSubActivityData.getString("BageNP_13_D"));
                BageNP_21_D.setText(jObjSubActivityData.getString("BageNP_21_D"));
                BageNP_22_D.setText(jObjSubActivityData.getString("BageNP_22_D"));
                BageNP_23_D.setText(jObjSubActivityData.getString("BageNP_23_D"));
                BageNP_31_D.setText(jObjSubActivityData.getString("BageNP_31_D"));
                BageNP_32_D.setText(jObjSubActivityData.getString("BageNP_32_D"));
                BageNP_41_D.setText(jObjSubActivityData.getString("BageNP_41_D"));
                BageNP_42_D.setText(jObjSubActivityData.getString("BageNP_42_D"));
                BageNP_51_D.setText(jObjSubActivityData.getString("BageNP_51_D"));
                BageNP_52_D.setText(jObjSubActivityData.getString("BageNP_52_D"));
                BageNP_53_D.setText(jObjSubActivityData.getString("BageNP_53_D"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Locally saved data for the current flight is applied second, so it overrides the first
        // fill field by field.
        try {
            Gson gson = new Gson();
            // The stored value is a single JSON text: a map from flight id to that flight's last
            // submitted form JSON.
            String storedHashMapString = AppController.tDb.getString("activity_editional_data");
            Type type = new TypeToken<HashMap<String, String>>() {}.getType();
            // TypeToken keeps the HashMap<String, String> generic type for Gson; an empty or
            // absent stored text gives null.
            HashMap<String, String> flightHashmap = gson.fromJson(storedHashMapString, type);
            if (flightHashmap != null && !flightHashmap.equals("")) {

                // If this flight has no entry, get returns null and the call below throws. The
                // catch absorbs it, and the first fill stays on screen.
                String data = flightHashmap.get(FlightStartActivity.currentFlightId);

                if (!data.equalsIgnoreCase("")) {
                    JSONObject jObj = new JSONObject(data);

                    ADCEditTV.setText(jObj.getString("ADC"));
                    FICEditTV.setText(jObj.getString("FIC"));
                    RTOWEditTV.setText(jObj.getString("RTOW"));
                    RAMPEditTV.setText(jObj.getString("RAMP_FUEL"));
                    TRIPEditTV.setText(jObj.getString("TRIP"));
                    CREWEditTV.setText(jObj.getString("CREW_IN_FD"));
                    CABINEditTV.setText(jObj.getString("CREW_IN_CABIN"));
                    edtTextSectorFromId.setText(jObj.getString("SECTOR_FROM"));
                    edtTextSectorToId.setText(jObj.getString("SECTOR_TO"));
                    EDITIONEditTV.setText(jObj.getString("LIR_EDITION"));
                    BageNP_11.setText(jObj.getString("BageNP_11"));
                    CgNP_11.setText(jObj.getString("CgNP_11"));
                    BageNP_12.setText(jObj.getString("BageNP_12"));
                    CgNP_12.setText(jObj.getString("CgNP_12"));
                    BageNP_13.setText(jObj.getString("BageNP_13"));
                    CgNP_13.setText(jObj.getString("CgNP_13"));
                    BageNP_21.setText(jObj.getString("BageNP_21"));
                    CgNP_21.setText(jObj.getString("CgNP_21"));
                    BageNP_22.setText(jObj.getString("BageNP_22"));
                    CgNP_22.setText(jObj.getString("CgNP_22"));
                    BageNP_23.setText(jObj.getString("BageNP_23"));
                    CgNP_23.setText(jObj.getString("CgNP_23"));
                    BageNP_31.setText(jObj.getString("BageNP_31"));
                    CgNP_31.setText(jObj.getString("CgNP_31"));
                    BageNP_32.setText(jObj.getString("BageNP_32"));
                    CgNP_32.setText(jObj.getString("CgNP_32"));
                    BageNP_41.setText(jObj.getString("BageNP_41"));
                    CgNP_41.setText(jObj.getString("CgNP_41"));
                    BageNP_42.setText(jObj.getString("BageNP_42"));
                    CgNP_42.setText(jObj.getString("CgNP_42"));
                    BageNP_51.setText(jObj.getString("BageNP_51"));
                    CgNP_51.setText(jObj.getString("CgNP_51"));
                    BageNP_52.setText(jObj.getString("BageNP_52"));
                    CgNP_52.setText(jObj.getString("CgNP_52"));
                    BageNP_53.setText(jObj.getString("BageNP_53"));
                    CgNP_53.setText(jObj.getString("CgNP_53"));
                    commentET.setText(jObj.getString("comment"));

                    // ***************************************** Duplicate layout set data ***************************

                    edtTextSectorFromDuplicateId.setText(jObj.getString("SECTOR_FROM_DUPLICATE"));
                    edtTextSectorToDuplicateId.setText(jObj.getString("SECTOR_TO_DUPLICATE"));
                    EDITIONEditTVDuplicate.setText(jObj.getString("LIR_EDITION_DUPLICATE"));
                    commentDuplicateId.setText(jObj.getString("COMMENT_DUPLICATE"));
                    CgNP_11_D.setText(jObj.getString("CgNP_11_D"));
                    CgNP_12_D.setText(jObj.getString("CgNP_12_D"));
                    CgNP_13_D.setText(jObj.getString("CgNP_13_D"));
                    CgNP_21_D.setText(jObj.getString("CgNP_21_D"));
                    CgNP_22_D.setText(jObj.getString("CgNP_22_D"));
                    CgNP_23_D.setText(jObj.getString("CgNP_23_D"));
                    CgNP_31_D.setText(jObj.getString("CgNP_31_D"));
                    CgNP_32_D.setText(jObj.getString("CgNP_32_D"));
                    CgNP_41_D.setText(jObj.getString("CgNP_41_D"));
                    CgNP_42_D.setText(jObj.getString("CgNP_42_D"));
                    CgNP_51_D.setText(jObj.getString("CgNP_51_D"));
                    CgNP_52_D.setText(jObj.getString("CgNP_52_D"));
                    CgNP_53_D.setText(jObj.getString("CgNP_53_D"));
                    BageNP_11_D.setText(jObj.getString("BageNP_11_D"));
                    BageNP_12_D.setText(jObj.getString("BageNP_12_D"));
                    BageNP_13_D.setText(jObj.getString("BageNP_13_D"));
                    BageNP_21_D.setText(jObj.getString("BageNP_21_D"));
                    BageNP_22_D.setText(jObj.getString("BageNP_22_D"));
                    BageNP_23_D.setText(jObj.getString("BageNP_23_D"));
                    BageNP_31_D.setText(jObj.getString("BageNP_31_D"));
                    BageNP_32_D.setText(jObj.getString("BageNP_32_D"));
                    BageNP_41_D.setText(jObj.getString("BageNP_41_D"));
                    BageNP_42_D.setText(jObj.getString("BageNP_42_D"));
                    BageNP_51_D.setText(jObj.getString("BageNP_51_D"));
                    BageNP_52_D.setText(jObj.getString("BageNP_52_D"));
                    BageNP_53_D.setText(jObj.getString("BageNP_53_D"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Long click enable

        SubmitButtonTop.setOnLongClickListener(new View.OnLongClickListener() {
            // Submits only on a long press; a tap does nothing. The message carries the flight,
            // sub-activity, user, user type and MsgType "11", plus every field of both forms as
            // plain text.
            @Override
            public boolean onLongClick(View view) {


                try {
                    // Timestamp pattern "dd/MM/yyyy HH:mm:ss" with a 24-hour clock, formatted in
                    // the device's default time zone.
                    DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                    Date date = new Date();
                    String dateString = dateFormat.format(date);


                    JSONObject dataObj = new JSONObject();
                    // currentFlightId also keys the local store below, so the sent message and the
                    // saved copy are tied to the same flight.
                    dataObj.put("flight_id", FlightStartActivity.currentFlightId);
                    dataObj.put("sub_act_id", subactivityId);
                    dataObj.put("user_id", AppController.tDb.getString("user_id"));
                    dataObj.put("user_type", AppController.tDb.getString("user_type"));
                    dataObj.put("MsgType", "11");
                    dataObj.put("ADC", ADCEditTV.getText().toString());
                    dataObj.put("FIC", FICEditTV.getText().toString());
                    dataObj.put("RTOW", RTOWEditTV.getText().toString());
                    dataObj.put("RAMP_FUEL", RAMPEditTV.getText().toString());
                    dataObj.put("TRIP", TRIPEditTV.getText().toString());
                    dataObj.put("CREW_IN_FD", CREWEditTV.getText().toString());
                    dataObj.put("CREW_IN_CABIN", CABINEditTV.getText().toString());
                    dataObj.put("SECTOR_FROM", edtTextSectorFromId.getText().toString());
                    dataObj.put("SECTOR_TO", edtTextSectorToId.getText().toString());
                    dataObj.put("LIR_EDITION", EDITIONEditTV.getText().toString());
                    dataObj.put("BageNP_11", BageNP_11.getText().toString());
                    dataObj.put("CgNP_11", CgNP_11.getText().toString());
                    dataObj.put("BageNP_12", BageNP_12.getText().toString());
                    dataObj.put("CgNP_12", CgNP_12.getText().toString());
                    dataObj.put("BageNP_13", BageNP_13.getText().toString());
                    dataObj.put("CgNP_13", CgNP_13.getText().toString());
                    dataObj.put("BageNP_21", BageNP_21.getText().toString());
                    dataObj.put("CgNP_21", CgNP_21.getText().toString());
                    dataObj.put("BageNP_22", BageNP_22.getText().toString());
                    dataObj.put("CgNP_22", CgNP_22.getText().toString());
                    dataObj.put("BageNP_23", BageNP_23.getText().toString());
                    dataObj.put("CgNP_23", CgNP_23.getText().toString());
                    dataObj.put("BageNP_31", BageNP_31.getText().toString());
                    dataObj.put("CgNP_31", CgNP_31.getText().toString());
                    dataObj.put("BageNP_32", BageNP_32.getText().toString());
                    dataObj.put("CgNP_32", CgNP_32.getText().toString());
                    dataObj.put("BageNP_41", BageNP_41.getText().toString());
                    dataObj.put("CgNP_41", CgNP_41.getText().toString());
                    dataObj.put("BageNP_42", BageNP_42.getText().toString());
                    dataObj.put("CgNP_42", CgNP_42.getText().toString());
                    dataObj.put("BageNP_51", BageNP_51.getText().toString());
                    dataObj.put("CgNP_51", CgNP_51.getText().toString());
                    dataObj.put("BageNP_52", BageNP_52.getText().toString());
                    dataObj.put("CgNP_52", CgNP_52.getText().toString());
                    dataObj.put("BageNP_53", BageNP_53.getText().toString());
                    dataObj.put("CgNP_53", CgNP_53.getText().toString());
                    dataObj.put("comment", commentET.getText().toString());
                    dataObj.put("date_time", dateString);

                    // ***************************************** Duplicate layout set data ***************************

                    dataObj.put("SECTOR_FROM_DUPLICATE", edtTextSectorFromDuplicateId.getText().toString());
                    dataObj.put("SECTOR_TO_DUPLICATE", edtTextSectorToDuplicateId.getText().toString());
                    dataObj.put("LIR_EDITION_DUPLICATE", EDITIONEditTVDuplicate.getText().toString());
                    dataObj.put("COMMENT_DUPLICATE", commentDuplicateId.getText().toString());
                    dataObj.put("CgNP_11_D", CgNP_11_D.getText().toString());
                    dataObj.put("CgNP_12_D", CgNP_12_D.getText().toString());
                    dataObj.put("CgNP_13_D", CgNP_13_D.getText().toString());
                    dataObj.put("CgNP_21_D", CgNP_21_D.getText().toString());
                    dataObj.put("CgNP_22_D", CgNP_22_D.getText().toString());
                    dataObj.put("CgNP_23_D", CgNP_23_D.getText().toString());
                    dataObj.put("CgNP_31_D", CgNP_31_D.getText().toString());
                    dataObj.put("CgNP_32_D", CgNP_32_D.getText().toString());
                    dataObj.put("CgNP_41_D", CgNP_41_D.getText().toString());
                    dataObj.put("CgNP_42_D", CgNP_42_D.getText().toString());
                    dataObj.put("CgNP_51_D", CgNP_51_D.getText().toString());
                    dataObj.put("CgNP_52_D", CgNP_52_D.getText().toString());
                    dataObj.put("CgNP_53_D", CgNP_53_D.getText().toString());
                    dataObj.put("BageNP_11_D", BageNP_11_D.getText().toString());
                    dataObj.put("BageNP_12_D", BageNP_12_D.getText().toString());
                    dataObj.put("BageNP_13_D", BageNP_13_D.getText().toString());
                    dataObj.put("BageNP_21_D", BageNP_21_D.getText().toString());
                    dataObj.put("BageNP_22_D", BageNP_22_D.getText().toString());
                    dataObj.put("BageNP_23_D", BageNP_23_D.getText().toString());
                    dataObj.put("BageNP_31_D", BageNP_31_D.getText().toString());
                    dataObj.put("BageNP_32_D", BageNP_32_D.getText().toString());
                    dataObj.put("BageNP_41_D", BageNP_41_D.getText().toString());
                    dataObj.put("BageNP_42_D", BageNP_42_D.getText().toString());
                    dataObj.put("BageNP_51_D", BageNP_51_D.getText().toString());
                    dataObj.put("BageNP_52_D", BageNP_52_D.getText().toString());
                    dataObj.put("BageNP_53_D", BageNP_53_D.getText().toString());

                    // The JSON goes out as text with MsgType "11"; sub_act_id is the id string
                    // passed to openFuelReportForm.
                    RedCapHomePage.globalWebSocket.send(dataObj.toString());
                    // The toast appears as soon as send returns and does not wait for any reply.
                    // If building the message or sending throws, the outer catch skips the toast.
                    Toast.makeText(context, "Data Submitted Successfully", Toast.LENGTH_LONG).show();

                    // Submitting also completes the sub-activity once, under the same running 1 or
                    // 2 rule as the done button.
                    if (FlightStartActivity.running == 1 || FlightStartActivity.running == 2) {
                        // subactivityId was built from an int in the callers, so parseInt gets
                        // back the same id.
                        String isComplete = taskDone(Integer.parseInt(subactivityId), "is_completed");
                        if (!isComplete.equals("1")) {
                            taskDone(Integer.parseInt(subactivityId), "finished");
                        }
                    }

                    // Saves the message under the flight id and replaces any earlier submission
                    // for that flight. The next open reads it back in the second fill.
                    try {
                        Gson gson = new Gson();
                        String storedHashMapString = AppController.tDb.getString("activity_editional_data");
                        Type type = new TypeToken<HashMap<String, String>>() {}.getType();
                        HashMap<String, String> flightHashmap = gson.fromJson(storedHashMapString, type);
                        // On the first save there is no stored map yet, so a new empty map is
                        // started.
                        if (flightHashmap == null) {
                            flightHashmap = new HashMap<>();
                        }

                        // The whole message, header fields included, is stored. On reading back
                        // only the form keys are used and the rest is ignored.
                        flightHashmap.put(FlightStartActivity.currentFlightId, dataObj.toString());
                        String hashMapString = gson.toJson(flightHashmap);
                        AppController.tDb.putString("activity_editional_data", hashMapString);
                        // The dialog closes only after the save succeeds. If saving throws, it
                        // stays open with the entered data still in place.
                        dialog1.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    Log.e("", "");

                } catch (Exception e) {

                }
                // Returning true consumes the long press so no click follows it.
                return true;
            }
        });


        // Same behaviour as the top submit button: send, mark finished, save under the flight id,
        // then close.
        SubmitButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {


                try {
                    JSONObject dataObj = new JSONObject();
                    DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                    Date date = new Date();
                    String dateString = dateFormat.format(date);


                    dataObj.put("flight_id", FlightStartActivity.currentFlightId);
                    dataObj.put("sub_act_id", subactivityId);
                    dataObj.put("user_id", AppController.tDb.getString("user_id"));
                    dataObj.put("user_type", AppController.tDb.getString("user_type"));
                    dataObj.put("MsgType", "11");
                    dataObj.put("ADC", ADCEditTV.getText().toString());
                    dataObj.put("FIC", FICEditTV.getText().toString());
                    dataObj.put("RTOW", RTOWEditTV.getText().toString());
                    dataObj.put("RAMP_FUEL", RAMPEditTV.getText().toString());
                    dataObj.put("TRIP", TRIPEditTV.getText().toString());
                    dataObj.put("CREW_IN_FD", CREWEditTV.getText().toString());
                    dataObj.put("CREW_IN_CABIN", CABINEditTV.getText().toString());
                    dataObj.put("SECTOR_FROM", edtTextSectorFromId.getText().toString());
                    dataObj.put("SECTOR_TO", edtTextSectorToId.getText().toString());
                    dataObj.put("LIR_EDITION", EDITIONEditTV.getText().toString());
                    dataObj.put("BageNP_11", BageNP_11.getText().toString());
                    dataObj.put("CgNP_11", CgNP_11.getText().toString());
                    dataObj.put("BageNP_12", BageNP_12.getText().toString());
                    dataObj.put("CgNP_12", CgNP_12.getText().toString());
                    dataObj.put("BageNP_13", BageNP_13.getText().toString());
                    dataObj.put("CgNP_13", CgNP_13.getText().toString());
                    dataObj.put("BageNP_21", BageNP_21.getText().toString());
                    dataObj.put("CgNP_21", CgNP_21.getText().toString());
                    dataObj.put("BageNP_22", BageNP_22.getText().toString());
                    dataObj.put("CgNP_22", CgNP_22.getText().toString());
                    dataObj.put("BageNP_23", BageNP_23.getText().toString());
                    dataObj.put("CgNP_23", CgNP_23.getText().toString());
                    dataObj.put("BageNP_31", BageNP_31.getText().toString());
                    dataObj.put("CgNP_31", CgNP_31.getText().toString());
                    dataObj.put("BageNP_32", BageNP_32.getText().toString());
                    dataObj.put("CgNP_32", CgNP_32.getText().toString());
                    dataObj.put("BageNP_41", BageNP_41.getText().toString());
                    dataObj.put("CgNP_41", CgNP_41.getText().toString());
                    dataObj.put("BageNP_42", BageNP_42.getText().toString());
                    dataObj.put("CgNP_42", CgNP_42.getText().toString());
                    dataObj.put("BageNP_51", BageNP_51.getText().toString());
                    dataObj.put("CgNP_51", CgNP_51.getText().toString());
                    dataObj.put("BageNP_52", BageNP_52.getText().toString());
                    dataObj.put("CgNP_52", CgNP_52.getText().toString());
                    dataObj.put("BageNP_53", BageNP_53.getText().toString());
                    dataObj.put("CgNP_53", CgNP_53.getText().toString());
                    dataObj.put("comment", commentET.getText().toString());
                    dataObj.put("date_time", dateString);


                    // ***************************************** Duplicate layout set data ***************************

                    dataObj.put("SECTOR_FROM_DUPLICATE", edtTextSectorFromDuplicateId.getText().toString());
                    dataObj.put("SECTOR_TO_DUPLICATE", edtTextSectorToDuplicateId.getText().toString());
                    dataObj.put("LIR_EDITION_DUPLICATE", EDITIONEditTVDuplicate.getText().toString());
                    dataObj.put("COMMENT_DUPLICATE", commentDuplicateId.getText().toString());
                    dataObj.put("CgNP_11_D", CgNP_11_D.getText().toString());
                    dataObj.put("CgNP_12_D", CgNP_12_D.getText().toString());
                    dataObj.put("CgNP_13_D", CgNP_13_D.getText().toString());
                    dataObj.put("CgNP_21_D", CgNP_21_D.getText().toString());
                    dataObj.put("CgNP_22_D", CgNP_22_D.getText().toString());
                    dataObj.put("CgNP_23_D", CgNP_23_D.getText().toString());
                    dataObj.put("CgNP_31_D", CgNP_31_D.getText().toString());
                    dataObj.put("CgNP_32_D", CgNP_32_D.getText().toString());
                    dataObj.put("CgNP_41_D", CgNP_41_D.getText().toString());
                    dataObj.put("CgNP_42_D", CgNP_42_D.getText().toString());
                    dataObj.put("CgNP_51_D", CgNP_51_D.getText().toString());
                    dataObj.put("CgNP_52_D", CgNP_52_D.getText().toString());
                    dataObj.put("CgNP_53_D", CgNP_53_D.getText().toString());
                    dataObj.put("BageNP_11_D", BageNP_11_D.getText().toString());
                    dataObj.put("BageNP_12_D", BageNP_12_D.getText().toString());
                    dataObj.put("BageNP_13_D", BageNP_13_D.getText().toString());
                    dataObj.put("BageNP_21_D", BageNP_21_D.getText().toString());
                    dataObj.put("BageNP_22_D", BageNP_22_D.getText().toString());
                    dataObj.put("BageNP_23_D", BageNP_23_D.getText().toString());
                    dataObj.put("BageNP_31_D", BageNP_31_D.getText().toString());
                    dataObj.put("BageNP_32_D", BageNP_32_D.getText().toString());
                    dataObj.put("BageNP_41_D", BageNP_41_D.getText().toString());
                    dataObj.put("BageNP_42_D", BageNP_42_D.getText().toString());
                    dataObj.put("BageNP_51_D", BageNP_51_D.getText().toString());
                    dataObj.put("BageNP_52_D", BageNP_52_D.getText().toString());
                    dataObj.put("BageNP_53_D", BageNP_53_D.getText().toString());

                    // Same message and MsgType "11" as the top button; the server side cannot tell
                    // which button sent it.
                    RedCapHomePage.globalWebSocket.send(dataObj.toString());
                    Toast.makeText(context, "Data Submitted Successfully", Toast.LENGTH_LONG).show();

                    // The completion step is guarded by the same running 1 or 2 rule as the other
                    // submit buttons.
                    if (FlightStartActivity.running == 1 || FlightStartActivity.running == 2) {
                        String isComplete = taskDone(Integer.parseInt(subactivityId), "is_completed");
                        if (!isComplete.equals("1")) {
                            taskDone(Integer.parseInt(subactivityId), "finished");
                        }
                    }

                    // Saving here replaces the flight's stored entry exactly as the top button
                    // does.
                    try {
                        Gson gson = new Gson();
                        String storedHashMapString = AppController.tDb.getString("activity_editional_data");
                        Type type = new TypeToken<HashMap<String, String>>() {}.getType();
                        HashMap<String, String> flightHashmap = gson.fromJson(storedHashMapString, type);
                        if (flightHashmap == null) {
                            flightHashmap = new HashMap<>();
                        }

                        flightHashmap.put(FlightStartActivity.currentFlightId, dataObj.toString());
                        String hashMapString = gson.toJson(flightHashmap);
                        AppController.tDb.putString("activity_editional_data", hashMapString);
                        dialog1.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    Log.e("", "");

                } catch (Exception e) {

                }
                return true;
            }
        });


        // Long click enable

        SubmitButtonDuplicateId.setOnLongClickListener(new View.OnLongClickListener() {
            // The duplicate form's submit sends the same message as the other two. Fields of both
            // forms always travel together.
            @Override
            public boolean onLongClick(View view) {


                try {
                    JSONObject dataObj = new JSONObject();
                    DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                    Date date = new Date();
                    String dateString = dateFormat.format(date);


                    dataObj.put("flight_id", FlightStartActivity.currentFlightId);
                    dataObj.put("sub_act_id", subactivityId);
                    dataObj.put("user_id", AppController.tDb.getString("user_id"));
                    dataObj.put("user_type", AppController.tDb.getString("user_type"));
                    dataObj.put("MsgType", "11");
                    dataObj.put("ADC", ADCEditTV.getText().toString());
                    dataObj.put("FIC", FICEditTV.getText().toString());
                    dataObj.put("RTOW", RTOWEditTV.getText().toString());
                    dataObj.put("RAMP_FUEL", RAMPEditTV.getText().toString());
                    dataObj.put("TRIP", TRIPEditTV.getText().toString());
                    dataObj.put("CREW_IN_FD", CREWEditTV.getText().toString());
                    dataObj.put("CREW_IN_CABIN", CABINEditTV.getText().toString());
                    dataObj.put("SECTOR_FROM", edtTextSectorFromId.getText().toString());
                    dataObj.put("SECTOR_TO", edtTextSectorToId.getText().toString());
                    dataObj.put("LIR_EDITION", EDITIONEditTV.getText().toString());
                    dataObj.put("BageNP_11", BageNP_11.getText().toString());
                    dataObj.put("CgNP_11", CgNP_11.getText().toString());
                    dataObj.put("BageNP_12", BageNP_12.getText().toString());
                    dataObj.put("CgNP_12", CgNP_12.getText().toString());
                    dataObj.put("BageNP_13", BageNP_13.getText().toString());
                    dataObj.put("CgNP_13", CgNP_13.getText().toString());
                    dataObj.put("BageNP_21", BageNP_21.getText().toString());
                    dataObj.put("CgNP_21", CgNP_21.getText().toString());
                    dataObj.put("BageNP_22", BageNP_22.getText().toString());
                    dataObj.put("CgNP_22", CgNP_22.getText().toString());
                    dataObj.put("BageNP_23", BageNP_23.getText().toString());
                    dataObj.put("CgNP_23", CgNP_23.getText().toString());
                    dataObj.put("BageNP_31", BageNP_31.getText().toString());
                    dataObj.put("CgNP_31", CgNP_31.getText().toString());
                    dataObj.put("BageNP_32", BageNP_32.getText().toString());
                    dataObj.put("CgNP_32", CgNP_32.getText().toString());
                    dataObj.put("BageNP_41", BageNP_41.getText().toString());
                    dataObj.put("CgNP_41", CgNP_41.getText().toString());
                    dataObj.put("BageNP_42", BageNP_42.getText().toString());
                    dataObj.put("CgNP_42", CgNP_42.getText().toString());
                    dataObj.put("BageNP_51", BageNP_51.getText().toString());
                    dataObj.put("CgNP_51", CgNP_51.getText().toString());
                    dataObj.put("BageNP_52", BageNP_52.getText().toString());
                    dataObj.put("CgNP_52", CgNP_52.getText().toString());
                    dataObj.put("BageNP_53", BageNP_53.getText().toString());
                    dataObj.put("CgNP_53", CgNP_53.getText().toString());
                    dataObj.put("comment", commentET.getText().toString());
                    dataObj.put("date_time", dateString);


                    // ***************************************** Duplicate layout set data ***************************

                    dataObj.put("SECTOR_FROM_DUPLICATE", edtTextSectorFromDuplicateId.getText().toString());
                    dataObj.put("SECTOR_TO_DUPLICATE", edtTextSectorToDuplicateId.getText().toString());
                    dataObj.put("LIR_EDITION_DUPLICATE", EDITIONEditTVDuplicate.getText().toString());
                    dataObj.put("COMMENT_DUPLICATE", commentDuplicateId.getText().toString());
                    dataObj.put("CgNP_11_D", CgNP_11_D.getText().toString());
                    dataObj.put("CgNP_12_D", CgNP_12_D.getText().toString());
                    dataObj.put("CgNP_13_D", CgNP_13_D.getText().toString());
                    dataObj.put("CgNP_21_D", CgNP_21_D.getText().toString());
                    dataObj.put("CgNP_22_D", CgNP_22_D.getText().toString());
                    dataObj.put("CgNP_23_D", CgNP_23_D.getText().toString());
                    dataObj.put("CgNP_31_D", CgNP_31_D.getText().toString());
                    dataObj.put("CgNP_32_D", CgNP_32_D.getText().toString());
                    dataObj.put("CgNP_41_D", CgNP_41_D.getText().toString());
                    dataObj.put("CgNP_42_D", CgNP_42_D.getText().toString());
                    dataObj.put("CgNP_51_D", CgNP_51_D.getText().toString());
                    dataObj.put("CgNP_52_D", CgNP_52_D.getText().toString());
                    dataObj.put("CgNP_53_D", CgNP_53_D.getText().toString());
                    dataObj.put("BageNP_11_D", BageNP_11_D.getText().toString());
                    dataObj.put("BageNP_12_D", BageNP_12_D.getText().toString());
                    dataObj.put("BageNP_13_D", BageNP_13_D.getText().toString());
                    dataObj.put("BageNP_21_D", BageNP_21_D.getText().toString());
                    dataObj.put("BageNP_22_D", BageNP_22_D.getText().toString());
                    dataObj.put("BageNP_23_D", BageNP_23_D.getText().toString());
                    dataObj.put("BageNP_31_D", BageNP_31_D.getText().toString());
                    dataObj.put("BageNP_32_D", BageNP_32_D.getText().toString());
                    dataObj.put("BageNP_41_D", BageNP_41_D.getText().toString());
                    dataObj.put("BageNP_42_D", BageNP_42_D.getText().toString());
                    dataObj.put("BageNP_51_D", BageNP_51_D.getText().toString());
                    dataObj.put("BageNP_52_D", BageNP_52_D.getText().toString());
                    dataObj.put("BageNP_53_D", BageNP_53_D.getText().toString());

                    RedCapHomePage.globalWebSocket.send(dataObj.toString());
                    Toast.makeText(context, "Data Submitted Successfully", Toast.LENGTH_LONG).show();

                    // Marks the sub-activity finished under the same rule as the other two submit
                    // buttons.
                    if (FlightStartActivity.running == 1 || FlightStartActivity.running == 2) {
                        String isComplete = taskDone(Integer.parseInt(subactivityId), "is_completed");
                        if (!isComplete.equals("1")) {
                            taskDone(Integer.parseInt(subactivityId), "finished");
                        }
                    }

                    // Stores the same per-flight entry; whichever button submitted last wins.
                    try {
                        Gson gson = new Gson();
                        String storedHashMapString = AppController.tDb.getString("activity_editional_data");
                        Type type = new TypeToken<HashMap<String, String>>() {}.getType();
                        HashMap<String, String> flightHashmap = gson.fromJson(storedHashMapString, type);
                        if (flightHashmap == null) {
                            flightHashmap = new HashMap<>();
                        }

                        flightHashmap.put(FlightStartActivity.currentFlightId, dataObj.toString());
                        String hashMapString = gson.toJson(flightHashmap);
                        AppController.tDb.putString("activity_editional_data", hashMapString);
                        dialog1.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    Log.e("", "");

                } catch (Exception e) {

                }
                return true;
            }
        });


        // Closing clears jObjSubActivityData, so the next open reads it from the flight again.
        // Submitting and touching outside the dialog do not clear it.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jObjSubActivityData = null;
                dialog1.dismiss();
            }
        });

        // The top close button discards the same way as the bottom one.
        CloseButtonTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jObjSubActivityData = null;
                dialog1.dismiss();
            }
        });

        // The duplicate form's close button also clears the data and closes the whole dialog, not
        // just the duplicate part.
        closeButtonDuplicateId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jObjSubActivityData = null;
                dialog1.dismiss();
            }
        });
        // The dialog, its fields and their watchers are built fresh on every call, so nothing
        // typed carries over unless it was submitted and saved.
        dialog1.show();
    }

    /**
     * Opens a picker of whole numbers from -20 to 20 and writes the chosen one as text into
     * editView, which must be an EditText or the cast on OK throws.
     */
    public void setValue(final View editView) {
        final Dialog dialog1 = new Dialog(context);
        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog1.setContentView(R.layout.number_picker_dialog);
        dialog1.setCanceledOnTouchOutside(true);
        dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        final NumberPicker numberPick = (NumberPicker) dialog1.findViewById(R.id.numberPick);
        Button okButton = (Button) dialog1.findViewById(R.id.okButton);

        // 41 labels. The picker works on indexes 0 to 40 and shows these strings in their place.
        final String[] displayedValues = new String[]{"-20", "-19", "-18", "-17", "-16", "-15", "-14", "-13", "-12",
                "-11", "-10", "-9", "-8", "-7", "-6", "-5", "-4", "-3", "-2", "-1",
                "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12",
                "13", "14", "15", "16", "17", "18", "19", "20"};
        numberPick.setMinValue(0);
        numberPick.setMaxValue(displayedValues.length - 1);
        numberPick.setDisplayedValues(displayedValues);
        // Index 20 holds the label "0", which is the starting choice.
        numberPick.setValue(20);
        numberPick.setFormatter(new NumberPicker.Formatter() {
            public String format(int index) {
                return value;
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The index maps straight to a label: index 25 gives "5", and index 3 gives "-17".
                int index = numberPick.getValue();
                value = displayedValues[index];
                EditText et = (EditText) editView;
                et.setText(value);
                dialog1.dismiss();
            }
        });
        dialog1.show();
    }

    /**
     * Last value chosen in setValue; it is an adapter field, so it is shared by all setValue
     * dialogs.
     */
    String value = "";

    /**
     * Holds one card's views and the bean set by setData. Both click listeners read the live
     * adapter position instead of the position from binding.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        /**
         * Set by setData. updateTimeRemaining uses its subactivityId to find the current bean and
         * its totalTime for the allowance.
         */
        public SubActivityBean mModel;
        TextView typeTv, departmentTv;
        RelativeLayout doneButton;
        TextView textOnButton;
        RelativeLayout remarkButton, timrRl;
        TextView timeTv, finishedText, startTimeTv;
        ImageView pencilImage;
        TextView userWritenTime;
        TextView notation;
        RelativeLayout subactivityRl;
        CardView card_view1;
        ImageView watchImageView;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.departmentTv = (TextView) itemView.findViewById(R.id.departmentTv);
            this.doneButton = (RelativeLayout) itemView.findViewById(R.id.doneButton);
            this.textOnButton = (TextView) itemView.findViewById(R.id.textOnButton);
            this.remarkButton = (RelativeLayout) itemView.findViewById(R.id.remarkButton);
            this.timrRl = (RelativeLayout) itemView.findViewById(R.id.timrRl);
            this.timeTv = (TextView) itemView.findViewById(R.id.timeTv);
            this.finishedText = (TextView) itemView.findViewById(R.id.finishedText);
            this.startTimeTv = (TextView) itemView.findViewById(R.id.startTimeTv);
            this.pencilImage = (ImageView) itemView.findViewById(R.id.pencilImage);
            this.userWritenTime = (TextView) itemView.findViewById(R.id.userWritenTime);
            this.notation = (TextView) itemView.findViewById(R.id.notation);
            this.subactivityRl = (RelativeLayout) itemView.findViewById(R.id.subactivityRl);
            this.card_view1 = (CardView) itemView.findViewById(R.id.card_view1);
            this.watchImageView = (ImageView) itemView.findViewById(R.id.watchImageView);


            // Tapping the card opens the Fuel/LIR form for every user type, with no check that
            // form data exists. openFuelReportForm still applies the read-only rules.
            card_view1.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {

                    int pos = getAdapterPosition();
                    // NO_POSITION means the holder is not tied to an item at that moment, for
                    // example while it is being removed; the tap is ignored then.
                    if (pos != RecyclerView.NO_POSITION) {

                        final SubActivityBean clickedDataItem = subActivities.get(pos);

                        int id = clickedDataItem.getSubactivityId();
                        if (clickedDataItem.getSubActivityName().equalsIgnoreCase("Fuel/LIR Report")) {
                            jObjSubActivityData = RedCapHomePage.flightDetail.get(FlightStartActivity.position).jsonObjSubActivityFormData;
                            openFuelReportForm(id + "");
                        }
                    }
                }
            });

            // Tapping elsewhere on the item opens the form only for a stored user type of "3".
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION) {

                        final SubActivityBean clickedDataItem = subActivities.get(pos);

                        int id = clickedDataItem.getSubactivityId();
                        if (clickedDataItem.getSubActivityName().equalsIgnoreCase("Fuel/LIR Report")) {
                            jObjSubActivityData = RedCapHomePage.flightDetail.get(FlightStartActivity.position).jsonObjSubActivityFormData;
                            if (AppController.tDb.getString("user_type").equals("3")) {
                                openFuelReportForm(id + "");
                            }
                        }
                    }
                }
            });

        }

        /**
         * Only stores the bean. All view work is done by onBindViewHolder and updateTimeRemaining.
         */
        public void setData(SubActivityBean item, int position) {
            mModel = item;

        }

        /**
         * Finds this holder's bean by id in the shared list and refreshes the card: buttons,
         * colour, time rows and countdown. View changes happen only while
         * BilowBingFragment.belowFragVisible, but the remaining time is still stored into
         * executedTime when the fragment is hidden. Any exception ends the refresh silently.
         */
        public void updateTimeRemaining(long currentTime) {
            int holderId = mModel.subactivityId;
            String idFromHolder = String.valueOf(holderId);

            try {
                // Scans the whole shared list for the bean whose id equals mModel's. Ids are
                // compared as strings.
                for (int i = 0; i < subActivities.size(); i++) {
                    SubActivityBean subActivity = subActivities.get(i);

                    String subActivityId = String.valueOf(subActivity.getSubactivityId());
                    String subactivityStartTime = subActivity.getSubactivityStartTime();
                    String subactivityEndTime = subActivity.getSubactivityEndTime();
                    String userWrittenStartTime = subActivity.getUserWrittenStartTime();
                    String userWrittenEndTime = subActivity.getUserWrittenEndTime();
                    boolean isEnable = subActivity.isEnable();
                    // The "@@" suffixes are stripped only while the fragment is visible, because
                    // only then are the time rows drawn.
                    if (BilowBingFragment.belowFragVisible) {
                        if (!subactivityStartTime.equals("")) {
                            if (subactivityStartTime.contains("@@")) {
                                String[] splitStartTime = subactivityStartTime.split("@@");
                                subactivityStartTime = splitStartTime[0];
                            }
                        }
                        if (!subactivityEndTime.equals("")) {
                            if (subactivityEndTime.contains("@@")) {
                                String[] splitEndTime = subactivityEndTime.split("@@");
                                subactivityEndTime = splitEndTime[0];
                            }
                        }

                        if (!userWrittenStartTime.equals("")) {
                            if (userWrittenStartTime.contains("@@")) {
                                String[] splitEndTime = userWrittenStartTime.split("@@");
                                userWrittenStartTime = splitEndTime[0];
                            }
                        }

                        if (!userWrittenEndTime.equals("")) {
                            if (userWrittenEndTime.contains("@@")) {
                                String[] splitEndTime = userWrittenEndTime.split("@@");
                                userWrittenEndTime = splitEndTime[0];
                            }
                        }

                    }


                    int activityType = subActivity.getActivityType();

                    // Only the matching bean drives this card, and the loop breaks after handling
                    // it.
                    if (subActivityId.equals(idFromHolder)) {

                        String isCompleted = subActivity.getIsCompleted();
                        String isRunning = subActivity.getIsRunning();
                        long currentTimeFromStart = subActivity.getCurrentTime();
                        String diffTime = subActivity.getTimerStopTime();
                        // timerStopTime is the run time in milliseconds added up by stop_activity.
                        // It is subtracted from the allowance below.
                        long diffInLong = Long.parseLong(diffTime);


                        // Completion is read again through taskDone; "" when nothing matches
                        // counts as not done.
                        String checkDone = taskDone(Integer.parseInt(subActivityId), "is_completed");
                        if (BilowBingFragment.belowFragVisible) {
                            if (activityType == 0) {
                                timrRl.setVisibility(View.GONE);
                                if (checkDone.equals("1")) {
                                    doneButton.setVisibility(View.INVISIBLE);
                                    finishedText.setVisibility(View.VISIBLE);
                                } else {
                                    doneButton.setVisibility(View.VISIBLE);
                                    finishedText.setVisibility(View.GONE);
                                }
                            } else {
                                doneButton.setVisibility(View.GONE);
                                finishedText.setVisibility(View.GONE);
                                timrRl.setVisibility(View.VISIBLE);
                            }
                            if (activityType == 0) {
                                if (RedCapHomePage.emptype.equals("3")) {
                                    // Locks apply only to a type "3" master redcap. Cards whose id
                                    // is in idArray are greyed, and the timer, done, pencil and
                                    // remark controls are disabled.
                                    if (isMasterRedcap.equals("1")) {
                                        if (idArray.contains(holderId)) {
                                            timrRl.setClickable(false);
                                            timrRl.setEnabled(false);
                                            doneButton.setClickable(false);
                                            doneButton.setEnabled(false);
                                            pencilImage.setClickable(false);
                                            pencilImage.setEnabled(false);
                                            remarkButton.setClickable(false);
                                            remarkButton.setEnabled(false);
                                            card_view1.setCardBackgroundColor(context.getResources().getColor(R.color.light_grey));
                                        } else {
                                            // A bean flagged as not enabled is locked in the same
                                            // way even when its id is not in idArray.
                                            if (!isEnable) {
                                                timrRl.setClickable(false);
                                                timrRl.setEnabled(false);
                                                doneButton.setClickable(false);
                                                doneButton.setEnabled(false);
                                                pencilImage.setClickable(false);
                                                pencilImage.setEnabled(false);
                                                remarkButton.setClickable(false);
                                                remarkButton.setEnabled(false);
                                                card_view1.setCardBackgroundColor(context.getResources().getColor(R.color.light_grey));
                                            } else {

                                                // Done-button tasks are white while not completed
                                                // and light green once completed. Any other
                                                // isCompleted value keeps the card's previous
                                                // colour.
                                                if (isCompleted.equals("0")) {
                                                    card_view1.setCardBackgroundColor(context.getResources().getColor(R.color.white));
                                                } else if (isCompleted.equals("1")) {
                                                    card_view1.setCardBackgroundColor(context.getResources().getColor(R.color.light_green));
                                                }
                                            }
                                        }
                                    } else {
                                        if (isCompleted.equals("0")) {
                                            card_view1.setCardBackgroundColor(context.getResources().getColor(R.color.white));
                                        } else if (isCompleted.equals("1")) {
                                            card_view1.setCardBackgroundColor(context.getResources().getColor(R.color.light_green));
                                        }
                                    }
                                } else {
                                    if (isCompleted.equals("0")) {
                                        card_view1.setCardBackgroundColor(context.getResources().getColor(R.color.white));
                                    } else if (isCompleted.equals("1")) {
                                        card_view1.setCardBackgroundColor(context.getResources().getColor(R.color.light_green));
                                    }
                                }

                            } else if (activityType == 1) {
                                // Timer cards use the same lock rules as done-button tasks, then
                                // are coloured by running state instead of completion.
                                if (RedCapHomePage.emptype.equals("3")) {
                                    if (isMasterRedcap.equals("1")) {
                                        if (idArray.contains(holderId)) {
                                            timrRl.setClickable(false);
                                            timrRl.setEnabled(false);
                                            doneButton.setClickable(false);
                                            doneButton.setEnabled(false);
                                            pencilImage.setClickable(false);
                                            pencilImage.setEnabled(false);
                                            remarkButton.setClickable(false);
                                            remarkButton.setEnabled(false);
                                            card_view1.setCardBackgroundColor(context.getResources().getColor(R.color.light_grey));
                                        } else {
                                            if (!isEnable) {
                                                timrRl.setClickable(false);
                                                timrRl.setEnabled(false);
                                                doneButton.setClickable(false);
                                                doneButton.setEnabled(false);
                                                pencilImage.setClickable(false);
                                                pencilImage.setEnabled(false);
                                                remarkButton.setClickable(false);
                                                remarkButton.setEnabled(false);
                                                card_view1.setCardBackgroundColor(context.getResources().getColor(R.color.light_grey));
                                            } else {


                                                // negativeDataSendServer "1" marks a timer that went
                                                // past zero. It turns the card dark red whether the
                                                // timer is running or stopped.
                                                String negativeSign = subActivity.getNegativeDataSendServer();
                                                // Running gives pink, or dark red past zero. Stopped
                                                // ("2") gives light green, or dark red past zero.
                                                // Not started ("0") gives white.
                                                if (isRunning.equals("1")) {
                                                    if (negativeSign.equals("1")) {
                                                        card_view1.setCardBackgroundColor(context.getResources().getColor(R.color.dark_red));
                                                    } else {
                                                        card_view1.setCardBackgroundColor(context.getResources().getColor(R.color.light_pink));
                                                    }
                                                } else if (isRunning.equals("2")) {
                                                    if (negativeSign.equals("1")) {
                                                        card_view1.setCardBackgroundColor(context.getResources().getColor(R.color.dark_red));
                                                    } else {
                                                        card_view1.setCardBackgroundColor(context.getResources().getColor(R.color.light_green));
                                                    }
                                                } else if (isRunning.equals("0")) {
                                                    card_view1.setCardBackgroundColor(context.getResources().getColor(R.color.white));
                                                }
                                            }
                                        }
                                    } else {
                                        // Type "3" users who are not master get the same colouring
                                        // with no lock check.
                                        String negativeSign = subActivity.getNegativeDataSendServer();
                                        if (isRunning.equals("1")) {
                                            if (negativeSign.equals("1")) {
                                                card_view1.setCardBackgroundColor(context.getResources().getColor(R.color.dark_red));
                                            } else {
                                                card_view1.setCardBackgroundColor(context.getResources().getColor(R.color.light_pink));
                                            }
                                        } else if (isRunning.equals("2")) {
                                            if (negativeSign.equals("1")) {
                                                card_view1.setCardBackgroundColor(context.getResources().getColor(R.color.dark_red));
                                            } else {
                                                card_view1.setCardBackgroundColor(context.getResources().getColor(R.color.light_green));
                                            }
                                        } else if (isRunning.equals("0")) {
                                            card_view1.setCardBackgroundColor(context.getResources().getColor(R.color.white));
                                        }
                                    }
                                } else {
                                    // Any user type other than "3" gets the same colouring with no
                                    // lock check.
                                    String negativeSign = subActivity.getNegativeDataSendServer();
                                    if (isRunning.equals("1")) {
                                        if (negativeSign.equals("1")) {
                                            card_view1.setCardBackgroundColor(context.getResources().getColor(R.color.dark_red));
                                        } else {
                                            card_view1.setCardBackgroundColor(context.getResources().getColor(R.color.light_pink));
                                        }
                                    } else if (isRunning.equals("2")) {
                                        if (negativeSign.equals("1")) {
                                            card_view1.setCardBackgroundColor(context.getResources().getColor(R.color.dark_red));
                                        } else {
                                            card_view1.setCardBackgroundColor(context.getResources().getColor(R.color.light_green));
                                        }
                                    } else if (isRunning.equals("0")) {
                                        card_view1.setCardBackgroundColor(context.getResources().getColor(R.color.white));
                                    }
                                }
                            }

                            // Same time-row rule as onBindViewHolder, applied here to the stripped
                            // start and end values.
                            if (subactivityStartTime.equals("")) {
                                startTimeTv.setVisibility(View.GONE);
                                subactivityRl.setVisibility(View.GONE);
                            } else {
                                if (!subactivityStartTime.equals("") && subactivityEndTime.equals("")) {
                                    startTimeTv.setText(subactivityStartTime);
                                    startTimeTv.setVisibility(View.VISIBLE);
                                    subactivityRl.setVisibility(View.VISIBLE);
                                } else {
                                    startTimeTv.setText(subactivityStartTime + " to " + subactivityEndTime);
                                    startTimeTv.setVisibility(View.VISIBLE);
                                    subactivityRl.setVisibility(View.VISIBLE);
                                }
                            }


                            // Written times: with neither, the row is hidden; with both, it shows
                            // "start to end"; in any other case it shows the start value.
                            if (userWrittenStartTime.equals("") && userWrittenEndTime.equals("")) {
                                userWritenTime.setVisibility(View.GONE);
                            } else {
                                if (!userWrittenStartTime.equals("") && !userWrittenEndTime.equals("")) {
                                    userWritenTime.setVisibility(View.VISIBLE);
                                    userWritenTime.setText(userWrittenStartTime + " to " + userWrittenEndTime);
                                } else {
                                    userWritenTime.setVisibility(View.VISIBLE);
                                    userWritenTime.setText(userWrittenStartTime);
                                }
                            }
                        }

                        // The countdown is recomputed only while running; stopped timers keep
                        // their last executedTime.
                        if (isRunning.equals("1")) {
                            // Allowance in milliseconds from the totalTime minutes; for example, 5
                            // minutes gives 300000.
                            long timeInLong = mModel.totalTime * 60 * 1000;
                            // Remaining time is the allowance minus the run time already in
                            // timerStopTime minus the time since the start. Example: allowance
                            // 300000, stored 0, started 125000 ms before currentTime gives 175000,
                            // shown as "02 : 55". With 90000 stored and 60000 since the start, it
                            // gives 150000, shown as "02 : 30".
                            long timeDiff = timeInLong + currentTimeFromStart - diffInLong - currentTime;
                            // Java division and % keep the sign, so a negative timeDiff gives
                            // negative parts, which are made positive below. Minutes do not wrap
                            // at the hour, so 3725000 ms shows as "62 : 05".
                            int seconds = (int) (timeDiff / 1000) % 60;
                            int minutes = (int) (timeDiff / (60 * 1000));
                            // Text is drawn only while the fragment is visible, but the value is
                            // still stored in executedTime below.
                            if (BilowBingFragment.belowFragVisible) {

                                if (timeDiff > 0) {
                                    String secondString = String.valueOf(seconds);
                                    if (seconds < 10) {
                                        secondString = "0" + secondString;
                                    }
                                    String minuteString = String.valueOf(minutes);
                                    if (minutes < 10) {
                                        minuteString = "0" + minuteString;
                                    }
                                    if (BilowBingFragment.belowFragVisible) {
                                        timeTv.setText(minuteString + " : " + secondString);
                                    }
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
                                    if (BilowBingFragment.belowFragVisible) {
                                        timeTv.setText("-" + minuteString + " : " + secondString);
                                    }
                                    // Going past zero sets the flag on every refresh, but uploads
                                    // only on the change from "0" to "1". A type "3" user
                                    // therefore sends one upload per overrun, not one per refresh.
                                    try {
                                        String previousNegativeFlag = subActivity.getNegativeDataSendServer();
                                        subActivity.setNegativeDataSendServer("1");
                                        if (previousNegativeFlag.equals("0")) {
                                            String emptype = AppController.tDb.getString("user_type");
                                            if (emptype.equals("3")) {
                                                UploadData.onReceive(context);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // Saved on every refresh of a running timer. After a stop,
                            // onBindViewHolder shows this last value as the card's final remaining
                            // time.
                            subActivity.setExecutedTime(timeDiff);
                        }
                        // One bean per holder, so the scan ends at the first id match; later beans
                        // with the same id are never used for this card.
                        break;
                    }
                }

            } catch (Exception e) {

            }

        }
    }
}
