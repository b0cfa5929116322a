/*
 * Tests how the risk assessment opens from the security center's row and from a bid page's script
 * calls. The center reads the stored level, and its row starts WebViewActivity with a URL that
 * depends on that level. A JsCommunication built on a bid page plays the page's calls. Its
 * riskEstimate call shows a dialog whose positive button opens the questionnaire. Its
 * refreshRiskEstimateStatus call stores a status through SpHelper, which changes where the
 * center's row leads next.
 */
package com.ralriren.investment.android.ui.sc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.common.SpHelper;
import com.ralriren.investment.android.testing.Backend;
import com.ralriren.investment.android.ui.web.JsCommunication;
import com.ralriren.investment.android.ui.web.WebViewActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The risk assessment: the security center's row and the bid pages' JS calls. */
@RunWith(RobolectricTestRunner.class)
public class RiskAssessmentTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void theQuestionnaireOpensByTheStoredLevel() {
        Backend.logIn();
        SecurityCenterActivity center = Robolectric.buildActivity(SecurityCenterActivity.class).setup().get();
        Backend.settle();
        // Runs work posted to the main looper, so the level label is set before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("稳健型", ((TextView) center.findViewById(R.id.risk_assessment_status)).getText().toString());
        center.findViewById(R.id.risk_assessment_layout).performClick();
        // A stored level makes the row open the result page, tagged with the safecenter fragment.
        assertEquals("https://events.app.example/static/risk/result.html#safecenter",
                Backend.nextStarted(WebViewActivity.class).getStringExtra("url"));

        // a bid page asks for an assessment, and the questionnaire page reports the new level
        Intent page = new Intent().putExtra("url", "https://m.lendco.example/1.1/bid/detail/10001");
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        // JsCommunication is built directly on the page's activity, and its methods are called as
        // the page's script would call them.
        JsCommunication js = new JsCommunication(web);
        // The JSON carries the dialog's title and content, the bid type and a level of 0.
        js.riskEstimate("{\"title\":\"风险评估\",\"content\":\"投资前请先完成风险评估\",\"bidType\":\"p2p\",\"level\":0}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("立即评估", ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's action is posted to the main looper, so it is idled before reading
        // the started activity.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://events.lending.example/static/risk/index.html",
                Backend.nextStarted(WebViewActivity.class).getStringExtra("url"));

        // Status 0 is stored through SpHelper, and the same center row now opens the questionnaire
        // instead of the result page.
        js.refreshRiskEstimateStatus("{\"status\":0}");
        assertEquals(0, SpHelper.getRiskStatus());
        center.findViewById(R.id.risk_assessment_layout).performClick();
        assertEquals("https://events.app.example/static/risk/index.html#safecenter",
                Backend.nextStarted(WebViewActivity.class).getStringExtra("url"));
    }
}
