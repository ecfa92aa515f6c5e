/*
 * Login screen that checks the email and password fields, collects device details and posts them
 * as JSON to the sign-up URL, with the reply coming back to parseResponse. A reply with api_status
 * "1" stores the user name, type, id and airport id plus flight data in AppController.tDb, sets
 * UrlConfig.portNum, and opens RedCapHomePage with page 1. For user type "3" each flight's Base64
 * json_data is decoded and merged, keyed by flight id, into the map stored under finalFlightArray;
 * other types store the pts object. Other outcomes show dialogs, and an empty or server_error
 * reply closes the screen after OK.
 */
package com.jaldatix.tat;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaldatix.tat.ServerFile.ServerInterface;
import com.jaldatix.tat.ServerFile.UrlConfig;
import com.jaldatix.tat.interfaceClasses.ApiResponseParser;
import com.jaldatix.tat.internal.CommonFunction;
import com.jaldatix.tat.internal.CustomPopup;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Login extends FragmentActivity implements ApiResponseParser {

    private EditText passwordEditText,emailEditText;
    /**
     * parseResponse only acts when this is 1; with any other value a non-empty reply is ignored.
     */
    int apiType = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup_activity);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        initVar();
        createJson();
    }

    public void createJson()
    {
    }

    public void initVar()
    {
        // The layout ids do not match the roles: nameEditText holds the email and mobileEdtText
        // the password.
        emailEditText = (EditText) findViewById(R.id.nameEditText);
        passwordEditText = (EditText) findViewById(R.id.mobileEdtText);
    }

    /**
     * Click handler. Checks run in order and only the first failing field gets an error.
     */
    public void signUp(View v)
    {
        // For example, with both fields empty only the email field gets an error, because the
        // password check is never reached.
        String password = passwordEditText.getText().toString();
        String email = emailEditText.getText().toString();
        if(email.equals(""))
        {
            emailEditText.setError("Enter Email Id");
        }
        else if(!CommonFunction.isValidEmail(email))
        {
            emailEditText.setError("Enter Valid Email Id");
        }
        else if(password.equals(""))
        {
            passwordEditText.setError("Enter Password");
        }
        else
        {
            // Each device detail starts empty and is fetched in its own try block, so a failure,
            // such as getDeviceId throwing when the phone-state permission is missing, leaves only
            // that field empty and the request is still sent.
            String deviceid="";
            String appversion ="";
            String phonemodel="";
            String phonemanuf = "";
            String osversion ="";
            try{
                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                deviceid = telephonyManager.getDeviceId();
            }catch (Exception e){
                Log.e("","");
            }
            try{
                appversion = CommonFunction.getAppVersion(this);
            }catch(Exception e){

            }
            try{
                phonemodel = CommonFunction.getPhoneModel();
            }catch (Exception e){

            }
            try{
                phonemanuf  = CommonFunction.phoneManufacturer();
            }catch (Exception e){

            }
            try{
                osversion = CommonFunction.getOsVersion();
            }catch(Exception e){

            }

            // These key names are what the posted JSON carries; the password goes under "pword". A
            // put failure only prints a stack trace and the object is sent with the keys added so
            // far.
            JSONObject root = new JSONObject();
            try {

                root.put("email", emailEditText.getText().toString());
                root.put("deviceid", deviceid);
                root.put("appversion", appversion);
                root.put("pword", passwordEditText.getText().toString());
                root.put("phonemodel", phonemodel);
                root.put("phonemanuf", phonemanuf);
                root.put("osversion", osversion);
            } catch (Exception e) {

                e.printStackTrace();
            }
            // With no connection nothing is sent and a popup shows the internet_connection string;
            // otherwise this activity is passed as the ApiResponseParser, so the reply arrives in
            // parseResponse.
            if(CommonFunction.isConnectingToInternet(this)) {
                ServerInterface.getInstance(this).postParameterRequest(UrlConfig.signUp, root.toString(), this, true, "Signing up. Please wait...");
            }
            else
            {
                CustomPopup cp = new CustomPopup(this);
                cp.commonPopup(getResources().getString(R.string.internet_connection));
            }
        }
    }


    @Override
    public void parseResponse(String response) {
        try{
            // port starts empty, so a reply without "port" sets UrlConfig.portNum to an empty
            // string.
            String port = "";
            if(response!= null && !response.equals("")) {
                if (this.apiType == 1) {

                    // The literal "server_error" is checked before any JSON parsing; OK on this
                    // dialog closes Login.
                    if (response.equals("server_error")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage("Sorry for inconvenience. Please try again later")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        finish();
                                    }
                                });
                        builder.create().show();
                    }
                    else {
                        JSONObject jsonValue = new JSONObject(response);
                        // api_status is required: if it is missing, getString throws and the outer
                        // catch shows the apology.
                        String status = jsonValue.getString("api_status");
                        try{
                            port = jsonValue.getString("port");
                        }catch (Exception e ){

                        }try{
                            String checkSum = jsonValue.getString("faq_checksum");
                            AppController.tDb.putString(Constatnt.checkSum,checkSum);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        // The port is stored before the status check, so a rejected login still
                        // updates it.
                        UrlConfig.portNum = port;
                        // Any status other than "1" is treated as wrong credentials. The four
                        // fields below are required; if one is missing, the outer catch shows
                        // the apology.
                        if (status.equals("1")) {
                            String emptype = jsonValue.getString("emptype");
                            String userid = jsonValue.getString("userid");
                            String airPortId = jsonValue.getString("airport_id");
                            JSONArray arrayData = jsonValue.getJSONArray("flight_pts_info");
                            if (emptype.equals("3")) {

                                // The raw array replaces wholeFlightData on each login; only the
                                // decoded map below is merged with what is already stored.
                                AppController.tDb.putString(Constatnt.wholeFlightData, arrayData.toString());
                                try{
                                    Gson gson = new Gson();
                                    String storedHashMapString= AppController.tDb.getString(Constatnt.finalFlightArray);
                                    Type type = new TypeToken<HashMap<String, String>>(){}.getType();
                                    // Gson returns null when the stored string holds no map, so
                                    // the merge then starts from a new empty map.
                                    HashMap<String, String> flightHashmap = gson.fromJson(storedHashMapString, type);
                                    if (flightHashmap == null) {
                                        flightHashmap = new HashMap<>();
                                    }

                                    for (int i = 0; i < arrayData.length(); i++) {
                                        JSONObject jObj = arrayData.getJSONObject(i);
                                        String jsonData = jObj.getString("json_data");
                                        // m_pts_id is read but not kept. A flight missing it, id
                                        // or json_data throws, and the empty catch around the loop
                                        // then stops processing, so later flights are not merged.
                                        jObj.getString("m_pts_id");
                                        String id = jObj.getString("id");
                                        // Flights with empty json_data are skipped and add nothing
                                        // to the map.
                                        if(jsonData !=null && !jsonData.equals("") && !jsonData.isEmpty()){
                                            byte[] data = Base64.decode(jsonData, Base64.DEFAULT);
                                            String lastRunningJson = new String(data, "UTF-8");
                                            // An id already in the map keeps the JSON stored
                                            // first; for example, if the map holds id 7 and the
                                            // reply lists 7 again, the new json_data is ignored.
                                            // The whole map is saved again after each new entry.
                                            if (!flightHashmap.containsKey(id)) {
                                                flightHashmap.put(id, lastRunningJson);
                                                String hashMapString = gson.toJson(flightHashmap);
                                                AppController.tDb.putString(Constatnt.finalFlightArray, hashMapString);
                                            }
                                        }
                                    }
                                }catch (Exception e){

                                }
                            } else {
                                // For other user types "pts" is required; if it is missing,
                                // getJSONObject throws before anything is stored and the apology
                                // is shown.
                                JSONObject pts_info = jsonValue.getJSONObject("pts");
                                try {
                                    AppController.tDb.putString(Constatnt.wholeFlightData,arrayData.toString());
                                    AppController.tDb.putString(Constatnt.ptsSubData, pts_info.toString());
                                } catch (Exception e) {

                                }
                            }
                            // username is read only after the flight data is saved, so a reply
                            // without it leaves that data stored, while the user id is not, and
                            // shows the apology.
                            String userName = jsonValue.getString("username");
                            AppController.tDb.putString(Constatnt.userName, userName);
                            AppController.tDb.putString(Constatnt.userType, emptype);
                            AppController.tDb.putString(Constatnt.userId, userid);
                            AppController.tDb.putString(Constatnt.airPortId, airPortId);
                            // Login finishes after starting RedCapHomePage, so Back does not
                            // return to it.
                            Intent i = new Intent(this, RedCapHomePage.class);
                            i.putExtra("page", 1);
                            startActivity(i);
                            finish();
                        }
                        else
                        {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            // OK only closes the dialog, leaving Login open for another attempt.
                            builder.setMessage("please enter valid email id and password")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                    });
                            builder.create().show();
                        }
                    }
                }
            }
            else
            {
                // A null or empty reply closes Login once OK is pressed.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Sorry for inconvenience. Please try again later")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        });
                builder.create().show();
            }
        }catch (Exception e){
            Log.e("","");
            // A reply that can't be read gets the apology; Login stays open for another try.
            new AlertDialog.Builder(this).setMessage("Sorry for inconvenience. Please try again later")
                    .setPositiveButton("OK", null).create().show();
        }

    }
}
