// STAND-IN for the app's server, which can't be had here (see the class comment and README.md).
package com.jaldatix.tat.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * STAND-IN for the app's server, which can't be had here: the HTTP web API under
 * UrlConfig.ipaddress (signup.php, getmyappdata.php, Get_subredcap_data.php and the FAQ file) and
 * the WebSocket relay at UrlConfig.socketUrl + port. It runs in-process on free loopback ports and
 * answers from the data files in stubs/data: users.json (accounts), flights.json (flights and
 * their staff, with the sub-activities each redcap does), pts.json (PTS templates) and faq.json.
 * Flight states and Fuel/LIR forms the app sends over the socket are kept in memory, relayed to
 * the other users registered for the flight and served back by the HTTP calls.
 */
public class StubServer {

    private static final String ABOVE = "ABOVE THE WING ACTIVITY";

    private final File dataDir;
    private JSONArray users;
    private JSONArray flights;
    private JSONObject pts;
    private byte[] faq;
    /** flight id -> user id -> that user's latest flight state (MsgType "2"), oldest first. */
    private final Map<String, LinkedHashMap<String, String>> states = new HashMap<>();
    /** flight id -> latest Fuel/LIR form (MsgType "11"). */
    private final Map<String, JSONObject> forms = new HashMap<>();
    /** Every socket message received, in order. */
    public final List<JSONObject> received = Collections.synchronizedList(new ArrayList<JSONObject>());

    private HttpServer http;
    private Relay relay;

    public StubServer(File dataDir) {
        this.dataDir = dataDir;
    }

    public synchronized void start() throws Exception {
        reset();
        relay = new Relay();
        relay.start();
        if (!relay.started.await(10, TimeUnit.SECONDS)) {
            throw new IOException("WebSocket relay did not start");
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        route("/TAT/webapi/signup.php", this::signUp);
        route("/TAT/webapi/getmyappdata.php", this::appData);
        route("/TAT/webapi/Get_subredcap_data.php", this::otherRedcaps);
        route("/TAT/faq_json/faq_json.xml", req -> new String(faq, StandardCharsets.UTF_8));
        http.start();
    }

    public void stop() throws InterruptedException {
        http.stop(0);
        relay.stop(1000);
    }

    /** Reads the data files again and forgets the states, forms and messages received. */
    public synchronized void reset() throws IOException, JSONException {
        users = new JSONArray(read("users.json"));
        flights = new JSONArray(read("flights.json"));
        pts = new JSONObject(read("pts.json"));
        faq = Files.readAllBytes(new File(dataDir, "faq.json").toPath());
        states.clear();
        forms.clear();
        received.clear();
    }

    /** Base address of the web API, the value for UrlConfig.ipaddress. */
    public String httpUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** Points UrlConfig at this server; must run before the app first uses UrlConfig. */
    public void pointAppHere() {
        System.setProperty("tat.ipaddress", httpUrl());
        System.setProperty("tat.socketUrl", "ws://127.0.0.1:");
    }

    public int socketPort() {
        return relay.getPort();
    }

    public synchronized void addFlight(JSONObject flight) {
        flights.put(flight);
    }

    public synchronized void removeFlight(String id) throws JSONException {
        for (int i = flights.length() - 1; i >= 0; i--) {
            if (flights.getJSONObject(i).getString("id").equals(id)) {
                flights.remove(i);
            }
        }
    }

    /** Closes every live socket as a server that goes away does; the clients may reconnect. */
    public void dropConnections() {
        for (WebSocket connection : relay.getConnections()) {
            connection.close(1001, "going away");
        }
    }

    // ---------------------------------------------------------------- HTTP

    private interface Api {
        Object answer(JSONObject request) throws Exception;
    }

    /** Answers a request at path with the JSON body's answer; a bad request gets status 500. */
    private void route(String path, Api api) {
        http.createContext(path, exchange -> {
            try {
                answer(exchange, api.answer(request(exchange)));
            } catch (Exception e) {
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
            }
        });
    }

    private static JSONObject request(HttpExchange exchange) throws IOException, JSONException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        in.transferTo(body);
        String text = body.toString(StandardCharsets.UTF_8).trim();
        return new JSONObject(text.isEmpty() ? "{}" : text);
    }

    private static void answer(HttpExchange exchange, Object body) throws IOException {
        byte[] bytes = String.valueOf(body).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized JSONObject signUp(JSONObject req) throws JSONException {
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (user.getString("email").equalsIgnoreCase(req.optString("email"))
                    && user.getString("pword").equals(req.optString("pword"))) {
                return flightData(user);
            }
        }
        return new JSONObject().put("api_status", "0").put("message", "Invalid email or password");
    }

    private synchronized JSONObject appData(JSONObject req) throws JSONException {
        JSONObject user = user(req.optString("userid"));
        if (user == null) {
            return new JSONObject().put("api_status", "0").put("port", "" + socketPort())
                    .put("faq_checksum", faqChecksum()).put("flight_pts_info", new JSONArray());
        }
        return flightData(user);
    }

    /** The other redcaps' latest states of the flight, each Base64 as flight_json. */
    private synchronized JSONObject otherRedcaps(JSONObject req) throws JSONException {
        JSONArray list = new JSONArray();
        Map<String, String> byUser = states.getOrDefault(req.optString("flight_id"), new LinkedHashMap<>());
        for (Map.Entry<String, String> entry : byUser.entrySet()) {
            if (!entry.getKey().equals(req.optString("userid"))) {
                list.put(new JSONObject().put("user_id", entry.getKey()).put("flight_json", base64(entry.getValue())));
            }
        }
        return new JSONObject().put("api_status", "1").put("redcapjson_data", list);
    }

    /**
     * Login and refresh answer. A redcap (emptype "3") gets the flights it works on, each with
     * the flight's redcaps and their sub-activity groups; other roles get every flight of their
     * airport, plus the PTS templates as "pts".
     */
    private JSONObject flightData(JSONObject user) throws JSONException {
        boolean redcap = user.getString("emptype").equals("3");
        JSONArray info = new JSONArray();
        JSONObject templates = new JSONObject();
        for (int i = 0; i < flights.length(); i++) {
            JSONObject flight = flights.getJSONObject(i);
            if (redcap && findRedcap(flight, user.getString("userid")) != null) {
                info.put(redcapEntry(flight, user.getString("userid")));
            } else if (!redcap && flight.getString("airport_id").equals(user.getString("airport_id"))) {
                info.put(staffEntry(flight));
                templates.put(flight.getString("m_pts_id"), templateRows(flight.getString("m_pts_id")));
            }
        }
        JSONObject res = new JSONObject()
                .put("api_status", "1")
                .put("userid", user.getString("userid"))
                .put("username", user.getString("username"))
                .put("emptype", user.getString("emptype"))
                .put("airport_id", user.getString("airport_id"))
                .put("port", "" + socketPort())
                .put("faq_checksum", faqChecksum())
                .put("flight_pts_info", info);
        if (!redcap) {
            res.put("pts", templates);
        }
        return res;
    }

    private JSONObject redcapEntry(JSONObject flight, String userId) throws JSONException {
        JSONObject template = pts.getJSONObject(flight.getString("m_pts_id"));
        JSONArray redcaps = new JSONArray();
        JSONArray staff = flight.getJSONArray("redcaps");
        for (int i = 0; i < staff.length(); i++) {
            JSONObject redcap = staff.getJSONObject(i);
            redcaps.put(new JSONObject()
                    .put("redcap_id", redcap.getString("redcap_id"))
                    .put("master_redcap", redcap.getString("master_redcap"))
                    .put("name", name(redcap.getString("redcap_id")))
                    .put("group_json", groups(template, redcap.getJSONArray("sub_acts"))));
        }
        return common(flight, template, userId)
                .put("id", flight.getString("id"))
                .put("flight_no", flight.getString("flight_no"))
                .put("flight_time", flight.getString("flight_time"))
                .put("type", flight.getString("type"))
                .put("redcaps", redcaps);
    }

    private JSONObject staffEntry(JSONObject flight) throws JSONException {
        JSONObject template = pts.getJSONObject(flight.getString("m_pts_id"));
        JSONArray redcaps = new JSONArray();
        List<String> names = new ArrayList<>();
        JSONArray staff = flight.getJSONArray("redcaps");
        for (int i = 0; i < staff.length(); i++) {
            String name = name(staff.getJSONObject(i).getString("redcap_id"));
            names.add(name);
            redcaps.put(new JSONObject().put("name", name));
        }
        return common(flight, template, null)
                .put("flight_id", flight.getString("id"))
                .put("flight_num", flight.getString("flight_no"))
                .put("flight_type", flight.getString("type"))
                .put("arr_dep_type", flight.getString("flight_time"))
                .put("pts_time", template.getString("time_window"))
                .put("dutymanager_name", name(flight.getString("dutymanager")))
                .put("redcap_name", String.join(", ", names))
                .put("redcaps", redcaps);
    }

    /**
     * The fields every role gets. json_data is the redcap's own last state of the flight, or
     * the merged state for the other roles (redcapId null).
     */
    private JSONObject common(JSONObject flight, JSONObject template, String redcapId) throws JSONException {
        String id = flight.getString("id");
        String own = states.getOrDefault(id, new LinkedHashMap<>()).get(redcapId);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, flight.optInt("day_offset"));
        return new JSONObject()
                .put("pts_name", template.getString("pts_name"))
                .put("time_window", template.getString("time_window"))
                .put("flight_date", new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()))
                .put("m_pts_id", flight.getString("m_pts_id"))
                .put("airline_name", flight.getString("airline_name"))
                .put("supervisor_name", name(flight.getString("supervisor")))
                .put("json_data", redcapId == null ? latestState(id) : own == null ? "" : base64(own))
                .put("SubActivityFormData", forms.containsKey(id) ? forms.get(id) : "");
    }

    /** The template's groups, each with only the given sub-activities; empty groups are left out. */
    private static JSONArray groups(JSONObject template, JSONArray subActIds) throws JSONException {
        Set<String> wanted = new HashSet<>();
        for (int i = 0; i < subActIds.length(); i++) {
            wanted.add(subActIds.getString(i));
        }
        JSONArray groups = new JSONArray();
        JSONArray all = template.getJSONArray("groups");
        for (int i = 0; i < all.length(); i++) {
            JSONObject group = all.getJSONObject(i);
            JSONArray subActs = new JSONArray();
            JSONArray candidates = group.getJSONArray("sub_act_array");
            for (int j = 0; j < candidates.length(); j++) {
                if (wanted.contains(candidates.getJSONObject(j).getString("id"))) {
                    subActs.put(candidates.getJSONObject(j));
                }
            }
            if (subActs.length() > 0) {
                groups.put(new JSONObject().put("id", group.getString("id")).put("type", group.getString("type"))
                        .put("sub_act_array", subActs));
            }
        }
        return groups;
    }

    /** The template as not-started rows of a flight state, split into above_list and below_list. */
    private JSONObject templateRows(String ptsId) throws JSONException {
        JSONArray above = new JSONArray();
        JSONArray below = new JSONArray();
        JSONArray groups = pts.getJSONObject(ptsId).getJSONArray("groups");
        for (int i = 0; i < groups.length(); i++) {
            JSONObject group = groups.getJSONObject(i);
            JSONArray subActs = group.getJSONArray("sub_act_array");
            for (int j = 0; j < subActs.length(); j++) {
                JSONObject subAct = subActs.getJSONObject(j);
                int minutes = Integer.parseInt(subAct.getString("start")) + 1 - Integer.parseInt(subAct.getString("end"));
                JSONObject row = new JSONObject()
                        .put("type_id", group.getString("id"))
                        .put("sub_activity_id", subAct.getString("id"))
                        .put("sub_activity_name", subAct.getString("subactivity"))
                        .put("start_time", subAct.getString("start"))
                        .put("pts_time", "" + minutes)
                        .put("end_time", subAct.getString("end"))
                        .put("subactivity_type", minutes <= 2 ? "0" : "1")
                        .put("current_time", "0").put("is_running", "0").put("time_execute_time", "0")
                        .put("subactivity_start_time", "").put("subactivity_end_time", "")
                        .put("notations", subAct.getString("notations")).put("is_complete", "0")
                        .put("user_start_time", "").put("user_end_time", "").put("timer_stop_time", "0")
                        .put("user_subact_feedback", "").put("negativeData_SendServer", "0");
                (group.getString("type").equals(ABOVE) ? above : below).put(row);
            }
        }
        return new JSONObject().put("above_list", above).put("below_list", below);
    }

    /**
     * Base64 of the newest state any user sent for the flight, its rows merged with the rows the
     * other users sent last (newer wins per sub-activity); "" before any.
     */
    private String latestState(String flightId) throws JSONException {
        LinkedHashMap<String, String> byUser = states.get(flightId);
        if (byUser == null || byUser.isEmpty()) {
            return "";
        }
        List<JSONObject> all = new ArrayList<>();
        for (String state : byUser.values()) {
            all.add(new JSONObject(state));
        }
        JSONObject newest = all.get(all.size() - 1);
        for (String list : new String[]{"above_list", "below_list"}) {
            Map<String, JSONObject> rows = new LinkedHashMap<>();
            for (JSONObject state : all) {
                JSONArray array = state.optJSONArray(list);
                for (int i = 0; array != null && i < array.length(); i++) {
                    rows.put(array.getJSONObject(i).getString("sub_activity_id"), array.getJSONObject(i));
                }
            }
            newest.put(list, new JSONArray(rows.values()));
        }
        return base64(newest.toString());
    }

    private JSONObject user(String userId) throws JSONException {
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("userid").equals(userId)) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    private String name(String userId) throws JSONException {
        JSONObject user = user(userId);
        return user == null ? "" : user.getString("username");
    }

    private static JSONObject findRedcap(JSONObject flight, String userId) throws JSONException {
        JSONArray redcaps = flight.getJSONArray("redcaps");
        for (int i = 0; i < redcaps.length(); i++) {
            if (redcaps.getJSONObject(i).getString("redcap_id").equals(userId)) {
                return redcaps.getJSONObject(i);
            }
        }
        return null;
    }

    private String faqChecksum() {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(faq)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- WebSocket relay

    private final class Relay extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);

        Relay() {
            super(new InetSocketAddress("127.0.0.1", 0));
            setReuseAddr(true);
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public void onOpen(WebSocket connection, ClientHandshake handshake) {
        }

        @Override
        public void onClose(WebSocket connection, int code, String reason, boolean remote) {
        }

        @Override
        public void onError(WebSocket connection, Exception ex) {
            ex.printStackTrace();
        }

        /**
         * "1" registers the sender for its flights, "2" (flight state) and "11" (Fuel/LIR form)
         * are kept and relayed to the flight's other users, "3" (keep-alive) is only taken, and
         * "7" (ping) goes back to the sender alone.
         */
        @Override
        public void onMessage(WebSocket connection, String text) {
            try {
                take(connection, text);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        private void take(WebSocket connection, String text) throws JSONException {
            JSONObject message = new JSONObject(text);
            String flightId = message.optString("flight_id");
            switch (message.optString("MsgType")) {
                case "1":
                    Set<String> flightIds = new HashSet<>();
                    JSONArray masters = message.optJSONArray("master_redcap");
                    for (int i = 0; masters != null && i < masters.length(); i++) {
                        flightIds.add(masters.getJSONObject(i).getString("flights_id"));
                    }
                    JSONArray ids = message.optJSONArray("flights_id");
                    for (int i = 0; ids != null && i < ids.length(); i++) {
                        flightIds.add(ids.getString(i));
                    }
                    connection.setAttachment(flightIds);
                    break;
                case "2":
                    synchronized (StubServer.this) {
                        LinkedHashMap<String, String> byUser = states.computeIfAbsent(flightId, k -> new LinkedHashMap<>());
                        byUser.remove(message.optString("userid"));
                        byUser.put(message.optString("userid"), text);
                    }
                    relay(connection, flightId, text);
                    break;
                case "11":
                    synchronized (StubServer.this) {
                        forms.put(flightId, message);
                    }
                    relay(connection, flightId, text);
                    break;
                case "7":
                    connection.send(text);
                    break;
                default:
                    break;
            }
            // Listed once kept and relayed, so that what a test sees here the HTTP calls serve.
            received.add(message);
        }

        private void relay(WebSocket from, String flightId, String text) {
            for (WebSocket connection : getConnections()) {
                Set<String> flightIds = connection.getAttachment();
                if (connection != from && connection.isOpen() && flightIds != null && flightIds.contains(flightId)) {
                    connection.send(text);
                }
            }
        }
    }
}
