/*
 * Holds a public, initially empty list of SubActivityBean objects; the constructor ignores its
 * Context.
 */
package com.jaldatix.tat.singlton;

import android.content.Context;

import com.jaldatix.tat.bean.SubActivityBean;

import java.util.ArrayList;
import java.util.List;

public class MainApp {

    public List<SubActivityBean> subClassList = new ArrayList<SubActivityBean>();

    public MainApp(Context context) {
    }
}
