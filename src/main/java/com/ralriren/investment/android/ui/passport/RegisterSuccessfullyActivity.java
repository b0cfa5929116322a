/*
 * Shows the post-registration screen with a coupon banner and two ways out. The banner's size
 * comes from the coupon amount cached on the User singleton. onCreate converts that amount from
 * hundredths to whole units and shows or hides the banner. When the result is zero, it asks the
 * server for the amount, caches it back on the User and redraws the banner. The look-around button
 * and Back both leave through lookAround, which opens the class from the "clazz" extra or the main
 * screen. The real-name button forwards that same class to FillUserDataActivity, and every way out
 * finishes this activity.
 */
package com.ralriren.investment.android.ui.passport;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.common.AppHelper;
import com.ralriren.investment.android.entity.user.User;
import com.ralriren.investment.android.net.RequestHelper;
import com.ralriren.investment.android.net.SimpleCallback;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.ui.CommonBaseActivity;

public class RegisterSuccessfullyActivity extends CommonBaseActivity implements
        View.OnClickListener {

    private static final String TAG = RegisterSuccessfullyActivity.class.getSimpleName();

    /**
     * Activity class taken from the "clazz" extra. It is null when the caller passed none; then
     * lookAround falls back to the main screen and FillUserDataActivity receives null.
     */
    private Class mClazz;
    private TextView mTitleView;
    private TextView mEnvelopeAmountView;
    private ImageView mRedEnvelopeImageView;

    /**
     * When PatchVerifier.PREVENT_VERIFY is set, this prints the Hack class reference and swallows
     * any Throwable, so construction cannot fail here. The anonymous classes below repeat the same
     * block.
     */
    public RegisterSuccessfullyActivity() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register_successfully);

        this.mClazz = (Class) getIntent().getSerializableExtra("clazz");

        mTitleView = (TextView) findViewById(R.id.red_envelope);
        mEnvelopeAmountView = (TextView) findViewById(R.id.red_envelope_amount);
        mRedEnvelopeImageView = (ImageView) findViewById(R.id.red_envelope_icon);

        findViewById(R.id.look_around).setOnClickListener(this);
        findViewById(R.id.real_name_auth).setOnClickListener(this);

        User user = User.getInstance();
        // The cached amount is in hundredths and integer division truncates. So 2500 gives 25, 250
        // gives 2, and anything below 100 gives 0, which hides the banner and triggers a server
        // fetch.
        long amount = user.getCouponAmount() / 100L;
        displayCouponLayout(amount);
        if (amount <= 0) {
            fetchRedEnvelopeAmount();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        setTitle(R.string.register_successfully);
    }

    /**
     * A positive amount shows the title and icon with the amount. Zero or a negative amount hides
     * them and leaves the amount text view untouched.
     */
    private void displayCouponLayout(long amount) {
        if (amount > 0) {
            mTitleView.setText(amount + "元红包收入囊中");
            mEnvelopeAmountView.setText(String.valueOf(amount));
            mTitleView.setVisibility(View.VISIBLE);
            mRedEnvelopeImageView.setVisibility(View.VISIBLE);
        } else {
            mTitleView.setVisibility(View.GONE);
            mRedEnvelopeImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Enqueues an asynchronous request. The callback acts only on errorCode 0 with a non-null data
     * field, so any other reply leaves the banner hidden.
     */
    private void fetchRedEnvelopeAmount() {
        RequestHelper.getRequest("https://app.lending.example/app/account/coupon/amount",
                new TypeReference<JSONObject>() {
                    {
                        if (PatchVerifier.PREVENT_VERIFY) {
                            try {
                                System.out.println(Hack.class);
                            } catch (Throwable e) {
                            }
                        }
                    }
                },
                new SimpleCallback<JSONObject>() {
                    {
                        if (PatchVerifier.PREVENT_VERIFY) {
                            try {
                                System.out.println(Hack.class);
                            } catch (Throwable e) {
                            }
                        }
                    }

                    @Override
                    public void onResponseSuccessful(JSONObject result) {
                        int errorCode = result.getIntValue("errorCode");
                        if (errorCode == 0 && result.getString("data") != null) {
                            JSONObject data = (JSONObject) result.get("data");
                            long amount = data.getLong("amount");
                            User user = User.getInstance();
                            // The server amount is in whole units, so it is scaled by 100 to match
                            // the hundredths that onCreate divides. For example, 25 is stored as
                            // 2500 and shown as 25.
                            user.setCouponAmount(amount * 100);
                            displayCouponLayout(amount);
                        }
                    }
                }
        ).enqueue();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.real_name_auth:
                fillUserData();
                break;
            case R.id.look_around:
                lookAround();
                break;
            default:
                break;
        }
    }

    /**
     * CLEAR_TOP brings an existing instance of the target to the front and drops the activities
     * above it. This screen is finished in both branches.
     */
    private void lookAround() {
        if (mClazz != null) {
            Intent intent = new Intent(RegisterSuccessfullyActivity.this, mClazz);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            startActivity(AppHelper.makeMainIntent(this));
        }
        finish();
    }

    private void fillUserData() {
        Intent intent = new Intent(this, FillUserDataActivity.class);
        // Forwards the same destination class under the same extra key, including null.
        intent.putExtra("clazz", mClazz);
        startActivity(intent);
        finish();
    }

    /**
     * Back does not simply pop this screen; it takes the same route as the look-around button.
     */
    @Override
    public void onBackPressed() {
        lookAround();
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
