/*
 * Shows a monthly investment plan screen whose layout depends on the "state" intent extra, and
 * lets the user view the rules, enable, restore or close the plan. onCreate reads the "rules",
 * "hint" and "state" extras and wires the buttons, and onClick routes each tap. Restore and a
 * confirmed close both go through updateMonthSalaryStatus, which shows a blocking dialog and posts
 * the new status code to the server. On success it opens the settings info screen and finishes
 * this activity. One dialog fragment, created in the constructor, is reused for every request.
 */
package com.ralriren.investment.android.ui.investment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.net.FastJsonRequest;
import com.ralriren.investment.android.net.SydJsonResponseListener;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.ui.CommonBaseActivity;
import com.ralriren.investment.android.ui.web.WebViewActivity;
import com.ralriren.investment.android.utils.IntroduceTipHelper;
import com.ralriren.investment.android.widget.SimpleBlockedDialogFragment;

import java.util.Map;

public class MonthSalaryActivity extends CommonBaseActivity implements View.OnClickListener {
    private static final String TAG = MonthSalaryActivity.class.getSimpleName();
    private String mRules;

    /**
     * These codes are matched with equals against the PARA_STATE extra and are sent as the
     * "status" request parameter, so they must match the server's strings exactly.
     */
    public static final String STATE_NOT_OPEN = "0";
    public static final String STATE_VALIDATING = "1";
    public static final String STATE_OPENED = "2";
    public static final String STATE_CLOSE_BY_USER = "3";
    public static final String STATE_CLOSE_BY_PLATE_FORM = "4";
    public static final String PARA_STATE = "state";

    /**
     * Created once per activity and shared by every status update: each request shows it, and each
     * success or error response dismisses it.
     */
    private SimpleBlockedDialogFragment mSimpleBlockedDialogFragment;

    public MonthSalaryActivity() {
        mSimpleBlockedDialogFragment = SimpleBlockedDialogFragment.newInstance();
        // When PatchVerifier.PREVENT_VERIFY is set, Hack.class is printed and any Throwable is
        // swallowed, so construction never fails here; the same block recurs in each anonymous
        // class initializer below.
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_month_salary);

        Intent data = getIntent();
        mRules = data.getStringExtra("rules");
        String tips = data.getStringExtra("hint");
        findViewById(R.id.rules).setOnClickListener(this);
        findViewById(R.id.enable).setOnClickListener(this);
        findViewById(R.id.restore).setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
        TextView tipView = (TextView) findViewById(R.id.hint);
        View storeLayout = findViewById(R.id.restore_layout);
        String state = data.getStringExtra(PARA_STATE);

        // Only "0" and "4" change visibility; a missing or other state keeps the layout's default
        // visibility for the restore block and the enable button.
        if (!TextUtils.isEmpty(state)) {
            if (STATE_NOT_OPEN.equals(state)) {
                storeLayout.setVisibility(View.GONE);
                findViewById(R.id.enable).setVisibility(View.VISIBLE);
            } else if (STATE_CLOSE_BY_PLATE_FORM.equals(state)) {
                storeLayout.setVisibility(View.VISIBLE);
            }
        }

        if (!TextUtils.isEmpty(tips)) {
            tipView.setVisibility(View.VISIBLE);
            tipView.setText(tips);
        } else {
            tipView.setVisibility(View.GONE);
        }
        findViewById(R.id.introduce_image).setOnClickListener(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setTitle(R.string.month_salary);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rules:
                // mRules comes straight from the "rules" extra and is null if the launching intent
                // did not supply it.
                IntroduceTipHelper.showInfo(this, R.string.month_salary_using_tip, mRules);
                break;
            case R.id.enable:
                Intent applyIntent = new Intent(this, InvestByMonthPreferenceActivity.class);
                startActivity(applyIntent);
                // Finishing means Back from the preference screen does not return to this screen.
                finish();
                break;
            case R.id.restore:
                // Restore goes straight to the server with the opened state and asks for no
                // confirmation.
                updateMonthSalaryStatus(STATE_OPENED);
                break;
            case R.id.close:
                // Closing needs confirmation: only the positive button sends the user-closed code,
                // and the negative button just dismisses the dialog.
                new AlertDialog.Builder(this).setMessage(R.string.close_tip)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            {
                                if (PatchVerifier.PREVENT_VERIFY) {
                                    try {
                                        System.out.println(Hack.class);
                                    } catch (Throwable e) {}
                                }
                            }

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                updateMonthSalaryStatus(STATE_CLOSE_BY_USER);
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            {
                                if (PatchVerifier.PREVENT_VERIFY) {
                                    try {
                                        System.out.println(Hack.class);
                                    } catch (Throwable e) {}
                                }
                            }

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();

                break;
            case R.id.introduce_image:
                Intent intent = new Intent(MonthSalaryActivity.this, WebViewActivity.class);
                intent.putExtra("url", "https://events.lender.example/info/wap/876.htm");
                intent.putExtra("title", "月薪宝");
                startActivity(intent);
                // This screen is finished here as well, so leaving the web page does not return to
                // it.
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the blocking dialog, then enqueues a request whose response is parsed into a
     * JSONObject; status is final so the anonymous getParams override can read it when the request
     * builds its body.
     */
    private void updateMonthSalaryStatus(final String status) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        mSimpleBlockedDialogFragment.updateMessage(getText(R.string.sms_code_getting));
        mSimpleBlockedDialogFragment.show(ft, "block_dialog");
        final String requestUrl = "https://app.lender-api"
                + ".example/app/1.1/fixedmonth/status/update";
        new FastJsonRequest<JSONObject>(requestUrl, new TypeReference<JSONObject>() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {}
                }
            }
        }, new SydJsonResponseListener() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {}
                }
            }

            @Override
            public void onSuccessfulResponse(JSONObject response, int errorCode) {
                // An errorCode of 0 counts as success: the "data" text is shown and the user moves
                // to the settings info screen. Any other code shows "errorMessage" and keeps this
                // screen open.
                if (errorCode == 0) {
                    Toast.makeText(MonthSalaryActivity.this, response.getString("data"), Toast.LENGTH_SHORT).show();
                    Intent restoreIntent = new Intent(MonthSalaryActivity.this, MyMonthSalarySettingsInfoActivity.class);
                    startActivity(restoreIntent);
                    MonthSalaryActivity.this.finish();
                } else {
                    Toast.makeText(MonthSalaryActivity.this, response.getString("errorMessage"), Toast.LENGTH_SHORT).show();
                }
                // Runs in both branches, after finish() may already have been called, which is why
                // dismissAllowingStateLoss is used rather than dismiss.
                mSimpleBlockedDialogFragment.dismissAllowingStateLoss();
            }
        }, new Response.ErrorListener() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {}
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Failures at the network level get only a generic message, and the activity stays
                // open so the user can try again.
                Toast.makeText(MonthSalaryActivity.this, R.string.loading_error, Toast.LENGTH_SHORT).show();
                mSimpleBlockedDialogFragment.dismissAllowingStateLoss();
            }
        }) {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {}
                }
            }

            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = super.getParams();
                // Every caller passes a non-null constant, so the value sent is "2" for restore or
                // "3" for a user close.
                params.put("status", String.valueOf(status));
                return params;
            }
        }.enqueue();
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
