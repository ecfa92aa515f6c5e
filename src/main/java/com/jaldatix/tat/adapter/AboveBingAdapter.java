/*
 * Shows the above-wing sub-activities as cards in a RecyclerView and lets users start, stop,
 * finish and annotate them, or enter their times by hand. The constructor turns the redcap JSON
 * into a list of sub-activity ids that can later lock cards. onBindViewHolder fills each card and
 * wires its clicks, and MyViewHolder.updateTimeRemaining recolours the card and recomputes the
 * countdown from the bean's start millis. Timer and done actions go through the static taskDone
 * and manual times through setUserWrittenTime; both change the matching SubActivityBean in the
 * static subActivities list and, for user type "3", call UploadData.onReceive. State is shared
 * through static fields here and in RedCapHomePage, FlightStartActivity and the two fragments, so
 * the last constructed adapter supplies context and subActivities.
 */
package com.jaldatix.tat.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.jaldatix.tat.AppController;
import com.jaldatix.tat.FlightStartActivity;
import com.jaldatix.tat.R;
import com.jaldatix.tat.RedCapHomePage;
import com.jaldatix.tat.UploadData;
import com.jaldatix.tat.bean.SubActivityBean;
import com.jaldatix.tat.fragment.AboveBingFragment;
import com.jaldatix.tat.fragment.BilowBingFragment;
import com.jaldatix.tat.interfaceClasses.ApiResponseParser;
import com.jaldatix.tat.internal.CommonFunction;
import com.jaldatix.tat.internal.CustomPopup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Items are SubActivityBean objects. activityType 0 shows a done button and any other type a
 * long-press timer; onBindViewHolder and updateTimeRemaining both make this choice.
 */
public class AboveBingAdapter extends RecyclerView.Adapter<AboveBingAdapter.MyViewHolder> implements ApiResponseParser {
    /**
     * Static and set by every constructor. The remark popups cast it to Activity, so it must be
     * one for them to open; taskDone, being static, uses it for UploadData.onReceive.
     */
    static Context context;

    /**
     * Holders registered by onBindViewHolder, each one once. The constructor replaces the list and
     * nothing in this class removes entries, so a holder stays listed after it is recycled.
     */
    public static List<MyViewHolder> listHolders = null;
    /**
     * The beans every method reads and changes; because it is static, taskDone and all holders
     * work on the list passed to the latest constructor.
     */
    public static ArrayList<SubActivityBean> subActivities;

    /**
     * Set from the constructor argument; only the value "1" switches on the lock rules in
     * updateTimeRemaining for user type "3".
     */
    String isMasterRedcap = "";
    String redcapArray = "";
    /**
     * Sub-activity ids read from the redcap JSON; when the lock rules apply, a card whose id is in
     * this list is disabled and greyed. It may hold duplicates, which contains ignores.
     */
    ArrayList<Integer> idArray;

    /**
     * Working state of the time dialog in setTime; the picker and OK listeners read and write
     * these fields, so they reflect only the dialog opened last.
     */
    String startTime = "", endTime = "", userWrittenStart = "", userWrittenEnd = "";

    /**
     * Walks each redcap entry in redcapArray. Entries of other redcaps add the ids of all their
     * above-wing sub-activities; the current user's entry adds them only when its master_redcap is
     * not "1". Example: with current user A, A's master entry plus B's entry holding above-wing
     * ids 7 and 9 give idArray [7, 9].
     */
    public AboveBingAdapter(Context context, ArrayList<SubActivityBean> subActivities, String masterRedcap, String redcapArray) {

        // context and subActivities are static, so every instance and the static taskDone see the
        // most recently constructed adapter's values.
        this.context = context;
        this.redcapArray = redcapArray;

        this.subActivities = subActivities;
        this.isMasterRedcap = masterRedcap;
        listHolders = new ArrayList<MyViewHolder>();
        idArray = new ArrayList<>();

        try {
            // Any JSON or number error drops into the empty catch and keeps the ids gathered so
            // far; an unparsable redcapArray leaves idArray empty, so no card is locked by id.
            JSONArray redCapArray = new JSONArray(redcapArray);

            for (int i = 0; i < redCapArray.length(); i++) {
                JSONObject redCapObj = redCapArray.getJSONObject(i);
                String id = redCapObj.getString("redcap_id");
                // Read from the AppController.tDb store for each entry and compared as a string
                // with redcap_id.
                String userId = AppController.tDb.getString("user_id");

                if (id.equals(userId)) {
                    String isMasterRedCap = redCapObj.getString("master_redcap");
                    if (isMasterRedCap.equals("1")) {

                        // the current user's own master entry adds no ids

                    } else {

                        JSONArray groupArray = redCapObj.getJSONArray("group_json");

                        for (int j = 0; j < groupArray.length(); j++) {
                            JSONObject activityType = groupArray.getJSONObject(j);
                            String name = activityType.getString("type");

                            // The group type must match this text exactly, case included; other
                            // groups are skipped.
                            if (name.equals("ABOVE THE WING ACTIVITY")) {

                                JSONArray subActivityArray = activityType.getJSONArray("sub_act_array");

                                for (int k = 0; k < subActivityArray.length(); k++) {

                                    JSONObject subActivityObj = subActivityArray.getJSONObject(k);

                                    // The id arrives as a string; a non-numeric value throws and
                                    // ends the whole parse through the outer catch.
                                    int subActivityId = Integer.parseInt(subActivityObj.getString("id"));
                                    idArray.add(subActivityId);
                                }

                            }
                        }
                    }
                } else {
                    // Another redcap's entry contributes its above-wing ids whatever its own
                    // master_redcap value.
                    JSONArray groupArray = redCapObj.getJSONArray("group_json");

                    for (int j = 0; j < groupArray.length(); j++) {
                        JSONObject activityType = groupArray.getJSONObject(j);
                        String name = activityType.getString("type");

                        if (name.equals("ABOVE THE WING ACTIVITY")) {

                            JSONArray subActivityArray = activityType.getJSONArray("sub_act_array");

                            for (int k = 0; k < subActivityArray.length(); k++) {

                                JSONObject subActivityObj = subActivityArray.getJSONObject(k);

                                int subActivityId = Integer.parseInt(subActivityObj.getString("id"));
                                idArray.add(subActivityId);
                            }

                        }
                    }
                }
            }
        } catch (Exception ex) {

        }
    }

    @Override
    public AboveBingAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_adapter_layout, parent, false);
        AboveBingAdapter.MyViewHolder vh = new AboveBingAdapter.MyViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // mModel must be set before updateTimeRemaining below, which reads its subactivityId.
        holder.setData(subActivities.get(position), position);

        // Guarded because listHolders is a shared static list; the contains check keeps each
        // holder once even when it is bound again for another position.
        synchronized (listHolders) {
            if (!listHolders.contains(holder)) {
                listHolders.add(holder);
            }
        }

        // Taken once, so the countdown for this bind uses a single instant.
        long currentTime = System.currentTimeMillis();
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
        // Binding runs on the main thread, so runOnUiThread inside executes the refresh at once;
        // text set further down, such as timeTv, replaces what it wrote until the next refresh
        // call.
        holder.updateTimeRemaining(currentTime);

        // final so the click listeners below can capture it; they also capture position, the
        // adapter position at bind time.
        final int activityType = subActivities.get(position).activityType;

        final int subActivityId = subActivities.get(position).subactivityId;
        holder.departmentTv.setText(subActivities.get(position).subActivityName);
        holder.notation.setText(subActivities.get(position).notations);

        String subactivityStartTime = subActivities.get(position).subactivityStartTime;
        String subactivityEndTime = subActivities.get(position).subactivityEndTime;
        String isCompleted = subActivities.get(position).isCompleted;
        long executedTime = subActivities.get(position).executedTime;

        // Stored times look like "HH:mm@@<date time>", as built in taskDone; only the part before
        // "@@" is shown. A value without "@@" is shown as is.
        if (!subactivityStartTime.equals("") && subactivityStartTime.contains("@@")) {
            String[] startTimeArr = subactivityStartTime.split("@@");
            subactivityStartTime = startTimeArr[0];
        }

        if (!subactivityEndTime.equals("") && subactivityEndTime.contains("@@")) {
            String[] endTimeArr = subactivityEndTime.split("@@");
            subactivityEndTime = endTimeArr[0];
        }


        // The watch icon follows a flag kept by BilowBingFragment, not by this adapter.
        if (BilowBingFragment.listGridCheck == 1) {
            holder.watchImageView.setVisibility(View.VISIBLE);
        } else {
            holder.watchImageView.setVisibility(View.GONE);
        }

        // A completed item shows executedTime, the last remaining time written by
        // updateTimeRemaining while it ran. Example: 125000 ms gives seconds 5 and minutes 2,
        // shown as "02 : 05".
        if (isCompleted.equals("1")) {
            long timeDiff = executedTime;

            int seconds = (int) (timeDiff / 1000) % 60;

            int minutes = (int) (timeDiff / (1000 * 60));

            if (timeDiff > 0) {

                String secondString = String.valueOf(seconds);

                if (seconds < 10) {
                    secondString = "0" + secondString;
                }

                String minuteString = String.valueOf(minutes);

                if (minutes < 10) {
                    minuteString = "0" + minuteString;
                }

                holder.timeTv.setText("" + minuteString + " : " + secondString);

            } else {
                // Reached for zero as well as for negative values, so an executedTime of 0 shows
                // "-00 : 00"; the minus sign is added by hand after taking absolute values.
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

            // Not completed: shows the full budget of totalTime minutes, as "15:00" for 15, in a
            // format without the spaces of "mm : ss".
            holder.timeTv.setText("" + subActivities.get(position).totalTime + ":00");
        }



        // With no start the line is hidden even if an end exists; a start alone is shown by
        // itself, and both give "start to end".
        if (subactivityStartTime.equals("")) {
            holder.startTimeTv.setVisibility(View.GONE);
            holder.subactivityRl.setVisibility(View.GONE);
        } else if (!subactivityStartTime.equals("") && subactivityEndTime.equals("")) {
            holder.startTimeTv.setText(subactivityStartTime);
            holder.startTimeTv.setVisibility(View.VISIBLE);
            holder.subactivityRl.setVisibility(View.VISIBLE);
        } else {
            holder.startTimeTv.setText("" + subactivityStartTime + " to " + subactivityEndTime);
            holder.startTimeTv.setVisibility(View.VISIBLE);
            holder.subactivityRl.setVisibility(View.VISIBLE);
        }

        // Users whose type is not "3" can only view: the timer and done controls are disabled and
        // the pencil is hidden.
        if (!RedCapHomePage.emptype.equals("3")) {

            holder.timrRl.setClickable(false);
            holder.timrRl.setEnabled(false);

            holder.doneButton.setClickable(false);
            holder.doneButton.setEnabled(false);

            holder.pencilImage.setVisibility(View.GONE);
        }



        // Type "3" users always get the remark button, to write feedback; others see it only when
        // feedback text exists, to read it.
        if (RedCapHomePage.emptype.equals("3")) {

            holder.remarkButton.setVisibility(View.VISIBLE);

        } else {

            if (subActivities.get(position).userSubActFeedback.equals("")) {

                holder.remarkButton.setVisibility(View.GONE);

            } else {

                holder.remarkButton.setVisibility(View.VISIBLE);

            }
        }

        // Read through taskDone, which looks the bean up by id; an empty result, as when the id is
        // missing, counts as not done.
        String checkDone = taskDone(subActivityId, "is_completed");

        // Type 0 items are finished with a single tap and have no timer; every other type uses the
        // long-press timer instead.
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

        // A long press toggles the timer through taskDone. The listener changes only the bean, so
        // the card shows the new state when it is next bound or refreshed.
        holder.timrRl.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Actions are accepted only while FlightStartActivity.running is 1 or 2.
                if (FlightStartActivity.running == 1 || FlightStartActivity.running == 2) {

                    String isRunning = taskDone(subActivityId, "is_running");

                    // isRunning "0" starts and "1" stops; at "2" the timer has already stopped and
                    // the press does nothing, so each item can be timed once.
                    if (isRunning.equals("0")) {
                        taskDone(subActivityId, "start_activity");
                    } else if (isRunning.equals("1")) {
                        taskDone(subActivityId, "stop_activity");
                    }
                }
                return true;
            }
        });

        // Marks a type 0 item finished; an item already completed is left unchanged, and the same
        // running guard as the timer applies.
        holder.doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (FlightStartActivity.running == 1 || FlightStartActivity.running == 2) {

                    String checkDone = taskDone(subActivityId, "is_completed");
                    if (!checkDone.equals("1")) {
                        taskDone(subActivityId, "finished");
                    }
                }
            }
        });

        // Type "3" users edit feedback through sendFeedback; others get the stored
        // userSubActFeedback shown in a popup.
        holder.remarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (RedCapHomePage.emptype.equals("3")) {
                    sendFeedback(position);
                } else {
                    // The cast needs context to be an Activity, otherwise a ClassCastException is
                    // thrown from the click.
                    CustomPopup feedback = new CustomPopup((Activity) context);
                    feedback.commonPopup(subActivities.get(position).userSubActFeedback);
                }
            }
        });

        // Opens the manual time dialog with the bean's stored user-written values, which setTime
        // strips of their "@@" part.
        holder.pencilImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setTime(subActivityId, activityType, subActivities.get(position).userWrittenStartTime,
                        subActivities.get(position).userWrittenEndTime, subActivities.get(position));
            }
        });
    }

    /**
     * Opens the feedback popup for the bean at position; an out-of-range position or a context
     * that is not an Activity throws and is only printed.
     */
    public void sendFeedback(int position) {

        try {
            SubActivityBean subActivityObj = subActivities.get(position);

            CustomPopup feedback = new CustomPopup((Activity) context);
            feedback.feedbackPopup(context, subActivityObj);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the manual time dialog. Both pickers keep their choice in startTime and endTime; OK
     * checks the input and saves through setUserWrittenTime only if a time was picked in this
     * dialog, filling the other side from the earlier value.
     */
    public void setTime(final int subActivityId, final int activityType, String userWrittenStartValue, String userWrittenEndValue,
                        SubActivityBean sb) {
        userWrittenStart = "";
        userWrittenEnd = "";

        // Same "@@" stripping as in binding, leaving the HH:mm part for prefill and for the OK
        // checks.
        if (!userWrittenStartValue.equals("") && userWrittenStartValue.contains("@@")) {
            String[] userStartTimeArr = userWrittenStartValue.split("@@");

            userWrittenStart = userStartTimeArr[0];
        } else {
            userWrittenStart = userWrittenStartValue;
        }

        if (!userWrittenEndValue.equals("") && userWrittenEndValue.contains("@@")) {
            String[] userEndTimeArr = userWrittenEndValue.split("@@");

            userWrittenEnd = userEndTimeArr[0];
        } else {
            userWrittenEnd = userWrittenEndValue;
        }

        // A new dialog is built on each call, so listeners from an earlier dialog are not reused.
        final Dialog dialog1 = new Dialog(context);

        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog1.setContentView(R.layout.timer_dialog);

        dialog1.setCanceledOnTouchOutside(true);

        final TextView stratText = (TextView) dialog1.findViewById(R.id.stratText);

        final TextView endText = (TextView) dialog1.findViewById(R.id.endText);

        CardView card_view2 = (CardView) dialog1.findViewById(R.id.card_view2);

        Button ok = (Button) dialog1.findViewById(R.id.ok);

        // Cleared so that only a pick made in this dialog counts as a change on OK.
        startTime = "";

        endTime = "";

        // Type 0 items hide the end time card and record just a start.
        if (activityType == 0) {
            card_view2.setVisibility(View.GONE);
        } else {
            card_view2.setVisibility(View.VISIBLE);
        }

        // Earlier values prefill the labels; an empty value leaves the layout's default text.
        if (!userWrittenStart.equals("")) {
            stratText.setText(userWrittenStart);
        }

        if (!userWrittenEnd.equals("")) {
            endText.setText(userWrittenEnd);
        }

        // The picker opens at the current time in 24-hour mode.
        stratText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar mcurrentTime = Calendar.getInstance();

                final int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);

                final int minute = mcurrentTime.get(Calendar.MINUTE);

                TimePickerDialog mTimePicker = new TimePickerDialog(context,
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                                // Zero-pads both parts: hour 9 and minute 5 become "09:05".
                                String hour = String.valueOf(selectedHour);
                                String minuteString = String.valueOf(selectedMinute);

                                if (hour.length() == 1) {
                                    hour = "0" + hour;
                                }

                                if (minuteString.length() == 1) {
                                    minuteString = "0" + minuteString;
                                }

                                stratText.setText(hour + ":" + minuteString);

                                // Stored for the OK handler; the label shows the same text.
                                startTime = hour + ":" + minuteString;
                            }
                        }, hour, minute, true);//Yes 24 hour time

                mTimePicker.setTitle("Select Time");

                mTimePicker.show();
            }
        });

        // Works like the start picker but writes endText and endTime.
        endText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar mcurrentTime = Calendar.getInstance();

                final int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);

                final int minute = mcurrentTime.get(Calendar.MINUTE);

                TimePickerDialog mTimePicker = new TimePickerDialog(context,
                        new TimePickerDialog.OnTimeSetListener() {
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

        // Validation runs before saving: a timed item cannot get an end without a start.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // For type 1 the dialog stays open with a toast when neither a picked nor an
                // earlier start exists but an end does, picked now or from before. Every other
                // case closes the dialog.
                if (activityType == 1) {
                    if (startTime.equals("") && userWrittenStart.equals("") && (!endTime.equals("") || !userWrittenEnd.equals(""))) {

                        Toast.makeText(context, "Please write start time", Toast.LENGTH_LONG).show();

                        return;

                    } else {
                        dialog1.dismiss();
                    }

                } else {
                    dialog1.dismiss();
                }


                // Pressing OK without picking anything saves nothing, even if earlier values
                // exist.
                if (!startTime.equals("") || !endTime.equals("")) {

                    // A side not picked now falls back to the earlier value. Example: earlier
                    // start "10:15" and picked end "11:00" save start "10:15" and end "11:00".
                    if (startTime.equals("") && !userWrittenStart.equals("")) {
                        startTime = userWrittenStart;
                    }

                    if (endTime.equals("") && !userWrittenEnd.equals("")) {
                        endTime = userWrittenEnd;
                    }

                    // Saves into the bean, then refreshes through the adapter held in
                    // AboveBingFragment.mAdapter rather than through this instance.
                    setUserWrittenTime(subActivityId, startTime, endTime);

                    AboveBingFragment.mAdapter.notifyDataSetChanged();

                }

            }
        });

        dialog1.show();
    }

    /**
     * Stores hand-entered times on the first bean with this id; an empty start or end leaves that
     * side as it was, so times can be added but not cleared here.
     */
    public void setUserWrittenTime(int subActivityId, String startTime, String endTime) {

        try {
            for (int i = 0; i < subActivities.size(); i++) {

                SubActivityBean subActivityObj = subActivities.get(i);

                if (subActivityObj.getSubactivityId() == subActivityId) {

                    // Adds seconds to the picked time: "09:05" becomes
                    // CommonFunction.currentDate() + " 09:05:00", and the saved value is "09:05@@"
                    // followed by it, the same shape as the times taskDone writes.
                    String createdStartTime = CommonFunction.currentDate() + " " + startTime + ":00";

                    String createdEndTime = CommonFunction.currentDate() + " " + endTime + ":00";

                    if (!startTime.equals("")) {
                        subActivityObj.setUserWrittenStartTime(startTime + "@@" + createdStartTime);
                    }

                    if (!endTime.equals("")) {
                        subActivityObj.setUserWrittenEndTime(endTime + "@@" + createdEndTime);
                    }

                    // Uploads only for user type "3", read here from AppController.tDb rather than
                    // from RedCapHomePage.emptype.
                    String emptype = AppController.tDb.getString("user_type");

                    if (emptype.equals("3")) {
                        UploadData.onReceive(context);
                    }

                    // Stops at the first matching id; a later bean with the same id is not
                    // changed.
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static dispatcher for the item actions, keyed by id and a type string. "is_completed" and
     * "is_running" return the bean's flag; "start_activity", "stop_activity" and "finished" change
     * the bean and return "". An unknown type, an id not in subActivities or any exception also
     * gives "".
     */
    public static String taskDone(int subActivityId, String type) {
        String res = "";

        try {
            // Reads the static list, so it serves whichever adapter was constructed last.
            for (int i = 0; i < subActivities.size(); i++) {

                SubActivityBean subActivityObj = subActivities.get(i);

                if (subActivityObj.getSubactivityId() == subActivityId) {

                    if (type.equals("is_completed")) {

                        res = subActivityObj.getIsCompleted();

                        break;

                    } else if (type.equals("start_activity")) {

                        // Starting records the start in two forms: the "HH:mm@@date time" text for
                        // display and epoch millis in currentTime, which the countdown in
                        // updateTimeRemaining measures from.
                        Calendar cal = Calendar.getInstance();

                        // %1$tH:%1$tM formats the single Calendar argument as two-digit 24-hour
                        // hour and minute, such as "09:05".
                        String currentTimeString = String.format("%1$tH:%1$tM", cal);

                        subActivityObj.setCurrentTime(System.currentTimeMillis());

                        currentTimeString = currentTimeString + "@@" + CommonFunction.currentDateTime();

                        subActivityObj.setSubactivityStartTime(currentTimeString);

                        // isRunning "1" makes updateTimeRemaining count this item down and colour
                        // it pink or dark red.
                        subActivityObj.setIsRunning("1");

                        String emptype = AppController.tDb.getString("user_type");

                        if (emptype.equals("3")) {
                            UploadData.onReceive(context);
                        }
                        break;
                    } else if (type.equals("stop_activity")) {
                        // Stopping sets the end text, isRunning "2" and isCompleted "1" in one
                        // step; currentTime is left as it was.
                        Calendar cal = Calendar.getInstance();

                        String currentTimeString = String.format("%1$tH:%1$tM", cal);

                        currentTimeString = currentTimeString + "@@" + CommonFunction.currentDateTime();

                        subActivityObj.setSubactivityEndTime(currentTimeString);

                        subActivityObj.setIsRunning("2");

                        subActivityObj.setIsCompleted("1");

                        String emptype = AppController.tDb.getString("user_type");

                        if (emptype.equals("3")) {
                            UploadData.onReceive(context);
                        }


                        break;
                    } else if (type.equals("is_running")) {
                        res = subActivityObj.getIsRunning();

                        break;
                    } else if (type.equals("finished")) {
                        // Finishing a type 0 item stamps the current time as its start, not its
                        // end, so the card shows a single time.
                        Calendar cal = Calendar.getInstance();

                        String currentTimeString = String.format("%1$tH:%1$tM", cal);

                        currentTimeString = currentTimeString + "@@" + CommonFunction.currentDateTime();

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
        } catch (Exception e) {

        }
        // Empty unless one of the two read types found the id.
        return res;
    }

    /**
     * Counts the static list, the same one taskDone and the holders scan.
     */
    @Override
    public int getItemCount() {
        return subActivities.size();
    }

    /**
     * Holds the card views for one bean; updateTimeRemaining finds that bean again in
     * subActivities by the id of mModel.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView departmentTv, notation;

        TextView timeTv, startTimeTv, finishedText, userWritenTime;

        ImageView pencilImage;

        public SubActivityBean mModel;

        RelativeLayout doneButton, remarkButton, timrRl, subactivityRl, rlEnabDisb;

        TextView typeTv;

        CardView card_view1;

        ImageView watchImageView;

        /**
         * Looks up each view once; grid_adapter_layout must contain all these ids.
         */
        public MyViewHolder(View itemView) {
            super(itemView);
            departmentTv = (TextView) itemView.findViewById(R.id.departmentTv);


            doneButton = (RelativeLayout) itemView.findViewById(R.id.doneButton);
            remarkButton = (RelativeLayout) itemView.findViewById(R.id.remarkButton);
            timrRl = (RelativeLayout) itemView.findViewById(R.id.timrRl);

            timeTv = (TextView) itemView.findViewById(R.id.timeTv);
            startTimeTv = (TextView) itemView.findViewById(R.id.startTimeTv);
            notation = (TextView) itemView.findViewById(R.id.notation);
            finishedText = (TextView) itemView.findViewById(R.id.finishedText);
            userWritenTime = (TextView) itemView.findViewById(R.id.userWritenTime);
            pencilImage = (ImageView) itemView.findViewById(R.id.pencilImage);
            subactivityRl = (RelativeLayout) itemView.findViewById(R.id.subactivityRl);
            card_view1 = (CardView) itemView.findViewById(R.id.card_view1);

            rlEnabDisb = (RelativeLayout) itemView.findViewById(R.id.rlEnabDisb);

            watchImageView = (ImageView) itemView.findViewById(R.id.watchImageView);
        }

        /**
         * Only the bean is kept; the position argument is not stored.
         */
        public void setData(SubActivityBean item, int position) {
            this.mModel = item;
        }

        /**
         * Refreshes this holder from its bean on the UI thread of RedCapHomePage.activity. The
         * bean is found by scanning subActivities for the holder's sub-activity id, and only the
         * first match is used.
         */
        public void updateTimeRemaining(final long currentTime) {

            // Posted to RedCapHomePage.activity so callers on other threads can use it; that
            // activity must be set before any refresh.
            RedCapHomePage.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // mModel must already be set by setData; a null here throws outside the try
                    // below.
                    int holderId = mModel.subactivityId;

                    String idFromHolder = String.valueOf(holderId);

                    try {


                        // Every bean is read and, while the fragment is visible, has its times
                        // stripped until the holder's id is found.
                        for (int i = 0; i < subActivities.size(); i++) {

                            SubActivityBean subActivity = subActivities.get(i);

                            String subActivityId = String.valueOf(subActivity.getSubactivityId());

                            String subactivityStartTime = subActivity.getSubactivityStartTime();

                            String subactivityEndTime = subActivity.getSubactivityEndTime();



                            String userWrittenStartTime = subActivity.getUserWrittenStartTime();

                            String userWrittenEndTime = subActivity.getUserWrittenEndTime();


                            boolean isEnable = subActivity.isEnable();

                            // Stripping happens only while the above-wing fragment is visible; the
                            // display code that uses the results is guarded the same way.
                            if (AboveBingFragment.aboveFragVisible) {

                                if (!subactivityStartTime.equals("") && subactivityStartTime.contains("@@")) {
                                    String[] startTimeArr = subactivityStartTime.split("@@");

                                    subactivityStartTime = startTimeArr[0];
                                }

                                if (!subactivityEndTime.equals("") && subactivityEndTime.contains("@@")) {
                                    String[] endTimeArr = subactivityEndTime.split("@@");

                                    subactivityEndTime = endTimeArr[0];
                                }

                                if (!userWrittenStartTime.equals("") && userWrittenStartTime.contains("@@")) {
                                    String[] startArr = userWrittenStartTime.split("@@");

                                    userWrittenStartTime = startArr[0];
                                }


                                if (!userWrittenEndTime.equals("") && userWrittenEndTime.contains("@@")) {
                                    String[] endArr = userWrittenEndTime.split("@@");

                                    userWrittenEndTime = endArr[0];
                                }
                            }


                            int activityType = subActivity.getActivityType();


                            // Both ids are strings built from ints, so this is the same as an int
                            // match.
                            if (subActivityId.equals(idFromHolder)) {

                                String isCompleted = subActivity.getIsCompleted();

                                String isRunning = subActivity.getIsRunning();


                                long currentTimeFromStart = subActivity.getCurrentTime();
                                String diffTime = subActivity.getTimerStopTime();

                                // timerStopTime must be a decimal long; anything else throws, and
                                // the catch below ends this refresh before the card is touched.
                                long diffInLong = Long.parseLong(diffTime);


                                // Same value as isCompleted above, read again through taskDone by
                                // id.
                                String checkDone = taskDone(Integer.parseInt(subActivityId), "is_completed");


                                /****** DONE button and finished text code block ********/

                                if (AboveBingFragment.aboveFragVisible) {
                                    // Repeats the bind-time choice of done button versus timer so
                                    // a refresh keeps the card in step with the bean.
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
                                }


                                /*********DONE button and finished text code block end ********/


                                /****** CARD color and timer control code block ********/
                                if (AboveBingFragment.aboveFragVisible) {
                                    // Card colour and locking. For user type "3" with
                                    // isMasterRedcap "1", a card is disabled and grey when its id
                                    // is in idArray or its bean is not enabled; otherwise, and for
                                    // all other users, the colour shows state only.
                                    if (activityType == 0) {
                                        if (RedCapHomePage.emptype.equals("3")) {

                                            if (isMasterRedcap.equals("1")) {
                                                if (idArray.contains(holderId)) {
                                                    // Within this class these controls are enabled again
                                                    // only by the unlock at the start of
                                                    // onBindViewHolder.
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
                                                        // Type 0 colours: white while not done, light green
                                                        // once isCompleted is "1"; other values leave the
                                                        // colour unchanged.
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


                                        // Type 1 follows the same lock rules but colours by
                                        // isRunning; any other activityType leaves the colour as
                                        // it was.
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

                                                        // negativeDataSendServer "1" marks that the
                                                        // countdown went below zero, set further down in
                                                        // this method; it turns the card dark red while
                                                        // running and after stopping.
                                                        String negativeSign = subActivity.getNegativeDataSendServer();


                                                        // Running is light pink, stopped is light green and
                                                        // not started is white, unless the overrun flag
                                                        // makes it dark red.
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

                                /*********CARD color and timer control code block end ********/


                                    /****** Start time and End time view check ********/

                                    if (subactivityStartTime.equals("")) {
                                        // Same start and end text rules as in onBindViewHolder.
                                        startTimeTv.setVisibility(View.GONE);
                                        subactivityRl.setVisibility(View.GONE);
                                    } else if (!subactivityStartTime.equals("") && subactivityEndTime.equals("")) {
                                        startTimeTv.setText(subactivityStartTime);
                                        startTimeTv.setVisibility(View.VISIBLE);
                                        subactivityRl.setVisibility(View.VISIBLE);
                                    } else {
                                        startTimeTv.setText("" + subactivityStartTime + " to " + subactivityEndTime);
                                        startTimeTv.setVisibility(View.VISIBLE);
                                        subactivityRl.setVisibility(View.VISIBLE);
                                    }

                                    // Hand-entered times follow the same pattern: none hides the
                                    // line, both give "start to end" and a start alone is shown by
                                    // itself; an end without a start is not shown.
                                    if (userWrittenStartTime.equals("")) {
                                        userWritenTime.setVisibility(View.GONE);
                                    } else if (!userWrittenStartTime.equals("") && !userWrittenEndTime.equals("")) {
                                        userWritenTime.setVisibility(View.VISIBLE);
                                        userWritenTime.setText("" + userWrittenStartTime + " to " + userWrittenEndTime);
                                    } else {
                                        userWritenTime.setVisibility(View.VISIBLE);
                                        userWritenTime.setText(userWrittenStartTime);
                                    }


                                    /********** Start time and End time view check end  ********/
                                }
                                // The countdown runs only while the timer is running; other states
                                // leave executedTime unchanged.
                                if (isRunning.equals("1")) {

                                    // totalTime is the budget in minutes, taken from the bound
                                    // bean mModel.
                                    long timeInLong = mModel.totalTime * 60 * 1000;

                                    // Remaining time is the budget minus the time since start
                                    // minus the stored timerStopTime. Example: totalTime 10 gives
                                    // 600000; started 240000 ms ago with timerStopTime "0" leaves
                                    // 360000, shown as "06 : 00".
                                    long timeDiff = timeInLong + currentTimeFromStart - diffInLong - currentTime;


                                    if (AboveBingFragment.aboveFragVisible) {

                                        // The cast binds before % 60, and Java's remainder keeps
                                        // the sign. So -65000 ms gives seconds -5 and minutes -1,
                                        // which the negative branch turns into "-01 : 05". Minutes
                                        // are not wrapped at the hour: 3900000 ms shows as
                                        // "65 : 00".
                                        int seconds = (int) (timeDiff / 1000) % 60;

                                        int minutes = (int) (timeDiff / (1000 * 60));

                                        // Only strictly positive values print without a sign.
                                        if (timeDiff > 0) {

                                            String secondString = String.valueOf(seconds);

                                            if (seconds < 10) {
                                                secondString = "0" + secondString;
                                            }

                                            String minuteString = String.valueOf(minutes);

                                            if (minutes < 10) {
                                                minuteString = "0" + minuteString;
                                            }

                                            timeTv.setText("" + minuteString + " : " + secondString);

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


                                            if (AboveBingFragment.aboveFragVisible) {

                                                timeTv.setText("-" + minuteString + " : " + secondString);

                                                try {
                                                    // The overrun flag is set on every negative tick,
                                                    // but the upload runs only on the change from "0",
                                                    // so one overrun sends once; if the flag held any
                                                    // other value nothing is sent.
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
                                    }

                                    // Stored on every running tick, whether the fragment is
                                    // visible or not, so onBindViewHolder can show the final value
                                    // once the item completes.
                                    subActivity.setExecutedTime(timeDiff);
                                }

                                // Only the first bean with the holder's id is handled.
                                break;
                            }
                        }
                    } catch (Exception ex) {

                    }
                }
            });
        }
    }

    /**
     * Empty implementation of ApiResponseParser; nothing in this class reads responses.
     */
    @Override
    public void parseResponse(String res) {

    }
}
