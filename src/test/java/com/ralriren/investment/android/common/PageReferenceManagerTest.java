/*
 * Exercises the static page registry's refresh states. Pages are registered by key with a class
 * name and an optional tab code, then marked by class and code, by class alone or by key, and each
 * mark is checked against the pages it should and should not reach. The registry is static, so the
 * test's pages are removed after every test.
 */
package com.ralriren.investment.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ralriren.investment.android.entity.PageInfo;
import com.ralriren.investment.android.entity.PageInfo.StateRefresh;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The refresh flags that tell a page to reload when it comes back: marks reach the pages they
 * name and no others, and a removed page has no state.
 */
@RunWith(RobolectricTestRunner.class)
public class PageReferenceManagerTest {

    /**
     * The registry outlives each test, so the three keys used here are removed to keep later tests
     * from seeing them.
     */
    @After
    public void removePages() {
        for (String id : new String[]{"a", "b", "c"}) {
            PageReferenceManager.removePage(id);
        }
    }

    @Test
    public void marksReachOnlyThePagesTheyName() {
        PageInfo home = new PageInfo("MainFragment", "a");
        home.setTabCode("main");
        PageInfo invest = new PageInfo("MainFragment", "b");
        invest.setTabCode("invest");
        PageReferenceManager.addPage("a", home);
        PageReferenceManager.addPage("b", invest);
        PageReferenceManager.addPage("c", new PageInfo("MyMoneyActivity", "c"));
        // A page added without any mark reads as DONE.
        assertEquals(StateRefresh.DONE, PageReferenceManager.needToRefresh("a"));

        // Pages a and b share the class name; only the tab code "invest" singles out b, so a stays
        // DONE.
        PageReferenceManager.setRefreshByClassNameAndCode("MainFragment", "invest", StateRefresh.NEED_TO_REFRESH);
        assertEquals(StateRefresh.DONE, PageReferenceManager.needToRefresh("a"));
        assertEquals(StateRefresh.NEED_TO_REFRESH, PageReferenceManager.needToRefresh("b"));

        PageReferenceManager.setRefreshByClassName("MainFragment", StateRefresh.REFRESHING);
        assertEquals(StateRefresh.REFRESHING, PageReferenceManager.needToRefresh("a"));
        assertEquals(StateRefresh.REFRESHING, PageReferenceManager.needToRefresh("b"));
        // Page c has another class name, so the class-wide mark leaves it DONE.
        assertEquals(StateRefresh.DONE, PageReferenceManager.needToRefresh("c"));

        PageReferenceManager.setRefreshByKey("c", StateRefresh.NEED_TO_REFRESH);
        assertEquals(StateRefresh.NEED_TO_REFRESH, PageReferenceManager.needToRefresh("c"));

        PageReferenceManager.removePage("c");
        // After removal needToRefresh gives null instead of a state.
        assertNull(PageReferenceManager.needToRefresh("c"));
        // A mark by the key of a removed page does not bring the page back.
        PageReferenceManager.setRefreshByKey("c", StateRefresh.DONE);
        assertNull(PageReferenceManager.getPageInfo("c"));
    }
}
