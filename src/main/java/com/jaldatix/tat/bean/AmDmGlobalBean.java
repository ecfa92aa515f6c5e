/*
 * Holds one record keyed by flightId: flight details, timing and status strings, two lists of
 * SubActivityBean entries and a form-data JSONObject, all as public fields. The constructor fills
 * every field in one call and copies the entries of both lists into lists the bean owns, while the
 * setters change single values afterwards, such as the running flag, timer stop time or start and
 * end times. No value is parsed or validated, so times and flags stay in whatever string form
 * callers supply, and only ptsTime and timeExeLong are numeric.
 */
package com.jaldatix.tat.bean;

import java.util.ArrayList;

import org.json.JSONObject;

public class AmDmGlobalBean {
    public String flightId,flightData,isRunning,flightNum,arrOrDeprTime,flightType,
    ptsName,flightDate,m_pts_id,airline_name;
    /**
     * ptsTime is an int and timeExeLong a long, the only numeric values here; setTimeExeLong
     * replaces the long unchanged.
     */
    public int ptsTime;
    public long timeExeLong;

    public String current_time,timer_stop_time,ptsStartTime,ptsEndTime,comment,masterRedCap,redCapArray;
    public boolean isEnableList;
    /**
     * Each bean starts with its own empty lists, which the constructor then fills; the
     * SubActivityBean elements themselves are shared with the caller, not cloned.
     */
    public ArrayList<SubActivityBean>aboveBingList=new ArrayList<>();
    public ArrayList<SubActivityBean>belowBingList=new ArrayList<>();
    public JSONObject jsonObjSubActivityFormData;
    /**
     * Both list arguments must be non-null because size() is called on them; any other argument
     * may be null and is stored as is. Parameter order differs from field order, for example
     * isRunning comes after arrOrDeprTime and the two lists come before ptsName, so positional
     * callers must follow this signature.
     */
    public AmDmGlobalBean(String flightId,String flightData,String flightNum,String flightType,
                          String arrOrDeprTime,String isRunning,String ptsStartTime,String ptsEndTime,
                          ArrayList<SubActivityBean> aboveBingList,
                          ArrayList<SubActivityBean> belowBingList,
                          String ptsName,int ptsTime,String flightDate,String m_pts_id,
                          String airline_name,long timeExeLong,String current_time,String timer_stop_time,

                          boolean isEnableList,String comment,String masterRedCap,
                          String redCapArray, JSONObject jsonObjSubActivityFormData) {

        this.flightId = flightId;
        this.flightData=flightData;
        this.isRunning=isRunning;
        this.flightNum=flightNum;
        this.arrOrDeprTime=arrOrDeprTime;
        this.flightType=flightType;
        this.ptsName=ptsName;
        this.ptsTime=ptsTime;
        this.flightDate=flightDate;
        this.m_pts_id=m_pts_id;
        this.airline_name=airline_name;

        this.timeExeLong=timeExeLong;

        this.current_time=current_time;
        this.timer_stop_time=timer_stop_time;
        this.ptsStartTime=ptsStartTime;
        this.ptsEndTime=ptsEndTime;
        this.isEnableList=isEnableList;
        this.comment=comment;
        this.masterRedCap=masterRedCap;
        this.redCapArray=redCapArray;

        // Appends element by element, so an empty argument leaves the bean's list empty, and later
        // adds or removes on the caller's list do not show here, while edits to a shared
        // SubActivityBean do.
        for(int i=0;i<aboveBingList.size();i++){
            this.aboveBingList.add(aboveBingList.get(i));
        }
        for(int i=0;i<belowBingList.size();i++){
            this.belowBingList.add(belowBingList.get(i));
        }
        // Stored by reference, so changes made to this JSONObject elsewhere are seen through the
        // field.
        this.jsonObjSubActivityFormData = jsonObjSubActivityFormData;
    }

    public void setTimeExeLong(long timeExeLong) {
        this.timeExeLong = timeExeLong;
    }

    public void setIsRunning(String isRunning) {
        this.isRunning = isRunning;
    }

    public void setCurrent_time(String current_time) {
        this.current_time = current_time;
    }

    public void setPtsStartTime(String ptsStartTime) {
        this.ptsStartTime = ptsStartTime;
    }

    public void setPtsEndTime(String ptsEndTime) {
        this.ptsEndTime = ptsEndTime;
    }

    public void setTimer_stop_time(String timer_stop_time) {
        this.timer_stop_time = timer_stop_time;
    }


    public String getFlightId() {
        return flightId;
    }

    public void setFlightId(String flightId) {
        this.flightId = flightId;
    }

    public String getIsRunning() {
        return isRunning;
    }



    public String getArrOrDeprTime() {
        return arrOrDeprTime;
    }

    public void setArrOrDeprTime(String arrOrDeprTime) {
        this.arrOrDeprTime = arrOrDeprTime;
    }

    public int getPtsTime() {
        return ptsTime;
    }

    public void setPtsTime(int ptsTime) {
        this.ptsTime = ptsTime;
    }

    public String getCurrent_time() {
        return current_time;
    }

    public String getTimer_stop_time() {
        return timer_stop_time;
    }

    public long getTimeExeLong() {
        return timeExeLong;
    }

    public String getFlightNum() {
        return flightNum;
    }
    public String getFlightType() {
        return flightType;
    }

    public String getFlightData() {
        return flightData;
    }

    public String getPtsName() {
        return ptsName;
    }
    public String getFlightDate() {
        return flightDate;
    }
    public String getAirline_name() {
        return airline_name;
    }

    public String getPtsStartTime() {
        return ptsStartTime;
    }

    public String getPtsEndTime() {
        return ptsEndTime;
    }

    /**
     * Returns the bean's own list rather than a copy, so adding or removing entries through it
     * changes this bean.
     */
    public ArrayList<SubActivityBean> getAboveBingList() {
        return aboveBingList;
    }

    public ArrayList<SubActivityBean> getBelowBingList() {
        return belowBingList;
    }

    public String getM_pts_id() {
        return m_pts_id;
    }

    public void setFlightNum(String flightNum) {
        this.flightNum = flightNum;
    }

    public void setFlightType(String flightType) {
        this.flightType = flightType;
    }

    public void setFlightData(String flightData) {
        this.flightData = flightData;
    }

    public void setPtsName(String ptsName) {
        this.ptsName = ptsName;
    }

    public void setFlightDate(String flightDate) {
        this.flightDate = flightDate;
    }

    public void setM_pts_id(String m_pts_id) {
        this.m_pts_id = m_pts_id;
    }

    public void setAirline_name(String airline_name) {
        this.airline_name = airline_name;
    }

    /**
     * Unlike the constructor, keeps the given list itself, so the bean and the caller share one
     * list from then on; a null argument is stored and later returned by getAboveBingList.
     */
    public void setAboveBingList(ArrayList<SubActivityBean> aboveBingList) {
        this.aboveBingList = aboveBingList;
    }

    /**
     * Shares the given list just as setAboveBingList does, without copying.
     */
    public void setBelowBingList(ArrayList<SubActivityBean> belowBingList) {
        this.belowBingList = belowBingList;
    }



    /**
     * The method and the field both use the name isEnableList, which Java allows; setEnableList
     * writes that same field.
     */
    public boolean isEnableList() {
        return isEnableList;
    }

    public void setEnableList(boolean enableList) {
        isEnableList = enableList;
    }

    public String getMasterRedCap() {
        return masterRedCap;
    }

    public void setMasterRedCap(String masterRedCap) {
        this.masterRedCap = masterRedCap;
    }

    public String getRedCapArray() {
        return redCapArray;
    }

    public void setRedCapArray(String redCapArray) {
        this.redCapArray = redCapArray;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
