/*
 * Groups a name with a list of SubRedcapOtherdata entries, copying the given entries into a list
 * the bean creates itself.
 */
package com.jaldatix.tat.bean;

import java.util.ArrayList;

public class SubRedcapBean {
    public String name;
    public ArrayList<SubRedcapOtherdata> subRedCapList = new ArrayList<>();
    public SubRedcapBean(String name, ArrayList<SubRedcapOtherdata> subRedCapList){
        this.name = name;
        // A null list throws NullPointerException here; an empty one leaves the bean's list empty.
        for(int i=0;i<subRedCapList.size();i++){
            this.subRedCapList.add(subRedCapList.get(i));
        }

    }

}
