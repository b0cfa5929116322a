/*
 * Collects a real name, an ID number and a trade password, checks them locally, then submits them
 * to the completeProfile endpoint. A reply code of 0 finishes at once, while code 2 opens
 * SmsCheckActivity with the same three values and waits for its result before finishing.
 * finishThis marks the security centre page for refresh, stores the new status in default shared
 * preferences, and then either returns to the caller or goes to MainActivity, depending on the
 * "just_finish" extra. A second button asks the server for a web address and opens it in
 * WebViewActivity.
 */
package com.ralriren.investment.android.ui.passport;

import android.support.v4.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.SydApp;
import com.ralriren.investment.android.common.FastJsonRequest;
import com.ralriren.investment.android.common.PageReferenceManager;
import com.ralriren.investment.android.common.SydJsonResponseListener;
import com.ralriren.investment.android.entity.PageInfo;
import com.ralriren.investment.android.ui.CommonBaseActivity;
import com.ralriren.investment.android.ui.main.MainActivity;
import com.ralriren.investment.android.ui.sc.SecurityCenterActivity;
import com.ralriren.investment.android.ui.web.WebViewActivity;
import com.ralriren.investment.android.utils.ID5Helper;
import com.ralriren.investment.android.utils.UiHelper;
import com.ralriren.investment.android.widget.ClearableEditText;
import com.ralriren.investment.android.widget.SimpleBlockedDialogFragment;

import java.text.ParseException;
import java.util.Map;
import java.util.regex.Pattern;

public class FillUserDataActivity extends CommonBaseActivity implements View.OnClickListener {

    private static final String TAG = FillUserDataActivity.class.getSimpleName();

    private ClearableEditText mRealNameTextView;
    private ClearableEditText mIdNumberTextView;

    private ClearableEditText mSetTradePasswordTextView;

    /**
     * Set from the "just_finish" extra; when true, finishThis only returns to the caller instead
     * of reopening MainActivity.
     */
    private boolean mJustFinish = false;

    /**
     * Request code for SmsCheckActivity, matched in onActivityResult.
     */
    private static final int REQUEST_CHECK_SMS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fill_user_data);
        mToolbar = (Toolbar) findViewById(R.id.id_toolbar);
        setSupportActionBar(mToolbar);
        setupTitleBar(R.string.fill_user_data);
        mJustFinish = getIntent().getBooleanExtra("just_finish", false);
        mRealNameTextView = (ClearableEditText) findViewById(R.id.real_name);
        mIdNumberTextView = (ClearableEditText) findViewById(R.id.id_number);
        mSetTradePasswordTextView = (ClearableEditText) findViewById(R.id.set_trade_password);
        findViewById(R.id.commit_and_verify).setOnClickListener(this);

        findViewById(R.id.hongkong_macao_complete_profile_request).setOnClickListener(this);
    }

    /**
     * Returns true only when the ID passes ID5Helper, the trimmed name is non-empty and the
     * password passes checkPassword. Name or ID problems show the shared confirm dialog, while a
     * password problem shows its own toast instead.
     */
    private boolean checkInput() {
        boolean result = false;
        try {
            // The ID is trimmed and lowercased before validation; an empty returned message counts
            // as valid, and any other text counts as a failure.
            String idMessage = ID5Helper.validate(mIdNumberTextView.getText().toString().trim().toLowerCase());
            if (!"".equals(idMessage) || mRealNameTextView.getText().toString().trim().equals("")) {
                showLocalCheck();
                return false;
            }

            if (checkPassword()) {
                result = true;
            }

        } catch (ParseException e) {
            // A parse failure in validation is treated the same as an invalid ID, and the name is
            // logged only in debug builds.
            if (SydApp.DEBUG) Log.w(TAG, "name: " + mRealNameTextView.getText().toString(), e);
            showLocalCheck();
        }

        return result;
    }


    private void showLocalCheck(){
        UiHelper.showConfirm(this, "信息有误。请检查姓名或身份证号是否输入错误");
    }

    private boolean checkPassword() {
        String passwordValue = mSetTradePasswordTextView.getText().toString();
        // The whole password must be 5 to 20 characters of any kind except line breaks, so "abcd"
        // fails and "abcde" passes.
        if (!Pattern.matches(".{5,20}", passwordValue)) {
            Toast.makeText(this, R.string.password_length_error, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.commit_and_verify:
                
                // Nothing is sent unless every local check passes.
                if(checkInput()){
                    commitAndVerify();
                }
                break;
            case R.id.hongkong_macao_complete_profile_request:
                fetchWapUrl("https://m.lender.example/account/authenticate/ga", getString(R.string.hongkong_macao_complete_profile_request));
                break;
            default:
                break;
        }
    }


    /**
     * Shows a blocking progress dialog, posts url to the endpoint and opens the address returned
     * in "data" in WebViewActivity under the given title. The dialog is dismissed on success, on a
     * failure code and on a network error alike, and a null "data" closes it without opening
     * anything.
     */
    private void fetchWapUrl(final String url, final String title){
        String jsonDataUrl = "https://passport.lender.example/app/to/wap";
        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        final SimpleBlockedDialogFragment mBlockedDialogFragment = SimpleBlockedDialogFragment.newInstance();
        mBlockedDialogFragment.updateMessage(getString(R.string.progress_bar_checking_please_wait));
        mBlockedDialogFragment.show(ft, "block_dialog");
        new FastJsonRequest<JSONObject>(jsonDataUrl,
                new TypeReference<JSONObject>(){},
                new SydJsonResponseListener(){
                    @Override
                    public void onSuccessfulResponse(JSONObject response, int errorCode) {
                        // errorCode 0 means success here; any other code shows the server's
                        // errorMessage text.
                        if (errorCode == 0) {
                            String url2 = response.getString("data");
                            if(url2!=null){
                                Intent intent = new Intent(FillUserDataActivity.this, WebViewActivity.class);
                                intent.putExtra("url", url2);
                                intent.putExtra("title", title);
                                startActivity(intent);
                            }
                        } else {
                            Toast.makeText(FillUserDataActivity.this, response.getString("errorMessage"), Toast.LENGTH_SHORT).show();
                        }
                        mBlockedDialogFragment.dismissAllowingStateLoss();
                    }
                },
                new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Toast.makeText(FillUserDataActivity.this, R.string.loading_error, Toast.LENGTH_SHORT).show();
                        mBlockedDialogFragment.dismissAllowingStateLoss();
                    }
                }){
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params =  super.getParams();
                // The target address is added to whatever parameters the base request already
                // supplies.
                params.put("url", url);
                return params;
            }
        }.enqueue();
    }

    /**
     * Posts the profile with an empty smscode, and the server's reply code decides whether an SMS
     * step follows.
     */
    private void commitAndVerify() {

        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        final SimpleBlockedDialogFragment mBlockedDialogFragment = SimpleBlockedDialogFragment.newInstance();
        mBlockedDialogFragment.updateMessage(getString(R.string.progress_bar_committing_please_wait));
        mBlockedDialogFragment.show(ft, "block_dialog");

        // Values are read as typed, without the trimming and lowercasing used by checkInput, and
        // are captured as finals so the response callback can pass them on to the SMS screen.
        final String name = mRealNameTextView.getText().toString();
        final String id = mIdNumberTextView.getText().toString();
        final String password = mSetTradePasswordTextView.getText().toString();

        String jsonDataUrl = SydApp.sHost + "1.1/account/completeProfile";
        new FastJsonRequest<JSONObject>(jsonDataUrl,
                new TypeReference<JSONObject>(){},
                new SydJsonResponseListener(){
                    @Override
                    public void onSuccessfulResponse(JSONObject response, int errorCode) {
                        if (errorCode == 0) {
                            finishThis();
                        } else if(errorCode == 2) {
                            // Code 2 hands the same name, ID and password to SmsCheckActivity, and
                            // only a RESULT_OK result from it finishes this screen.
                            Intent intent = new Intent(FillUserDataActivity.this,SmsCheckActivity.class);
                            intent.putExtra("name", name);
                            intent.putExtra("id", id);
                            intent.putExtra("password", password);
                            startActivityForResult(intent, REQUEST_CHECK_SMS);
                        }else {
                            // Any other code keeps the form open for correction and shows the
                            // server message.
                            Toast.makeText(FillUserDataActivity.this, response.getString("errorMessage"), Toast.LENGTH_SHORT).show();
                        }
                        // This runs for every reply code, so the dialog closes whichever branch
                        // ran.
                        mBlockedDialogFragment.dismissAllowingStateLoss();
                    }
                },
                new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Toast.makeText(FillUserDataActivity.this, R.string.loading_error, Toast.LENGTH_SHORT).show();
                        mBlockedDialogFragment.dismissAllowingStateLoss();
                    }
                }){
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params =  super.getParams();
                params.put("realname", name);
                params.put("id5", id);
                params.put("paypassword", password);
                params.put("smscode","");
                return params;
            }
        }.enqueue();
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed SMS step leaves this form open.
        if (requestCode == REQUEST_CHECK_SMS && resultCode == RESULT_OK) {
            finishThis();
        }
    }

    private void finishThis(){

        /*实名认证完成后 将安全中心页面标记为需要刷新*/
        PageReferenceManager.setRefreshByClassName(
                SecurityCenterActivity.class.getSimpleName(),
                PageInfo.StateRefresh.NEED_TO_REFRESH);

        // Stores status 3, the entered name and a trade password flag set to true; apply updates
        // the in-memory values at once and writes to disk in the background.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        sp.edit().putInt("real_name_authentication_status", 3)
                .putString("real_name", mRealNameTextView.getText().toString())
                .putBoolean("trade_password_status", true)
                .apply();
        // RESULT_OK tells a caller that started this screen for a result that the profile was
        // completed.
        setResult(RESULT_OK);
        Toast.makeText(this, "提交成功！资料信息已保存", Toast.LENGTH_LONG).show();
        // Without the just_finish flag, CLEAR_TOP brings an existing MainActivity forward and
        // closes the screens above it.
        if(!mJustFinish) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
