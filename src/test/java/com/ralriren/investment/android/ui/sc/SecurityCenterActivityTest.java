/*
 * Tests the security center screen against the stub backend, with a user logged in before each
 * test. The open, text and next helpers are package-private statics that the other screen tests
 * here import. Each test clicks a row and checks the intent the row started. The gesture lock test
 * seeds the preference and the key file itself, so the center shows the lock as on. It then checks
 * that only the right login password turns the lock off.
 */
package com.ralriren.investment.android.ui.sc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.component.lock.activity.SetLockPatternActivity;
import com.ralriren.investment.android.testing.Backend;
import com.ralriren.investment.android.ui.pay.MyBankInfoActivity;
import com.ralriren.investment.android.ui.web.WebViewActivity;
import com.ralriren.investment.android.widget.ClearableEditText;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SecurityCenterActivityTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Before
    public void logIn() {
        Backend.logIn();
    }

    /** Opens the security center as the account tab's row does, with the safe center loaded. */
    static SecurityCenterActivity open() {
        // Setup runs the full create, start and resume path; settling then lets the safe center's
        // data arrive before the caller reads any row.
        SecurityCenterActivity center = Robolectric.buildActivity(SecurityCenterActivity.class).setup().get();
        Backend.settle();
        return center;
    }

    /**
     * The view under id must be a TextView, or the cast fails.
     */
    static String text(SecurityCenterActivity center, int id) {
        return ((TextView) center.findViewById(id)).getText().toString();
    }

    /**
     * Each call pops one started intent, so it must follow the click whose intent it should
     * return, in click order.
     */
    static Intent next(SecurityCenterActivity center) {
        return shadowOf(center).getNextStartedActivity();
    }

    @Test
    public void showsTheSafeCenterAndOpensWhatItsRowsName() {
        SecurityCenterActivity center = open();

        // These values come from the stub's logged-in account: 138*****000 keeps three digits at
        // each end of an 11-digit number.
        assertEquals("138*****000", text(center, R.id.cell_number));
        assertEquals("王**", text(center, R.id.name_complete_profile));
        assertEquals(View.VISIBLE, center.findViewById(R.id.trade_password_status).getVisibility());
        assertEquals(View.GONE, center.findViewById(R.id.protect_question_status).getVisibility());
        assertEquals("稳健型", text(center, R.id.risk_assessment_status));
        assertEquals("查看", text(center, R.id.loan_bank_title));
        assertEquals("添加", text(center, R.id.invest_bank_title));

        center.findViewById(R.id.loan_bank_layout).performClick();
        Intent bank = next(center);
        assertEquals(MyBankInfoActivity.class.getName(), bank.getComponent().getClassName());
        // The default of 0 differs from the expected 1, so a missing extra fails the check.
        assertEquals(1, bank.getIntExtra("accountType", 0));
        center.findViewById(R.id.risk_assessment_layout).performClick();
        Intent risk = next(center);
        assertEquals(WebViewActivity.class.getName(), risk.getComponent().getClassName());
        // With a level stored, the row opens the result page rather than the questionnaire.
        assertTrue(risk.getStringExtra("url").contains("/risk/result.html"));
        center.findViewById(R.id.pattern_password).performClick();
        assertEquals(SetLockPatternActivity.class.getName(), next(center).getComponent().getClassName());
    }

    /**
     * Works on whichever dialog is latest; the gesture test calls it twice after a single click on
     * the row.
     */
    private static void enterLoginPassword(String password) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ClearableEditText) dialog.findViewById(R.id.amount_input)).setText(password);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.settle();
    }

    @Test
    public void turningTheGestureLockOffNeedsTheLoginPassword() throws Exception {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // commit() writes at once, so the center built next reads the lock as enabled.
        sp.edit().putBoolean("pattern_password_enable", true).commit();
        File key = new File(RuntimeEnvironment.getApplication().getFilesDir(), "gesture.key");
        // Passes whether the key file already existed or was just created, since createNewFile()
        // returns false for an existing file.
        assertTrue(key.exists() || key.createNewFile());
        SecurityCenterActivity center = open();
        assertEquals(View.VISIBLE, center.findViewById(R.id.pattern_password_available_layout).getVisibility());

        center.findViewById(R.id.pattern_password_available_layout).performClick();
        enterLoginPassword("wrong-password");
        assertEquals("登录密码错误", ShadowToast.getTextOfLatestToast());
        // A wrong password leaves the preference on.
        assertTrue(sp.getBoolean("pattern_password_enable", false));

        // No second click on the row: the password goes into the dialog that is latest after the
        // refusal.
        enterLoginPassword(Backend.LOGIN_PASSWORD);
        assertFalse(sp.getBoolean("pattern_password_enable", true));
        // Turning the lock off deletes the key file as well as clearing the preference, and the
        // row swaps back to the plain pattern entry.
        assertFalse(key.exists());
        assertEquals(View.VISIBLE, center.findViewById(R.id.pattern_password).getVisibility());
        assertEquals(View.GONE, center.findViewById(R.id.pattern_password_available_layout).getVisibility());
    }
}
