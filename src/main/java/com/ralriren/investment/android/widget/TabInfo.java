/*
 * Holds a tab identified by a code string, which can have one selected child tab and a list of
 * child tabs, each also a TabInfo, so the data forms a tree. The tree can be sent through an
 * Android Parcel: writeToParcel writes the code, the selected tab and the child list, and the
 * Parcel constructor, called through CREATOR, reads them back in the same order. Two instances are
 * equal when their codes are equal, whatever their children.
 */
package com.ralriren.investment.android.widget;

import android.os.Parcel;
import android.os.Parcelable;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

import java.util.ArrayList;
import java.util.List;

/**
 * The code field must be non-null, because equals and hashCode call methods on it directly.
 */
public class TabInfo implements Parcelable{

    public static final String KEY_CODE = "code";

    public static final String KEY_TAB_CODE = "tab_code";
    public static final String KEY_TAB_SUB_CODE = "tab_sub_code";
    public static final String KEY_TAB_SUB_SUB_CODE = "tab_sub_sub_code";
    public static final String KEY_TAB_SELECTED_TAB = "selected_tab";

    private String code;
    private TabInfo selectedTabInfo;
    private List<TabInfo> subTabInfoList = new ArrayList<TabInfo>();

    public TabInfo(String code) {
        this.code = code;
        // When PREVENT_VERIFY is set, this prints the Hack class object and ignores any Throwable,
        // so construction never fails at this step.
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    public TabInfo(String code, String subCode) {
        this.code = code;
        // The selected child is built from the code alone, so it has no selection of its own and
        // an empty child list.
        selectedTabInfo = new TabInfo(subCode);
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    public TabInfo(String code, List<TabInfo> subTabInfoList) {
        this.code = code;
        // The caller's list is stored by reference and is not copied, and a null here is kept as
        // given.
        this.subTabInfoList = subTabInfoList;
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    public void setSubTabInfoList(List<TabInfo> subTabInfoList){
        // A null argument is ignored, so an existing list stays in place.
        if(subTabInfoList != null){
            this.subTabInfoList = subTabInfoList;
        }
    }

    public List<TabInfo> getSubTabInfoList() {
        // Returns the live list, so changes a caller makes to it change this tab.
        return subTabInfoList;
    }

    public TabInfo getSelectedTabInfo() {
        return selectedTabInfo;
    }

    public void setSelectedTabInfo(TabInfo selectedTabInfo) {
        this.selectedTabInfo = selectedTabInfo;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TabInfo tabInfo = (TabInfo) o;

        return code.equals(tabInfo.code);
    }

    @Override
    public int hashCode() {
        return code.hashCode();
    }

    @Override
    public String toString() {
        return "TabInfo{" +
                "code='" + code + '\'' +
                ", selectedTabInfo=" + selectedTabInfo +
                ", subTabInfoList=" + subTabInfoList +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        // A null selected tab is written as a null marker and read back as null.
        dest.writeParcelable(selectedTabInfo,flags);
        dest.writeTypedList(subTabInfoList);
    }

    public static final Creator<TabInfo> CREATOR = new Creator<TabInfo>() {
        {
            if (PatchVerifier.PREVENT_VERIFY) {
                try {
                    System.out.println(Hack.class);
                } catch (Throwable e) {}
            }
        }

        @Override
        public TabInfo createFromParcel(Parcel source) {
            return new TabInfo(source);
        }

        @Override
        public TabInfo[] newArray(int size) {
            return new TabInfo[size];
        }
    };

    protected TabInfo(Parcel in) {
        code = in.readString();
        selectedTabInfo = in.readParcelable(TabInfo.class.getClassLoader());
        // Reads the child list with this same CREATOR, so each child is rebuilt recursively; a
        // list written as null comes back as null.
        subTabInfoList = in.createTypedArrayList(CREATOR);
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }
}
