/*
 * Declares switching tabs by TabInfo and views that expose their TabInfo.
 */
package com.ralriren.investment.android.widget;

public interface Tab {
    boolean gotoTab(TabInfo tabInfo);

    interface TabView {
        TabInfo getTabInfo();
    }
}
