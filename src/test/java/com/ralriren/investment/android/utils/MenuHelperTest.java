/*
 * Picks items from the More screen's toolbar menu and checks which screen or page each one opens,
 * first logged out and then logged in. It also checks the main menu's visibility rules after
 * MenuHelper.prepareOptionsMenu runs on it. Each test clears the user first, so a login exists
 * only where Backend.logIn is called before opening.
 */
package com.ralriren.investment.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.entity.app.Share;
import com.ralriren.investment.android.entity.user.User;
import com.ralriren.investment.android.testing.Backend;
import com.ralriren.investment.android.ui.about.AboutAppActivity;
import com.ralriren.investment.android.ui.common.SettingsActivity;
import com.ralriren.investment.android.ui.main.MoreActivity;
import com.ralriren.investment.android.ui.message.MessageAnnouncementActivity;
import com.ralriren.investment.android.ui.message.MessageCenterActivity;
import com.ralriren.investment.android.ui.money.MoneyDetailActivity;
import com.ralriren.investment.android.ui.passport.LoginActivity;
import com.ralriren.investment.android.ui.passport.RegisterActivity;
import com.ralriren.investment.android.ui.remind.InvestmentRemindActivity;
import com.ralriren.investment.android.widget.ShareDialog;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The toolbar menu every screen carries, used on the More screen's toolbar. */
@RunWith(RobolectricTestRunner.class)
public class MenuHelperTest {

    private MoreActivity mScreen;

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
        User.clearUser(RuntimeEnvironment.getApplication());
    }

    /**
     * Opening the screen may start other activities. The loop empties the queue so the first pick
     * reads only its own intent.
     */
    private void open() {
        mScreen = Robolectric.buildActivity(MoreActivity.class).setup().get();
        while (shadowOf(mScreen).getNextStartedActivity() != null) {
            // drops what the login started
        }
    }

    /**
     * Selects the item by id, runs the main looper for posted work, and returns the next started
     * intent. The result is null for items that only show a dialog, such as share.
     */
    private Intent pick(int id) {
        Menu menu = mScreen.getToolbar().getMenu();
        mScreen.onOptionsItemSelected(menu.findItem(id));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(mScreen).getNextStartedActivity();
    }

    private void opens(int id, Class<?> screen) {
        assertEquals(screen.getName(), pick(id).getComponent().getClassName());
    }

    @Test
    public void aLoggedOutUserGetsLoginRegisterAndTheOpenPages() {
        open();
        assertFalse(mScreen.getToolbar().getMenu().findItem(R.id.action_share).isVisible()); // no share here
        opens(R.id.action_login, LoginActivity.class);
        opens(R.id.action_register, RegisterActivity.class);
        opens(R.id.action_settings, SettingsActivity.class);
        opens(R.id.action_about_us, AboutAppActivity.class);
        // Help opens a web page, so its url extra is checked instead of a component.
        assertEquals("https://m.app.example/help", pick(R.id.action_help).getStringExtra("url"));
        // Logged out, sign leads to login and the message item leads to announcements. The
        // logged-in test shows their other targets.
        opens(R.id.action_sign, LoginActivity.class);
        opens(R.id.action_message_center, MessageAnnouncementActivity.class);
        opens(R.id.action_money_statement, MoneyDetailActivity.class);

        Toolbar toolbar = mScreen.getToolbar();
        // The main menu is inflated onto this toolbar so prepareOptionsMenu can apply its
        // login-based visibility. The reminder item stays hidden, yet picking it still leads to
        // login.
        toolbar.inflateMenu(R.menu.main_menu);
        MenuHelper.prepareOptionsMenu(toolbar.getMenu());
        assertFalse(toolbar.getMenu().findItem(R.id.action_investment_reminder).isVisible());
        opens(R.id.action_investment_reminder, LoginActivity.class);
    }

    @Test
    public void aLoggedInUserGetsTheMallMessagesRemindersAndShare() {
        Backend.logIn();
        open();
        assertEquals("https://m.app.example/1.1/mall", pick(R.id.action_sign).getStringExtra("url"));
        // The new-message flag is set before picking, and opening the message center must clear it
        // to false.
        PreferenceManager.getDefaultSharedPreferences(mScreen).edit().putBoolean("has_new_message", true).apply();
        opens(R.id.action_message_center, MessageCenterActivity.class);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(mScreen).getBoolean("has_new_message", true));

        Toolbar toolbar = mScreen.getToolbar();
        toolbar.inflateMenu(R.menu.main_menu);
        MenuHelper.prepareOptionsMenu(toolbar.getMenu());
        assertTrue(toolbar.getMenu().findItem(R.id.action_investment_reminder).isVisible());
        opens(R.id.action_investment_reminder, InvestmentRemindActivity.class);

        Share share = new Share();
        share.setUrl("https://m.app.example/i/gd");
        // Once a share object is set, the share item opens the share dialog.
        mScreen.setShare(share);
        pick(R.id.action_share);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
    }
}
