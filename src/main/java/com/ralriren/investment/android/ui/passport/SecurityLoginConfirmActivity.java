/*
 * Confirms a login request that came from a scanned code. The "keycode" extra is held until the
 * user presses OK, then sent with the signed-in user's id, name, phone number, token and the
 * current local time. Cancel just finishes the screen. The response decides whether the screen
 * closes: a successful login closes it, and a non-ok status shows the server's message and closes
 * it. A non-zero error code shows the base class's error toast and leaves the screen open, so OK
 * can be pressed again.
 */
package com.ralriren.investment.android.ui.passport;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.TypeReference;
import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.entity.QRScanResult;
import com.ralriren.investment.android.entity.user.User;
import com.ralriren.investment.android.net.HttpResult;
import com.ralriren.investment.android.net.RequestHelper;
import com.ralriren.investment.android.net.SimpleCallback;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.ui.CommonBaseActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SecurityLoginConfirmActivity extends CommonBaseActivity implements
        View.OnClickListener {
    private static final String TAG = SecurityLoginConfirmActivity.class.getSimpleName();
    /**
     * Starts empty and is overwritten in onCreate by the extra, which is null when the intent has
     * no "keycode".
     */
    private String mScanUrl = "";

    public SecurityLoginConfirmActivity() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {
            }
        }
    }

    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_login_confirm);
        findViewById(R.id.ok_button).setOnClickListener(this);
        findViewById(R.id.cancel_button).setOnClickListener(this);

        Intent intent = getIntent();
        // Without an intent the field keeps its empty initial value.
        if (intent != null) {
            mScanUrl = intent.getStringExtra("keycode");
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        setTitle(R.string.scan_login);
    }

    /**
     * Clears every item, so this screen shows no options menu.
     */
    @Override
    public void prepareOptionsMenu(Menu menu) {
        menu.clear();
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok_button:
                postConfirmLogin();
                break;
            case R.id.cancel_button:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the parameters from the User singleton at the moment OK is pressed, so the values
     * sent reflect the current session.
     */
    private void postConfirmLogin() {
        User user = User.getInstance();

        Map<String, String> params = new HashMap<String, String>();
        try {
            // Java always supports UTF-8, so the catch only logs. If it ever threw, the request
            // would go out without a keycode.
            params.put("keycode", URLEncoder.encode(mScanUrl, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            Log.w(TAG, "keycode: " + mScanUrl, e);
        }
        params.put("userid", String.valueOf(user.getId()));
        params.put("username", user.getName());
        params.put("mobile", String.valueOf(user.getPhoneNumber()));
        params.put("syd_token", user.getToken());

        // The 24-hour HH pattern formats in the device's default time zone. A new formatter is
        // made on each call, so none is shared between threads.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String loginTime = formatter.format(new Date());
        params.put("logintime", loginTime);

        RequestHelper.getRequest("https://passport.lending.example/connect/barcode/login",
                new TypeReference<HttpResult<QRScanResult>>() {
                    {
                        if (PatchVerifier.PREVENT_VERIFY) {
                            try {
                                System.out.println(Hack.class);
                            } catch (Throwable e1) {
                            }
                        }
                    }
                },
                new SimpleCallback<HttpResult<QRScanResult>>() {
                    {
                        if (PatchVerifier.PREVENT_VERIFY) {
                            try {
                                System.out.println(Hack.class);
                            } catch (Throwable e1) {
                            }
                        }
                    }

                    @Override
                    public void onResponseSuccessful(HttpResult<QRScanResult> result) {
                        // errorCode 0 only means the request was handled; the stat and type fields
                        // in the data decide the outcome. An ok stat with a type other than
                        // "login" leaves the screen open.
                        if (result.getErrorCode() == 0) {
                            QRScanResult data = result.getData();
                            if ("ok".equals(data.getStat())) {
                                if ("login".equals(data.getType())) {
                                    finish();
                                }
                            } else {
                                Toast.makeText(SecurityLoginConfirmActivity.this,
                                        data.getMsg(), Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        } else {
                            // Non-zero error code: the screen stays open so the user can confirm
                            // again.
                            toastErrorMessage();
                        }
                    }
                }
        ).addParameters(params)
                .enqueue();
    }
}
