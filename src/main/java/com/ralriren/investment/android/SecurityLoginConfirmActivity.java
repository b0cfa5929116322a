/*
 * Shows a confirmation screen for signing in by a scanned code. onCreate reads the scanned value
 * from the launching Intent's "keycode" extra. When the user presses OK, postConfirmLogin posts
 * that value to a fixed barcode-login endpoint, together with the current user's id, name, mobile
 * number, token and the local time. Cancel, an "ok" login reply or a non-ok status each close the
 * screen. Server and network errors show a toast and leave the screen open.
 */
package com.ralriren.investment.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.TypeReference;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralriren.investment.android.common.FastJsonRequest;
import com.ralriren.investment.android.common.HttpResult;
import com.ralriren.investment.android.common.SydResponseListener;
import com.ralriren.investment.android.entity.QRScanResult;
import com.ralriren.investment.android.entity.User;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class SecurityLoginConfirmActivity extends CommonBaseActivity implements View.OnClickListener {

    private static final String TAG = SecurityLoginConfirmActivity.class.getSimpleName();
    /**
     * Filled once in onCreate and read again only when the request parameters are built. If the
     * extra is absent, getStringExtra returns null and replaces this empty default.
     */
    private String mScanUrl = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_login_confirm);
        mToolbar = (Toolbar) findViewById(R.id.id_toolbar);
        setSupportActionBar(mToolbar);
        setupTitleBar(R.string.security_login);

        findViewById(R.id.ok_button).setOnClickListener(this);
        findViewById(R.id.cancel_button).setOnClickListener(this);

        Intent intent = getIntent();

        // The guard leaves mScanUrl at its empty default when there is no launching Intent.
        if (intent != null) {
            mScanUrl = intent.getStringExtra("keycode");
        }
    }

    /**
     * Returns true without inflating any menu resource, so this screen adds no menu items of its
     * own.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons registered in onCreate reach here. Any other id falls through and
        // does nothing.
        switch (v.getId()) {
            case R.id.ok_button:
                postConfirmLogin();
                break;
            case R.id.cancel_button:
                finish();
                break;
        }
    }

    private void postConfirmLogin() {

        // The user is looked up once per tap. The anonymous getParams reads its fields when the
        // request builds its parameters.
        final User user = User.getInstance(SecurityLoginConfirmActivity.this);

        final String jsonDataUrl = "https://passport.p2p-lender.example/connect/barcode/login";

        FastJsonRequest<HttpResult<QRScanResult>> request =
                new FastJsonRequest<HttpResult<QRScanResult>>(jsonDataUrl,
                        new TypeReference<HttpResult<QRScanResult>>() {
                        },
                        new SydResponseListener<HttpResult<QRScanResult>>() {
                            @Override
                            public void onSuccessfulResponse(HttpResult<QRScanResult> response, int errorCode) {

                                // A zero errorCode is the only case that looks inside the payload.
                                // The stat field then picks the branch: "ok" with type "login"
                                // closes quietly; "ok" with another type leaves the screen open
                                // with no message; any other stat shows the server's msg and
                                // closes.
                                if (errorCode == 0) {

                                    QRScanResult result = response.getData();
                                    if ("ok".equals(result.getStat())) {
                                        String type = result.getType();
                                        if (type.equals("login")) {
                                            finish();
                                        }
                                    } else {
                                        Toast.makeText(SecurityLoginConfirmActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
                                        finish();
                                    }
                                } else {
                                    // A non-zero errorCode shows the server's message but keeps
                                    // the screen open, so the user can press OK again.
                                    Toast.makeText(SecurityLoginConfirmActivity.this, response.getErrorMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // A transport failure only shows the generic network toast.
                                // Nothing is retried automatically.
                                Toast.makeText(SecurityLoginConfirmActivity.this, R.string.network_err,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }) {

                    @Override
                    public Map<String, String> getParams() throws AuthFailureError {

                        // Starting from the superclass map keeps any base parameters, and the
                        // login fields are added on top.
                        Map<String, String> params = super.getParams();

                        try {
                            // The scanned value is URL-encoded as UTF-8 before it is stored. Every
                            // Java platform must support UTF-8, so the catch branch is not reached
                            // in practice.
                            params.put("keycode", URLEncoder.encode(mScanUrl, "UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        params.put("userid", String.valueOf(user.getId()));
                        params.put("username", user.getName());
                        params.put("mobile", String.valueOf(user.getPhoneNumber()));
                        params.put("syd_token", user.getToken());
                        // A new formatter is built on every call. The pattern yields a 24-hour
                        // local time in the device's default time zone, for example two-digit
                        // month, day, hour, minute and second separated by dashes and colons.
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        params.put("logintime", format.format(new Date()));
                        return params;
                    }
                };

        request.enqueue();
    }
}
