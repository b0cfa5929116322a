package com.ralriren.investment.android.entity;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

/**
 * Refresh record of one live page, kept by PageReferenceManager under the page id. A page starts
 * DONE (it loads itself when created); other screens mark it NEED_TO_REFRESH when its data went
 * stale. The older screens read the public fields, the newer ones the accessors.
 */
public class PageInfo {

    public enum StateRefresh {
        NEED_TO_REFRESH, REFRESHING, DONE
    }

    /** Simple class name of the page. */
    public String className;
    public String pageId;
    public StateRefresh state = StateRefresh.DONE;
    public String tabCode;
    public String subCode;

    public PageInfo(String className, String pageId) {
        this.className = className;
        this.pageId = pageId;
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    public String getClassName() {
        return className;
    }

    public String getPageId() {
        return pageId;
    }

    public StateRefresh getState() {
        return state;
    }

    public void setState(StateRefresh state) {
        this.state = state;
    }

    public String getTabCode() {
        return tabCode;
    }

    public void setTabCode(String tabCode) {
        this.tabCode = tabCode;
    }

    /** Same value as the subCode field. */
    public String getTabSubCode() {
        return subCode;
    }

    public void setTabSubCode(String tabSubCode) {
        this.subCode = tabSubCode;
    }

    @Override
    public String toString() {
        return "PageInfo{className='" + className + "', pageId='" + pageId + "', state=" + state
                + ", tabCode='" + tabCode + "', subCode='" + subCode + "'}";
    }
}
