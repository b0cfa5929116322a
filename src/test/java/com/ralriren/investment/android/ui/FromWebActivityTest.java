/*
 * Follows app links through FromWebActivity, which must finish at once and start the screen named
 * by the link's path. The tests check the path-to-screen table and that the query is handed on as
 * a map in the url_param extra. They also check the tab extras for the main screen, the needLogin
 * gate and the version gate. Each test starts logged out.
 */
package com.ralriren.investment.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.entity.user.User;
import com.ralriren.investment.android.testing.Backend;
import com.ralriren.investment.android.ui.common.SettingsActivity;
import com.ralriren.investment.android.ui.investment.InvestmentDetailActivity;
import com.ralriren.investment.android.ui.investment.MyInvestmentActivity;
import com.ralriren.investment.android.ui.investment.RepayDetailsActivity;
import com.ralriren.investment.android.ui.main.BidHistoryLogsActivity;
import com.ralriren.investment.android.ui.main.MainActivity;
import com.ralriren.investment.android.ui.main.TendersInSetActivity;
import com.ralriren.investment.android.ui.message.MessageAnnouncementActivity;
import com.ralriren.investment.android.ui.message.MessageCenterActivity;
import com.ralriren.investment.android.ui.money.MoneyDetailActivity;
import com.ralriren.investment.android.ui.money.MyMoneyActivity;
import com.ralriren.investment.android.ui.passport.LoginActivity;
import com.ralriren.investment.android.ui.passport.RegisterActivity;
import com.ralriren.investment.android.ui.prize.MyRedEnvelopeActivity;
import com.ralriren.investment.android.ui.sc.SecurityCenterActivity;
import com.ralriren.investment.android.utils.GeneralInfoHelper;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FromWebActivityTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Before
    public void loggedOut() {
        // Clears the stored user before each test, so needLogin links start logged out even if an
        // earlier test logged in.
        User.clearUser(RuntimeEnvironment.getApplication());
    }

    /** Opens the link as a browser or a push would, and returns what it forwards to. */
    private static Intent follow(String link) {
        // The activity is built with ACTION_VIEW and the parsed link, as an outside app would send
        // it, and must already be finishing after setup. The result is null when nothing was
        // started.
        FromWebActivity activity = Robolectric.buildActivity(FromWebActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void eachPathOpensItsScreenWithItsParameters() {
        // Each row pairs a path with the screen it must open. The same bidId and bidType query is
        // added to every path, and each value must arrive unchanged in url_param.
        Object[][] paths = {
                {"/index", MainActivity.class}, {"/account", MainActivity.class},
                {"/login", LoginActivity.class}, {"/regist", RegisterActivity.class},
                {"/investDetailList", MyInvestmentActivity.class}, {"/coupon", MyRedEnvelopeActivity.class},
                {"/investDetailItem", InvestmentDetailActivity.class}, {"/overView", MyMoneyActivity.class},
                {"/investDetailRepayPlan", RepayDetailsActivity.class}, {"/capitalDetail", MoneyDetailActivity.class},
                {"/safeCenter", SecurityCenterActivity.class}, {"/messageCenter", MessageCenterActivity.class},
                {"/announcement", MessageAnnouncementActivity.class}, {"/bidsInSet", TendersInSetActivity.class},
                {"/bidLogs", BidHistoryLogsActivity.class}};
        for (Object[] p : paths) {
            Intent next = follow("ralriren://app" + p[0] + "?bidId=1001&bidType=xmj");
            // The path is used as the assertion message, so a failure names the link that went to
            // the wrong screen.
            assertEquals((String) p[0], ((Class<?>) p[1]).getName(), next.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            Map<String, String> param = (Map<String, String>) next.getSerializableExtra("url_param");
            assertEquals("1001", param.get("bidId"));
            assertEquals("xmj", param.get("bidType"));
        }
        Intent account = follow("ralriren://app/account");
        assertEquals("account", account.getStringExtra("tab_code"));
        // Masking with FLAG_ACTIVITY_CLEAR_TOP checks that one flag regardless of any other flags
        // set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, account.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The camelCase query keys tabCode, tabSubCode and tabSubSubCode must arrive as the
        // snake_case extras tab_code, tab_sub_code and tab_sub_sub_code.
        Intent tabs = follow("ralriren://app/index?tabCode=invest&tabSubCode=p2p&tabSubSubCode=all");
        assertEquals("invest", tabs.getStringExtra("tab_code"));
        assertEquals("p2p", tabs.getStringExtra("tab_sub_code"));
        assertEquals("all", tabs.getStringExtra("tab_sub_sub_code"));
        // An unknown path starts nothing, so follow returns null.
        assertNull(follow("ralriren://app/unknown"));
    }

    @Test
    public void needLoginSendsALoggedOutUserToLoginAndALoggedInOneOn() {
        // While logged out, needLogin sends the user to the login screen without url_param. After
        // Backend.logIn the same link reaches its screen, and its query, including from=mail, is
        // passed along.
        Intent login = follow("ralriren://app/overView?needLogin=true&from=mail");
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertNull(login.getSerializableExtra("url_param"));
        Backend.logIn();
        Intent overView = follow("ralriren://app/overView?needLogin=true&from=mail");
        assertEquals(MyMoneyActivity.class.getName(), overView.getComponent().getClassName());
        assertEquals("mail", ((Map<?, ?>) overView.getSerializableExtra("url_param")).get("from"));
    }

    @Test
    public void aLinkForANewerVersionSendsToSettingsWithAnUpgradeHint() {
        // A version above the app's own sends the user to settings with an upgrade toast built
        // from the app label. A link carrying the app's own version goes through to the linked
        // screen.
        Intent settings = follow("ralriren://app/coupon?version=99.0.0");
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertTrue(ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(
                R.string.msg_push_upgrade_reminder_msg, GeneralInfoHelper.getApplicationLabel())));
        Intent coupon = follow("ralriren://app/coupon?version=" + GeneralInfoHelper.getVersionName());
        assertEquals(MyRedEnvelopeActivity.class.getName(), coupon.getComponent().getClassName());
    }
}
