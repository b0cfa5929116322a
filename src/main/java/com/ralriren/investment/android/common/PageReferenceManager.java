package com.ralriren.investment.android.common;

import android.text.TextUtils;
import android.util.Log;

import com.ralriren.investment.android.entity.PageInfo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Registry of the live pages (activities and fragments, keyed by page id) and their refresh
 * state. A screen that changes data marks the pages showing it NEED_TO_REFRESH; each page checks
 * its own state when it resumes.
 */
public final class PageReferenceManager {

    private static final String TAG = PageReferenceManager.class.getSimpleName();

    private static final Map<String, PageInfo> sPages = new LinkedHashMap<>();

    private PageReferenceManager() {
    }

    public static synchronized void addPage(String pageId, PageInfo pageInfo) {
        sPages.put(pageId, pageInfo);
    }

    public static synchronized void removePage(String pageId) {
        sPages.remove(pageId);
    }

    public static synchronized PageInfo getPageInfo(String pageId) {
        return sPages.get(pageId);
    }

    /**
     * @return the page's state, or null when no page has this id
     */
    public static synchronized PageInfo.StateRefresh needToRefresh(String pageId) {
        PageInfo pageInfo = sPages.get(pageId);
        return pageInfo == null ? null : pageInfo.getState();
    }

    public static synchronized void setRefreshByKey(String pageId, PageInfo.StateRefresh state) {
        PageInfo pageInfo = sPages.get(pageId);
        if (pageInfo != null) {
            pageInfo.setState(state);
        }
    }

    public static void setPageState(String pageId, PageInfo.StateRefresh state) {
        setRefreshByKey(pageId, state);
    }

    /**
     * Sets the state of every live page of this simple class name.
     */
    public static synchronized void setRefreshByClassName(String className,
                                                          PageInfo.StateRefresh state) {
        for (PageInfo pageInfo : sPages.values()) {
            if (TextUtils.equals(className, pageInfo.getClassName())) {
                pageInfo.setState(state);
            }
        }
    }

    /**
     * Sets the state of every live page of this simple class name showing the tab of this code.
     */
    public static synchronized void setRefreshByClassNameAndCode(String className, String code,
                                                                 PageInfo.StateRefresh state) {
        for (PageInfo pageInfo : sPages.values()) {
            if (TextUtils.equals(className, pageInfo.getClassName())
                    && TextUtils.equals(code, pageInfo.getTabCode())) {
                pageInfo.setState(state);
            }
        }
    }

    public static synchronized void logCache() {
        Log.d(TAG, "pages(" + sPages.size() + "): " + sPages.values());
    }
}
