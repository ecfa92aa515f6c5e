/*
 * Holds one sub-activity's name, running and completion flags, notation, planned time and
 * execution time, all as strings stored unchanged, so callers must parse any numbers themselves.
 */
package com.jaldatix.tat.bean;

public class SubRedcapOtherdata {
    public String subActivityName, isRunning,isComplete,notation,ptsTime,executionTime;
    public SubRedcapOtherdata(String subActivityName, String isRunning, String isComplete, String notation, String ptsTime, String executionTime) {
        this.subActivityName=subActivityName;
        this.isRunning=isRunning;
        this.isComplete=isComplete;
        this.notation=notation;
        this.ptsTime=ptsTime;
        this.executionTime=executionTime;
    }
}
