/*
 * Pairs one question string with its answer, both set at construction and held in public fields.
 */
package com.jaldatix.tat.bean;

public class FAQBean {

    public String ques,ans;
    public FAQBean(String ques,String ans){
        this.ques=ques;
        this.ans=ans;
    }
}
