package com.welvavan.module.home;

/**
 * One button of the home tab row. tabid says which screen the button opens (6 is the movie tab)
 * and tabname is its label.
 */
public class TabBtnItem {
    public int tabid;
    public String tabname;
}
