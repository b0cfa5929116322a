/*
 * Checks the screen that picks or adds the card for the monthly plan. Without a signed card, it
 * leads through the add-card form and the bank picker started for a result, then on to the SMS
 * signing screen with the chosen bank and number. With a card signed by
 * OpenMonthSalaryActivityTest.sign, it shows that card and opens the plan only once the agreement
 * box is checked. openPlan chains these steps and is reused by the settings test.
 */
package com.ralriren.investment.android.ui.investment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SelectOrAddMonthSalaryCardActivityTest {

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
     * Settles before returning, because callers read its views at once.
     */
    private static SelectOrAddMonthSalaryCardActivity open() {
        SelectOrAddMonthSalaryCardActivity activity = Robolectric.buildActivity(SelectOrAddMonthSalaryCardActivity.class).setup().get();
        Backend.settle();
        return activity;
    }

    /** Signs a card and opens the plan with it from the card screen, as a first-time user does. */
    static SelectOrAddMonthSalaryCardActivity openPlan(StubServer server) {
        // Signs first so the card screen has a card to show, then checks the agreement box, which
        // open requires.
        OpenMonthSalaryActivityTest.sign(server, null);
        SelectOrAddMonthSalaryCardActivity activity = open();
        ((CheckBox) activity.findViewById(R.id.protocol_checkbox)).setChecked(true);
        activity.findViewById(R.id.open).performClick();
        Backend.settle();
        return activity;
    }

    @Test
    public void withoutACardTheBankAndCardNumberLeadToSigning() {
        Backend.logIn();
        // Clears intents, so add_card's intent is the next one read; with no card shown, it leads
        // to the add form and carries the real name that form shows masked.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        SelectOrAddMonthSalaryCardActivity activity = open();
        assertEquals(View.GONE, activity.findViewById(R.id.card_layout).getVisibility());
        activity.findViewById(R.id.add_card).performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals("王小明", add.getStringExtra("realName"));

        AddBankCardActivity card = Robolectric.buildActivity(AddBankCardActivity.class, add).setup().get();
        assertEquals("王**", ((TextView) card.findViewById(R.id.name)).getText().toString());
        card.findViewById(R.id.bank).performClick();
        // The bank field starts the picker for a result. Robolectric does not carry the picker's
        // result back by itself, so receiveResult hands its result code and intent to the card
        // form below.
        ShadowActivity.IntentForResult pick = shadowOf(card).getNextStartedActivityForResult();
        assertEquals(SelectBankActivity.class.getName(), pick.intent.getComponent().getClassName());

        SelectBankActivity banks = Robolectric.buildActivity(SelectBankActivity.class, pick.intent).setup().get();
        Backend.settle();
        ListView list = (ListView) banks.findViewById(R.id.list);
        assertEquals(4, list.getAdapter().getCount());
        // Picks the entry at position 1 of the four listed banks.
        list.performItemClick(null, 1, 1);
        shadowOf(card).receiveResult(pick.intent, shadowOf(banks).getResultCode(), shadowOf(banks).getResultIntent());
        assertEquals("中国建设银行", ((TextView) card.findViewById(R.id.bank)).getText().toString());

        ((ClearableEditText) card.findViewById(R.id.card_no)).setText("6217000010001234567");
        // Next starts signing with the picked bank's code and the typed card number.
        card.findViewById(R.id.next).performClick();
        Intent sign = shadowOf(card).getNextStartedActivity();
        assertEquals(OpenMonthSalaryActivity.class.getName(), sign.getComponent().getClassName());
        assertEquals("CCB", sign.getStringExtra("bankCode"));
        assertEquals("6217000010001234567", sign.getStringExtra("bankNo"));
    }

    @Test
    public void theLastSignedCardOpensThePlanOnceTheAgreementIsAccepted() {
        Backend.logIn();
        OpenMonthSalaryActivityTest.sign(sServer, null);
        // Cleared after sign, because the intents sign started would otherwise be read first.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        SelectOrAddMonthSalaryCardActivity activity = open();
        assertEquals("中国工商银行", ((TextView) activity.findViewById(R.id.bank_name)).getText().toString());

        // Without the agreement checked, open only shows a toast.
        activity.findViewById(R.id.open).performClick();
        assertEquals("请先阅读并同意协议", ShadowToast.getTextOfLatestToast());

        ((CheckBox) activity.findViewById(R.id.protocol_checkbox)).setChecked(true);
        activity.findViewById(R.id.open).performClick();
        Backend.settle();
        // Once the box is checked, the plan opens with a success toast and moves to the settings
        // screen.
        assertEquals("月薪宝已开启", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyMonthSalarySettingsInfoActivity.class.getName(), next.getComponent().getClassName());
    }
}
