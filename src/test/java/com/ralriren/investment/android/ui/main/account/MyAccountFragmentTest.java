/*
 * Tests MyAccountFragment, the third tab of MainActivity, for a logged-in user, a logged-out user,
 * a user before real-name authentication and a user with a signed month-salary plan. Each test
 * must call openAccountTab first, since it fills mMain and mAccount. header, rows, row and tap
 * read the header child fragment and the RecyclerView rows and drive them with real touch events,
 * and next pops started activities in order. sServer lets a test seed server state before the tab
 * opens.
 */
package com.ralriren.investment.android.ui.main.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.common.SpHelper;
import com.ralriren.investment.android.entity.user.User;
import com.ralriren.investment.android.testing.Backend;
import com.ralriren.investment.android.ui.investment.MyMonthSalarySettingsInfoActivity;
import com.ralriren.investment.android.ui.investment.OpenMonthSalaryActivityTest;
import com.ralriren.investment.android.ui.main.MainActivity;
import com.ralriren.investment.android.ui.main.dialog.TransitionDialog;
import com.ralriren.investment.android.ui.passport.FillUserDataActivity;
import com.ralriren.investment.android.ui.passport.LoginActivity;
import com.ralriren.investment.android.ui.sc.SecurityCenterActivity;
import com.ralriren.investment.android.ui.web.WebViewActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MyAccountFragmentTest {

    /**
     * The server returned by Backend.start, shared by every test of the class;
     * aSignedMonthSalaryPlanRowOpensItsSettings hands it to OpenMonthSalaryActivityTest.sign.
     */
    private static StubServer sServer;
    private MainActivity mMain;
    private MyAccountFragment mAccount;

    @BeforeClass
    public static void startBackend() {
        sServer = Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    /** Opens the main screen and its account tab. */
    private void openAccountTab() {
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        Backend.settle();
        ((TabLayout) mMain.findViewById(R.id.tabs)).getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Backend.settle();
        // If several MyAccountFragment instances exist, the last one in the list is kept; if there
        // is none, assertNotNull fails the test.
        for (Fragment f : mMain.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyAccountFragment) {
                mAccount = (MyAccountFragment) f;
            }
        }
        assertNotNull(mAccount);
        shadowOf(mMain).clearNextStartedActivities(); // the login's way back to the main screen
    }

    /**
     * The child fragment in R.id.container reflects the user state: ChartFragment, LoginFragment
     * or RealNameAuthFragment.
     */
    private Fragment header() {
        return mAccount.getChildFragmentManager().findFragmentById(R.id.container);
    }

    private RecyclerView rows() {
        return mAccount.getView().findViewById(R.id.recycler_view);
    }

    /** The adapter position of the row with this title, or -1. */
    private int row(String title) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame lays new rows out
        RecyclerView rows = rows();
        // Only laid-out children are searched, so a row scrolled off screen gives -1 even when the
        // adapter holds it; the result is an adapter position, not a child index.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView text = rows.getChildAt(i).findViewById(R.id.title);
            if (text != null && title.equals(text.getText().toString())) {
                return rows.getChildAdapterPosition(rows.getChildAt(i));
            }
        }
        return -1;
    }

    private void tap(String title) {
        RecyclerView rows = rows();
        // A down and up pair at the row's centre, 50 ms apart, goes through the RecyclerView's own
        // touch handling instead of calling performClick on the row.
        View child = rows.getLayoutManager().findViewByPosition(row(title));
        float x = (child.getLeft() + child.getRight()) / 2f;
        float y = (child.getTop() + child.getBottom()) / 2f;
        long now = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // a pause, so that the next tap is no double tap
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private Intent next() {
        // Each call takes one intent off the activity's queue, so calls must follow the taps in
        // the same order.
        return shadowOf(mMain).getNextStartedActivity();
    }

    @Test
    public void loggedInShowsTheEarningsChartAndServerRowsThatOpenTheirTargetsThenLogsOut() {
        Backend.logIn();
        openAccountTab();

        assertTrue(header() instanceof ChartFragment);
        assertEquals("130,000.00", ((TextView) header().getView().findViewById(R.id.available_amount)).getText().toString());
        assertTrue(row("我的资产") >= 0);
        RecyclerView.Adapter adapter = rows().getAdapter();
        // The adapter gives different row kinds different view types, and the test pins the types
        // of these rows and of the last row.
        assertEquals(4, adapter.getItemViewType(row("我的资产")));
        assertEquals(1, adapter.getItemViewType(row("安全中心")));
        // the logout footer comes last
        assertEquals(2, adapter.getItemViewType(adapter.getItemCount() - 1));

        tap("安全中心");
        assertEquals(SecurityCenterActivity.class.getName(), next().getComponent().getClassName());
        tap("帮助中心");
        Intent web = next();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://m.lendco.example/help", web.getStringExtra("url"));
        // This row shows a TransitionDialog, tagged with the fragment's simple class name, instead
        // of starting an activity.
        tap("我的出借");
        assertTrue(mMain.getSupportFragmentManager().findFragmentByTag(MyAccountFragment.class.getSimpleName())
                instanceof TransitionDialog);

        // Logout asks for confirmation first; the positive button confirms it, and idling runs
        // what the confirmation posts.
        mAccount.getView().findViewById(R.id.logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(User.isLogin());
        // After logout the main screen is started again.
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        Backend.settle(); // no request of the user just gone comes back as expired
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void loggedOutShowsTheLoginHeaderAndRowsLeadToLogin() {
        // User keeps the signed-in user in a static field, which outlives an earlier test
        User.clearUser(RuntimeEnvironment.getApplication());
        openAccountTab();

        assertTrue(header() instanceof LoginFragment);
        // A logged-out user has no logout view in the fragment.
        assertNull(mAccount.getView().findViewById(R.id.logout));
        assertTrue(row("红包") >= 0);
        // Both the header's login button and a row that needs a user lead to LoginActivity.
        header().getView().findViewById(R.id.login).performClick();
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        tap("红包");
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void beforeRealNameTheHeaderAsksForIt() {
        Backend.logIn();
        openAccountTab();
        // as a safe-center refresh stores it; the header switches at once
        SpHelper.getDefaultSharedPreferences().edit().putInt("real_name_authentication_status", 0).commit();

        // The header is checked without reopening the tab, so the stored status alone switches it.
        assertTrue(header() instanceof RealNameAuthFragment);
        header().getView().findViewById(R.id.real_name_auth).performClick();
        assertEquals(FillUserDataActivity.class.getName(), next().getComponent().getClassName());
        // Settling at the end lets requests started by the tap finish within this test.
        Backend.settle();
    }

    @Test
    public void aSignedMonthSalaryPlanRowOpensItsSettings() {
        Backend.logIn();
        // The plan is signed on the server before the tab opens, so the rows reflect it on their
        // first load.
        OpenMonthSalaryActivityTest.sign(sServer, null);
        openAccountTab();
        tap("月薪宝");
        assertEquals(MyMonthSalarySettingsInfoActivity.class.getName(), next().getComponent().getClassName());
    }
}
