/*
 * Splash screen that shows the app version, gets storage permission on SDK 23 and above, and after
 * a three-second delay decides where to go. With no stored user id it opens Login; with one and a
 * connection it posts the stored user id, device id, airport id and user type to getMyAppData,
 * otherwise it opens RedCapHomePage directly. parseResponse refreshes the port, checksum and
 * flight data in AppController.tDb much as Login does, then opens RedCapHomePage whatever the
 * status. userId and emptype are filled by the delayed task and read again when the reply arrives.
 */
package com.jaldatix.tat;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaldatix.tat.ServerFile.ServerInterface;
import com.jaldatix.tat.ServerFile.UrlConfig;
import com.jaldatix.tat.interfaceClasses.ApiResponseParser;
import com.jaldatix.tat.internal.CommonFunction;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplshScreen extends AppCompatActivity implements ApiResponseParser {
    /**
     * Set to this in onCreate and passed to ServerInterface.getInstance in the delayed task.
     */
    public Context activity;
    /**
     * Duration of wait
     **/
    private final int SPLASH_TIME_OUT = 3000;
    /**
     * Request code for the storage permission request, matched again in
     * onRequestPermissionsResult.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    TextView tv1;
    /**
     * userId and emptype are set inside the delayed runnable; parseResponse reads emptype, which
     * works because the request is only sent after that runnable has set it.
     */
    String userId;
    String emptype;
    /**
     * Runs the delayed redirect; what it still holds is dropped when the screen is destroyed.
     */
    private final Handler handler = new Handler();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        activity = this;
        tv1 = (TextView)findViewById(R.id.tv1);
        PackageInfo pInfo;
        String version;
        // If the package cannot be found, tv1 keeps its layout text and startup goes on.
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
            tv1.setText("V"+version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Below SDK 23 this continues at once. SDK 23 and above first needs WRITE_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            redirectActivity();
        } else {
            // When the permission is missing, checkStoragePermission starts a request and returns
            // false, so the redirect is left to onRequestPermissionsResult.
            if (checkStoragePermission()) {
                if (ContextCompat.checkSelfPermission(this,android.Manifest.permission.WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED){
                    redirectActivity();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Returns true only when WRITE_EXTERNAL_STORAGE is already granted. Otherwise it requests both
     * read and write storage permissions, first showing a rationale dialog if the system says one
     * is due, and returns false at once without waiting for the answer.
     */
    public boolean checkStoragePermission()
    {
        boolean permitGiven = true;
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                //Prompt the user once explanation has been shown
                new AlertDialog.Builder(this)
                        .setTitle("Message")
                        .setMessage("Permission necessary")
                        .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {


                                ActivityCompat.requestPermissions(SplshScreen.this,
                                        new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE,android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        MY_PERMISSIONS_REQUEST_LOCATION);
                            }
                        })
                        .create()
                        .show();
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE,android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_LOCATION);

            }
            permitGiven = false;
        }
        return permitGiven;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {

        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ContextCompat.checkSelfPermission(this,android.Manifest.permission.WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED){
                        redirectActivity();
                    }

                } else {
                    finish();
                }
                return;
            }

        }
    }

    public void redirectActivity()
    {
        // The task runs after SPLASH_TIME_OUT, 3000 ms; onDestroy removes it if the screen goes
        // away first.
        handler.postDelayed(new Runnable() {

            /**
             * Showing splash screen with a timer.
             */

            @Override
            public void run() {

                userId = AppController.tDb.getString(Constatnt.userId);
                emptype = AppController.tDb.getString(Constatnt.userType);
                String tbl_airport_id = AppController.tDb.getString(Constatnt.airPortId);
                // Login stores the user id on success; while it is empty here, the Login screen
                // opens instead of a data refresh.
                if(userId.equals("")) {
                    // This method will be executed once the timer is over
                    Intent i = new Intent(SplshScreen.this, Login.class);
                    startActivity(i);
                    // close this activity
                    finish();
                }
                else
                {
                    String deviceid="";
                    try{
                        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        deviceid = telephonyManager.getDeviceId();
                    }catch (Exception e){
                        Log.e("","");
                    }
                    // Offline, RedCapHomePage opens on whatever flight data is already stored,
                    // with no request made.
                    if(CommonFunction.isConnectingToInternet(SplshScreen.this)) {
                        JSONObject jObj = new JSONObject();
                        try {
                            jObj.put("userid", userId);
                            jObj.put("deviceid", deviceid);
                            jObj.put("tbl_airport_id", tbl_airport_id);
                            jObj.put("emp_type", emptype);
                            // gcmid is always sent as an empty string.
                            jObj.put("gcmid", "");
                            // This activity is passed as the parser, so the reply comes to
                            // parseResponse. If building the JSON throws, the empty catch means
                            // the splash screen stays open without navigating.
                            ServerInterface.getInstance(activity).makeServiceCall(UrlConfig.getMyAppData, jObj.toString(), SplshScreen.this, true, "Please wait...");
                        } catch (Exception e) {

                        }
                    }
                    else
                    {
                        Intent i = new Intent(SplshScreen.this, RedCapHomePage.class);
                        startActivity(i);
                        // close this activity
                        finish();

                    }
                }
            }
        }, SPLASH_TIME_OUT);
    }

    @Override
    protected void onDestroy() {
        // Passing null removes every pending callback and message, so the delayed redirect cannot
        // start an activity after this screen is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void parseResponse(String res) {
        try{
            // Unlike Login, port, faq_checksum and flight_pts_info are all required here. A
            // missing one throws JSONException, which is caught, and the home page then opens
            // on the stored data, as it does offline.
            JSONObject jObj =  new JSONObject(res);
            String apiStatus =     jObj.getString("api_status");
            String port =      jObj.getString("port");
            String  checkSum=     jObj.getString("faq_checksum");
            // The checksum and port are saved before the status check, so they are updated even
            // when api_status is not "1".
            AppController.tDb.putString(Constatnt.checkSum,checkSum);
            UrlConfig.portNum = port;
            JSONArray flight_pts_info = jObj.getJSONArray("flight_pts_info");
            // A status other than "1" skips storing flight data but still opens the home page
            // below.
            if(apiStatus.equals("1"))
            {
                // emptype is the stored user type read in the delayed task: type "3" merges
                // decoded per-flight JSON into finalFlightArray, and other types store the pts
                // object.
                if(emptype.equals("3"))
                {

                    AppController.tDb.putString(Constatnt.wholeFlightData,flight_pts_info.toString());
                    try{
                        Gson gson = new Gson();
                        String storedHashMapString= AppController.tDb.getString(Constatnt.finalFlightArray);
                        Type type = new TypeToken<HashMap<String, String>>(){}.getType();
                        // As in Login, a null result from Gson means no stored map, so a new empty
                        // map is started.
                        HashMap<String, String> flightHashmap = gson.fromJson(storedHashMapString, type);
                        if (flightHashmap == null) {
                            flightHashmap = new HashMap<>();
                        }

                        for (int i = 0;i<flight_pts_info.length();i++)
                        {
                            JSONObject flightObj = flight_pts_info.getJSONObject(i);
                            // A flight missing json_data or id throws, and the empty catch below
                            // stops the merge there, so later flights are not added.
                            String jsonData = flightObj.getString("json_data");
                            String id = flightObj.getString("id");
                            if(jsonData !=null && !jsonData.equals("") && !jsonData.isEmpty()) {
                                byte[] data = Base64.decode(jsonData, Base64.DEFAULT);
                                String lastRunningJson = new String(data, "UTF-8");
                                   // An id already present keeps the JSON stored first, and the
                                   // map is saved again after each new id is added.
                                   if (!flightHashmap.containsKey(id)) {
                                    flightHashmap.put(id, lastRunningJson);
                                    String hashMapString = gson.toJson(flightHashmap);
                                    AppController.tDb.putString(Constatnt.finalFlightArray, hashMapString);
                                }
                            }
                        }
                    }catch (Exception e){

                    }
                }
                else
                {
                    // Non-type-3 users need "pts"; if it is absent, the JSONException skips
                    // storing the reply.
                    JSONObject pts_info        = jObj.getJSONObject("pts");
                    try{
                        AppController.tDb.putString(Constatnt.wholeFlightData,flight_pts_info.toString());
                        AppController.tDb.putString(Constatnt.ptsSubData,pts_info.toString());
                    }catch (Exception e)
                    {

                    }
                }
            }
            // Reached on success and on a non-"1" status alike; the splash screen finishes so Back
            // does not return to it.
            Intent i = new Intent(SplshScreen.this, RedCapHomePage.class);
            startActivity(i);
            // close this activity
            finish();
        }catch (JSONException e)
        {
            e.printStackTrace();
            // A reply that fails to parse still opens the home page on the stored data, as the
            // offline path does.
            startActivity(new Intent(SplshScreen.this, RedCapHomePage.class));
            finish();
        }


    }
}
