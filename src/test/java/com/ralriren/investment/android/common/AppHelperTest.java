package com.ralriren.investment.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The formatting and version rules the screens rest on: money in cents shown as yuan and rates
 * in hundredths of a percent, both cut rather than rounded, and the version comparison behind
 * the update prompt and the settings' red dot.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHelperTest {

    @Test
    public void amountsAndPercentsAreGroupedAndCutNotRounded() {
        assertEquals("1,234.56", AppHelper.formatAmount(123456L));
        assertEquals("0.09", AppHelper.formatAmount(9L));
        assertEquals("57.81", AppHelper.formatAmount(57.819));
        assertEquals("1,234,567", AppHelper.formatNumber(1234567L));
        assertEquals("12.50", AppHelper.formatPercent(1250L));
        assertEquals("0.05", AppHelper.formatPercent(5L));
    }

    @Test
    public void onlyANumericallyHigherServerVersionIsNew() {
        assertTrue(AppHelper.hasNewVersion("3.1.2", "3.2.0"));
        assertTrue(AppHelper.hasNewVersion("3.1.2", "3.1.10"));
        assertTrue(AppHelper.hasNewVersion("3.1", "3.1.1"));
        assertFalse(AppHelper.hasNewVersion("3.1.2", "3.1.2"));
        assertFalse(AppHelper.hasNewVersion("3.1.2", "3.0.9"));
        assertFalse(AppHelper.hasNewVersion("3.1", "3.1.0"));
        assertFalse(AppHelper.hasNewVersion("3.1.2", ""));
        assertFalse(AppHelper.hasNewVersion("3.1.2", "new"));
    }
}
