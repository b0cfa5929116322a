/*
 * Tests setting the protect question, which spans three screens. Step 1 sends an SMS code and
 * checks it together with the ID number, then starts step 2 with that ID number as an extra. Step
 * 2 opens a question list and takes back the chosen row's result. It then saves an answer after
 * rejecting one that contains a space. The center finally shows the protect question as set.
 */
package com.ralriren.investment.android.ui.sc;

import static com.ralriren.investment.android.ui.sc.SecurityCenterActivityTest.next;
import static com.ralriren.investment.android.ui.sc.SecurityCenterActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.testing.Backend;
import com.ralriren.investment.android.widget.ClearableEditText;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SetProtectQuestionActivityTest {

    /**
     * The ID number typed into step 1's id5 field and expected back in step 2's intent.
     */
    private static final String ID5 = "110101199003071234";
    /**
     * Kept from Backend.start() so the test can read the code issued for step 1.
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

    /**
     * Fills both fields on every call, so a retry after a refused code sends the ID number again.
     */
    private static void verify(SetProtectQuestionActivity step1, String code) {
        ((EditText) step1.findViewById(R.id.identify_code)).setText(code);
        ((ClearableEditText) step1.findViewById(R.id.id5)).setText(ID5);
        step1.findViewById(R.id.verify).performClick();
        Backend.settle();
    }

    @Test
    public void smsAndIdCheckThenAChosenQuestionAndAnswerAreSaved() {
        Backend.logIn();
        SecurityCenterActivity center = open();
        center.findViewById(R.id.protect_question_layout).performClick();
        SetProtectQuestionActivity step1 = Robolectric.buildActivity(SetProtectQuestionActivity.class, next(center))
                .setup().get();
        step1.findViewById(R.id.get_identify_code).performClick();
        Backend.settle();
        String code = sServer.smsCode("set_pay_password_sms");

        verify(step1, "000000".equals(code) ? "111111" : "000000");
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(step1.isFinishing());
        verify(step1, code);
        assertTrue(step1.isFinishing());
        // The passed check finishes step 1 and starts step 2 with the ID number.
        Intent toStep2 = shadowOf(step1).getNextStartedActivity();
        assertEquals(ID5, toStep2.getStringExtra("id5"));

        SetProtectQuestionStep2Activity step2 =
                Robolectric.buildActivity(SetProtectQuestionStep2Activity.class, toStep2).setup().get();
        Backend.settle();
        step2.findViewById(R.id.choose_question).performClick();
        // The question list is opened for a result, and the same intent is used when handing the
        // result back.
        Intent choose = shadowOf(step2).getNextStartedActivity();
        ProtectQuestionListActivity list = Robolectric.buildActivity(ProtectQuestionListActivity.class, choose)
                .setup().get();
        // Idling the main looper and then settling lets the list load its questions before the
        // rows are counted.
        shadowOf(Looper.getMainLooper()).idle();
        Backend.settle();
        RecyclerView rows = list.findViewById(R.id.list);
        assertEquals(4, rows.getAdapter().getItemCount());
        // Position 2 is the third of the four rows; its view holder exists only once the list has
        // laid it out.
        View row = rows.findViewHolderForAdapterPosition(2).itemView;
        String question = ((TextView) row.findViewById(R.id.title)).getText().toString();
        row.performClick();
        assertTrue(list.isFinishing());
        // Passes the list's own result intent to step 2, as the framework would when the list
        // closes.
        shadowOf(step2).receiveResult(choose, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        assertEquals(question, ((TextView) step2.findViewById(R.id.choose_question)).getText().toString());

        ((ClearableEditText) step2.findViewById(R.id.input_answer)).setText("a b");
        step2.findViewById(R.id.save).performClick();
        // An answer with a space is refused on the screen, before any request.
        assertEquals("请勿输入空格", ShadowToast.getTextOfLatestToast());
        ((ClearableEditText) step2.findViewById(R.id.input_answer)).setText("北京");
        step2.findViewById(R.id.save).performClick();
        Backend.settle();
        assertEquals(step2.getString(R.string.set_protect_question_success), ShadowToast.getTextOfLatestToast());
        assertTrue(step2.isFinishing());
        // On a freshly opened center, the protect question's status is visible once an answer is
        // saved.
        assertEquals(View.VISIBLE, open().findViewById(R.id.protect_question_status).getVisibility());
    }
}
