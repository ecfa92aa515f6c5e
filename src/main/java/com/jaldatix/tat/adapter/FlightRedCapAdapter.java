/*
 * Binds a list of flight beans to RecyclerView cards. Each card shows the flight number and id,
 * the arrival or departure time, a Today or Yesterday label, the TAT time, a timer and a comment
 * icon. Rows are read from the static filteredFlights. That list starts as the list passed in, and
 * ItemFilter replaces it with the flights whose flightNum contains the typed text, ignoring case.
 * Each bound holder is kept once in the static lstHolders. updateTimeRemaining looks up the
 * holder's flight by id in RedCapHomePage.flightDetail and writes the formatted time into the card
 * and into timeTextByFlightId. Tapping a card's drop area builds a popup menu of assigned staff
 * from the JSON stored under "whole_flight_data", and what it lists depends on
 * RedCapHomePage.emptype.
 */
package com.jaldatix.tat.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldatix.tat.AppController;
import com.jaldatix.tat.R;
import com.jaldatix.tat.RedCapHomePage;
import com.jaldatix.tat.bean.AmDmGlobalBean;
import com.jaldatix.tat.bean.SubActivityBean;
import com.jaldatix.tat.internal.CommonFunction;
import com.jaldatix.tat.internal.CustomPopup;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FlightRedCapAdapter extends RecyclerView.Adapter<FlightRedCapAdapter.ViewHolder>{
    /**
     * Full, unfiltered list; ItemFilter always searches this one, so narrowing and then widening
     * the search text still finds every flight.
     */
    ArrayList<AmDmGlobalBean> flightDetail;
    /**
     * Static, so every instance shares the activity most recently passed to a constructor; it
     * themes the popup menu and hosts CustomPopup and CommonFunction messages.
     */
    static Activity activity;
    /**
     * Static list of the rows actually displayed; positions in onBindViewHolder and getItemCount
     * refer to this list, not to flightDetail.
     */
    public  static  List<AmDmGlobalBean> filteredFlights;
    /**
     * Static list of every holder bound since the last constructor call, guarded by synchronizing
     * on itself.
     */
    public static List<ViewHolder> lstHolders = null;
    /**
     * Static map from flight id to the last timer text written by updateTimeRemaining; each
     * constructor call replaces it with an empty map.
     */
    public static HashMap<String, String> timeTextByFlightId;

    private ItemFilter mFilter = new ItemFilter();
    /**
     * Kept static because ViewHolder is a static nested class and reaches the listener through
     * this field in setData.
     */
    private static OnItemClickListener listener=null;
    public interface OnItemClickListener {
        void onItemClick(AmDmGlobalBean item, int position);
    }

    /**
     * filteredFlights is set to the same list object as flightDetail, so before any filtering
     * every flight is shown and later changes to that list show up too.
     */
    public FlightRedCapAdapter(Activity activity, ArrayList<AmDmGlobalBean> flightDetail, OnItemClickListener listener) {
        this.flightDetail = flightDetail;
        this.filteredFlights = flightDetail;
        this.listener = listener;
        lstHolders = new ArrayList<>();
        timeTextByFlightId = new HashMap<>();
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //Inflating the layout
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.flight_adapter, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }
    @Override
    public void onBindViewHolder(final ViewHolder holder,  final int position) {

        // setData must come first because updateTimeRemaining reads mModel.flightId, which setData
        // assigns.
        holder.setData(filteredFlights.get(position),position);
        // RecyclerView reuses holders, so the contains check keeps each holder in lstHolders only
        // once.
        synchronized (lstHolders) {
            if (!lstHolders.contains(holder)) {
                lstHolders.add(holder);
            }
        }
        // Fills the timer text as soon as the row is bound, so a recycled holder does not keep
        // another flight's time.
        long currentTime = System.currentTimeMillis();
        holder.updateTimeRemaining(currentTime);
        //Setting the data in the view
        holder.flightNum.setText(filteredFlights.get(position).flightNum+"  "+filteredFlights.get(position).flightId);
        // flightType must be a numeric string; a non-numeric value makes parseInt throw out of
        // onBindViewHolder.
        final int flightType= Integer.parseInt(filteredFlights.get(position).flightType);
        final String arrDeparTime =  filteredFlights.get(position).arrOrDeprTime;
        final String rowFlightId =  filteredFlights.get(position).flightId;
        final String comment =  filteredFlights.get(position).comment;
        // The comment icon shows only when the stored user_type is not "3" and the comment is
        // non-empty; for example, user_type "1" with comment "late" shows it, and user_type "3"
        // never does.
        if(!AppController.tDb.getString("user_type").equals("3"))
        {
            if(!comment.equals(""))
            {
                holder.comment.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.comment.setVisibility(View.GONE);
            }
        }
        else
        {
            holder.comment.setVisibility(View.GONE);
        }

        // calculateDay returns true only when the flight date is strictly before today. A past
        // date gives "Yesterday". Today's date, a later date or an unparsable date gives "Today".
        boolean dayFlag = calculateDay(filteredFlights.get(position).flightDate);
        String day = "";
        if(dayFlag)
        {
            day = "Yesterday";
        }
        else {

            day = "Today";
        }

        holder.dayTime.setText(day);
        // Only type 1 is a departure; any other number is shown as an arrival.
        if (flightType == 1){
            holder.imageView.setImageResource(R.drawable.departure_flight);
            holder.typeTv.setText("Departure at " + arrDeparTime);
        }
        else {

            holder.imageView.setImageResource(R.drawable.arrival_flight);
            holder.typeTv.setText("Arrival at " + arrDeparTime);

        }

        // Builds a fresh popup on every tap, so the staff names come from whatever
        // "whole_flight_data" holds at that moment.
        holder.dropImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    Context wrapper = new ContextThemeWrapper(activity , R.style.MyMenu);
                    final PopupMenu pm = new PopupMenu(wrapper, holder.card_view11, 5);
                
                        pm.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        return false;
                    }
                });
                MenuInflater mi = pm.getMenuInflater();
                final Menu menu = pm.getMenu();
                        // For emptype "3", rows are matched on the "id" key. The loop stops only
                        // at a match whose supervisor_name is non-empty, and that name becomes the
                        // single menu entry.
                        if (RedCapHomePage.emptype.equals("3")) {
                            boolean isAssigned = false;
                            String flightData = AppController.tDb.getString("whole_flight_data");
                            
                                JSONArray flightDataArray = new JSONArray(flightData);
                                for (int i=0;i<flightDataArray.length();i++){
                                    JSONObject jObj = flightDataArray.getJSONObject(i);
                                    String flightId = jObj.getString("id");
                                    if (flightId.equals(rowFlightId)){
                                        String supervisorName = jObj.getString("supervisor_name");
                                        if (!supervisorName.equals("")){
                                            menu.add("Supervisor - "+supervisorName);
                                            isAssigned = true;
                                            break;
                                        }
                                    }
                                }

                            // "Not Assigned" is reported through CommonFunction.perfectTask, but
                            // the popup is still inflated and shown afterwards.
                            if (!isAssigned){
                                CommonFunction.perfectTask(activity,"Not Assigned");
                            }
                           
                        }
                        else{
                            // Other emptypes match on "flight_id" and stop at the first matching
                            // row whether or not any names are found. "1" adds the supervisor and
                            // red caps, "2" adds the duty manager and red caps, "4" adds all
                            // three, and any other value adds nothing.
                            boolean isAssigned = false;
                            
                                String flightData = AppController.tDb.getString("whole_flight_data");
                                JSONArray jsonArray = new JSONArray(flightData);
                                for(int i=0;i<jsonArray.length();i++){
                                    JSONObject jObj = jsonArray.getJSONObject(i);
                                    String flightId = jObj.getString("flight_id");
                                    if (flightId.equals(rowFlightId)){
                                        String supervisorName = jObj.getString("supervisor_name");
                                        // The value is discarded, but getString still throws
                                        // JSONException when the key is absent; that jumps to the
                                        // catch, so no popup appears.
                                        jObj.getString("redcap_name");
                                        String dutyManagerName = jObj.getString("dutymanager_name");

                                        // Collects the "name" of every entry in the "redcaps"
                                        // array; each becomes its own "RC - " menu line.
                                        JSONArray redCapArray = jObj.getJSONArray("redcaps");
                                        ArrayList<String> redCapList = new ArrayList<>();
                                        for (int j=0;j<redCapArray.length();j++){
                                            JSONObject redCapObj = redCapArray.getJSONObject(j);
                                            String redCapName = redCapObj.getString("name");
                                            redCapList.add(redCapName);
                                        }

                                        if (RedCapHomePage.emptype.equals("1")){
                                            if (!supervisorName.equals("")){
                                                menu.add("Supervisor - "+supervisorName);
                                                isAssigned = true;
                                            }
                                            if (redCapList.size()>0){
                                                for (int k=0;k<redCapList.size();k++){
                                                    menu.add("RC - "+redCapList.get(k));
                                                }
                                                isAssigned = true;
                                            }
                                        }
                                        else if (RedCapHomePage.emptype.equals("2")){
                                            if (!dutyManagerName.equals("")){
                                                menu.add("DM - "+dutyManagerName);
                                                isAssigned = true;
                                            }
                                            if (redCapList.size()>0){
                                                for (int k=0;k<redCapList.size();k++){
                                                    menu.add("RC - "+redCapList.get(k));
                                                }
                                                isAssigned = true;
                                            }
                                        }
                                        else if (RedCapHomePage.emptype.equals("4")) {
                                            if (!supervisorName.equals("")){
                                                menu.add("Supervisor - "+supervisorName);
                                                isAssigned = true;
                                            }
                                            if (!dutyManagerName.equals("")){
                                                menu.add("DM - "+dutyManagerName);
                                                isAssigned = true;
                                            }
                                            if (redCapList.size()>0){
                                                for (int k=0;k<redCapList.size();k++){
                                                    menu.add("RC - "+redCapList.get(k));
                                                }
                                                isAssigned = true;
                                            }
                                        }
                                        break;
                                    }
                                }

                            if (!isAssigned){
                                CommonFunction.perfectTask(activity,"Not Assigned");
                            }

                        }
                // The pop_menu resource is inflated into the same menu after the dynamic entries
                // were added, so both sets share one popup.
                mi.inflate(R.menu.pop_menu, pm.getMenu());
                pm.show();

                }
                catch (Exception e){

                }
            }
        });


        // Opens CustomPopup with the comment text captured when this row was bound.
        holder.comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

               CustomPopup cp=new CustomPopup(FlightRedCapAdapter.activity);
              cp.commonPopup(comment);
                
            }
        });



        // ptsTime is shown with ":00" appended; a value of "45" reads "TAT Time 45:00".
        holder.ptsTime.setText("TAT Time "+filteredFlights.get(position).ptsTime+":00");


        // Card colour is set only for emptype "3". A disabled row is grey, an enabled row with
        // isRunning "2" is light green, and any other enabled row is white.
        if (RedCapHomePage.emptype.equals("3")){
            if(filteredFlights.get(position).isEnableList()){
                if(filteredFlights.get(position).isRunning.equals("2")){
                    holder.card_view11.setCardBackgroundColor( RedCapHomePage.activity.getResources().getColor( R.color.light_green ) );
                }
                else
                {
                    holder.card_view11.setCardBackgroundColor(Color.parseColor("#ffffff"));
                }
            }
            else
            {
                try {
                    holder.card_view11.setCardBackgroundColor(Color.parseColor("#d3d3d3"));
                }catch (Exception e){

                }

            }
        }

    }

    /**
     * Gets midnight today by formatting the current time as yyyy-MM-dd and parsing it back, then
     * parses the flight date with the same pattern so only calendar days are compared. A parse
     * failure, or a null string, is caught; the method prints the trace and returns false.
     */
    public  boolean calculateDay(String dateString) {

        boolean flag = false;
        try {
            Calendar c = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

            String formattedDate = sdf.format(c.getTime());

            Date todayDate = sdf.parse(formattedDate);
            Date flightDate = sdf.parse(dateString);

            if (flightDate.before(todayDate)) {
                flag = true;
            }

        }
        catch (Exception e){
            e.printStackTrace();
        }
        return flag;

    }


    @Override
    public int getItemCount() {
        // Counts the filtered list, so the RecyclerView never asks for a position beyond what
        // onBindViewHolder can read.
        return filteredFlights.size();
    }

    /**
     * Holds the views of one flight card and the bean currently bound to it.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView time;
        public CircleImageView imageView;
        public TextView typeTv;
        public TextView flightNum;
        public TextView ptsTime;
        public AmDmGlobalBean mModel;
        public final CardView card_view11;
        public RelativeLayout  dropImage;
        public ImageView comment;
        public TextView  dayTime;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = (CircleImageView) itemView.findViewById(R.id.imageView);
            flightNum = (TextView) itemView.findViewById(R.id.flightNum);
            time = (TextView) itemView.findViewById(R.id.time);
            typeTv = (TextView) itemView.findViewById(R.id.typeTv);
            dayTime = (TextView) itemView.findViewById(R.id.dayTime);
            ptsTime = (TextView) itemView.findViewById(R.id.ptsTime);
            card_view11 = (CardView) itemView.findViewById(R.id.card_view11);
            dropImage = (RelativeLayout) itemView.findViewById(R.id.dropImage);
            comment = (ImageView) itemView.findViewById(R.id.comment);
        }

        //Stores the item and forwards clicks on the row to the listener
        public void setData(AmDmGlobalBean item, final int position) {
            // The click handler captures the item and the position at bind time; after filtering,
            // the position refers to filteredFlights.
            this.mModel = item;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item,position);
                }
            });
        }
        //Shows the elapsed time of a running flight, or the stored time once it is stopped
        public void updateTimeRemaining(long currentTime) {
            // Searches RecyclerView data by id rather than using mModel's own state, so the
            // running flag and start time come from RedCapHomePage.flightDetail.
            String holderId = mModel.flightId;

            try {
                for (int i = 0; i < RedCapHomePage.flightDetail.size(); i++) {
                    final AmDmGlobalBean flight = RedCapHomePage.flightDetail.get(i);
                    final String id = flight.getFlightId();
                    if (id.equals(holderId)) {
                        String running = flight.getIsRunning();

                        String currentTimeFromStart = flight.getCurrent_time();
                        // Any exception in this lookup, such as a non-numeric start time, is
                        // caught and printed, and the text view keeps its previous value.
                        long startTime = Long.parseLong(currentTimeFromStart);
                        if (running.equals("1")) {
                            // For a running flight, elapsed time is now minus start. For example,
                            // 3,725,000 ms gives 5 s, 2 min and 1 h, shown as "01:02 : 05";
                            // 125,000 ms has no hours and shows "02 : 05". Hours wrap at 24.
                            long timeDiff = currentTime - startTime;


                            int seconds = (int) (timeDiff / 1000) % 60;
                            int minutes = (int) ((timeDiff / (1000 * 60)) % 60);
                            int hours = (int) ((timeDiff / (1000 * 60 * 60)) % 24);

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
                            timeTextByFlightId.put(holderId, timeSec);
                            time.setText(timeSec);
                            // Saving the elapsed time on the bean lets the stopped branch show the
                            // last running value once isRunning becomes "2".
                            flight.setTimeExeLong(timeDiff);
                        } else if (running.equals("2")) {

                            // A stopped flight shows the duration saved by the last running
                            // update; it is formatted the same way, with no reference to the
                            // current time.
                            long timeDiff = flight.timeExeLong;


                            int seconds = (int) (timeDiff / 1000) % 60;
                            int minutes = (int) ((timeDiff / (1000 * 60)) % 60);
                            int hours = (int) ((timeDiff / (1000 * 60 * 60)) % 24);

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
                            timeTextByFlightId.put(holderId, timeSec);
                            time.setText(timeSec);

                        } else {
                            // Any isRunning value other than "1" or "2" clears the timer text.
                            time.setText("");
                        }
                    }
                }


            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }
    /**
     * Only the type "do_stop" has any effect. Every sub-activity of the flight at this index in
     * RedCapHomePage.flightDetail whose isRunning is "1" is set to "2", and the time since its
     * getCurrentTime start is added to its stored timerStopTime. For example, a stored "60000"
     * with a start 30,000 ms ago becomes "90000". Exceptions are swallowed, so a failure part way
     * through leaves the earlier items already stopped.
     */
    public static void stopSubActivity(String type, int position) {
        try {

            AmDmGlobalBean flight = RedCapHomePage.flightDetail.get(position);

            ArrayList<SubActivityBean> aboveActivityArray = flight.aboveBingList;
            ArrayList<SubActivityBean> belowActivityArray = flight.belowBingList;

            for (int i = 0; i < aboveActivityArray.size(); i++) {

                SubActivityBean subActivityObj = aboveActivityArray.get(i);

                final String running = subActivityObj.getIsRunning();

                if (type.equals("do_stop")) {
                    if (running.equals("1")) {

                        subActivityObj.setIsRunning("2");
                        final String totalTimerRunTime = subActivityObj.getTimerStopTime();

                        final long currentTime = subActivityObj.getCurrentTime();
                        long currentRunTime = System.currentTimeMillis() - currentTime;

                        long totalTimeRunLong = Long.parseLong(totalTimerRunTime) + currentRunTime;
                        subActivityObj.setTimerStopTime("" + totalTimeRunLong);

                    }
                }
            }

            for (int i = 0; i < belowActivityArray.size(); i++) {

                SubActivityBean belowActivityObj = belowActivityArray.get(i);

                final String running = belowActivityObj.getIsRunning();

                if (type.equals("do_stop")) {
                    if (running.equals("1")) {

                        belowActivityObj.setIsRunning("2");
                        final String totalTimerRunTime = belowActivityObj.getTimerStopTime();

                        final long currentTime = belowActivityObj.getCurrentTime();
                        long currentRunTime = System.currentTimeMillis() - currentTime;

                        long totalTimeRunLong = Long.parseLong(totalTimerRunTime) + currentRunTime;
                        belowActivityObj.setTimerStopTime(String.valueOf(totalTimeRunLong));

                    }
                }

            }
        }catch (Exception e){

        }
    }

    /**
     * Returns the single ItemFilter created with the adapter.
     */
    public Filter getFilter() {
        return mFilter;
    }

    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Lowercases both sides, so matching ignores case; an empty constraint matches every
            // flight, because contains("") is true.
            String filterString = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();

            int count = flightDetail.size();
            final List<AmDmGlobalBean> tempItems = new ArrayList<AmDmGlobalBean>(count);

            for (int i = 0; i < count; i++) {
                if (flightDetail.get(i).flightNum.toLowerCase().contains(filterString)) {
                    tempItems.add(flightDetail.get(i));
                }
            }

            results.values = tempItems;
            results.count = tempItems.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the static filteredFlights with the new list and redraws; flightDetail is
            // left untouched.
            filteredFlights = (ArrayList<AmDmGlobalBean>) results.values;
            notifyDataSetChanged();
        }
    }
}
