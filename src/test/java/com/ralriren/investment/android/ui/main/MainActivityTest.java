/*
 * Robolectric tests of the main screen. They cover the home tab logged out and logged in, opening
 * a tab from an extra, leaving on a double back press, the pop-ups shown at start, and the brief
 * hand-off dialog of the second tab. Each test starts logged out with Backend's pop-up state
 * cleared and ends with advertising switched off, so one test's settings cannot reach the next.
 * open() settles the backend, lets 300 ms of main-looper time pass, then settles again. fragment()
 * and shownDialog() then find what the screen put up.
 */
package com.ralriren.investment.android.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.common.SpHelper;
import com.ralriren.investment.android.entity.user.User;
import com.ralriren.investment.android.testing.Backend;
import com.ralriren.investment.android.ui.main.dialog.AdDialog;
import com.ralriren.investment.android.ui.main.dialog.BankDepositDialog;
import com.ralriren.investment.android.ui.main.dialog.BrandUpDialog;
import com.ralriren.investment.android.ui.main.dialog.PrizeDialog;
import com.ralriren.investment.android.ui.main.dialog.TransitionDialog;
import com.ralriren.investment.android.ui.web.WebViewActivity;
import com.ralriren.investment.android.utils.BusinessHelper;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Kept from start() so tests can switch advertising on and off and ask which agreements the
     * server recorded.
     */
    private static StubServer sServer;

    @BeforeClass
    public static void startBackend() {
        sServer = Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Before
    public void loggedOut() {
        User.clearUser(RuntimeEnvironment.getApplication());
        Backend.clearPopups();
    }

    @After
    public void noAdvertise() {
        sServer.showAdvertise(false);
    }

    /**
     * The second settle covers requests made by work that only ran once the 300 ms had passed.
     */
    private static MainActivity open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Backend.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Backend.settle();
        return main;
    }

    /**
     * Returns the first fragment of the given type held by the support manager, or null if there
     * is none. Tests use the null case to check that a dialog fragment has gone.
     */
    private static <T extends Fragment> T fragment(MainActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /**
     * Returns the last dialog in Robolectric's shown list that is still showing, which is treated
     * as the top one. It returns null when every dialog has been dismissed.
     */
    private static Dialog shownDialog() {
        Dialog top = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                top = dialog;
            }
        }
        return top;
    }

    @Test
    public void loggedOutTheHomeTabShowsTheStandInsBannersAnnouncementGuideAndBids() {
        MainActivity main = open();
        assertEquals(3, ((TabLayout) main.findViewById(R.id.tabs)).getTabCount());
        assertEquals(0, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        View home = fragment(main, MainFragment.class).getView();
        assertEquals(View.VISIBLE, home.findViewById(R.id.header_main_login).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.header_main_account).getVisibility());
        // The expected count is a multiple of BannerAdapter.LOOPS_COUNT, so changing that constant
        // changes what this assertion checks.
        assertEquals(2 * BannerAdapter.LOOPS_COUNT, ((ViewPager) home.findViewById(R.id.banner_pager)).getAdapter().getCount());
        assertEquals("关于系统升级维护的公告", ((TextView) home.findViewById(R.id.announcement)).getText().toString());
        LinearLayout guide = (LinearLayout) home.findViewById(R.id.guide_layout);
        // Nine guide entries are expected. MoreActivityTest taps the last one to reach the More
        // screen.
        assertEquals(9, guide.getChildCount());
        assertEquals("我的资产", ((TextView) guide.getChildAt(0).findViewById(R.id.guide_title)).getText().toString());
        ListView list = (ListView) home.findViewById(R.id.list);
        int bids = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // the bid and recommended-bid rows
            if (list.getAdapter().getItemViewType(i) >= 2) {
                bids++;
            }
        }
        // Only at least one bid row is required, so the test holds whatever number of bids the
        // home list returns.
        assertTrue("recommended bids from 1.7/bid/homelist", bids > 0);
    }

    @Test
    public void loggedInTheHomeHeaderShowsTheAccountsMoney() {
        Backend.logIn();
        // Both protocols are marked agreed beforehand so that no agreement pop-up comes up at
        // start in this test.
        SpHelper.authenticateProtocol();
        SpHelper.authenticateHxbProtocol();
        View home = fragment(open(), MainFragment.class).getView();
        assertEquals(View.GONE, home.findViewById(R.id.header_main_login).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.header_main_account).getVisibility());
        // p2p 50,000.00 + financing 80,000.00 of the seeded account
        assertEquals("130,000.00", ((TextView) home.findViewById(R.id.available_amount)).getText().toString());
    }

    @Test
    public void aTabCodeExtraOpensThatTab() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("tab_code", MainActivity.TAB_CODE_ACCOUNT);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Backend.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // TAB_CODE_ACCOUNT must select pager page 2, the third of the three tabs.
        assertEquals(2, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        MainActivity main = open();
        // The first press only shows the toast. The second press comes straight after, so within
        // two seconds, and finishes the activity.
        main.onBackPressed();
        assertEquals("再次点击将退出APP", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void theAdvertisedBannersPopUpAndATapOpensTheirPage() {
        // Advertising is switched on before open() so the ad dialog comes up at start; noAdvertise
        // switches it off after the test.
        sServer.showAdvertise(true);
        MainActivity main = open();
        Dialog ad = shownDialog();
        assertTrue(ad instanceof AdDialog);
        ViewPager pager = (ViewPager) ad.findViewById(R.id.banner_dialog_viewpager);
        // One advertised banner gives one page. Tapping its image through the pager's first child
        // must open the web screen with the banner's url.
        assertEquals(1, pager.getAdapter().getCount());
        pager.getChildAt(0).findViewById(R.id.img).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://events.lendco.example/static/invite_friend_new/", web.getStringExtra("url"));
        ad.findViewById(R.id.close).performClick();
        assertFalse(ad.isShowing());
    }

    @Test
    public void theAgreementPopupsComeUntilAgreedAndNotAfter() {
        Backend.logIn();
        open();
        // Logged in with neither protocol agreed, the brand-up dialog comes first and the
        // bank-deposit dialog only after agreeing to it. After both agree clicks, the server must
        // have recorded both agreements.
        Dialog brandUp = shownDialog();
        assertTrue(brandUp instanceof BrandUpDialog);
        brandUp.findViewById(R.id.agree).performClick();
        Backend.settle();
        Dialog bankDeposit = shownDialog();
        assertTrue(bankDeposit instanceof BankDepositDialog);
        bankDeposit.findViewById(R.id.agree).performClick();
        Backend.settle();
        assertTrue(sServer.agreed("huli"));
        assertTrue(sServer.agreed("huaxia"));
        // the prize popup queued behind them, unless an earlier test saw the rewards already
        if (shownDialog() != null) {
            shownDialog().findViewById(R.id.ok).performClick();
        }

        // A second main screen for the same user must show no dialog, because both agreements are
        // now stored.
        Robolectric.buildActivity(MainActivity.class).setup();
        Backend.settle();
        assertNull(shownDialog());
        // Another device of this user learns it from agreement/status.
        SpHelper.getDefaultSharedPreferences().edit().remove(SpHelper.SP_COLUMN_AUTH_PROTOCOL)
                .remove(SpHelper.SP_COLUMN_HXB_AUTH_PROTOCOL).commit();
        // With both local flags removed, the flags read false until the two fetches settle and
        // write the server's answer back.
        assertFalse(SpHelper.isProtocolAuthenticated());
        BusinessHelper.fetchProtocolAuthenticationStatus();
        BusinessHelper.fetchHxbProtocolAuthenticationStatus();
        Backend.settle();
        assertTrue(SpHelper.isProtocolAuthenticated());
        assertTrue(SpHelper.isHxbProtocolAuthenticated());
    }

    @Test
    public void newRewardsPopUpOnce() {
        Backend.logIn();
        SpHelper.authenticateProtocol();
        SpHelper.authenticateHxbProtocol();
        open();
        Dialog prize = shownDialog();
        // With both agreements set beforehand, the first dialog at start is the prize one.
        assertTrue(prize instanceof PrizeDialog);
        assertEquals("恭喜您获得以下奖励", ((TextView) prize.findViewById(R.id.title)).getText().toString());
        // the unannounced register envelope and rate-raise ticket, after the list's header
        assertEquals(3, ((android.support.v7.widget.RecyclerView) prize.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        prize.findViewById(R.id.ok).performClick();
        assertFalse(prize.isShowing());

        // A second open must show no dialog, because the rewards were announced once and the ok
        // click dismissed them.
        open();
        assertNull(shownDialog());
    }

    @Test
    public void theP2pInvestTabShowsTheHandOffBriefly() {
        MainActivity main = open();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        // A single idle runs the tab change, so the TransitionDialog fragment is added and
        // showing.
        shadowOf(Looper.getMainLooper()).idle();
        TransitionDialog transition = fragment(main, TransitionDialog.class);
        assertTrue(transition.getDialog().isShowing());
        // After 1700 ms the hand-off is over: the fragment is removed and no activity has been
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1700));
        assertNull(fragment(main, TransitionDialog.class));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void theHandOffWaitsWhileTheAppIsInTheBackground() {
        // The controller is kept so the test can pause, stop and restart the same activity. This
        // is why it repeats open()'s settle and idle steps instead of calling open().
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        Backend.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Backend.settle();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        // Stopped before the 1700 ms pass, the activity must keep the dialog fragment. Only after
        // restart, start and resume does the dialog show again, and it then goes away after a
        // further 1700 ms.
        c.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1700));
        assertNotNull(fragment(main, TransitionDialog.class));
        c.restart().start().resume();
        assertTrue(fragment(main, TransitionDialog.class).getDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1700));
        assertNull(fragment(main, TransitionDialog.class));
    }
}
