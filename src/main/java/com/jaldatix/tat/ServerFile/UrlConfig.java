package com.jaldatix.tat.ServerFile;

/**
 * Server addresses. The system properties tat.ipaddress and tat.socketUrl replace the defaults,
 * e.g. to point the app at a server on this machine.
 */
public class UrlConfig {

    public static String ipaddress = System.getProperty("tat.ipaddress", "http://203.0.113.10/");
    public static String signUp = ipaddress + "TAT/webapi/signup.php";
    public static String portNum = "10001";
    public static String socketUrl = System.getProperty("tat.socketUrl", "ws://203.0.113.10:");
    public static String updateTransaction = ipaddress + "TAT/webapi/update_transaction.php";
    public static String getMyAppData = ipaddress + "TAT/webapi/getmyappdata.php";
    public static String pts_work_file = ipaddress + "TAT/webapi/pts_work_file/send_pts_info.php";
    public static String queFile = ipaddress + "TAT/faq_json/faq_json.xml";
    public static String getSubRedCapData = ipaddress + "TAT/webapi/Get_subredcap_data.php";
}
