/*
 * Shows a bottom-docked confirmation panel for placing a bid on one project, where the user can
 * pick a red envelope and an interest ticket before submitting. State comes from the launching
 * Intent on first start or from the saved Bundle after recreation; then the views are bound, a
 * countdown runs until bidding opens, the picker lists are built, and setData renders the summary.
 * The container slides left to show a picker and slides back after a pick or on back. Submitting
 * posts to the bid endpoint and either returns the result to the caller, keeps the panel open on
 * some error codes, or starts a recharge flow that checks login, profile status and the server's
 * payment configuration.
 */
package com.ralriren.investment.android;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralriren.investment.android.api.RechargeApi;
import com.ralriren.investment.android.api.RechargeManager;
import com.ralriren.investment.android.common.AppHelper;
import com.ralriren.investment.android.common.FastJsonRequest;
import com.ralriren.investment.android.common.HttpResult;
import com.ralriren.investment.android.common.SydJsonResponseListener;
import com.ralriren.investment.android.common.SydResponseListener;
import com.ralriren.investment.android.entity.DoBidResult;
import com.ralriren.investment.android.entity.InterestTicket;
import com.ralriren.investment.android.entity.PayConfigure;
import com.ralriren.investment.android.entity.RedEnvelope;
import com.ralriren.investment.android.entity.User;
import com.ralriren.investment.android.utils.ToastBuilder;
import com.ralriren.investment.android.widget.SimpleBlockedDialogFragment;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SnatchConfirmActivity extends CommonBaseActivity implements View.OnClickListener {
    private static final String TAG = SnatchConfirmActivity.class.getSimpleName();
    private static final int REQUEST_COMPLETE_PROFILE = 1;
    /** 无效的红包的id */
    private static final int INVALIDATE_RED_ENVELOPE_ID = -10;
    /**
     * Created lazily on the first slide to a picker and reused; reversing it is how the panel
     * slides back.
     */
    private ObjectAnimator mTranslationAnimator;

    private ListView mRedEnvelopeListView;
    private ListView mInterestTicketListView;
    private TextView mRedEnvelopeView;
    private TextView mInterestTicketView;
    private TextView mAmountView;
    private TextView mTotalView;
    private Button mDoBidButton;
    /**
     * Ticket picked in the list, or restored from state; the placeholder with id -1 stands for
     * "don't use one". It supplies interestTicketId when bidding.
     */
    private InterestTicket mInterestTicketSelected;
    /**
     * Preselected red envelope id from the Intent or from the restored selection.
     * RedEnvelopeAdapter compares it with each row to pre-check one, and list clicks never update
     * it.
     */
    private long mRedEnvelopeSelectedId = -1;
    /** 是否是用户手动选择 */
    private boolean mManuSelectRedEnvelope = false;
    /**
     * Same role as mManuSelectRedEnvelope, for the interest ticket list.
     */
    private boolean mManuSelectInterestTicket = false;

    private Resources mResources;
    private View mInterestTicketsFragment;
    private View mRedEnvelopeFragment;
    private View mContainer;
    private View mAmountLayout;
    private View mRedEnvelopeLayout;
    private View mInterestTicketLayout;
    private View mCloseButton;
    private View mCountDownLayout;
    private View mHourLayout;
    private View mMinuteLayout;
    private TextView mHourValueTextView;
    private TextView mMinuteValueTextView;
    private TextView mSecondValueTextView;

    private CountDownTimer mCountDownTimer;
    /**
     * Milliseconds until bidding opens, computed once in onCreate; a value of zero or less means
     * the submit button is shown at once.
     */
    private long mLeftTime;
    /**
     * Absolute wall-clock time when bidding opens, saved in the Bundle so the remaining time can
     * be recomputed after recreation.
     */
    private long mOPenTime;
    private long mDeltaTime;
    /**
     * Amount in hundredths; it is divided by 100 before it is sent, and a selected red envelope's
     * amount is subtracted from it for display.
     */
    private long mInvestAmount;
    private long mAmount;
    private long mBid;
    private RedEnvelope mRedEnvelopeSelected;
    /**
     * A preset interest ticket value from the caller; when it is above zero it overrides any list
     * pick in setData and disables the ticket row.
     */
    private int mInterestTicketSelectedValue;
    private ArrayList<RedEnvelope> mRedEnvelopeList = new ArrayList<>();
    private ArrayList<InterestTicket> mInterestTicketList = new ArrayList<>();
    /**
     * False means the project does not allow red envelopes: the row is disabled and no preselected
     * id is looked up.
     */
    private boolean mCanUseRedEnvelope;
    private RedEnvelopeAdapter mRedEnvelopeAdapter;
    private InterestTicketAdapter mInterestTicketAdapter;
    private boolean mCanUseInterestTicket;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_snatch_confirm);

        mResources = getResources();
        mInterestTicketsFragment = findViewById(R.id.interest_tickets_fragment);
        mRedEnvelopeFragment = findViewById(R.id.red_envelope_fragment);
        mContainer = findViewById(R.id.container);
        // Docks the window to the bottom at full width, so the activity shows as a panel over the
        // caller.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);

        // Without saved state, all values come from the Intent extras; after recreation they come
        // from what onSaveInstanceState stored.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            mCanUseRedEnvelope = intent.getBooleanExtra("can_use_red_envelope", true);
            mCanUseInterestTicket = intent.getBooleanExtra("can_use_interest_ticket", true);
            mRedEnvelopeList = intent.getParcelableArrayListExtra("red_envelope_list");
            mInterestTicketList = intent.getParcelableArrayListExtra("interest_ticket_list");
            // Defaults to INVALIDATE_RED_ENVELOPE_ID, which is not above zero, so getItemById
            // skips the search and leaves the selection null.
            mRedEnvelopeSelectedId = intent.getLongExtra("red_envelope_selected", INVALIDATE_RED_ENVELOPE_ID);
            mRedEnvelopeSelected = getItemById(mRedEnvelopeList, mRedEnvelopeSelectedId);
            mInterestTicketSelectedValue = intent.getIntExtra("interest_ticket_selected_value", -1);
            mInvestAmount = intent.getLongExtra("invest_amount", 0);
            mAmount = intent.getLongExtra("amount", 0);
            mBid = intent.getLongExtra("bid", 0);
            long now = System.currentTimeMillis();
            long oldNow = intent.getLongExtra("now", 0);
            // Time that passed since the caller stamped "now", used to age the remaining time it
            // sent.
            long deltaTime = now - oldNow;
            long openTimeValue = intent.getLongExtra("open_time", 0);
            // Example: left_open_time 10000 stamped 1200 ms before now gives 8800 ms still to
            // wait.
            mLeftTime = intent.getLongExtra("left_open_time", 0) - deltaTime;
            // Turns the relative wait into an absolute deadline, which survives recreation better
            // than a relative value.
            mOPenTime = now + mLeftTime;
            long seconds = mLeftTime % 1000;
            long futureTime = openTimeValue - mLeftTime;
            long openTime = System.currentTimeMillis() - futureTime;
        } else {
            mCanUseRedEnvelope = savedInstanceState.getBoolean("can_use_red_envelope");
            mCanUseInterestTicket = savedInstanceState.getBoolean("can_use_interest_ticket");
            mRedEnvelopeSelected = savedInstanceState.getParcelable("red_envelope_selected");
            mInterestTicketSelected = savedInstanceState.getParcelable("interest_ticket_selected");
            mInterestTicketSelectedValue = savedInstanceState.getInt("interest_ticket_selected_value");
            mRedEnvelopeList = savedInstanceState.getParcelableArrayList("red_envelope_list");
            mInterestTicketList = savedInstanceState.getParcelableArrayList("interest_ticket_list");
            // The saved lists include the "don't use" placeholder (id -1) that
            // initRedEnvelopeAndInterestTickets inserted at index 0. It is dropped here because
            // that method inserts it again, and two placeholders would otherwise appear.
            if (mRedEnvelopeList != null && !mRedEnvelopeList.isEmpty() && mRedEnvelopeList.get(0).getId() == -1) {
                mRedEnvelopeList.remove(0);
            }
            if (mInterestTicketList != null && !mInterestTicketList.isEmpty() && mInterestTicketList.get(0).getId() == -1) {
                mInterestTicketList.remove(0);
            }
            // Restores the id the red envelope adapter checks against; without a saved selection
            // it falls back to the invalid id, so no row is pre-checked.
            mRedEnvelopeSelectedId = mRedEnvelopeSelected != null ? mRedEnvelopeSelected.getId() : INVALIDATE_RED_ENVELOPE_ID;
            mOPenTime = savedInstanceState.getLong("open_time_millis", 0);
            // The remaining time is recomputed from the saved deadline and the current clock, so
            // the time spent while the activity was away is counted.
            mLeftTime = mOPenTime - System.currentTimeMillis();
            mInvestAmount = savedInstanceState.getLong("invest_amount", 0);
            mAmount = savedInstanceState.getLong("amount", 0);
            mBid = savedInstanceState.getLong("bid", 0);
        }
        // Must run before the countdown and setData, because both use the views it looks up. It
        // also enables the picker rows while the lists still hold only real items.
        initConfirm();
        // While the deadline is still ahead, the timer hides the submit button until it finishes;
        // otherwise the button is shown at once.
        if (mLeftTime > 0) {
            startCountDown(mLeftTime);
        } else {
            mCountDownLayout.setVisibility(View.GONE);
            mDoBidButton.setVisibility(View.VISIBLE);
        }
        // Inserts the placeholder rows at index 0; from here on the list sizes count one extra
        // entry, which setData relies on.
        initRedEnvelopeAndInterestTickets();
        setData();
    }

    /**
     * Posts the bid with a blocking dialog shown until the response or error arrives. It reads the
     * selected ticket and red envelope only when the request builds its parameters.
     */
    private void doBid(final double amount, final boolean isFullAmountBuy) {
        final SimpleBlockedDialogFragment blockedDialogFragment = SimpleBlockedDialogFragment.newInstance();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        blockedDialogFragment.show(transaction, "block_dialog");
        String url = SydApp.sHost + "bid/new/dobid";
        FastJsonRequest<HttpResult<DoBidResult>> request = new FastJsonRequest<HttpResult<DoBidResult>>(url,
                new TypeReference<HttpResult<DoBidResult>>() {
                }, new SydResponseListener<HttpResult<DoBidResult>>() {
            @Override
                public void onSuccessfulResponse(HttpResult<DoBidResult> response, int errorCode) {
                    blockedDialogFragment.dismissAllowingStateLoss();
                    // errorCode 0 means the request itself succeeded, and retCode then carries the
                    // outcome of the bid.
                    if (errorCode == 0) {
                        DoBidResult doBidResult = response.getData();
                        int retCode = doBidResult.getRetCode();
                        // On success the result goes back to the caller with RESULT_OK and the
                        // panel closes.
                        if (retCode == 0) {
                            Intent intent = new Intent();
                            intent.putExtra("result", doBidResult.getResult());
                            setResult(RESULT_OK, intent);
                            SnatchConfirmActivity.this.finish();
                        } else {
                            Toast.makeText(SnatchConfirmActivity.this, String.valueOf(doBidResult.getRetMessage()), Toast.LENGTH_LONG).show();
                            // The message is always shown; the panel stays open for retCode -1,
                            // -2, -3, -4, 32 and 15 so the user can retry, and closes on every
                            // other nonzero code.
                            if (retCode != -1 && retCode != -2 && retCode != -3 && retCode != -4 && retCode != 32 && retCode != 15) {
                                // 其他错误码直接关闭确认页
                                SnatchConfirmActivity.this.finish();
                            }
                        }
                    } else if (errorCode == 2) {
                        // 需要充值
                        rechargeDialog();
                    } else {
                        Toast.makeText(SnatchConfirmActivity.this, response.getErrorMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                blockedDialogFragment.dismissAllowingStateLoss();
                // Network failures only show a toast and leave the panel open, so the user can
                // submit again.
                Toast.makeText(SnatchConfirmActivity.this, R.string.loading_error, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                final Map<String, String> params = super.getParams();
                params.put("serverVersion", "1.1");
                params.put("bidId", String.valueOf(mBid));
                params.put("bidAmount", String.valueOf(amount));
                params.put("isFullAmountBuy", String.valueOf(isFullAmountBuy));
                // When no ticket is selected, 0 is sent as the ticket id.
                if (mInterestTicketSelected!= null) {
                    params.put("interestTicketId", String.valueOf(mInterestTicketSelected.getId()));
                } else {
                    params.put("interestTicketId", String.valueOf(0));
                }
                // isUseCoupon is true only for a real envelope id above zero. The "don't use"
                // placeholder therefore sends false, yet its id -1 still goes as couponsId because
                // the next check only tests for null.
                params.put("isUseCoupon", String.valueOf(mRedEnvelopeSelected != null && mRedEnvelopeSelected.getId() > 0));
                if (mRedEnvelopeSelected != null) {
                    params.put("couponsId", String.valueOf(mRedEnvelopeSelected.getId()));
                }
                return params;
            }
        };
        request.enqueue();
    }

    /**
     * Asks before recharging; the negative button has no listener, so declining just closes the
     * dialog.
     */
    private void rechargeDialog() {
        new AlertDialog.Builder(this).setMessage(R.string.money_not_enough_hint)
                .setPositiveButton(R.string.recharge_immediately, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        gotoRecharge();
                    }
                }).setNegativeButton(R.string.talk_to_me_later, null).show();
    }

    /**
     * Runs three checks in order: login, then the locally stored verification status, and only
     * then the payment configuration request.
     */
    private void gotoRecharge() {
        User user = User.getInstance(this);
        // A null login method is treated as not logged in, and the user is sent to LoginActivity
        // instead of recharging.
        if (user.getWayToLogin() == null) {
            Intent intent = new Intent(this,LoginActivity.class);
            startActivity(intent);
        } else {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            // The status is read from default SharedPreferences with 0 when absent; only the value
            // 3 lets the recharge go ahead.
            int authenticationStatus = preferences.getInt("real_name_authentication_status", 0);
            if (authenticationStatus == 3) {
                fetchPayConfigure();
            } else {
                new AlertDialog.Builder(this).setMessage(R.string.no_completed_profile_hint)
                        .setPositiveButton(R.string.fill_user_data_right_now, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(SnatchConfirmActivity.this, FillUserDataActivity.class);
                                intent.putExtra("just_finish", true);
                                // The "just_finish" extra goes to the profile screen; a RESULT_OK
                                // result brings control back to onActivityResult, which starts
                                // gotoRecharge again.
                                startActivityForResult(intent, REQUEST_COMPLETE_PROFILE);
                            }
                        }).setNegativeButton(R.string.recharge_not_now, null)
                        .show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Re-runs the whole recharge check after the profile is completed, so the stored status is
        // read again and not assumed.
        if (requestCode == REQUEST_COMPLETE_PROFILE && resultCode == RESULT_OK) {
            gotoRecharge();
        }
    }

    /**
     * Fetches the payment configuration and branches on its type. The blocking dialog stays up
     * with a "checking" message until a response or error comes back.
     */
    private void fetchPayConfigure() {
        final SimpleBlockedDialogFragment blockedDialogFragment = SimpleBlockedDialogFragment.newInstance();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        blockedDialogFragment.updateMessage(getString(R.string.progress_bar_checking_please_wait));
        blockedDialogFragment.show(transaction, "block_dialog");
        String url = SydApp.sHost + "pay/configure";
        FastJsonRequest<HttpResult<PayConfigure>> request = new FastJsonRequest<>(
                url, new TypeReference<HttpResult<PayConfigure>>() {
        }, new SydResponseListener<HttpResult<PayConfigure>>() {
            @Override
            public void onSuccessfulResponse(HttpResult<PayConfigure> response, int errorCode) {
                // A nonzero errorCode, or a null data object, leads to no recharge at all; only
                // the nonzero code shows a toast.
                if (errorCode == 0) {
                    if (response.getData() != null) {
                        final PayConfigure payConfigure = response.getData();
                        final int type = payConfigure.getType();
                        // Type 0 starts the in-app recharge API and hands it a callback that
                        // dismisses the dialog when it finishes.
                        if (type == 0) {
                            RechargeApi rechargeApi = new RechargeApi(SnatchConfirmActivity.this);
                            rechargeApi.executeRecharge(new RechargeApi.RechargeCallBack() {
                                @Override
                                public void onFinish() {
                                    blockedDialogFragment.dismissAllowingStateLoss();
                                }
                            }, RechargeManager.REFERER.BID);
                        } else if (type == 1) {
                            // Type 1 turns the configured URL into a login-carrying address
                            // through a second request, and passes the same dialog along so that
                            // request can dismiss it.
                            fetchLoginRechargeUrl(payConfigure.getUrl(), getString(R.string.recharge), blockedDialogFragment);
                        } else {
                            Toast.makeText(SnatchConfirmActivity.this, R.string.loading_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(SnatchConfirmActivity.this, R.string.loading_error, Toast.LENGTH_SHORT).show();
                }
                // Runs at the end of every successful response, whatever the type branch did.
                blockedDialogFragment.dismissAllowingStateLoss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(SnatchConfirmActivity.this, R.string.loading_error, Toast.LENGTH_SHORT).show();
                blockedDialogFragment.dismissAllowingStateLoss();
            }
        });
        request.enqueue();
    }


    /**
     * Exchanges the target URL for a login URL sent in the "url" form field, then opens it in
     * WebViewActivity with the given title. The caller's blocking dialog is dismissed on both
     * success and failure.
     */
    private void fetchLoginRechargeUrl(final String url, final String title, final SimpleBlockedDialogFragment blockedDialogFragment) {
        FastJsonRequest<JSONObject> request = new FastJsonRequest<JSONObject>(
                "https://passport.lender.example/app/to/wap",
                new TypeReference<JSONObject>() {}, new SydJsonResponseListener() {
            @Override
            public void onSuccessfulResponse(JSONObject response, int errorCode) {
                if (errorCode == 0) {
                    String loginUrl = response.getString("data");
                    // A response without a "data" string opens nothing and shows no message.
                    if (loginUrl != null) {
                        Intent intent = new Intent(SnatchConfirmActivity.this, WebViewActivity.class);
                        intent.putExtra("url", loginUrl);
                        intent.putExtra("title", title);
                        startActivity(intent);
                    }
                } else {
                    Toast.makeText(SnatchConfirmActivity.this, R.string.loading_error, Toast.LENGTH_SHORT).show();
                }

                blockedDialogFragment.dismissAllowingStateLoss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(SnatchConfirmActivity.this, R.string.loading_error, Toast.LENGTH_SHORT).show();
                blockedDialogFragment.dismissAllowingStateLoss();
            }
        }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                final Map<String, String> params = super.getParams();
                params.put("url", url);
                return params;
            }
        };
        request.enqueue();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The saved lists still hold the placeholder rows; onCreate strips them before they are
        // inserted again.
        outState.putParcelable("red_envelope_selected", mRedEnvelopeSelected);
        outState.putParcelable("interest_ticket_selected", mInterestTicketSelected);
        outState.putParcelableArrayList("red_envelope_list", mRedEnvelopeList);
        outState.putParcelableArrayList("interest_ticket_list", mInterestTicketList);
        outState.putLong("invest_amount", mInvestAmount);
        outState.putLong("amount", mAmount);
        outState.putLong("bid", mBid);
        // Only the absolute deadline is saved, not mLeftTime, so the remaining time is recomputed
        // from the clock on restore.
        outState.putLong("open_time_millis", mOPenTime);
        outState.putInt("interest_ticket_selected_value", mInterestTicketSelectedValue);
        outState.putBoolean("can_use_red_envelope", mCanUseRedEnvelope);
        outState.putBoolean("can_use_interest_ticket", mCanUseInterestTicket);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                finish();
                overridePendingTransition(0, R.anim.slide_out_to_bottom);
                break;
            // The amount goes out as hundredths divided by 100 to four places, half up; for
            // example 123456 becomes 1234.56. The full-amount flag is always true here.
            case R.id.agree_protocol_and_submit_tender:
                BigDecimal interest = new BigDecimal(mInvestAmount);
                doBid(interest.divide(new BigDecimal(100), 4, BigDecimal.ROUND_HALF_UP).doubleValue(), true);
                break;
            case R.id.red_envelope_layout:
                // Only one picker is visible at a time; the other is made invisible so it keeps
                // its layout width for the slide.
                mInterestTicketsFragment.setVisibility(View.INVISIBLE);
                mRedEnvelopeFragment.setVisibility(View.VISIBLE);
                gotoSecondStep();
                break;
            case R.id.interest_ticket_layout:
                mRedEnvelopeFragment.setVisibility(View.INVISIBLE);
                mInterestTicketsFragment.setVisibility(View.VISIBLE);
                gotoSecondStep();
                break;
            // Back arrow inside a picker; it re-renders the summary and slides back without
            // changing the selection.
            case R.id.back:
                gotoFirstStep();
                break;
        }
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public void onBackPressed() {
        // A nonzero translation means a picker panel is showing, so back slides back to the
        // summary instead of closing the activity.
        if (mContainer.getTranslationX() != 0) {
            gotoFirstStep();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the timer so its callbacks stop touching views after the activity is gone.
        stopCountDown();
    }

    private void stopCountDown() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }

    /**
     * Replaces any running timer. It ticks every second and flips between countdown and submit
     * button as time runs out.
     */
    public void startCountDown(long millisecondsTotal) {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        mCountDownTimer = new CountDownTimer(millisecondsTotal, DateUtils.SECOND_IN_MILLIS) {

            @Override
            public void onTick(long millisUntilFinished) {
                setCountDownValue(millisUntilFinished);
                // The visibility is set on every tick, so the countdown stays shown even if
                // something else showed the button.
                mCountDownLayout.setVisibility(View.VISIBLE);
                mDoBidButton.setVisibility(View.GONE);
            }

            @Override
            public void onFinish() {
                // At zero the countdown is hidden and the submit button appears, which is the only
                // way the button shows when the panel opened before the deadline.
                setCountDownValue(0);
                mCountDownLayout.setVisibility(View.GONE);
                mDoBidButton.setVisibility(View.VISIBLE);
            }
        };
        mCountDownTimer.start();
    }

    /**
     * The values in times[0], [1] and [2] fill the hour, minute and second views, each padded to
     * two digits.
     */
    private void setCountDownValue(long leftTimeInMilliseconds) {
        int[] times = AppHelper.getTimeArray(leftTimeInMilliseconds);
        // With no hours left the hour block is hidden; the minute block is hidden only when hours
        // and minutes are both zero, so seconds always show.
        if (times[0] == 0) {
            mHourLayout.setVisibility(View.GONE);
        } else {
            mHourValueTextView.setText(String.format("%02d", times[0]));
        }
        if (times[0] == 0 && times[1] == 0) {
            mMinuteLayout.setVisibility(View.GONE);
        } else {
            mMinuteValueTextView.setText(String.format("%02d", times[1]));
        }
        mSecondValueTextView.setText(String.format("%02d", times[2]));

    }

    /**
     * Refreshes the summary first, so a pick made in a list is visible when the panel slides back.
     */
    private void gotoFirstStep() {
        setData();
        if (mTranslationAnimator != null) {
            mTranslationAnimator.reverse();
        }
    }

    /**
     * The slide distance is the measured width of the ticket panel, taken only once when the
     * animator is first built. Both pickers share that one animator.
     */
    private void gotoSecondStep() {
        if (mTranslationAnimator == null) {
            mTranslationAnimator = ObjectAnimator.ofFloat(mContainer,
                    "TranslationX", 0,
                    -mInterestTicketsFragment.getMeasuredWidth());
            mTranslationAnimator.setDuration(300);
        }
        mTranslationAnimator.start();
    }

    /**
     * Binds the summary, countdown and submit views and their click handlers. It also sets which
     * picker rows are enabled, while the lists still contain only real items.
     */
    private void initConfirm() {
        mCloseButton = findViewById(R.id.close);
        mAmountLayout = findViewById(R.id.amount_layout);
        mRedEnvelopeLayout = findViewById(R.id.red_envelope_layout);
        mInterestTicketLayout = findViewById(R.id.interest_ticket_layout);
        mCloseButton.setOnClickListener(this);
        mRedEnvelopeLayout.setOnClickListener(this);
        mInterestTicketLayout.setOnClickListener(this);

        mAmountView = (TextView) findViewById(R.id.amount);
        mRedEnvelopeView = (TextView) findViewById(R.id.red_envelope);
        mInterestTicketView = (TextView) findViewById(R.id.interest_ticket);
        mTotalView = (TextView) findViewById(R.id.total);

        mCountDownLayout = findViewById(R.id.countdown_layout);
        mHourLayout = findViewById(R.id.hour_layout);
        mMinuteLayout = findViewById(R.id.minute_layout);
        mHourValueTextView = (TextView) findViewById(R.id.hour_value);
        mMinuteValueTextView = (TextView) findViewById(R.id.minute_value);
        mSecondValueTextView = (TextView) findViewById(R.id.second_value);

        // The red envelope row is enabled only when envelopes are allowed and at least one exists.
        mRedEnvelopeLayout.setEnabled(mCanUseRedEnvelope && mRedEnvelopeList.size() > 0);
        // The ticket row is disabled when tickets are not allowed, when a preset ticket value
        // above zero came from the caller, or when no tickets exist.
        mInterestTicketLayout.setEnabled(!mCanUseInterestTicket || mInterestTicketSelectedValue > 0 || mInterestTicketList.size() <= 0 ? false : true);


        mDoBidButton = (Button) findViewById(R.id.agree_protocol_and_submit_tender);
        mDoBidButton.setOnClickListener(this);
    }

    /**
     * Builds each picker over the shared list after inserting a placeholder with id -1 at index 0.
     * The adapters show that row as the "don't use" option. A null list leaves its picker unbuilt.
     */
    private void initRedEnvelopeAndInterestTickets() {
        if (mRedEnvelopeList != null) {
            final RedEnvelope fakeRedEnvelope = new RedEnvelope();
            fakeRedEnvelope.setId(-1);
            // The list is shared with the adapter and saved in onSaveInstanceState, so the
            // placeholder is saved too; onCreate removes it on restore.
            mRedEnvelopeList.add(0, fakeRedEnvelope);
            mRedEnvelopeListView = (ListView) findViewById(R.id.red_envelope_listview);
            mRedEnvelopeListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            mRedEnvelopeListView.setHeaderDividersEnabled(true);
            mRedEnvelopeAdapter = new RedEnvelopeAdapter(this, R.layout.item_red_envelope, mRedEnvelopeList);
            mRedEnvelopeListView.setAdapter(mRedEnvelopeAdapter);
            mRedEnvelopeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Picking the placeholder stores it as the selection, which setData shows as
                    // the "no red envelope" text and doBid sends with isUseCoupon false.
                    mRedEnvelopeSelected = (RedEnvelope) mRedEnvelopeAdapter.getItem(position);
                    // Marks the pick as the user's own, so the adapter stops re-checking the
                    // preselected row while the list redraws.
                    mManuSelectRedEnvelope = true;
                    gotoFirstStep();
                }
            });
            // An empty 42dip footer that cannot be selected, giving space below the last row.
            View view = new View(this);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    mResources.getDimensionPixelSize(R.dimen.dimen_42_dip)));
            mRedEnvelopeListView.addFooterView(view, null, false);
        }
        if (mInterestTicketList != null) {
            final InterestTicket fakeInterestTicket = new InterestTicket();
            fakeInterestTicket.setId(-1);
            mInterestTicketList.add(0, fakeInterestTicket);
            mInterestTicketListView = (ListView) findViewById(R.id.interest_listview);
            mInterestTicketListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            mInterestTicketAdapter = new InterestTicketAdapter(this, R.layout.item_interesttickets, mInterestTicketList);
            mInterestTicketListView.setAdapter(mInterestTicketAdapter);
            mInterestTicketListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mInterestTicketSelected = (InterestTicket) mInterestTicketAdapter.getItem(position);
                    mManuSelectInterestTicket = true;
                    gotoFirstStep();
                }
            });
            View view = new View(this);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    mResources.getDimensionPixelSize(R.dimen.dimen_42_dip)));
            mInterestTicketListView.addFooterView(view, null, false);
        }
    }

    /**
     * Renders the summary from the current selection. It runs on start and every time the panel
     * slides back from a picker.
     */
    private void setData() {
        BigDecimal amount = new BigDecimal(mInvestAmount);
        if (mRedEnvelopeSelected != null) {
            // The shown amount is the invest amount minus the envelope's amount; the placeholder
            // subtracts whatever amount an empty RedEnvelope reports.
            mAmountView.setText(AppHelper.formatAmount(amount.subtract(new BigDecimal(mRedEnvelopeSelected.getAmount())).longValue()) + "元");
            if (mRedEnvelopeSelected.getId() == -1) {
                mRedEnvelopeView.setText("不使用红包");
            } else {
                mRedEnvelopeView.setText(AppHelper.formatAmount(mRedEnvelopeSelected.getAmount()) + "元");
            }
        } else {
            mAmountView.setText(AppHelper.formatAmount(mInvestAmount) + "元");
            if (mCanUseRedEnvelope) {
                // A size above 1 means at least one real envelope besides the placeholder, so the
                // text reads "not selected" instead of "none available".
                mRedEnvelopeView.setText(mRedEnvelopeList.size() > 1 ? "未选择" : "暂无可用红包");
            } else {
                mRedEnvelopeView.setText("此项目不可使用红包");
            }
        }
        if (mCanUseInterestTicket) {
            // A preset value from the caller takes priority over any list selection.
            if (mInterestTicketSelectedValue > 0) {
                mInterestTicketView.setText(AppHelper.formatAmount(mInterestTicketSelectedValue) + "%");
            } else if (mInterestTicketSelected != null) {
                if (mInterestTicketSelected.getId() == -1) {
                    mInterestTicketView.setText("不使用加息券");
                } else {
                    // The rate is held as a string and parsed as a double before formatting, so a
                    // non-numeric rate makes parseDouble throw.
                    mInterestTicketView.setText(AppHelper.formatAmount(Double.parseDouble(mInterestTicketSelected.getRaiseInterestRate())) + "%");
                }
            } else {
                if (mInterestTicketList.size() > 1) {
                    mInterestTicketView.setText("未选择");
                } else {
                    mInterestTicketView.setText("暂无可用加息券");
                }

            }
        } else {
            mInterestTicketView.setText("此项目不可使用加息券");
        }
        // The total shows the invest amount unchanged, whatever envelope is selected.
        mTotalView.setText(AppHelper.formatAmount(mInvestAmount));
    }

    /**
     * Looks up the caller's preselected envelope only when envelopes are allowed and the id is
     * above zero. A match is returned; otherwise an error is reported to analytics, a long toast
     * is shown and null is returned.
     */
    private RedEnvelope getItemById(List<RedEnvelope> itemList, long id) {
        if (mCanUseRedEnvelope && id > 0) {
            for (RedEnvelope item : itemList) {
                if (item.getId() == id) {
                    return item;
                }
            }
            MobclickAgent.reportError(this, new NullPointerException("wrong id or wrong list! "
                    + "id = " + id + " \tlist = " + itemList + "\nmCanUseRedEnvelope: " + mCanUseRedEnvelope + "\nuser: " + User.getInstance(this)));
            new ToastBuilder(this, "数据错误!").setDuration(Toast.LENGTH_LONG).show();
        }
        return null;
    }

    /**
     * Returns true with no items, so the menu is shown but stays empty.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Ticket picker adapter; position 0 is the placeholder row and every other position is a real
     * ticket.
     */
    class InterestTicketAdapter extends ArrayAdapter<InterestTicket> {
        protected static final int VIEW_TYPE_NONE = 0;
        protected static final int VIEW_TYPE_RED_ENVELOPE = 1;

        public InterestTicketAdapter(Context context, int resource, List<InterestTicket> objects) {
            super(context, resource, objects);
        }

        /**
         * Two view types keep the placeholder layout and the ticket layout from being recycled
         * into each other.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? VIEW_TYPE_NONE : VIEW_TYPE_RED_ENVELOPE;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (getItemViewType(position) == VIEW_TYPE_RED_ENVELOPE) {
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.item_interesttickets, parent, false);
                    convertView.setTag(new ViewHolder(convertView));
                }
                initializeViews(getItem(position), (ViewHolder) convertView.getTag());
            } else if (getItemViewType(position) == VIEW_TYPE_NONE) {
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.item_not_use, parent, false);
                    TextView textView = (TextView) convertView.findViewById(R.id.text);
                    textView.setText("不使用加息券");
                }
            }

            // The placeholder has id -1, so a placeholder selection checks position 0. The check
            // is only applied until the user picks a row by hand.
            if (mInterestTicketSelected != null && getItem(position).getId() == mInterestTicketSelected.getId()) {
                if (!mManuSelectInterestTicket) {
                    mInterestTicketListView.setItemChecked(position, true);
                }
            }

            return convertView;
        }

        /**
         * Fills a ticket row with the raw rate string and its validity period text.
         */
        private void initializeViews(InterestTicket object, InterestTicketAdapter.ViewHolder holder) {
            holder.value.setText(object.getRaiseInterestRate());
            holder.dateExpired.setText(object.getValidityPeriod());
        }

        /**
         * Declares stable ids while using ArrayAdapter's default position-based ids.
         */
        @Override
        public boolean hasStableIds() {
            return true;
        }

        protected class ViewHolder {
            private TextView value;
            private TextView dateExpired;

            public ViewHolder(View view) {
                value = (TextView) view.findViewById(R.id.value);
                dateExpired = (TextView) view.findViewById(R.id.date_expired);
            }
        }
    }

    /**
     * Red envelope picker adapter, laid out like InterestTicketAdapter with the placeholder at
     * position 0.
     */
    class RedEnvelopeAdapter extends ArrayAdapter<RedEnvelope> {
        protected static final int VIEW_TYPE_NONE = 0;
        protected static final int VIEW_TYPE_RED_ENVELOPE = 1;

        public RedEnvelopeAdapter(Context context, int resource, List<RedEnvelope> objects) {
            super(context, resource, objects);
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? VIEW_TYPE_NONE : VIEW_TYPE_RED_ENVELOPE;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (getItemViewType(position) == VIEW_TYPE_RED_ENVELOPE) {
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.item_red_envelope, parent, false);
                    convertView.setTag(new ViewHolder(convertView));
                }
                initializeViews(getItem(position), (ViewHolder) convertView.getTag());
            } else if (getItemViewType(position) == VIEW_TYPE_NONE) {
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.item_not_use, parent, false);
                    TextView textView = (TextView) convertView.findViewById(R.id.text);
                    textView.setText("不使用红包");
                }
            }

            // Compares against the preselected id, not the current pick. With the default invalid
            // id no row matches, so nothing is pre-checked.
            if (mRedEnvelopeSelectedId == getItem(position).getId()) {
                if (!mManuSelectRedEnvelope) {
                    mRedEnvelopeListView.setItemChecked(position, true);
                }
            }

            return convertView;
        }

        private void initializeViews(RedEnvelope object, ViewHolder holder) {
            // The amount is shown divided by 100 in integer math, so the remainder is dropped;
            // 1550 shows as 15.
            holder.value.setText(String.valueOf(object.getAmount() / 100));
            holder.useCondition.setText(object.getUsage());
            holder.dateExpired.setText("有效期至" + object.getExpiredTimeText());
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        /**
         * Caches the row's three text views in the row tag, so recycled rows skip findViewById.
         */
        protected class ViewHolder {
            private TextView value;
            private TextView useCondition;
            private TextView dateExpired;


            public ViewHolder(View view) {
                value = (TextView) view.findViewById(R.id.value);
                useCondition = (TextView) view.findViewById(R.id.use_condition);
                dateExpired = (TextView) view.findViewById(R.id.date_expired);
            }
        }
    }
}
