/*
 * Click callback receiving the chosen SubActivityBean and its list position.
 */
package com.jaldatix.tat.interfaceClasses;

import com.jaldatix.tat.bean.SubActivityBean;

public interface SubActivityInterface {
    void onItemClick(SubActivityBean subActivityBean,int position);
}
