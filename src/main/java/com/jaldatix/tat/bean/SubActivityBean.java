/*
 * Holds one sub-activity's identifiers, planned timing, run and completion state, user-entered
 * start and end times, feedback and an enable flag as public fields. The single constructor
 * assigns every field from its arguments, and the setters then update single values as the entry
 * changes. Run and completion states are strings, so their meaning rests on what callers store;
 * AmDmGlobalBean keeps these objects in its lists by reference, so a setter called here changes
 * the entry seen through any list that holds it.
 */
package com.jaldatix.tat.bean;

public class SubActivityBean {
    public int  typeId,subactivityId;
    public String subActivityName;
    /**
     * The planned times are ints while executedTime and currentTime are longs; no relation among
     * start, total and end is enforced here.
     */
    public int startTime,totalTime,endTime;
    public long executedTime;
    public String isRunning;
    public long currentTime;
    public int activityType;
    /**
     * These start and end times are strings kept apart from the int startTime and endTime, and are
     * stored without parsing.
     */
    public String subactivityStartTime,subactivityEndTime,notations;
    public String isCompleted,userWrittenStartTime,userWrittenEndTime;

    /**
     * The defaults on negativeDataSendServer and isEnable run before the constructor body, which
     * then overwrites both with its arguments, so a null or false passed in replaces the empty
     * string or true.
     */
    public String timerStopTime,userSubActFeedback,negativeDataSendServer="";
    public boolean isEnable=true;
    /**
     * rootId has no getter or setter; it is read and changed only through the public field.
     */
    public int rootId;

   /**
    * executedTime arrives as an int and is widened to the long field, so values built here stay
    * within int range. setExecutedTime accepts the full long range.
    */
   public SubActivityBean(int rootId,int typeId, int subactivityId, String subActivityName, int startTime, int totalTime, int endTime,
                           int executedTime,String isRunning, long currentTime,  int activityType,
                           String subactivityStartTime, String subactivityEndTime, String notations,
                           String isCompleted, String userWrittenStartTime,
                           String userWrittenEndTime, String timerStopTime, String userSubActFeedback,
                           String negativeDataSendServer,boolean isEnable){

       // rootId is the first parameter, ahead of typeId, and executedTime sits between endTime and
       // isRunning, so positional callers must follow this order.
       this.rootId = rootId;
       this.typeId = typeId;
        this.subactivityId = subactivityId;
        this.subActivityName = subActivityName;
        this.startTime = startTime;
        this.totalTime = totalTime;
        this.endTime = endTime;
       this.executedTime = executedTime;
       this.isRunning = isRunning;
        this.currentTime = currentTime;
        this.activityType = activityType;
        this.subactivityStartTime = subactivityStartTime;
        this.subactivityEndTime = subactivityEndTime;
        this.notations = notations;
        this.isCompleted = isCompleted;
        this.userWrittenStartTime = userWrittenStartTime;
        this.userWrittenEndTime = userWrittenEndTime;

       this.timerStopTime = timerStopTime;
       this.userSubActFeedback = userSubActFeedback;
       this.negativeDataSendServer = negativeDataSendServer;
       this.isEnable = isEnable;

    }


    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public void setSubactivityId(int subactivityId) {
        this.subactivityId = subactivityId;
    }

    public void setSubActivityName(String subActivityName) {
        this.subActivityName = subActivityName;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public void setExecutedTime(long executedTime) {
        this.executedTime = executedTime;
    }

    public void setIsRunning(String isRunning) {
        this.isRunning = isRunning;
    }

    /**
     * currentTime is taken as given; nothing in this class derives it from the clock.
     */
    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }



    public void setActivityType(int activityType) {
        this.activityType = activityType;
    }

    public void setSubactivityStartTime(String subactivityStartTime) {
        this.subactivityStartTime = subactivityStartTime;
    }

    public void setSubactivityEndTime(String subactivityEndTime) {
        this.subactivityEndTime = subactivityEndTime;
    }

    public void setNotations(String notations) {
        this.notations = notations;
    }

    public void setIsCompleted(String isCompleted) {
        this.isCompleted = isCompleted;
    }

    public void setUserWrittenStartTime(String userWrittenStartTime) {
        this.userWrittenStartTime = userWrittenStartTime;
    }

    public void setUserWrittenEndTime(String userWrittenEndTime) {
        this.userWrittenEndTime = userWrittenEndTime;
    }



    public int getTypeId() {
        return typeId;
    }

    public int getSubactivityId() {
        return subactivityId;
    }

    public String getSubActivityName() {
        return subActivityName;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public long getExecutedTime() {
        return executedTime;
    }

    public String getIsRunning() {
        return isRunning;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public int getActivityType() {
        return activityType;
    }

    public String getSubactivityStartTime() {
        return subactivityStartTime;
    }

    public String getSubactivityEndTime() {
        return subactivityEndTime;
    }

    public String getNotations() {
        return notations;
    }

    public String getIsCompleted() {
        return isCompleted;
    }

    public String getUserWrittenStartTime() {
        return userWrittenStartTime;
    }

    public String getUserWrittenEndTime() {
        return userWrittenEndTime;
    }



    public String getTimerStopTime() {
        return timerStopTime;
    }

    public void setTimerStopTime(String timerStopTime) {
        this.timerStopTime = timerStopTime;
    }

    public String getUserSubActFeedback() {
        return userSubActFeedback;
    }

    public void setUserSubActFeedback(String userSubActFeedback) {
        this.userSubActFeedback = userSubActFeedback;
    }

    public String getNegativeDataSendServer() {
        return negativeDataSendServer;
    }

    /**
     * Stores the argument as given, null included, replacing the constructor's value.
     */
    public void setNegativeDataSendServer(String negativeDataSendServer) {
        this.negativeDataSendServer = negativeDataSendServer;
    }

    /**
     * The flag has no effect inside this class; it is plain state for callers, read here or
     * through the public field.
     */
    public boolean isEnable() {
        return isEnable;
    }

    public void setEnable(boolean enable) {
        isEnable = enable;
    }

}
