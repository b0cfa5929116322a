/*
 * Tests setting the nickname from the security center. A name the screen's rules reject is refused
 * with a toast and no backend call. An accepted name is saved through the backend and confirmed in
 * a dialog, and the center then shows it and disables its row. A second test stops the backend
 * before saving, so the request fails. It then checks for the error toast and that no blocking
 * dialog is left open.
 */
package com.ralriren.investment.android.ui.sc;

import static com.ralriren.investment.android.ui.sc.SecurityCenterActivityTest.next;
import static com.ralriren.investment.android.ui.sc.SecurityCenterActivityTest.open;
import static com.ralriren.investment.android.ui.sc.SecurityCenterActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.testing.Backend;
import com.ralriren.investment.android.widget.ClearableEditText;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SetNickNameActivityTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void aNicknameIsSavedOnceAndTheCenterShowsIt() {
        Backend.logIn();
        SecurityCenterActivity center = open();
        center.findViewById(R.id.nickname_layout).performClick();
        Backend.settle();
        Intent intent = next(center);
        assertEquals(SetNickNameActivity.class.getName(), intent.getComponent().getClassName());
        SetNickNameActivity screen = Robolectric.buildActivity(SetNickNameActivity.class, intent).setup().get();
        ClearableEditText input = screen.findViewById(R.id.nickname);

        // Refused on the screen itself, so no settle is needed before reading the toast.
        input.setText("1abc");
        screen.findViewById(R.id.save).performClick();
        assertEquals(screen.getString(R.string.nickname_rules), ShadowToast.getTextOfLatestToast());

        input.setText("lender_01");
        screen.findViewById(R.id.save).performClick();
        // The save is answered first, and the confirming dialog is read after that.
        Backend.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's action runs from the main looper, so it is idled before checking
        // that the screen finished.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        // The result is delivered as cancelled, yet the center still shows the new name.
        shadowOf(center).receiveResult(intent, Activity.RESULT_CANCELED, null);
        assertEquals("lender_01", text(center, R.id.nickname));
        // After a nickname is set, the center's row is disabled, so the name can be set only once.
        assertFalse(center.findViewById(R.id.nickname_layout).isEnabled());

        // A freshly opened center proves the backend stored both the name and the locked row.
        SecurityCenterActivity again = open();
        assertEquals("lender_01", text(again, R.id.nickname));
        assertFalse(again.findViewById(R.id.nickname_layout).isEnabled());
    }

    @Test
    public void aFailedSaveReleasesTheScreen() {
        Backend.logIn();
        SecurityCenterActivity center = open();
        center.findViewById(R.id.nickname_layout).performClick();
        Backend.settle();
        SetNickNameActivity screen = Robolectric.buildActivity(SetNickNameActivity.class, next(center)).setup().get();
        // With the backend stopped, the save request cannot succeed.
        Backend.stop();
        ((ClearableEditText) screen.findViewById(R.id.nickname)).setText("lender_02");
        screen.findViewById(R.id.save).performClick();
        Backend.settle();
        // The backend is started again so the class's later stop still pairs with a start.
        Backend.start();
        assertEquals(screen.getString(R.string.loading_error), ShadowToast.getTextOfLatestToast());
        // No fragment tagged block_dialog may stay after the failure.
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("block_dialog"));
    }
}
