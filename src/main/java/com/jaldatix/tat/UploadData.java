/*
 * Builds a JSON snapshot of one flight's activity timings from RedCapHomePage.flightDetail, caches
 * it by flight id in the AppController.tDb store, sends it over the shared websocket when online,
 * and appends each sent payload to a per-day file. onReceive drives this path: it stores the
 * context, calls updateOnServer to fill finalData and the cache, then sends and logs. The methods
 * share state through static fields, so each call overwrites what the previous one left.
 * writeToDailyFile and updateOnServer depend on mContext having been set by an earlier onReceive.
 * When there is no connection, a popup on the flight screen's activity is shown instead of
 * sending.
 */
package com.jaldatix.tat;

import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaldatix.tat.bean.AmDmGlobalBean;
import com.jaldatix.tat.bean.SubActivityBean;
import com.jaldatix.tat.internal.CommonFunction;
import com.jaldatix.tat.internal.CustomPopup;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class UploadData {

    /**
     * Set by onReceive and read by updateOnServer and writeToDailyFile, so onReceive must run
     * before either is used alone.
     */
    static Context mContext;
    /**
     * Parsed integer of the flight's isRunning string from the last updateOnServer. It is assigned
     * partway through the build, so it can change even when a later step fails.
     */
    static int misRunning = 0;
    /**
     * Flight id of the last flight updateOnServer read. It is set before the JSON is built, so it
     * is updated even when the build later throws.
     */
    static String flightIdOffline = "";
    /**
     * Last JSON payload built by updateOnServer, or "" when the last build threw.
     */
    static String finalData = "";

    /**
     * Uploads the flight open on the flight screen, at FlightStartActivity.position.
     */
    public static void onReceive(Context context) {
        // FlightStartActivity.position must be a valid index into flightDetail. Otherwise
        // updateOnServer fails, finalData stays empty and nothing is sent.
        onReceive(context, FlightStartActivity.position);
    }

    /**
     * Uploads the flight at position in RedCapHomePage.flightDetail. Stores the context first,
     * because updateOnServer reads it for the telephony lookup.
     */
    public static void onReceive(Context context, int position) {

        mContext = context;

        // Goes into the payload's "MsgType" field, so every upload from onReceive carries this
        // same value.
        String msgType="2";

        updateOnServer(msgType,position);
        // A build that failed left nothing to send, and no earlier flight's payload is resent.
        if (finalData.equals("")) {
            return;
        }
        // Both catches only print the stack trace. If send throws, writeToDailyFile is skipped, so
        // the daily file records only payloads whose send call returned.
        try {
            try {

                if (CommonFunction.isConnectingToInternet(context)) {

                    long currentTime = System.currentTimeMillis();

                    // The time in milliseconds is stored before the send, so it is recorded even
                    // if the send then throws.
                    AppController.tDb.putLong("five_sec", currentTime);

                    RedCapHomePage.globalWebSocket.send(finalData);

                    // Reached only after send returns without throwing, so the daily file mirrors
                    // what was handed to the socket.
                    writeToDailyFile(finalData);

                } else {

                    // The popup uses FlightStartActivity.mActivity rather than the passed context,
                    // so this branch depends on that activity being set. If it is null, the
                    // exception is caught and printed, and no popup appears.
                    CustomPopup cp = new CustomPopup(FlightStartActivity.mActivity);
                    cp.commonPopup(FlightStartActivity.mActivity.getResources().getString(R.string.internet_connection));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * position indexes RedCapHomePage.flightDetail. Any failure here, such as a bad index or a
     * non-numeric isRunning, skips the rest, leaving finalData empty and the cache unchanged.
     */
    public static void updateOnServer(String msgType , int position) {
        // Cleared first so that a failure anywhere below leaves "" instead of the previous
        // flight's payload. onReceive tests for this empty value.
        finalData = "";

        try {

            String deviceid ="";

            String userId = AppController.tDb.getString("user_id");
            String redCapName = AppController.tDb.getString("user_name");
            String userType = AppController.tDb.getString("user_type");

            // If the telephony lookup throws, for example a SecurityException without phone-state
            // permission or a missing service, deviceid stays "" and the build continues.
            try {
                TelephonyManager telephonyManager = (TelephonyManager) mContext
                        .getSystemService(Context.TELEPHONY_SERVICE);

                deviceid = telephonyManager.getDeviceId();
            }catch (Exception e){

                Log.e("","");
            }

            JSONObject rootObject = new JSONObject();// root base
            JSONObject jaboveObj;

            // A position outside the list throws IndexOutOfBoundsException, which the outer catch
            // swallows.
            AmDmGlobalBean beanData = RedCapHomePage.flightDetail.get(position);

            String flightId = beanData.getFlightId();
            flightIdOffline = flightId;

            String flightNum = beanData.getFlightNum();
            String flightType = beanData.getFlightType();
            String arrOrDeprTime = beanData.getArrOrDeprTime();
            String isRunning = beanData.getIsRunning();
            // parseInt throws on null or non-numeric text such as "" or "1a", which ends the
            // build; "0" gives 0 and "1" gives 1. The raw string is still what is sent as
            // is_running.
            misRunning = Integer.parseInt(isRunning);
            String ptsStartTime = beanData.getPtsStartTime();
            String ptsEndTime = beanData.getPtsEndTime();

            ArrayList<SubActivityBean> aboveBingList = beanData.getAboveBingList();
            ArrayList<SubActivityBean> belowBingList = beanData.getBelowBingList();

            String ptsName = beanData.getPtsName();
            int ptsTime = beanData.getPtsTime();
            String flightDate = beanData.getFlightDate();
            String m_pts_id = beanData.getM_pts_id();
            String airline_name = beanData.getAirline_name();
            long timeExeLong = beanData.getTimeExeLong();
            String current_time = beanData.getCurrent_time();
            String timer_stop_time = beanData.getTimer_stop_time();
            String redcaps = beanData.getRedCapArray();
            String isMasterRedCap = beanData.getMasterRedCap();
            String comment = beanData.getComment();

            // above_list is an array
            JSONArray aboveArray = new JSONArray();
            JSONArray belowArray = new JSONArray();

            // Values read through String.valueOf go out as JSON strings, so a start time of 1500
            // is sent as "1500", and a null object becomes the text "null". is_enable stays a JSON
            // boolean.
            for (int i = 0; i < aboveBingList.size(); i++) {

                String typeIdString = String.valueOf(aboveBingList.get(i).getTypeId());
                String subActivityIdString = String.valueOf(aboveBingList.get(i).getSubactivityId());
                String subActivityName = aboveBingList.get(i).getSubActivityName();
                String startString = String.valueOf(aboveBingList.get(i).getStartTime());
                String subActivityTimeString = String.valueOf(aboveBingList.get(i).getTotalTime());
                String endString = String.valueOf(aboveBingList.get(i).getEndTime());
                String subActivityType = String.valueOf(aboveBingList.get(i).getActivityType());
                String currentTimeString = String.valueOf(aboveBingList.get(i).getCurrentTime());
                String isRunningSub = aboveBingList.get(i).getIsRunning();
                String timerExecuteTime = String.valueOf(aboveBingList.get(i).getExecutedTime());
                String subactivity_start_time = aboveBingList.get(i).getSubactivityStartTime();
                String subactivity_end_time = aboveBingList.get(i).getSubactivityEndTime();
                String notations = aboveBingList.get(i).getNotations();
                String isCompleted = aboveBingList.get(i).getIsCompleted();
                String userWrittenStartTime = aboveBingList.get(i).getUserWrittenStartTime();
                String userWrittenEndTime = aboveBingList.get(i).getUserWrittenEndTime();
                String timerStopTime = aboveBingList.get(i).getTimerStopTime();
                String userSubActFeedback = aboveBingList.get(i).getUserSubActFeedback();
                String negativeDataSendServer = aboveBingList.get(i).getNegativeDataSendServer();
                boolean isEnable = aboveBingList.get(i).isEnable();

                // add above_list objects
                jaboveObj = new JSONObject();
                // org.json's put with a null value stores nothing, so string getters that return
                // null simply leave their key out of the entry.
                jaboveObj.put("type_id", typeIdString);
                jaboveObj.put("sub_activity_id", subActivityIdString);
                jaboveObj.put("sub_activity_name", subActivityName);
                jaboveObj.put("start_time", startString);
                jaboveObj.put("pts_time", subActivityTimeString);
                jaboveObj.put("end_time", endString);
                jaboveObj.put("subactivity_type", subActivityType);
                jaboveObj.put("current_time", currentTimeString);
                jaboveObj.put("is_running", isRunningSub);
                jaboveObj.put("time_execute_time", timerExecuteTime);
                jaboveObj.put("subactivity_start_time", subactivity_start_time);
                jaboveObj.put("subactivity_end_time", subactivity_end_time);
                jaboveObj.put("is_complete", isCompleted);
                jaboveObj.put("user_start_time", userWrittenStartTime);
                jaboveObj.put("user_end_time", userWrittenEndTime);
                jaboveObj.put("notations", notations);
                jaboveObj.put("timer_stop_time", timerStopTime);
                jaboveObj.put("user_subact_feedback", userSubActFeedback);
                jaboveObj.put("negativeData_SendServer", negativeDataSendServer);
                jaboveObj.put("is_enable", isEnable);

                aboveArray.put(jaboveObj);
            }

            // Same field mapping as the above loop. A fresh JSONObject is made on each pass, so
            // the entries in the array never share an object.
            for (int j = 0; j < belowBingList.size(); j++) {

                String typeIdString = String.valueOf(belowBingList.get(j).getTypeId());
                String subActivityIdString = String.valueOf(belowBingList.get(j).getSubactivityId());
                String subActivityName = belowBingList.get(j).getSubActivityName();
                String startString = String.valueOf(belowBingList.get(j).getStartTime());
                String subActivityTimeString = String.valueOf(belowBingList.get(j).getTotalTime());
                String endString = String.valueOf(belowBingList.get(j).getEndTime());
                String subActivityType = String.valueOf(belowBingList.get(j).getActivityType());
                String currentTimeString = String.valueOf(belowBingList.get(j).getCurrentTime());
                String isRunningSub = belowBingList.get(j).getIsRunning();
                String timerExecuteTime = String.valueOf(belowBingList.get(j).getExecutedTime());
                String subactivity_start_time = belowBingList.get(j).getSubactivityStartTime();
                String subactivity_end_time = belowBingList.get(j).getSubactivityEndTime();
                String notations = belowBingList.get(j).getNotations();
                String isCompleted = belowBingList.get(j).getIsCompleted();
                String userWrittenStartTime = belowBingList.get(j).getUserWrittenStartTime();
                String userWrittenEndTime = belowBingList.get(j).getUserWrittenEndTime();
                String timerStopTime = belowBingList.get(j).getTimerStopTime();
                String userSubActFeedback = belowBingList.get(j).getUserSubActFeedback();
                String negativeDataSendServer = belowBingList.get(j).getNegativeDataSendServer();
                boolean isEnable = belowBingList.get(j).isEnable();

                // add below_list objects
                jaboveObj = new JSONObject();
                jaboveObj.put("type_id", typeIdString);
                jaboveObj.put("sub_activity_id", subActivityIdString);
                jaboveObj.put("sub_activity_name", subActivityName);
                jaboveObj.put("start_time", startString);
                jaboveObj.put("pts_time", subActivityTimeString);
                jaboveObj.put("end_time", endString);
                jaboveObj.put("subactivity_type", subActivityType);
                jaboveObj.put("current_time", currentTimeString);
                jaboveObj.put("is_running", isRunningSub);
                jaboveObj.put("time_execute_time", timerExecuteTime);
                jaboveObj.put("subactivity_start_time", subactivity_start_time);
                jaboveObj.put("subactivity_end_time", subactivity_end_time);
                jaboveObj.put("is_complete", isCompleted);
                jaboveObj.put("user_start_time", userWrittenStartTime);
                jaboveObj.put("user_end_time", userWrittenEndTime);
                jaboveObj.put("notations", notations);
                jaboveObj.put("timer_stop_time", timerStopTime);
                jaboveObj.put("user_subact_feedback", userSubActFeedback);
                jaboveObj.put("negativeData_SendServer", negativeDataSendServer);
                jaboveObj.put("is_enable", isEnable);

                belowArray.put(jaboveObj);
            }

            // add flight details and both activity lists to the root object
            rootObject.put("userid", userId);
            rootObject.put("device_id", deviceid);
            rootObject.put("flight_id", flightId);
            rootObject.put("flight_num", flightNum);
            rootObject.put("flight_type", flightType);
            rootObject.put("arr_dep_type", arrOrDeprTime);
            rootObject.put("is_running", isRunning);
            rootObject.put("pts_start_time", ptsStartTime);
            rootObject.put("pts_end_time", ptsEndTime);
            rootObject.put("above_list", aboveArray);
            rootObject.put("below_list", belowArray);
            rootObject.put("pts_name", ptsName);
            // The int ptsTime and the long timeExeLong are sent as strings through concatenation,
            // so 45 becomes "45".
            rootObject.put("pts_time", "" + ptsTime);
            rootObject.put("flight_date", flightDate);
            rootObject.put("m_pts_id", m_pts_id);
            rootObject.put("airline_name", airline_name);
            rootObject.put("execute_time", "" + timeExeLong);
            rootObject.put("current_time", current_time);
            rootObject.put("timer_stop_time", timer_stop_time);
            rootObject.put("MsgType", msgType);
            rootObject.put("user_name", redCapName);
            rootObject.put("user_type", userType);
            rootObject.put("comment", comment);
            rootObject.put("master_redcap", isMasterRedCap);



            // Parses the stored redcaps text as a JSON array. For null or text that is not an
            // array, jsonArray is null, and put then leaves "redcaps" out instead of failing the
            // whole build.
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(redcaps);
            }catch (Exception e){
                jsonArray = null;
            }

            rootObject.put("redcaps", jsonArray);

            // Set before the cache write. If the cache step throws, finalData still holds the
            // payload and onReceive still sends it, but the cache may lack this flight.
            finalData = rootObject.toString();

            Gson gson = new Gson();

            // "final_filght_array" holds a Gson-serialized map from flight id to payload JSON.
            // This flight's entry is replaced and entries for other flights are kept. Stored text
            // that is not such a map throws, and the cache is left unchanged.
            String storedHashMapString =AppController.tDb.getString("final_filght_array");

            Type type = new TypeToken<HashMap<String, String>>() {}.getType();

            HashMap<String, String> flightHashmap = gson.fromJson(storedHashMapString, type);

            // When fromJson yields null, the else branch starts a new map holding only this
            // flight's entry.
            if (flightHashmap != null){

                flightHashmap.put(flightId, rootObject.toString());

                String hashMapString = gson.toJson(flightHashmap);
                AppController.tDb.putString("final_filght_array", hashMapString);

            }else {

                HashMap<String, String> listData = new HashMap<>();
                listData.put(flightId, rootObject.toString());

                String hashMapString = gson.toJson(listData);
                AppController.tDb.putString("final_filght_array", hashMapString);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Appends value to "pts mobile app/<yyyy-MM-dd>.html" under the app's external Downloads
     * directory. Payloads are written without any separator, so two sends on the same day produce
     * "{...}{...}" in one file. All exceptions are caught and printed.
     */
    public static void writeToDailyFile(String value) {

        try {

            File baseDir = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);

            // getExternalFilesDir returns null when external storage is unavailable. In that case
            // the app's internal files directory is used.
            if (baseDir == null) {
                baseDir = mContext.getFilesDir();
            }

            String path = baseDir.getAbsolutePath();

            File file = new File(path, "pts mobile app");

            // The folder is created on first use. If mkdirs fails, the FileWriter below throws and
            // the catch prints the error without writing anything.
            if (!file.exists()) {
                file.mkdirs();
            }

            // Formatted in the device's default time zone, so the file name changes at local
            // midnight and later sends go to a new file.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String currentDate = sdf.format(Calendar.getInstance().getTime());

            File dailyFile = new File(path, "pts mobile app/"+currentDate+".html");

            // The true argument opens the file in append mode and creates the file if it is
            // missing, so earlier payloads from the same day are kept.
            FileWriter out =   new FileWriter(dailyFile,true);

            out.append(value);
            out.flush();
            out.close();
        }catch (Exception e){

            e.printStackTrace();
        }
    }


}
