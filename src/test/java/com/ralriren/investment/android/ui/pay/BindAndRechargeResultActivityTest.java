/*
 * Opens BindAndRechargeResultActivity directly with a recharge-success type and an amount, reusing
 * the login and open helpers from CashWithdrawalActivityTest. It checks the titles built from
 * those extras and where the banner leads. There is no per-test hook, so the single test logs in
 * as the seeded user itself before opening the screen.
 */
package com.ralriren.investment.android.ui.pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.testing.Backend;
import com.ralriren.investment.android.ui.web.WebViewActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BindAndRechargeResultActivityTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void aSuccessfulRechargeShowsTheAmountAndTheRechargeBanner() {
        CashWithdrawalActivityTest.logInAs(Backend.USER_NAME);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BindAndRechargeResultActivity.class)
                .putExtra(BindAndRechargeResultActivity.INTENT_TYPE, BindAndRechargeResultActivity.TL_RECHARGE_SUCCESS)
                .putExtra(BindAndRechargeResultActivity.INTENT_AMOUNT, "500");
        // The amount extra is the string "500", and it appears inside the result title, so the
        // title has to read as a successful recharge of 500 yuan.
        BindAndRechargeResultActivity shown = CashWithdrawalActivityTest.open(BindAndRechargeResultActivity.class, intent);
        assertEquals("成功充值500元", CashWithdrawalActivityTest.text(shown, R.id.result_title));
        assertEquals("充值结果", CashWithdrawalActivityTest.text(shown, R.id.title));

        shown.findViewById(R.id.banner).performClick();
        // The banner tap must start WebViewActivity and pass the page to load in its "url" extra.
        Intent web = shadowOf(shown).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://events.lendco.example/static/app_guide/", web.getStringExtra("url"));
    }
}
