/*
 * Shows the monthly-salary feature screen, laid out from the intent extras "rules", "hint" and
 * "state", where the user can read the rules, open the introduction page, start enabling, restore
 * or close the feature. Restore and close both go through updateMonthSalaryStatus. It shows a
 * blocking dialog, sends the new status to the server, and on success opens
 * MyMonthSalarySettingsInfoActivity and finishes. One dialog fragment instance is shared by all
 * status requests, and it is dismissed on both the success path and the error path.
 */
package com.ralriren.investment.android;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralriren.investment.android.common.FastJsonRequest;
import com.ralriren.investment.android.common.SydJsonResponseListener;
import com.ralriren.investment.android.widget.SimpleBlockedDialogFragment;

import java.util.Map;

public class MonthSalaryActivity extends CommonBaseActivity implements View.OnClickListener{
    private static final String TAG = MonthSalaryActivity.class.getSimpleName();

    /**
     * Rule text from the "rules" extra, handed to IntroduceTipHelper when the rules view is
     * clicked.
     */
    private String mRules;

    private TextView mTipTextView;

    private View mStoreLayout;

    /**
     * Created once with the activity and reused for each status update, so every show in
     * updateMonthSalaryStatus is paired with a dismiss in one of its callbacks.
     */
    private SimpleBlockedDialogFragment mSimpleBlockedDialogFragment = SimpleBlockedDialogFragment.newInstance();

    /**
     * Key of the state extra, whose values are the STATE_ strings below.
     */
    public static final String PARA_STATE = "state";
    /**
     * In onCreate only STATE_NOT_OPEN and STATE_CLOSE_BY_PLATE_FORM change the layout;
     * STATE_OPENED and STATE_CLOSE_BY_USER are the values this screen sends as the new status.
     */
    public static final String STATE_NOT_OPEN = "0";
    public static final String STATE_VALIDATING = "1";
    public static final String STATE_OPENED = "2";
    public static final String STATE_CLOSE_BY_USER = "3";
    public static final String STATE_CLOSE_BY_PLATE_FORM = "4";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_month_salary);
        mToolbar = (Toolbar) findViewById(R.id.id_toolbar);
        setSupportActionBar(mToolbar);
        setupTitleBar(R.string.month_salary);
        Intent intent = getIntent();
        mRules = intent.getStringExtra("rules");
        String tips = intent.getStringExtra("hint");
        findViewById(R.id.rules).setOnClickListener(this);
        findViewById(R.id.enable).setOnClickListener(this);
        findViewById(R.id.restore).setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
        mTipTextView = (TextView) findViewById(R.id.hint);
        mStoreLayout = findViewById(R.id.restore_layout);
        String state = intent.getStringExtra("state");
        // A missing or empty state, or any state other than "0" or "4", leaves the restore layout
        // and the enable button as the layout file defines them.
        if (!TextUtils.isEmpty(state)) {
            // Not opened: hide the restore option and offer the enable button instead.
            if (STATE_NOT_OPEN.equals(state)) {
                mStoreLayout.setVisibility(View.GONE);
                findViewById(R.id.enable).setVisibility(View.VISIBLE);
            } else if (STATE_CLOSE_BY_PLATE_FORM.equals(state)) {
                mStoreLayout.setVisibility(View.VISIBLE);
            }
        }
        if (!TextUtils.isEmpty(tips)) {
            mTipTextView.setVisibility(View.VISIBLE);
            mTipTextView.setText(tips);
        } else {
            mTipTextView.setVisibility(View.GONE);
        }
        findViewById(R.id.introduce_image).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the introduction page in WebViewActivity and finishes, so going back from the
            // page does not return to this screen.
            case R.id.introduce_image:
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", "https://events.investapp.example/info/wap/876.htm");
                intent.putExtra("title", "月薪宝");
                startActivity(intent);
                finish();
                break;
            case R.id.rules:
                IntroduceTipHelper.showInfo(this, R.string.month_salary_using_tip, mRules);
                break;
            // Enabling continues in InvestByMonthPreferenceActivity; this screen finishes.
            case R.id.enable:
                startActivity(new Intent(this, InvestByMonthPreferenceActivity.class));
                finish();
                break;
            // Restore sends STATE_OPENED ("2") right away, with no confirmation step.
            case R.id.restore:
                updateMonthSalaryStatus(STATE_OPENED);
                break;
            // Closing asks for confirmation first; only the positive button sends
            // STATE_CLOSE_BY_USER ("3"), and cancel just dismisses the dialog.
            case R.id.close:
                new AlertDialog.Builder(this)
                        .setMessage(R.string.close_tip)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                updateMonthSalaryStatus(STATE_CLOSE_BY_USER);
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the blocking dialog, then enqueues a FastJsonRequest to the fixedmonth status update
     * endpoint with flag as the "status" parameter; the callbacks below decide what happens next.
     */
    private void updateMonthSalaryStatus(String flag) {
        // A final local so the anonymous request subclass's getParams can capture it.
        final String status = flag;
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        mSimpleBlockedDialogFragment.updateMessage(getText(R.string.sms_code_getting));
        mSimpleBlockedDialogFragment.show(ft, "block_dialog");
        String requestUrl =  SydApp.sHost + "1.1/fixedmonth/status/update";
        new FastJsonRequest<JSONObject>(requestUrl,
                new TypeReference<JSONObject>() {},
                new SydJsonResponseListener() {
                    @Override
                    public void onSuccessfulResponse(JSONObject response, int errorCode) {
                        // errorCode 0 means success: toast the response's "data" text, open the
                        // settings info screen and finish. Any other code toasts "errorMessage"
                        // and keeps this screen so the user can try again.
                        if (errorCode == 0) {
                            Toast.makeText(MonthSalaryActivity.this, response.getString("data"), Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(MonthSalaryActivity.this, MyMonthSalarySettingsInfoActivity.class);
                            startActivity(intent);
                           finish();
                        } else {
                            Toast.makeText(MonthSalaryActivity.this, response.getString("errorMessage"), Toast.LENGTH_SHORT).show();
                        }
                        // Dismissing with state loss allowed avoids a crash when the response
                        // arrives after the activity has saved its state, which can happen here
                        // because finish() was just called.
                        mSimpleBlockedDialogFragment.dismissAllowingStateLoss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network or parse failures show a generic loading error and only close the
                // blocking dialog.
                Toast.makeText(MonthSalaryActivity.this, R.string.loading_error, Toast.LENGTH_SHORT).show();
                mSimpleBlockedDialogFragment.dismissAllowingStateLoss();
            }}) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                // Adds status to whatever parameters the base request already supplies, so the map
                // returned by super must accept put.
                Map<String, String> params = super.getParams();
                params.put("status", String.valueOf(status));
                return params;
            }
        }.enqueue();
    }

    @Override
    protected String getTag() {
        return null;
    }
}
