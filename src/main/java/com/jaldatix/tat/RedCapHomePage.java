/*
 * Runs the flight home screen: it builds the static flightDetail list from flight JSON stored in
 * TinyDB, shows it through FlightRedCapAdapter, and keeps it current from a WebSocket. The stored
 * user_type picks the mode: "3" builds rows from each flight's redcaps data and replays stored
 * socket messages, while other types decode json_data or merge lists from pts_subactivity_data.
 * ServerThread opens the socket, and EchoWebSocketListener announces the user, routes each message
 * to one of the two update methods and reconnects after a close or failure. A server sync reply
 * reaches parseResponse, where apiSataus selects refreshData.
 */
package com.jaldatix.tat;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaldatix.tat.ServerFile.ServerInterface;
import com.jaldatix.tat.ServerFile.UrlConfig;
import com.jaldatix.tat.adapter.FlightRedCapAdapter;
import com.jaldatix.tat.bean.AmDmGlobalBean;
import com.jaldatix.tat.bean.SubActivityBean;
import com.jaldatix.tat.filter.FlightFilter;
import com.jaldatix.tat.fragment.AboveBingFragment;
import com.jaldatix.tat.fragment.BilowBingFragment;
import com.jaldatix.tat.interfaceClasses.ApiResponseParser;
import com.jaldatix.tat.internal.CommonFunction;
import com.jaldatix.tat.internal.CustomPopup;
import com.jaldatix.tat.internal.TinyDB;
import com.jaldatix.tat.lateNotification.NotificationUtil;
import com.jaldatix.tat.service.BackGroundService;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the adapter's click callback, which opens FlightStartActivity, and ApiResponseParser.
 * Its parseResponse receives the reply of the ServerInterface call made in syncDataOfflineFromAPI,
 * and it is also called directly with an empty string to rebuild the list.
 */
public class RedCapHomePage extends DrawerBaseActvity implements FlightRedCapAdapter.OnItemClickListener,
        ApiResponseParser {

    /**
     * Rows shown on this screen. Being static, the same list object handed to FlightRedCapAdapter
     * is the one the socket updates change in place. onCreate replaces it with a new empty list,
     * so each new instance starts from nothing.
     */
    public static ArrayList<AmDmGlobalBean> flightDetail;
    /**
     * Set to the latest created instance in onCreate; used as the context for popups and for the
     * ServerInterface call.
     */
    public static Activity activity;
    /**
     * Read from AppController's TinyDB in onCreate; "3" selects the redcap path everywhere in this
     * class, and any other value selects the path of setListForAMDM and
     * updateActivityFromSocketForAM.
     */
    public static String emptype = "";
    public static TinyDB tDb;
    /**
     * Recreated each time the list is rebuilt; the socket update methods call notifyDataSetChanged
     * on whichever adapter is current.
     */
    static FlightRedCapAdapter adapter;
    /**
     * Latest socket opened by ServerThread, shared with the sync methods and the signal button
     * that send on it. It stays null until the first connection attempt reaches newWebSocket, and
     * each reconnect overwrites it.
     */
    public static WebSocket globalWebSocket;
    /**
     * This screen's own connection, closed with the screen.
     */
    private WebSocket socket;
    /**
     * Holds the SubActivityFormData of the flight being parsed in onCreate; setListForAMDM puts it
     * into the new row and then resets it to null so the next flight starts without it.
     */
    JSONObject jsonObjSubFrmData = null;
    TextView nolistTextView;
    RecyclerView recyclerView;
    EditText autoTextView;
    ImageView signal;
    ImageView logout;
    ImageView uploadData;
    /**
     * MsgType sent in the non-redcap announce from onOpen.
     */
    String msgType = "1";
    int page = 0;
    /**
     * Selects how parseResponse treats its argument: 2 sends it to refreshData, 1 only reads its
     * api_status, and 0 ignores it and rebuilds the list from whole_flight_data. The first two
     * branches reset it to 0 before doing anything else.
     */
    int apiSataus = 0;
    /**
     * Set to 1 by the signal button; onMessage then shows the next reply without a flight_id as a
     * popup and sets it back to 0.
     */
    int checkSocketConnection = 0;
    Thread serverThread;
    /**
     * Replaced with a new client on every ServerThread run.
     */
    private OkHttpClient client;
    /**
     * Created once and reused for every reconnect, so one listener handles all sockets this screen
     * opens.
     */
    EchoWebSocketListener listener = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout contentFrameLayout = (FrameLayout) findViewById(R.id.home_fragment);
        // home_fragment is looked up right after super.onCreate, so the layout holding it has to
        // be set by this point for the inflate to have a parent.
        getLayoutInflater().inflate(R.layout.home_page, contentFrameLayout);
        nolistTextView = (TextView) findViewById(R.id.nolistTextView);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerViewHome);
        autoTextView = (EditText) findViewById(R.id.autoTextView);
        // Keeps the soft keyboard hidden when the screen opens, even for non-redcap users whose
        // search field is visible.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        activity = this;
        // A separate TinyDB on this activity; most reads in this class go through
        // AppController.tDb instead.
        tDb = new TinyDB(this);
        tDb.putString("log_out", "");
        flightDetail = new ArrayList<>();
        page = getIntent().getIntExtra("page", 0);
        emptype = AppController.tDb.getString("user_type");
        flightDetail.clear();
        TextView versionName = (TextView) findViewById(R.id.versionName);
        signal = findViewById(R.id.signal);
        uploadData = findViewById(R.id.uploadData);
        logout = findViewById(R.id.logout);

        ImageView faq = (ImageView) findViewById(R.id.faq);

        faq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(RedCapHomePage.this, FAQ.class);
                startActivity(i);
            }
        });

        // Logging out needs a connection: offline data is pushed first through syncDataWithSocket,
        // then a two-button confirmation popup is shown, whose buttons are handled inside
        // CustomPopup.
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!CommonFunction.isConnectingToInternet(RedCapHomePage.this)) {
                    CustomPopup cp = new CustomPopup(activity);
                    cp.commonPopup("Please connect to internet and sync offline data.");
                } else {
                    syncDataWithSocket();
                    CustomPopup cp = new CustomPopup(activity);
                    cp.twoButtonDynamicPopup("Are you sure?", "1", true, true,
                            "OK", "CANCEL");
                }
            }
        });

        // Type 3 gets the upload button and no search field; other types get the search field,
        // which the list setup below wires to FlightFilter.
        if (emptype.equals("3")) { //redcap
            uploadData.setVisibility(View.VISIBLE);
            autoTextView.setVisibility(View.GONE);
        } else {
            uploadData.setVisibility(View.GONE);
            autoTextView.setVisibility(View.VISIBLE);
        }

        // Shows the installed versionName prefixed with "V", so 2.1 becomes V2.1; a
        // NameNotFoundException is only logged and leaves the label unchanged.
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            versionName.setText("V" + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        if (emptype.equals("3")) {
            // apiSataus is still 0 here, so this call rebuilds flightDetail from
            // whole_flight_data. It has to run before the replay below, because
            // updateActivityFromSocketForAM only updates flights already in flightDetail and
            // ignores any other flight id.
            parseResponse("");
            // Replays each stored message of final_filght_array, a JSON map of strings to message
            // strings, onto the rows just built. A missing or empty stored value gives a null map
            // and skips the replay. The AM method is used here rather than
            // updateActivityFromSocketForRedcap, so stored messages update every matching
            // sub-activity without the master check.
            Gson gson = new Gson();
            String storedHashMapString = AppController.tDb.getString("final_filght_array");
            java.lang.reflect.Type type = new TypeToken<HashMap<String, String>>() {
            }.getType();
            HashMap<String, String> flightHashmap = gson.fromJson(storedHashMapString, type);
            if (flightHashmap != null) {
                if (flightHashmap.size() > 0) {
                    for (Map.Entry<String, String> entry : flightHashmap.entrySet()) {
                        updateActivityFromSocketForAM(entry.getValue());
                    }
                }
            }
        } else {
            try {

                // ptsJson maps each m_pts_id to its master above_list and below_list. The whole
                // loop shares one try, so an exception from any flight stops the loop and also
                // skips the adapter setup below it.
                JSONObject ptsJson = new JSONObject(AppController.tDb.getString("pts_subactivity_data"));
                JSONArray jsonArray = new JSONArray(AppController.tDb.getString("whole_flight_data"));

                for (int i = 0; i < jsonArray.length(); i++) {
                    // getString throws when json_data or SubActivityFormData is absent, which ends
                    // the loop through the outer catch.
                    String jsonData = jsonArray.getJSONObject(i).getString("json_data");
                    String subActFormData = jsonArray.getJSONObject(i).getString("SubActivityFormData");

                    // A non-empty SubActivityFormData is parsed into jsonObjSubFrmData for
                    // setListForAMDM to attach; an unparsable value is only logged, leaving the
                    // field as it was.
                    if (subActFormData != null && !subActFormData.equals("")) {
                        try {
                            jsonObjSubFrmData = new JSONObject(subActFormData);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    // Empty json_data means the flight has no saved progress, so the stored flight
                    // object itself gets the master lists of its m_pts_id and is parsed;
                    // getJSONObject throws if that id is missing from ptsJson.
                    if (jsonData.equals("")) {
                        JSONObject data = jsonArray.getJSONObject(i);
                        String m_pts_id = data.getString("m_pts_id");
                        JSONObject obj = ptsJson.getJSONObject(m_pts_id);// for master pts id
                        JSONArray aboveArray = obj.getJSONArray("above_list");
                        JSONArray belowArray = obj.getJSONArray("below_list");
                        data.put("above_list", aboveArray);
                        data.put("below_list", belowArray);
                        setListForAMDM(data.toString());

                    } else {
                        // Otherwise json_data holds the Base64 of a UTF-8 flight JSON with saved
                        // progress, which is decoded and parsed instead.
                        byte[] data = Base64.decode(jsonData, Base64.DEFAULT);
                        String flightJson = new String(data, "UTF-8");
                        setListForAMDM(flightJson);
                    }
                }

                // The adapter gets the same flightDetail list, so later in-place updates appear
                // after notifyDataSetChanged.
                adapter = new FlightRedCapAdapter(this, flightDetail, this);
                recyclerView.setLayoutManager(new LinearLayoutManager(this));
                recyclerView.setAdapter(adapter);
                //Call custom filter
                autoTextView.addTextChangedListener(new FlightFilter(adapter));

                // Zero rows shows nolistTextView and hides the RecyclerView; one or more rows does
                // the reverse.
                if (flightDetail.size() == 0) {
                    nolistTextView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    nolistTextView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }


            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        // Starts BackGroundService only if ActivityManager does not list it as running, so the
        // start call is skipped when it already runs.
        if (!isMyServiceRunning(BackGroundService.class)) {
            startService(new Intent(this, BackGroundService.class));
        }


        // NotificationUtil.scheduleJob is called only on API 23 (M) and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NotificationUtil.scheduleJob(this, 60000, 60000);
        }

        // The socket is opened on a new thread, so globalWebSocket stays null until that thread
        // reaches newWebSocket; the delayed work below runs at least 4 seconds later.
        serverThread = new Thread(new ServerThread());
        serverThread.start();

        // Only when online: resends stored messages and asks the server for fresh flight data
        // through syncDataOfflineFromAPI.
        uploadData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (!CommonFunction.isConnectingToInternet(RedCapHomePage.this)) {
                    CustomPopup cp = new CustomPopup(activity);
                    cp.commonPopup(activity.getResources().getString(R.string.internet_connection));
                } else {
                    syncDataOfflineFromAPI();
                }

            }
        });

        // Four seconds after creation, and only if online, resends stored messages on
        // globalWebSocket. The Handler is created on the main thread, so the runnable runs on the
        // UI thread.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (CommonFunction.isConnectingToInternet(RedCapHomePage.this)) {
                    syncDataWithSocket();
                }
            }
        }, 4000);

        // Sends a MsgType 7 probe on the current socket and sets checkSocketConnection so
        // onMessage shows the reply; with no socket yet nothing is sent, and offline shows the
        // connection popup instead.
        signal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (CommonFunction.isConnectingToInternet(RedCapHomePage.this)) {
                        if (globalWebSocket != null) {
                            checkSocketConnection = 1;
                            JSONObject jObj = new JSONObject();
                            jObj.put("data", "hello");
                            jObj.put("MsgType", "7");
                            globalWebSocket.send(jObj.toString());
                        }
                    } else {
                        CustomPopup cp = new CustomPopup(RedCapHomePage.this);
                        cp.commonPopup(getResources().getString(R.string.internet_connection));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // For type 3 only, ten seconds after creation and if online, prunes stored messages whose
        // flight is no longer in whole_flight_data.
        if (emptype.equals("3")) {
            Handler handler1 = new Handler();
            handler1.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (CommonFunction.isConnectingToInternet(RedCapHomePage.this)) {
                        removeOfflineData();
                    }
                }
            }, 10000);
        }


    }

    /**
     * Drops entries of final_filght_array whose key is not an id in whole_flight_data, saving the
     * map after each removal. Example: ids 10 and 11 with stored keys 10 and 12 leave only key 10.
     */
    public void removeOfflineData() {
        ArrayList<String> idList = null;
        try {
            idList = new ArrayList<>();
            JSONArray jsonArray = new JSONArray(AppController.tDb.getString("whole_flight_data"));

            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                String id = jsonArray.getJSONObject(i).getString("id");
                idList.add(id);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Returning here keeps the stored map unchanged instead of pruning it against an id
            // list that may be incomplete.
            return;
        }


        try {
            Gson gson = new Gson();
            String storedHashMapString = AppController.tDb.getString("final_filght_array");
            java.lang.reflect.Type type = new TypeToken<HashMap<String, String>>() {
            }.getType();
            HashMap<String, String> flightHashmap = gson.fromJson(storedHashMapString, type);

            // Gson returns null for a missing or empty stored string; an empty map leaves nothing
            // to prune.
            if (flightHashmap == null) {
                flightHashmap = new HashMap<>();
            }
            int size = flightHashmap.size();

            String key;
            if (size > 0) {
                // iterate over a copy so entries can be removed from the map
                for (Map.Entry<String, String> item : new HashMap<>(flightHashmap).entrySet()) {
                    key = item.getKey();

                    if (!idList.contains(key)) {

                        flightHashmap.remove(key);
                        // Saving inside the loop writes the map once per removed key, so the last
                        // write holds the full result.
                        String hashMapString = gson.toJson(flightHashmap);
                        AppController.tDb.putString("final_filght_array", hashMapString);
                    }

                }
            }
        } catch (Exception e) {

        }

    }


    /**
     * Sends every message stored in final_filght_array on globalWebSocket, except those whose
     * flight_id is already in complete_flight_id. A message with is_running "2" is sent and then
     * its flight_id is added, so it goes out once. Example: flights A running "1" and B running
     * "2" with an empty list are both sent and the list becomes [B]; the next call sends only A.
     */
    public void syncDataWithSocket() {
        try {
            Gson gson = new Gson();
            String storedHashMapString = AppController.tDb.getString("final_filght_array");
            java.lang.reflect.Type type = new TypeToken<HashMap<String, String>>() {
            }.getType();
            HashMap<String, String> flightHashmap = gson.fromJson(storedHashMapString, type);

            if (flightHashmap == null) {
                flightHashmap = new HashMap<>();
            }

            String isRunning;
            String flight_id;
            // Read once before the loop and updated in place as completed flights are found.
            ArrayList<String> flightIdList = AppController.tDb.getListString("complete_flight_id");
            for (String message : flightHashmap.values()) {
                // Each message has its own try, so one unparsable entry or a failed send does not
                // stop the rest; a missing is_running or flight_id skips that message entirely.
                try {
                    JSONObject jObj = new JSONObject(message);
                    isRunning = jObj.getString("is_running");
                    flight_id = jObj.getString("flight_id");

                    if (flightIdList.size() == 0) {
                        globalWebSocket.send(message);
                    } else {
                        if (!flightIdList.contains(flight_id)) {
                            globalWebSocket.send(message);
                        }
                    }

                    if (isRunning.equals("2")) {
                        if (!flightIdList.contains(flight_id)) {
                            flightIdList.add(flight_id);
                            AppController.tDb.putListString("complete_flight_id", flightIdList);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Sends every stored message on globalWebSocket without the completed-flight filter, then
     * posts the user, device, airport and user type to getMyAppData. apiSataus is set to 2 before
     * the call so parseResponse routes the reply to refreshData.
     */
    public void syncDataOfflineFromAPI() {
        String deviceid = "";

        try {
            // getDeviceId needs the phone-state permission; a SecurityException leaves deviceid
            // empty and the request still goes out.
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            deviceid = telephonyManager.getDeviceId();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.e("", "");
        }

        try {
            Gson gson = new Gson();
            String storedHashMapString = AppController.tDb.getString("final_filght_array");
            java.lang.reflect.Type type = new TypeToken<HashMap<String, String>>() {
            }.getType();
            HashMap<String, String> flightHashmap = gson.fromJson(storedHashMapString, type);

            if (flightHashmap == null) {
                flightHashmap = new HashMap<>();
            }

            JSONArray messageArray = new JSONArray();
            for (String message : flightHashmap.values()) {
                // Parsing sits outside the per-send try, so one invalid stored message ends the
                // method in the outer catch before the API call is made.
                JSONObject messageObj = new JSONObject(message);
                messageArray.put(messageObj);

                try {
                    globalWebSocket.send(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // api call to sync data
            JSONObject jObj = new JSONObject();
            apiSataus = 2;
            String userId = AppController.tDb.getString("user_id");
            String tbl_airport_id = AppController.tDb.getString("air_port");

            jObj.put("userid", userId);
            jObj.put("deviceid", deviceid);
            jObj.put("tbl_airport_id", tbl_airport_id);
            jObj.put("emp_type", emptype);
            // gcmid is sent as an empty string.
            jObj.put("gcmid", "");

            ServerInterface.getInstance(activity).makeServiceCall(UrlConfig.getMyAppData,
                    jObj.toString(), this, true, "Please wait...");

        } catch (Exception e) {

        }
    }

    /**
     * Opens FlightStartActivity with the flight id and row position. For non-redcap users the id
     * is read from FlightRedCapAdapter.filteredFlights at that position rather than from item; for
     * type 3 it comes from item.
     */
    @Override
    public void onItemClick(AmDmGlobalBean item, int position) {
        Intent i = new Intent(activity, FlightStartActivity.class);
        if (!emptype.equals("3")) {
            AmDmGlobalBean filteredFlight = FlightRedCapAdapter.filteredFlights.get(position);
            String flightId = filteredFlight.getFlightId();
            i.putExtra("id", flightId);
            i.putExtra("position", position);
        } else {
            i.putExtra("id", item.flightId);
            i.putExtra("position", position);
        }
        startActivity(i);
    }


    /**
     * Compares the class name with every service ActivityManager reports as running and returns
     * true on the first match.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager
                .getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Closes this screen's connection; once destroyed, the listener no longer reconnects.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // socket is still null if ServerThread has not assigned it yet, in which case nothing is
        // closed here.
        if (socket != null) {
            socket.close(EchoWebSocketListener.NORMAL_CLOSURE_STATUS, null);
        }
    }

    /**
     * Appends one timestamped entry to a per-day file under Downloads/pts mobile app named
     * yyyy-MM-dd.html, creating the folder if needed. An entry is eight spaces, the HH:mm time, an
     * underscore and the value, with no line break, so a day's entries run together. Example:
     * value "sent" at 09:05 appends "        09:05_sent". Any failure is only logged.
     */
    public static void writeToDailyFile(String value) {
        try {
            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
            File file = new File(path, "pts mobile app");
            if (!file.exists()) {
                file.mkdirs();
            }

            String formattedDate = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat mdformat = new SimpleDateFormat("HH:mm");
            String strDate = mdformat.format(calendar.getTime());


            File dailyFile = new File(path, "pts mobile app/" + formattedDate + ".html");
            String entry = "        " + strDate + "_" + value;

            // FileWriter in append mode keeps the earlier entries of the day.
            FileWriter out = new FileWriter(dailyFile, true);
            out.append(entry);
            out.flush();
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void parseResponse(String res) {
        try {

            if (apiSataus == 1) {
                apiSataus = 0;
                // A null, "null" or empty reply is skipped; a reply without api_status throws and
                // the outer catch logs it.
                if (res != null && !res.equals("null") && !res.equals("")) {
                    JSONObject jObj = new JSONObject(res);
                    String apiStatus = jObj.getString("api_status");
                    if (apiStatus.equals("1")) {
                        // do nothing
                    }
                }
            } else if (apiSataus == 2) {
                // Reset before refreshData so that refreshData's own parseResponse("") call takes
                // the rebuild branch below.
                apiSataus = 0;
                try {
                    if (res != null && !res.equals("null") && !res.equals(""))
                        refreshData(res);
                } catch (Exception e) {
                }
            } else {
                // Builds one row per entry in whole_flight_data from the entry's redcaps data.
                // Rows whose id is already listed are left as they are, so calling this again only
                // appends new flights and keeps state already applied by socket messages.
                String flightData = AppController.tDb.getString("whole_flight_data");
                JSONArray jsonArray = new JSONArray(flightData);
                for (int k = 0; k < jsonArray.length(); k++) {
                    boolean alreadyListed = false;
                    ArrayList<SubActivityBean> belowBingList = new ArrayList<>();
                    ArrayList<SubActivityBean> aboveBingList = new ArrayList<>();

                    JSONObject jObj = jsonArray.getJSONObject(k);
                    String flightId = jObj.getString("id");
                    String ptsName = jObj.getString("pts_name");
                    int ptsTime = Integer.parseInt(jObj.getString("time_window"));
                    String flightNo = jObj.getString("flight_no");
                    String flight_date = jObj.getString("flight_date");
                    String flight_time = jObj.getString("flight_time");
                    String flight_type = jObj.getString("type");
                    String m_pts_id = jObj.getString("m_pts_id");
                    String airline_name = jObj.getString("airline_name");
                    String isMasterRedCap = "";
                    JSONObject jsonObjSubActivityFormData = null;

                    // SubActivityFormData is attached only when it is a JSON object; an absent key
                    // or a value of another type leaves it null.
                    try {
                        if (jObj.getJSONObject("SubActivityFormData") != null) {
                            jsonObjSubActivityFormData = jObj.getJSONObject("SubActivityFormData");
                        }

                    } catch (Exception e) {

                    }

                    // Linear search of existing rows by id; a match skips the whole entry.
                    for (int j = 0; j < flightDetail.size(); j++) {
                        String listedFlightId = flightDetail.get(j).flightId;
                        if (listedFlightId.equals(flightId)) {
                            alreadyListed = true;
                            break;
                        }
                    }

                    if (!alreadyListed) {
                        // Converts the window to milliseconds: a time_window of 45 gives 45 × 60 ×
                        // 1000 = 2,700,000.
                        long timeExeLong = ptsTime * 60 * 1000;
                        // A rebuilt row starts with is_running and all times at "0"; in onCreate
                        // the replay that follows fills in progress.
                        String isRunning = "0";
                        String current_time = "0";
                        String timer_stop_time = "0";
                        String ptsStartTime = "0";
                        String ptsEndTime = "0";
                        JSONArray redCapArray = null;

                        try {

                            redCapArray = jObj.getJSONArray("redcaps");
                            JSONObject redCapObj = null;
                            // Stops at the entry whose redcap_id equals this user's id; that
                            // entry's master_redcap becomes isMasterRedCap and its group_json
                            // supplies the sub-activities. If no entry matches, the last entry's
                            // values are used. Example: entries for users 7 and 9 with user 9
                            // logged in select the second entry.
                            for (int i = 0; i < redCapArray.length(); i++) {
                                redCapObj = redCapArray.getJSONObject(i);
                                String id = redCapObj.getString("redcap_id");
                                String userId = tDb.getString("user_id");
                                isMasterRedCap = redCapObj.getString("master_redcap");
                                if (id.equals(userId)) {
                                    break;
                                }
                            }


                            // Each group is an activity type with a sub_act_array; a type named
                            // exactly ABOVE THE WING ACTIVITY fills the above list, and every
                            // other type fills the below list.
                            JSONArray groupArray = redCapObj.getJSONArray("group_json");

                            for (int i = 0; i < groupArray.length(); i++) {
                                JSONObject activityType = groupArray.getJSONObject(i);
                                int typeId = Integer.parseInt(activityType.getString("id"));
                                String name = activityType.getString("type");
                                JSONArray subActivityArray = activityType.getJSONArray("sub_act_array");

                                for (int j = 0; j < subActivityArray.length(); j++) {
                                    JSONObject subActivityObj = subActivityArray.getJSONObject(j);
                                    int subActivityId = Integer.parseInt(subActivityObj.getString("id"));
                                    String subActivityName = subActivityObj.getString("subactivity");
                                    String notations = subActivityObj.getString("notations");
                                    int start, end;
                                    // Sub-activities whose start is null, "null" or empty are left
                                    // out of the row.
                                    if (subActivityObj.getString("start") != null && !subActivityObj.getString("start").equals("null")
                                            && !subActivityObj.getString("start").equals("")) {
                                        start = Integer.parseInt(subActivityObj.getString("start"));
                                        end = Integer.parseInt(subActivityObj.getString("end"));
                                        // Start 30 and end 28 give 30 + 1 - 28 = 3, so type 1;
                                        // start 30 and end 29 give 2, so type 0.
                                        int subActivityTime = start + 1 - end;
                                        int subActivityTypeInt;

                                        if (subActivityTime <= 2) {
                                            subActivityTypeInt = 0;
                                        } else {
                                            subActivityTypeInt = 1;
                                        }

                                        if (name.equals("ABOVE THE WING ACTIVITY")) {
                                            // New beans carry zero or empty progress fields and
                                            // are enabled.
                                            aboveBingList.add(new SubActivityBean(0, typeId, subActivityId, subActivityName, start,
                                                    subActivityTime, end, 0, "0", 0, subActivityTypeInt, "", "",
                                                    notations, "0", "", "", "0", "", "0", true));
                                        } else {
                                            belowBingList.add(new SubActivityBean(0, typeId, subActivityId, subActivityName, start,
                                                    subActivityTime, end, 0, "0", 0, subActivityTypeInt, "", "",
                                                    notations, "0", "", "", "0", "", "0", true));
                                        }

                                    }
                                }
                            }
                        } catch (Exception e) {
                            // A failure after redcaps was read keeps the sub-activities added so
                            // far, and the row is still added below.
                            e.printStackTrace();
                        }


                        // This row takes the whole stored flight array as its second argument and
                        // keeps the redcaps array as a string. updateActivityFromSocketForRedcap
                        // later re-parses that string.
                        flightDetail.add(new AmDmGlobalBean(flightId, flightData, flightNo, flight_type, flight_time,
                                isRunning, ptsStartTime, ptsEndTime, aboveBingList, belowBingList, ptsName, ptsTime,
                                flight_date, m_pts_id, airline_name, timeExeLong, current_time, timer_stop_time, true, "", isMasterRedCap, redCapArray.toString(), jsonObjSubActivityFormData));
                        jsonObjSubFrmData = null;
                    }
                }
                // A new adapter is created on every rebuild, wrapping the same flightDetail list.
                adapter = new FlightRedCapAdapter(this, flightDetail, this);
                recyclerView.setLayoutManager(new LinearLayoutManager(this));
                recyclerView.setAdapter(adapter);
                //Call custom filter
                autoTextView.addTextChangedListener(new FlightFilter(adapter));

                if (flightDetail.size() == 0) {
                    nolistTextView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    nolistTextView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses one flight JSON, either decoded saved progress or a stored flight merged with master
     * lists, into an AmDmGlobalBean appended to flightDetail. Missing flight_id, flight_type,
     * flight_num, arr_dep_type, pts_name, flight_date, m_pts_id or airline_name skips the flight
     * with a logged exception; the other fields keep defaults when absent.
     */
    public void setListForAMDM(String flightJson) {
        try {
            JSONObject dataObj = new JSONObject(flightJson);

            String flightId = dataObj.getString("flight_id");
            String flightType = dataObj.getString("flight_type");
            String flightNum = dataObj.getString("flight_num");
            String arrOrDeprTime = dataObj.getString("arr_dep_type");
            String isRunning = "0";
            try {
                isRunning = dataObj.getString("is_running");
            } catch (Exception e) {
            }

            String ptsStartTime = "0"; // pts start time should be 0
            try {
                ptsStartTime = dataObj.getString("pts_start_time");
            } catch (Exception e) {
            }

            String ptsEndTime = "0";  // pts end time should be 0
            try {
                ptsEndTime = dataObj.getString("pts_end_time");
            } catch (Exception e) {
            }

            String ptsName = dataObj.getString("pts_name");
            String ptsTime;

            // Saved progress carries pts_time; a stored flight without it falls back to
            // time_window.
            try {
                ptsTime = dataObj.getString("pts_time");
            } catch (Exception e) {
                ptsTime = dataObj.getString("time_window");
            }

            String flightDate = dataObj.getString("flight_date");
            String m_pts_id = dataObj.getString("m_pts_id");
            String airline_name = dataObj.getString("airline_name");
            String timeExeString = "";

            try {
                timeExeString = dataObj.getString("execute_time");
            } catch (Exception e) {
            }

            String current_time = "0"; // current time  should be 0

            try {
                current_time = dataObj.getString("current_time");
            } catch (Exception e) {

            }

            String timer_stop_time = "0";// timer stop time should be 0
            try {
                timer_stop_time = dataObj.getString("timer_stop_time");
            } catch (Exception e) {
            }

            String masterRedCap = ""; // is redcap master
            String redcaps = ""; // redcap array

            // Both keys share one try, so a missing master_redcap also leaves redcaps empty even
            // when redcaps is present.
            try {
                masterRedCap = dataObj.getString("master_redcap");
                redcaps = dataObj.getString("redcaps");
            } catch (Exception e) {
            }

            String comment = "";

            try {
                comment = dataObj.getString("comment");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // data for above and below bing fragments
            JSONArray aboveArray = null;
            JSONArray belowArray = null;
            if (dataObj.has("above_list")) {
                aboveArray = dataObj.getJSONArray("above_list");
            }

            if (dataObj.has("below_list")) {
                belowArray = dataObj.getJSONArray("below_list");
            }

            ArrayList<SubActivityBean> belowBingList = new ArrayList<>();
            ArrayList<SubActivityBean> aboveBingList = new ArrayList<>();

            // The catch is outside the loop, so a bad entry stops parsing of this list, and only
            // the entries before it are kept. A missing above_list leaves aboveArray null, so the
            // list stays empty. The below list works the same way.
            try {
                for (int i = 0; i < aboveArray.length(); i++) {
                    JSONObject jObj = aboveArray.getJSONObject(i);
                    String typeIdString = jObj.getString("type_id");
                    String subActivityIdString = jObj.getString("sub_activity_id");
                    String subActivityName = jObj.getString("sub_activity_name");
                    String startString = jObj.getString("start_time");
                    String subActivityTimeString = jObj.getString("pts_time");
                    String endString = jObj.getString("end_time");
                    String subactivityType = jObj.getString("subactivity_type");
                    String currentTimeString = jObj.getString("current_time");
                    String isRunningAbove = jObj.getString("is_running");
                    String timerExecuteTime = jObj.getString("time_execute_time");
                    String subactivity_start_time = jObj.getString("subactivity_start_time");
                    String subactivity_end_time = jObj.getString("subactivity_end_time");
                    String notations = jObj.getString("notations");
                    String isCompleted = jObj.getString("is_complete");
                    String userWrittenStartTime = jObj.getString("user_start_time");
                    String userWrittenEndTime = jObj.getString("user_end_time");
                    String timerStopTime = jObj.getString("timer_stop_time");
                    String userSubActFeedback = jObj.getString("user_subact_feedback");
                    String negativeDataSendServer = jObj.getString("negativeData_SendServer");

                    int typeId = Integer.parseInt(typeIdString);
                    int subActivityId = Integer.parseInt(subActivityIdString);
                    int start = Integer.parseInt(startString);
                    int end = Integer.parseInt(endString);
                    int subActivityTimeInt = Integer.parseInt(subActivityTimeString);
                    int timerExecuteTimeInt = Integer.parseInt(timerExecuteTime);
                    long currentTime = Long.parseLong(currentTimeString);
                    // The derived length only selects the sub-activity type, while the bean's time
                    // field gets pts_time. Example: start 12 and end 10 give 3, so type 1.
                    int subActivityTime = start + 1 - end;
                    int subActivityTypeInt;

                    if (subActivityTime <= 2) {
                        subActivityTypeInt = 0;
                    } else {
                        subActivityTypeInt = 1;
                    }

                    aboveBingList.add(new SubActivityBean(0, typeId, subActivityId, subActivityName, start,
                            subActivityTimeInt, end, timerExecuteTimeInt, isRunningAbove, currentTime, subActivityTypeInt,
                            subactivity_start_time, subactivity_end_time, notations, isCompleted,
                            userWrittenStartTime, userWrittenEndTime, timerStopTime, userSubActFeedback, negativeDataSendServer, true));
                }
            } catch (Exception e) {
            }

            try {
                // Same parsing as the above list, filling belowBingList.
                for (int j = 0; j < belowArray.length(); j++) {
                    JSONObject jObj = belowArray.getJSONObject(j);
                    String typeIdString = jObj.getString("type_id");
                    String subActivityIdString = jObj.getString("sub_activity_id");
                    String subActivityName = jObj.getString("sub_activity_name");
                    String startString = jObj.getString("start_time");
                    String subActivityTimeString = jObj.getString("pts_time");
                    String endString = jObj.getString("end_time");
                    String subactivityType = jObj.getString("subactivity_type");
                    String currentTimeString = jObj.getString("current_time");
                    String isRunningBelow = jObj.getString("is_running");
                    String timerExecuteTime = jObj.getString("time_execute_time");
                    String subactivity_start_time = jObj.getString("subactivity_start_time");
                    String subactivity_end_time = jObj.getString("subactivity_end_time");
                    String notations = jObj.getString("notations");
                    String isCompleted = jObj.getString("is_complete");
                    String userWrittenStartTime = jObj.getString("user_start_time");
                    String userWrittenEndTime = jObj.getString("user_end_time");
                    String timerStopTime = jObj.getString("timer_stop_time");
                    String userSubActFeedback = jObj.getString("user_subact_feedback");
                    String negativeDataSendServer = jObj.getString("negativeData_SendServer");

                    int typeId = Integer.parseInt(typeIdString);
                    int subActivityId = Integer.parseInt(subActivityIdString);
                    int start = Integer.parseInt(startString);
                    int end = Integer.parseInt(endString);
                    int subActivityTimeInt = Integer.parseInt(subActivityTimeString);
                    int timerExecuteTimeInt = Integer.parseInt(timerExecuteTime);
                    long currentTime = Long.parseLong(currentTimeString);
                    int subActivityTime = start + 1 - end;
                    int subActivityTypeInt;

                    if (subActivityTime <= 2) {
                        subActivityTypeInt = 0;
                    } else {
                        subActivityTypeInt = 1;
                    }

                    belowBingList.add(new SubActivityBean(0, typeId, subActivityId, subActivityName, start,
                            subActivityTimeInt, end, timerExecuteTimeInt, isRunningBelow, currentTime, subActivityTypeInt,
                            subactivity_start_time, subactivity_end_time, notations, isCompleted, userWrittenStartTime,
                            userWrittenEndTime, timerStopTime, userSubActFeedback, negativeDataSendServer, true));
                }
            } catch (Exception e) {
            }

            // Both numbers share one try: a non-numeric pts_time leaves both at 0, while pts_time
            // "30" with an empty execute_time gives 30 and 0.
            int ptsTimeInt = 0;
            long timeExeLong = 0;
            try {
                ptsTimeInt = Integer.parseInt(ptsTime);
                timeExeLong = Long.parseLong(timeExeString);
            } catch (Exception e) {
            }


            // The second constructor argument is empty here, while the redcap rebuild in
            // parseResponse passes the whole stored flight array.
            AmDmGlobalBean obj = new AmDmGlobalBean(flightId, "", flightNum, flightType, arrOrDeprTime,
                    isRunning, ptsStartTime, ptsEndTime, aboveBingList, belowBingList, ptsName,
                    ptsTimeInt, flightDate, m_pts_id, airline_name, timeExeLong, current_time, timer_stop_time,
                    true, comment, masterRedCap, redcaps, jsonObjSubFrmData);

            flightDetail.add(obj);
            // Cleared after use so the next flight in onCreate's loop starts without form data
            // unless it sets its own.
            jsonObjSubFrmData = null;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // update Activity M_pts
    String comment = "";

    /**
     * Applies one socket or stored message to the row with the same flight id, updating run state,
     * comment, times and each existing sub-activity whose id appears in the message. Every
     * top-level field read here is required, so a message missing one changes nothing, and only
     * the MsgType 11 step below can still run. Messages for ids not in flightDetail are ignored.
     */
    public void updateActivityFromSocketForAM(String flightJson) {
        String flightId = "";
        try {
            JSONObject dataObj = new JSONObject(flightJson);
            flightId = dataObj.getString("flight_id");
            String flightType = dataObj.getString("flight_type");
            String flightNum = dataObj.getString("flight_num");
            String arrOrDeprTime = dataObj.getString("arr_dep_type");
            String isRunning = dataObj.getString("is_running");
            String ptsStartTime = dataObj.getString("pts_start_time");
            String ptsEndTime = dataObj.getString("pts_end_time");
            String ptsName = dataObj.getString("pts_name");
            String ptsTime = dataObj.getString("pts_time");
            String flightDate = dataObj.getString("flight_date");
            String m_pts_id = dataObj.getString("m_pts_id");
            String airline_name = dataObj.getString("airline_name");
            String timeExeString = dataObj.getString("execute_time");
            String current_time = dataObj.getString("current_time");
            String timer_stop_time = dataObj.getString("timer_stop_time");
            String masterRedCap;
            String redcaps;

            try {
                masterRedCap = dataObj.getString("is_redcap_master");
                redcaps = dataObj.getString("redcaps");
            } catch (Exception e) {
                e.printStackTrace();
            }


            // A message without a comment clears it, so no earlier message's comment is kept.
            comment = "";
            try {
                comment = dataObj.getString("comment");

            } catch (Exception e) {
                e.printStackTrace();
            }

            // data for above and below bing fragments
            JSONArray aboveArray = null;
            JSONArray belowArray = null;
            if (dataObj.has("above_list")) {
                aboveArray = dataObj.getJSONArray("above_list");
            }

            if (dataObj.has("below_list")) {
                belowArray = dataObj.getJSONArray("below_list");
            }

            for (int j = 0; j < flightDetail.size(); j++) {
                // Rows are matched by flight id, and the loop breaks after the first match, so
                // only one row is updated.
                String flightIdFromList = flightDetail.get(j).getFlightId();

                if (flightId.equals(flightIdFromList)) {

                    AmDmGlobalBean flightDetailObj = flightDetail.get(j);

                    String currentIsRunning = flightDetail.get(j).getIsRunning();
                    // A row already at is_running "2" keeps it: a stored "2" with an incoming "1"
                    // stays "2", while a stored "0" with an incoming "1" becomes "1".
                    if (!currentIsRunning.equals("2")) {
                        flightDetail.get(j).setIsRunning(isRunning);
                    }
                    flightDetail.get(j).setComment(comment);
                    // execute_time must parse as a long; a non-number throws and skips the
                    // sub-activity updates, while the run state and comment set above remain.
                    flightDetail.get(j).setTimeExeLong(Long.parseLong(timeExeString));
                    flightDetail.get(j).setCurrent_time(current_time);

                    // Start and end times are only overwritten by real values, so an incoming ""
                    // or "0" keeps what the row already has.
                    if (!ptsStartTime.equals("") && !ptsStartTime.equals("0")) {
                        flightDetail.get(j).setPtsStartTime(ptsStartTime);
                    }

                    if (!ptsEndTime.equals("") && !ptsEndTime.equals("0")) {
                        flightDetail.get(j).setPtsEndTime(ptsEndTime);
                    }

                    ArrayList<SubActivityBean> aboveList = flightDetailObj.getAboveBingList();
                    ArrayList<SubActivityBean> belowList = flightDetailObj.getBelowBingList();

                    // For each local sub-activity, the first incoming above entry with the same
                    // sub_activity_id replaces the bean; incoming entries with no local match are
                    // ignored, so the list never grows here.
                    for (int k = 0; k < aboveList.size(); k++) {
                        int id = aboveList.get(k).getSubactivityId();
                        for (int l = 0; l < aboveArray.length(); l++) {
                            int incomingId = Integer.parseInt(aboveArray.getJSONObject(l).getString("sub_activity_id"));
                            if (id == incomingId) {

                                String typeIdString = aboveArray.getJSONObject(l).getString("type_id");
                                String subActivityIdString = aboveArray.getJSONObject(l).getString("sub_activity_id");
                                String subActivityName = aboveArray.getJSONObject(l).getString("sub_activity_name");
                                String startString = aboveArray.getJSONObject(l).getString("start_time");
                                String subActivityTimeString = aboveArray.getJSONObject(l).getString("pts_time");
                                String endString = aboveArray.getJSONObject(l).getString("end_time");
                                String subactivityType = aboveArray.getJSONObject(l).getString("subactivity_type");
                                String currentTimeString = aboveArray.getJSONObject(l).getString("current_time");
                                String isRunningAbove = aboveArray.getJSONObject(l).getString("is_running");
                                String timerExecuteTime = aboveArray.getJSONObject(l).getString("time_execute_time");
                                String subactivity_start_time = aboveArray.getJSONObject(l).getString("subactivity_start_time");
                                String subactivity_end_time = aboveArray.getJSONObject(l).getString("subactivity_end_time");
                                String notations = aboveArray.getJSONObject(l).getString("notations");
                                String isCompleted = aboveArray.getJSONObject(l).getString("is_complete");
                                String userWrittenStartTime = aboveArray.getJSONObject(l).getString("user_start_time");
                                String userWrittenEndTime = aboveArray.getJSONObject(l).getString("user_end_time");
                                String timerStopTime = aboveArray.getJSONObject(l).getString("timer_stop_time");
                                String userSubActFeedback = aboveArray.getJSONObject(l).getString("user_subact_feedback");
                                String negativeDataSendServer = aboveArray.getJSONObject(l).getString("negativeData_SendServer");
                                boolean isEnable = true;

                                // is_enable is optional; Boolean.valueOf gives true only for
                                // "true" in any letter case, so "1" disables the sub-activity and
                                // a missing key keeps true.
                                try {
                                    isEnable = Boolean.valueOf(aboveArray.getJSONObject(l).getString("is_enable"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Unlike setListForAMDM, the type here comes straight from the
                                // message's subactivity_type.
                                int subActivityTypeInt = Integer.parseInt(subactivityType);
                                int typeId = Integer.parseInt(typeIdString);
                                int subActivityId = Integer.parseInt(subActivityIdString);
                                int start = Integer.parseInt(startString);
                                int end = Integer.parseInt(endString);
                                int subActivityTimeInt = Integer.parseInt(subActivityTimeString);
                                int timerExecuteTimeInt = Integer.parseInt(timerExecuteTime);
                                long currentTime = Long.parseLong(currentTimeString);

                                SubActivityBean aboveBean = new SubActivityBean(0, typeId, subActivityId, subActivityName, start,
                                        subActivityTimeInt, end, timerExecuteTimeInt, isRunningAbove, currentTime,
                                        subActivityTypeInt, subactivity_start_time, subactivity_end_time, notations, isCompleted,
                                        userWrittenStartTime, userWrittenEndTime, timerStopTime, userSubActFeedback,
                                        negativeDataSendServer, isEnable);

                                aboveList.set(k, aboveBean);
                                break;
                            }
                        }
                    }

                    for (int k = 0; k < belowList.size(); k++) {
                        int id = belowList.get(k).getSubactivityId();

                        // This loop has no break, so if several incoming below entries share an
                        // id, the last one is kept.
                        for (int l = 0; l < belowArray.length(); l++) {
                            int incomingId = Integer.parseInt(belowArray.getJSONObject(l).getString("sub_activity_id"));
                            if (id == incomingId) {

                                String typeIdString = belowArray.getJSONObject(l).getString("type_id");
                                String subActivityIdString = belowArray.getJSONObject(l).getString("sub_activity_id");
                                String subActivityName = belowArray.getJSONObject(l).getString("sub_activity_name");
                                String startString = belowArray.getJSONObject(l).getString("start_time");
                                String subActivityTimeString = belowArray.getJSONObject(l).getString("pts_time");
                                String endString = belowArray.getJSONObject(l).getString("end_time");
                                String subactivityType = belowArray.getJSONObject(l).getString("subactivity_type");
                                String currentTimeString = belowArray.getJSONObject(l).getString("current_time");
                                String isRunningBelow = belowArray.getJSONObject(l).getString("is_running");
                                String timerExecuteTime = belowArray.getJSONObject(l).getString("time_execute_time");
                                String subactivity_start_time = belowArray.getJSONObject(l).getString("subactivity_start_time");
                                String subactivity_end_time = belowArray.getJSONObject(l).getString("subactivity_end_time");
                                String notations = belowArray.getJSONObject(l).getString("notations");
                                String isCompleted = belowArray.getJSONObject(l).getString("is_complete");
                                String userWrittenStartTime = belowArray.getJSONObject(l).getString("user_start_time");
                                String userWrittenEndTime = belowArray.getJSONObject(l).getString("user_end_time");
                                String timerStopTime = belowArray.getJSONObject(l).getString("timer_stop_time");
                                String userSubActFeedback = belowArray.getJSONObject(l).getString("user_subact_feedback");
                                String negativeDataSendServer = belowArray.getJSONObject(l).getString("negativeData_SendServer");
                                boolean isEnable = true;

                                try {
                                    isEnable = Boolean.valueOf(belowArray.getJSONObject(l).getString("is_enable"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                int subActivityTypeInt = Integer.parseInt(subactivityType);
                                int typeId = Integer.parseInt(typeIdString);
                                int subActivityId = Integer.parseInt(subActivityIdString);
                                int start = Integer.parseInt(startString);
                                int end = Integer.parseInt(endString);
                                int subActivityTimeInt = Integer.parseInt(subActivityTimeString);
                                int timerExecuteTimeInt = Integer.parseInt(timerExecuteTime);
                                long currentTime = Long.parseLong(currentTimeString);

                                SubActivityBean belowBean = new SubActivityBean(0, typeId, subActivityId, subActivityName, start,
                                        subActivityTimeInt, end, timerExecuteTimeInt, isRunningBelow, currentTime,
                                        subActivityTypeInt, subactivity_start_time, subactivity_end_time, notations, isCompleted,
                                        userWrittenStartTime, userWrittenEndTime, timerStopTime, userSubActFeedback,
                                        negativeDataSendServer, isEnable);

                                belowList.set(k, belowBean);
                            }
                        }
                    }
                    break;
                }
            }

            // View work is posted to the UI thread. Fragments are rebuilt for non-redcap users
            // when AboveBingFragment has a view, and the list is refreshed only when the comment
            // field is non-empty at the moment the runnable runs.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!emptype.equals("3")) {
                        if (AboveBingFragment.recyclerView != null) {

                            AboveBingFragment.reconstructView();
                            BilowBingFragment.reconstructView();

                        }
                    }
                    if (!comment.equals("")) {
                        adapter.notifyDataSetChanged();
                    }

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        /** add data for global*/
        try {
            // Reparses the message so this step runs even when the update above failed; MsgType
            // "11" stores the whole message as the matching row's form data. flightId is empty if
            // flight_id was missing, so then no row matches unless one has an empty id.
            JSONObject dataObjForUpdateFormDataToOthers = new JSONObject(flightJson);
            if (dataObjForUpdateFormDataToOthers.has("MsgType")) {
                String msgType = dataObjForUpdateFormDataToOthers.getString("MsgType");
                if (msgType.equals("11")) {
                    for (int c = 0; c < flightDetail.size(); c++) {
                        if (flightId.equals(flightDetail.get(c).flightId)) {
                            flightDetail.get(c).jsonObjSubActivityFormData = dataObjForUpdateFormDataToOthers;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives every matching row the run state, comment and times as the AM method does.
     * Sub-activities change only where this user is master redcap of the flight, and only those
     * listed for the other redcap. On a flight where the user is not master, an incoming
     * is_running of "1" marks Chocks on through setValueForChocksOn instead.
     */
    public void updateActivityFromSocketForRedcap(String flightJson) {
        String flightId = "";
        try {
            JSONObject dataObj = new JSONObject(flightJson);
            flightId = dataObj.getString("flight_id");
            String flightType = dataObj.getString("flight_type");
            String flightNum = dataObj.getString("flight_num");
            String arrOrDeprTime = dataObj.getString("arr_dep_type");
            String isRunning = dataObj.getString("is_running");
            String ptsStartTime = dataObj.getString("pts_start_time");
            String ptsEndTime = dataObj.getString("pts_end_time");
            String ptsName = dataObj.getString("pts_name");
            String ptsTime = dataObj.getString("pts_time");
            String flightDate = dataObj.getString("flight_date");
            String m_pts_id = dataObj.getString("m_pts_id");
            String airline_name = dataObj.getString("airline_name");
            String timeExeString = dataObj.getString("execute_time");
            String current_time = dataObj.getString("current_time");
            String timer_stop_time = dataObj.getString("timer_stop_time");
            String masterRedCap;
            String redcaps;

            try {
                masterRedCap = dataObj.getString("is_redcap_master");
                redcaps = dataObj.getString("redcaps");
            } catch (Exception e) {

            }

            // A local here, unlike the AM method's field, because the posted runnable refreshes
            // the list whatever the comment is.
            String comment = "";
            try {
                comment = dataObj.getString("comment");

            } catch (Exception e) {
                e.printStackTrace();
            }

            // data for above and below bing fragments
            JSONArray aboveArray = null;
            JSONArray belowArray = null;
            if (dataObj.has("above_list")) {
                aboveArray = dataObj.getJSONArray("above_list");
            }

            if (dataObj.has("below_list")) {
                belowArray = dataObj.getJSONArray("below_list");
            }

            for (int j = 0; j < flightDetail.size(); j++) {
                // Read for every row, but used only for the row whose id matches.
                String isMasterRedCap = flightDetail.get(j).getMasterRedCap();
                String flightIdFromList = flightDetail.get(j).getFlightId();

                if (flightId.equals(flightIdFromList)) {

                    AmDmGlobalBean flightDetailObj = flightDetail.get(j);
                    String currentIsRunning = flightDetail.get(j).getIsRunning();
                    if (!currentIsRunning.equals("2")) {
                        flightDetail.get(j).setIsRunning(isRunning);
                    }
                    flightDetail.get(j).setComment(comment);
                    flightDetail.get(j).setTimeExeLong(Long.parseLong(timeExeString));
                    flightDetail.get(j).setCurrent_time(current_time);

                    if (!ptsStartTime.equals("") && !ptsStartTime.equals("0")) {
                        flightDetail.get(j).setPtsStartTime(ptsStartTime);
                    }

                    if (!ptsEndTime.equals("") && !ptsEndTime.equals("0")) {
                        flightDetail.get(j).setPtsEndTime(ptsEndTime);
                    }

                    // master_redcap "1" comes from this user's redcaps entry, chosen when the row
                    // was built.
                    if (isMasterRedCap.equals("1")) {

                        ArrayList<SubActivityBean> aboveList = flightDetailObj.getAboveBingList();
                        ArrayList<SubActivityBean> belowList = flightDetailObj.getBelowBingList();

                        // Re-parses the redcaps string saved in the row to find the sub-activities
                        // of the first redcap that is not this user; only those accept updates
                        // from the message.
                        String redcapArray = flightDetailObj.getRedCapArray();

                        // sub activity ids assigned to the other redcap of this flight
                        ArrayList<String> aboveListString = new ArrayList<>();
                        ArrayList<String> belowListString = new ArrayList<>();

                        try {
                            // A parse failure leaves both id lists empty, so no sub-activity is
                            // updated for this message.
                            JSONArray jArray = new JSONArray(redcapArray);
                            for (int i = 0; i < jArray.length(); i++) {

                                JSONObject jObj = jArray.getJSONObject(i);
                                String redCapId = jObj.getString("redcap_id");

                                if (!AppController.tDb.getString("user_id").equals(redCapId)) {
                                    JSONArray groupArray = jObj.getJSONArray("group_json");
                                    for (int k = 0; k < groupArray.length(); k++) {
                                        JSONObject activityType = groupArray.getJSONObject(k);
                                        int typeId = Integer.parseInt(activityType.getString("id"));
                                        JSONArray subActivityArray = activityType.getJSONArray("sub_act_array");
                                        for (int l = 0; l < subActivityArray.length(); l++) {
                                            JSONObject subActivityObj = subActivityArray.getJSONObject(l);
                                            int subActivityId = Integer.parseInt(subActivityObj.getString("id"));
                                            // Group id 1 goes to the above list and any other id
                                            // to the below list. Example: group 1 with ids 4 and 5
                                            // and group 2 with id 9 give above [4, 5] and below
                                            // [9].
                                            if (typeId == 1) {
                                                aboveListString.add(String.valueOf(subActivityId));
                                            } else {
                                                belowListString.add(String.valueOf(subActivityId));
                                            }
                                        }
                                    }
                                    // Only the first other redcap is collected; later entries are
                                    // not read.
                                    break;
                                }
                            }
                        } catch (Exception e) {

                        }

                        // A local sub-activity is replaced only when the message has its id and
                        // the other redcap owns it. Example: ids 4 and 6 in the message, with
                        // owned above ids [4, 5], update only 4.
                        for (int k = 0; k < aboveList.size(); k++) {
                            int id = aboveList.get(k).getSubactivityId();

                            for (int l = 0; l < aboveArray.length(); l++) {
                                int incomingId = Integer.parseInt(aboveArray.getJSONObject(l).getString("sub_activity_id"));
                                if (id == incomingId && aboveListString.contains(String.valueOf(id))) {

                                    String typeIdString = aboveArray.getJSONObject(l).getString("type_id");
                                    String subActivityIdString = aboveArray.getJSONObject(l).getString("sub_activity_id");
                                    String subActivityName = aboveArray.getJSONObject(l).getString("sub_activity_name");
                                    String startString = aboveArray.getJSONObject(l).getString("start_time");
                                    String subActivityTimeString = aboveArray.getJSONObject(l).getString("pts_time");
                                    String endString = aboveArray.getJSONObject(l).getString("end_time");
                                    String subactivityType = aboveArray.getJSONObject(l).getString("subactivity_type");
                                    String currentTimeString = aboveArray.getJSONObject(l).getString("current_time");
                                    String isRunningAbove = aboveArray.getJSONObject(l).getString("is_running");
                                    String timerExecuteTime = aboveArray.getJSONObject(l).getString("time_execute_time");
                                    String subactivity_start_time = aboveArray.getJSONObject(l).getString("subactivity_start_time");
                                    String subactivity_end_time = aboveArray.getJSONObject(l).getString("subactivity_end_time");
                                    String notations = aboveArray.getJSONObject(l).getString("notations");
                                    String isCompleted = aboveArray.getJSONObject(l).getString("is_complete");
                                    String userWrittenStartTime = aboveArray.getJSONObject(l).getString("user_start_time");
                                    String userWrittenEndTime = aboveArray.getJSONObject(l).getString("user_end_time");
                                    String timerStopTime = aboveArray.getJSONObject(l).getString("timer_stop_time");
                                    String userSubActFeedback = aboveArray.getJSONObject(l).getString("user_subact_feedback");
                                    String negativeDataSendServer = aboveArray.getJSONObject(l).getString("negativeData_SendServer");

                                    int subActivityTypeInt = Integer.parseInt(subactivityType);
                                    int typeId = Integer.parseInt(typeIdString);
                                    int subActivityId = Integer.parseInt(subActivityIdString);
                                    int start = Integer.parseInt(startString);
                                    int end = Integer.parseInt(endString);
                                    int subActivityTimeInt = Integer.parseInt(subActivityTimeString);
                                    int timerExecuteTimeInt = Integer.parseInt(timerExecuteTime);
                                    long currentTime = Long.parseLong(currentTimeString);
                                    // Unlike the AM method, is_enable is not read and the new bean
                                    // is enabled.
                                    SubActivityBean aboveBean = new SubActivityBean(0, typeId, subActivityId, subActivityName, start,
                                            subActivityTimeInt, end, timerExecuteTimeInt, isRunningAbove, currentTime,
                                            subActivityTypeInt, subactivity_start_time, subactivity_end_time, notations, isCompleted,
                                            userWrittenStartTime, userWrittenEndTime, timerStopTime, userSubActFeedback,
                                            negativeDataSendServer, true);

                                    aboveList.set(k, aboveBean);
                                    break;
                                }
                            }
                        }

                        for (int k = 0; k < belowList.size(); k++) {

                            int id = belowList.get(k).getSubactivityId();
                            for (int l = 0; l < belowArray.length(); l++) {

                                int incomingId = Integer.parseInt(belowArray.getJSONObject(l).getString("sub_activity_id"));
                                if (id == incomingId && belowListString.contains(String.valueOf(id))) {

                                    String typeIdString = belowArray.getJSONObject(l).getString("type_id");
                                    String subActivityIdString = belowArray.getJSONObject(l).getString("sub_activity_id");
                                    String subActivityName = belowArray.getJSONObject(l).getString("sub_activity_name");
                                    String startString = belowArray.getJSONObject(l).getString("start_time");
                                    String subActivityTimeString = belowArray.getJSONObject(l).getString("pts_time");
                                    String endString = belowArray.getJSONObject(l).getString("end_time");
                                    String subactivityType = belowArray.getJSONObject(l).getString("subactivity_type");
                                    String currentTimeString = belowArray.getJSONObject(l).getString("current_time");
                                    String isRunningBelow = belowArray.getJSONObject(l).getString("is_running");
                                    String timerExecuteTime = belowArray.getJSONObject(l).getString("time_execute_time");
                                    String subactivity_start_time = belowArray.getJSONObject(l).getString("subactivity_start_time");
                                    String subactivity_end_time = belowArray.getJSONObject(l).getString("subactivity_end_time");
                                    String notations = belowArray.getJSONObject(l).getString("notations");
                                    String isCompleted = belowArray.getJSONObject(l).getString("is_complete");
                                    String userWrittenStartTime = belowArray.getJSONObject(l).getString("user_start_time");
                                    String userWrittenEndTime = belowArray.getJSONObject(l).getString("user_end_time");
                                    String timerStopTime = belowArray.getJSONObject(l).getString("timer_stop_time");
                                    String userSubActFeedback = belowArray.getJSONObject(l).getString("user_subact_feedback");
                                    String negativeDataSendServer = belowArray.getJSONObject(l).getString("negativeData_SendServer");

                                    int subActivityTypeInt = Integer.parseInt(subactivityType);
                                    int typeId = Integer.parseInt(typeIdString);
                                    int subActivityId = Integer.parseInt(subActivityIdString);
                                    int start = Integer.parseInt(startString);
                                    int end = Integer.parseInt(endString);
                                    int subActivityTimeInt = Integer.parseInt(subActivityTimeString);
                                    int timerExecuteTimeInt = Integer.parseInt(timerExecuteTime);
                                    long currentTime = Long.parseLong(currentTimeString);

                                    SubActivityBean belowBean = new SubActivityBean(0, typeId, subActivityId, subActivityName, start,
                                            subActivityTimeInt, end, timerExecuteTimeInt, isRunningBelow, currentTime,
                                            subActivityTypeInt, subactivity_start_time, subactivity_end_time, notations, isCompleted,
                                            userWrittenStartTime, userWrittenEndTime, timerStopTime, userSubActFeedback,
                                            negativeDataSendServer, true);

                                    belowList.set(k, belowBean);
                                    break;
                                }
                            }
                        }


                    } else if (isRunning.equals("1")) {
                        // Reached for a matching row where this user is not master; break leaves
                        // the row loop after marking chocks on.
                        setValueForChocksOn(flightId);
                        break;
                    }
                }
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!emptype.equals("3")) {
                        if (AboveBingFragment.recyclerView != null) {

                            AboveBingFragment.reconstructView();
                            BilowBingFragment.reconstructView();

                        }
                    }
                    // The list is refreshed after every message here, whatever the comment.
                    adapter.notifyDataSetChanged();

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        /** add data for global*/
        try {
            // Same MsgType 11 handling as the AM method.
            JSONObject dataObjForUpdateFormDataToOthers = new JSONObject(flightJson);
            if (dataObjForUpdateFormDataToOthers.has("MsgType")) {
                String msgType = dataObjForUpdateFormDataToOthers.getString("MsgType");
                if (msgType.equals("11")) {
                    for (int c = 0; c < flightDetail.size(); c++) {
                        if (flightId.equals(flightDetail.get(c).flightId)) {
                            flightDetail.get(c).jsonObjSubActivityFormData = dataObjForUpdateFormDataToOthers;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the first uncompleted below sub-activity named exactly "Chocks on" of the given flight
     * as done. Its start time becomes HH:mm, "@@" and CommonFunction.currentDateTime(), and the
     * row index is then passed to UploadData.onReceive. Because is_complete becomes "1", later
     * calls for the same flight find nothing to mark. Example: at 14:07 the start time begins
     * "14:07@@".
     */
    public void setValueForChocksOn(String flightId) {

        for (int k = 0; k < flightDetail.size(); k++) {
            AmDmGlobalBean beanData = flightDetail.get(k);
            String id = beanData.getFlightId();
            if (id.equals(flightId)) {
                ArrayList<SubActivityBean> belowBingList = beanData.getBelowBingList();
                for (int i = 0; i < belowBingList.size(); i++) {
                    if (belowBingList.get(i).getSubActivityName().equals("Chocks on") &&
                            belowBingList.get(i).getIsCompleted().equals("0")) {

                        Calendar cal = Calendar.getInstance();
                        // %1$tH:%1$tM formats the single Calendar argument as a two-digit hour and
                        // minute.
                        String currentTimeString = String.format("%1$tH:%1$tM", cal);

                        currentTimeString = currentTimeString + "@@" + CommonFunction.currentDateTime();

                        belowBingList.get(i).setSubactivityStartTime(currentTimeString);
                        belowBingList.get(i).setIsCompleted("1");

                        // k is the flight's index in flightDetail, passed along with this
                        // activity.
                        UploadData.onReceive(this, k);
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Handles the getMyAppData reply: it stores faq_checksum as check_sum and the port for the
     * next socket URL. For type 3 with api_status "1", it replaces whole_flight_data, adds new
     * flights to the list and announces them on the socket. A missing api_status, port or
     * faq_checksum stores nothing; a missing flight_pts_info stops after the checksum and port are
     * saved.
     */
    public void refreshData(String res) {
        try {
            JSONObject jObj = new JSONObject(res);
            String apiStatus = jObj.getString("api_status");
            String port = jObj.getString("port");
            String checkSum = jObj.getString("faq_checksum");
            AppController.tDb.putString("check_sum", checkSum);
            // Only the next ServerThread run uses the new port; the open socket keeps its
            // connection.
            UrlConfig.portNum = port;
            JSONArray flight_pts_info = jObj.getJSONArray("flight_pts_info");

            if (apiStatus.equals("1")) {
                if (emptype.equals("3")) {
                    AppController.tDb.putString("whole_flight_data", flight_pts_info.toString());
                    try {
                        // apiSataus was reset to 0 before this call, so this runs the rebuild
                        // branch: existing rows stay and only new ids are added.
                        parseResponse("");
                        // Sends the same announce as onOpen, carrying the updated flight ids and
                        // master flags without a reconnect.
                        JSONArray idArray = new JSONArray();
                        for (int i = 0; i < flightDetail.size(); i++) {
                            JSONObject flightObj = new JSONObject();
                            flightObj.put("flights_id", flightDetail.get(i).flightId);
                            flightObj.put("is_master", flightDetail.get(i).getMasterRedCap());
                            idArray.put(flightObj);
                        }
                        String userId = AppController.tDb.getString("user_id");
                        String userType = AppController.tDb.getString("user_type");

                        JSONObject announceObj = new JSONObject();
                        announceObj.put("userid", userId);
                        announceObj.put("MsgType", "1");
                        announceObj.put("user_name", AppController.tDb.getString("user_name"));
                        announceObj.put("user_type", userType);
                        announceObj.put("master_redcap", idArray);
                        globalWebSocket.send(announceObj.toString());
                    } catch (Exception e) {

                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each run builds a new OkHttpClient, connects to socketUrl followed by portNum, and stores
     * the new socket in both socket and globalWebSocket.
     */
    class ServerThread implements Runnable {
        @Override
        public void run() {
            try {
                Request request = new Request.Builder().url(UrlConfig.socketUrl + UrlConfig.portNum).build();
                client = new OkHttpClient();
                if (listener == null) {
                    listener = new EchoWebSocketListener();
                }

                socket = globalWebSocket = client.newWebSocket(request, listener);
                // The connection is already enqueued by newWebSocket, so shutdown lets it proceed
                // but rejects further calls on this client; each reconnect builds a new client
                // anyway.
                client.dispatcher().executorService().shutdown();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * OkHttp calls these methods on its own threads, so every view change is posted with
     * runOnUiThread. While the screen lives, a closed or failed connection is opened again.
     */
    private final class EchoWebSocketListener extends WebSocketListener {
        /**
         * 1000 is the WebSocket normal-closure status code.
         */
        private static final int NORMAL_CLOSURE_STATUS = 1000;


        @Override
        public void onOpen(@NonNull WebSocket webSocket, @NonNull Response response) {
            // A reconnect begun before the screen was destroyed is closed as soon as it opens.
            if (isDestroyed()) {
                webSocket.close(NORMAL_CLOSURE_STATUS, null);
                return;
            }
            try {

                // Type 3 sends MsgType 1 with a master_redcap array holding flights_id and
                // is_master for each row. Other types send msgType with the device id and the
                // flight_id of each whole_flight_data entry. This runs on every new connection, so
                // each reconnect repeats the announce.
                if (emptype.equals("3")) {
                    JSONArray idArray = new JSONArray();
                    for (int i = 0; i < flightDetail.size(); i++) {
                        JSONObject flightObj = new JSONObject();
                        flightObj.put("flights_id", flightDetail.get(i).flightId);
                        flightObj.put("is_master", flightDetail.get(i).getMasterRedCap());
                        idArray.put(flightObj);
                    }
                    String userId = AppController.tDb.getString("user_id");
                    String userType = AppController.tDb.getString("user_type");

                    JSONObject jObj = new JSONObject();
                    jObj.put("userid", userId);
                    jObj.put("MsgType", "1");
                    jObj.put("user_name", AppController.tDb.getString("user_name"));
                    jObj.put("user_type", userType);
                    jObj.put("master_redcap", idArray);
                    webSocket.send(jObj.toString());
                } else {
                    String deviceid = "";

                    try {
                        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        deviceid = telephonyManager.getDeviceId();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        Log.e("", "");
                    }

                    JSONArray jsonArray = new JSONArray(AppController.tDb.getString("whole_flight_data"));
                    JSONArray idArray = new JSONArray();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        String flightId = jsonArray.getJSONObject(i).getString("flight_id");
                        idArray.put(flightId);
                    }

                    JSONObject rootObj = new JSONObject();
                    rootObj.put("userid", AppController.tDb.getString("user_id"));
                    rootObj.put("MsgType", msgType);
                    rootObj.put("user_name", AppController.tDb.getString("user_name"));
                    rootObj.put("user_type", AppController.tDb.getString("user_type"));
                    rootObj.put("deviceid", deviceid);
                    rootObj.put("flights_id", idArray);
                    webSocket.send(rootObj.toString());
                }

                // The indicator turns green only if the announce was built and sent without an
                // exception; onClosing, onClosed and onFailure turn it red.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        signal.setImageResource(android.R.color.transparent);
                        signal.setBackgroundResource(R.drawable.green);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onMessage(@NonNull final WebSocket webSocket, @NonNull final String res) {
            // Prints each message to standard output before any handling.
            System.out.print("Receiving : " + res);
            // Reply to the signal-button check: shown as raw text and not applied to any flight. A
            // flight state arriving first is applied as usual.
            if (checkSocketConnection == 1 && !res.contains("\"flight_id\"")) {
                checkSocketConnection = 0;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CustomPopup cp = new CustomPopup(RedCapHomePage.this);
                        cp.commonPopup(res);
                    }
                });

            } else {

                try {
                    for (int b = 0; b < flightDetail.size(); b++) {
                        JSONArray redCapArray = new JSONArray(flightDetail.get(b).redCapArray);

                        for (int i = 0; i < redCapArray.length(); i++) {
                            JSONObject redCapObj = redCapArray.getJSONObject(i);
                            String redCapId = redCapObj.getString("redcap_id");
                            String userId = AppController.tDb.getString("user_id");
                            if (redCapId.equals(userId)) {
                                if (redCapObj.getString("master_redcap").equals("1")) {
                                    break;
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Type 3 users get the master-aware update; other types apply every matching
                // sub-activity.
                if (!emptype.equals("3")) {
                    updateActivityFromSocketForAM(res);
                } else {
                    updateActivityFromSocketForRedcap(res);
                }


            }

        }

        /**
         * While the screen lives, reconnects at once after every close and shows the red
         * indicator.
         */
        @Override
        public void onClosed(@NonNull WebSocket webSocket, int code, @NonNull String reason) {
            super.onClosed(webSocket, code, reason);
            if (isDestroyed()) {
                return;
            }
            // Each close starts a new ServerThread, which replaces socket and globalWebSocket with
            // the new connection.
            serverThread = new Thread(new ServerThread());
            serverThread.start();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    signal.setImageResource(android.R.color.transparent);
                    signal.setBackgroundResource(R.drawable.red);
                }
            });
        }

        @Override
        public void onClosing(@NonNull WebSocket webSocket, int code, @NonNull final String reason) {
            // Completes the closing handshake. Reconnection is left to onClosed; a destroyed screen
            // shows nothing.
            webSocket.close(NORMAL_CLOSURE_STATUS, null);
            if (isDestroyed()) {
                return;
            }
            RedCapHomePage.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The toast posts a second runnable for the indicator; both run on the UI
                    // thread, in order.
                    Toast.makeText(RedCapHomePage.this, "Closing... connecting again", Toast.LENGTH_SHORT).show();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            signal.setImageResource(android.R.color.transparent);
                            signal.setBackgroundResource(R.drawable.red);
                        }
                    });
                }
            });
        }

        @Override
        public void onFailure(@NonNull final WebSocket webSocket, @NonNull Throwable t, @Nullable Response response) {
            // On failure, closes and, while the screen lives, reconnects right away on a new thread.
            webSocket.close(NORMAL_CLOSURE_STATUS, null);
            if (isDestroyed()) {
                return;
            }
            // There is no delay before reconnecting: while the server stays unreachable, each
            // failure starts the next attempt at once.
            serverThread = new Thread(new ServerThread());
            serverThread.start();
            RedCapHomePage.this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    signal.setImageResource(android.R.color.transparent);
                    signal.setBackgroundResource(R.drawable.red);
                }
            });
        }
    }
}
