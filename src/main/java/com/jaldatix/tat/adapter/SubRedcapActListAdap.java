/*
 * Feeds a ListView with one row per sub-activity, showing its name and a status word. The status
 * comes from isRunning when ptsTime is above 2 (0 is Not Started, 1 is Running, 2 is Complete).
 * Otherwise it comes from isComplete (0 is Not Started, 1 is Complete). Rows reuse their views
 * through a ViewHolder stored as the view's tag.
 */
package com.jaldatix.tat.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaldatix.tat.R;
import com.jaldatix.tat.bean.SubRedcapOtherdata;

import java.util.List;

public class SubRedcapActListAdap extends BaseAdapter{
    Activity activity;
    List<SubRedcapOtherdata> traverDeatil;


    public SubRedcapActListAdap(Activity act, List<SubRedcapOtherdata> tripListMarker){
        this.activity = act;
        this.traverDeatil = tripListMarker;
    }
    private class ViewHolder {
        TextView name, staus;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        LayoutInflater mInflater = (LayoutInflater)
                activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);


        // Only a new view is inflated and looked up; a recycled one gets its holder back from the
        // tag, which avoids repeated findViewById calls.
        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.sub_redcap_act_data, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.staus = (TextView) convertView.findViewById(R.id.status);
            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView
                    .getTag();
        }

        holder.name.setText(traverDeatil.get(position).subActivityName);
        final String ptsTime = traverDeatil.get(position).ptsTime;
        // ptsTime, isRunning and isComplete must be numeric strings; parseInt throws otherwise.
        if (Integer.parseInt(ptsTime)>2){
            final String isRunning = traverDeatil.get(position).isRunning;
            if (Integer.parseInt(isRunning)==0){
                holder.staus .setText("Not Started");
            }
            else if (Integer.parseInt(isRunning)==1){
                holder.staus .setText("Running");
            }
            else if (Integer.parseInt(isRunning)==2){
                holder.staus .setText("Complete");
            }
        }
        else {
            final String isComp = traverDeatil.get(position).isComplete;
            if (Integer.parseInt(isComp)==0){
                holder.staus .setText("Not Started");
            }
            else if (Integer.parseInt(isComp)==1){
                holder.staus .setText("Complete");
            }
        }

        return convertView;
    }

    @Override
    public int getCount() {
        return traverDeatil.size();
    }

    @Override
    public Object getItem(int position) {
        return traverDeatil.get(position);
    }

    @Override
    public long getItemId(int position) {
        // indexOf returns the first equal element, so items that are equal share the id of the
        // first one.
        return traverDeatil.indexOf(getItem(position));
    }
}
