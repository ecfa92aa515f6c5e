/*
 * Holds the string keys used to store and read values in AppController.tDb, so that Login,
 * SplshScreen and DrawerBaseActvity write and read the same entries for user, airport, flight and
 * checksum data.
 */
package com.jaldatix.tat;

public class Constatnt {

    public static final String listToggle = "list_toggle";
    public static final String userId = "user_id";
    public static final String userName = "user_name";
    public static final String userType = "user_type";
    public static final String airPortId = "air_port";
    public static final String completeFlightId = "complete_flight_id";
    public static final String wholeFlightData = "whole_flight_data";
    /**
     * Key for the Gson-serialised map of flight id to decoded JSON text, which Login and
     * SplshScreen read back and extend.
     */
    public static final String finalFlightArray = "final_filght_array";
    public static final String activityAdditionalData = "activity_editional_data";
    public static final String ptsSubData = "pts_subactivity_data";
    public static final String fiveSec  = "five_sec";
    public static final String fifteenMinutes  = "fifteen_minutes";
    public static final String checkSum  = "check_sum";
    public static final String checkSumFromJson  = "check_sum_from_json";
    public static final String jsonFile  = "json_file";
    public static final String logOut  = "log_out";

}
