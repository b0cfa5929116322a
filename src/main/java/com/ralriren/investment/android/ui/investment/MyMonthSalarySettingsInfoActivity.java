/*
 * Shows a monthly investment plan (bank card, monthly amount, invest day, preferences and on/off
 * state) loaded from the server, and lets the user open, close, edit or move it to another card.
 * fetchMonthSalaryState sends the detail request, and its success callback passes the parsed Item
 * to freshMonthSalaryState, which fills the views and picks which buttons show from the status
 * code. Closing goes through updateMonthSalaryStatus, which fetches again on success. Unbinding
 * goes through unbindCard, which opens the card selection screen and finishes on success. A
 * blocking dialog covers each write request, and the inherited swipe-refresh spinner covers reads.
 */
package com.ralriren.investment.android.ui.investment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.net.FastJsonRequest;
import com.ralriren.investment.android.net.HttpResult;
import com.ralriren.investment.android.net.SydJsonResponseListener;
import com.ralriren.investment.android.net.SydResponseListener;
import com.ralriren.investment.android.ui.CommonBaseActivity;
import com.ralriren.investment.android.ui.main.MainActivity;
import com.ralriren.investment.android.utils.BitmapUtil;
import com.ralriren.investment.android.utils.IntroduceTipHelper;
import com.ralriren.investment.android.utils.ToastBuilder;
import com.ralriren.investment.android.widget.SimpleBlockedDialogFragment;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayout;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.Map;

/**
 * Handles clicks for every actionable view on the screen and pull-to-refresh for the inherited
 * refresh layout.
 */
public class MyMonthSalarySettingsInfoActivity extends CommonBaseActivity implements
        View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = MyMonthSalarySettingsInfoActivity.class.getSimpleName();

    public static final String PARA_STATE = "state";
    private static final int REQUEST_EDIT_PREFERENCE = 256;

    /**
     * Status codes arrive as strings and are matched with equals against Item.status.
     * freshMonthSalaryState only reacts to "1", "2" and "3".
     */
    public static final String STATE_NOT_OPEN = "0";
    public static final String STATE_VALIDATING = "1";
    public static final String STATE_OPENED = "2";
    /**
     * Sent by updateMonthSalaryStatus when the user confirms the close dialog.
     */
    public static final String STATE_CLOSE_BY_USER = "3";
    public static final String STATE_CLOSE_BY_PLATE_FORM = "4";

    private TextView mCardNumTextView;
    private TextView mBankNameTextView;
    private TextView mChangeCardTextView;
    private ImageView mBankIconImageView;
    private TextView mAmountState;
    private TextView mTimeState;
    private TextView mPreferenceState;
    private TextView mEditPreference;
    private Button mOPenButton;
    private Button mCloseButton;
    private Button mInValidatingButton;
    /**
     * Rules text for the tips and rules views. It starts as the "rules" intent extra and is
     * replaced by the server's rules on each successful fetch, so it may be null until then.
     */
    private String mUseTip;
    private TextView mFunctionStateTextView;
    /**
     * Header showing on/off state. Its visibility also decides what onBackPressed does.
     */
    private View mFunctionStateView;


    public MyMonthSalarySettingsInfoActivity() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_month_salary_settings_info);
        mCardNumTextView = (TextView) findViewById(R.id.bank_card_number);
        mBankNameTextView = (TextView) findViewById(R.id.bank_name);

        mChangeCardTextView = (TextView) findViewById(R.id.card_layout).findViewById(R.id.change);
        mChangeCardTextView.setOnClickListener(this);

        mBankIconImageView = (ImageView) findViewById(R.id.bank_icon);
        ImageView mTipsImageView = (ImageView) findViewById(R.id.tips);
        TextView mUseRuleTextView = (TextView) findViewById(R.id.rules);
        mTipsImageView.setOnClickListener(this);
        mUseRuleTextView.setOnClickListener(this);
        mAmountState = (TextView) findViewById(R.id.amount_state);
        mTimeState = (TextView) findViewById(R.id.time_state);
        mPreferenceState = (TextView) findViewById(R.id.preference_state);
        mEditPreference = (TextView) findViewById(R.id.edit);
        mEditPreference.setOnClickListener(this);
        mOPenButton = (Button) findViewById(R.id.open);
        mCloseButton = (Button) findViewById(R.id.close);
        mInValidatingButton = (Button) findViewById(R.id.veridating);
        mOPenButton.setOnClickListener(this);
        mCloseButton.setOnClickListener(this);
        mInValidatingButton.setOnClickListener(this);
        // Read before the first fetch, so the rules dialog has text even before any response
        // arrives.
        mUseTip = getIntent().getStringExtra("rules");
        mFunctionStateView = findViewById(R.id.function_state_layout);
        mFunctionStateTextView = (TextView) findViewById(R.id.function_state_text);
        fetchMonthSalaryState();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setTitle(R.string.month_salary);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Posting defers the call until the view's message queue runs it, after the layout is
        // attached. onRefresh is then called by hand to load the data under the spinner.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
                onRefresh(SwipeRefreshLayoutDirection.TOP);
            }
        });
    }

    @Override
    public void onRefresh(SwipeRefreshLayoutDirection direction) {
        // Both directions reload the same single record, because the screen has no paging.
        fetchMonthSalaryState();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rules:
            case R.id.tips:
                // Shows whichever rules text is current: the intent extra, or the server's rules
                // after a fetch.
                IntroduceTipHelper.showInfo(MyMonthSalarySettingsInfoActivity.this, R.string.rules, mUseTip);
                break;

            case R.id.open:
                Intent intent = new Intent(MyMonthSalarySettingsInfoActivity.this, InvestByMonthPreferenceActivity.class);
                startActivity(intent);
                // Finishing here means Back from the preference screen does not return to this
                // screen with its old status.
                finish();
                break;
            case R.id.edit:
                Intent intent1 = new Intent(MyMonthSalarySettingsInfoActivity.this, InvestByMonthPreferenceActivity.class);
                // Opens the same preference screen in edit mode and waits for its result. On
                // RESULT_OK, onActivityResult reloads this screen.
                intent1.putExtra("PARA_IS_EDIT_PREFERENCE", true);
                startActivityForResult(intent1,REQUEST_EDIT_PREFERENCE);
                break;
            case R.id.change:
                // Only the positive button starts the unbind request. The negative button just
                // closes the dialog.
                new AlertDialog.Builder(MyMonthSalarySettingsInfoActivity.this).setMessage(R.string.change_card_tip)
                        .setPositiveButton("确认解绑", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                unbindCard();

                            }
                        }).setNegativeButton("暂不更换", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
                break;
            case R.id.close:
                new AlertDialog.Builder(MyMonthSalarySettingsInfoActivity.this).setMessage(R.string.close_tip)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Closing is a status update to code "3". The screen then redraws
                                // from the follow-up fetch rather than changing views locally.
                                updateMonthSalaryStatus(STATE_CLOSE_BY_USER);
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
                break;
        }
    }

    /**
     * Loads the plan detail. When errorCode is 0, the data is logged and drawn. Any other code
     * shows the server's error message. The spinner is stopped on both paths and on a network
     * error, so a failed request never leaves it spinning.
     */
    private void fetchMonthSalaryState() {
        String url = "https://app.lender.example/app/1.1/fixedmonth/detail";
        new FastJsonRequest<HttpResult<Item>>(url, new TypeReference<HttpResult<Item>>() {
        }, new SydResponseListener<HttpResult<Item>>() {
            @Override
            public void onSuccessfulResponse(HttpResult<Item> response, int errorCode) {
                if (errorCode == 0) {
                    Item item = response.getData();
                    Log.i(TAG, item.toString());
                    freshMonthSalaryState(item);
                } else {
                    new ToastBuilder(response.getErrorMessage()).show();
                }
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                new ToastBuilder(R.string.loading_error).show();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }).enqueue();
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, or a cancelled edit, leave the screen as it is.
        if(requestCode == REQUEST_EDIT_PREFERENCE && resultCode == RESULT_OK){
            fetchMonthSalaryState();
        }
    }

    @Override
    public void onBackPressed() {
        // The header is GONE in the validating state. Back then brings MainActivity to the front,
        // and CLEAR_TOP removes activities above it. super.onBackPressed still runs afterwards and
        // finishes this screen in either case.
        if (mFunctionStateView.getVisibility() == View.GONE) {
            Intent intent = new Intent(MyMonthSalarySettingsInfoActivity.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        super.onBackPressed();
    }

    /**
     * Redraws the whole screen from one server record. Card and plan fields are always set, and
     * button and header visibility depend on the status.
     */
    private void freshMonthSalaryState(Item item) {
        mUseTip = item.getRules();
        BitmapUtil.into(item.getBankIcon(), mBankIconImageView);
        mBankNameTextView.setText(item.getBankName());
        mCardNumTextView.setText((item.getBankNo()));
        // Long integer division drops the remainder. For example, monthAmount 150099 is shown as
        // "1500".
        mAmountState.setText(item.getMonthAmount() / (long) 100 + "");
        mTimeState.setText(item.getInvestDay());
        // Joins the preferences one per line. trim then drops the final newline, so ["A", "B"]
        // becomes "A\nB".
        StringBuilder sb = new StringBuilder();
        for (String aList : item.getPreferencesList()) {
            sb.append(aList).append("\n");
        }
        mPreferenceState.setText(sb.toString().trim());

        String mMonthSalaryState = item.getStatus();
        // Opened: the header is enabled, card change and editing are allowed, and only the close
        // button shows.
        if (STATE_OPENED.equals(mMonthSalaryState)) {
            mFunctionStateView.setVisibility(View.VISIBLE);
            mFunctionStateView.setEnabled(true);
            mFunctionStateTextView.setText(R.string.opened);

            mChangeCardTextView.setEnabled(true);
            mEditPreference.setEnabled(true);
            mOPenButton.setVisibility(View.GONE);
            mCloseButton.setVisibility(View.VISIBLE);
            mInValidatingButton.setVisibility(View.GONE);
        } else if (STATE_CLOSE_BY_USER.equals(mMonthSalaryState)) {
            mFunctionStateView.setVisibility(View.VISIBLE);
            mFunctionStateView.setEnabled(false);
            mFunctionStateTextView.setText(R.string.closed);

            mChangeCardTextView.setEnabled(false);
            mEditPreference.setEnabled(false);
            mOPenButton.setVisibility(View.VISIBLE);
            mCloseButton.setVisibility(View.GONE);
            mInValidatingButton.setVisibility(View.GONE);
        } else if (STATE_VALIDATING.equals(mMonthSalaryState)) {
            // Any status not handled here, such as "0" or "4", leaves every button and header
            // exactly as the previous draw left it.
            mFunctionStateView.setVisibility(View.GONE);

            mChangeCardTextView.setEnabled(false);
            mEditPreference.setEnabled(false);
            mOPenButton.setVisibility(View.GONE);
            mCloseButton.setVisibility(View.GONE);
            mInValidatingButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posts a new status for the plan while a blocking dialog is shown. On success it fetches
     * again so the screen reflects the server.
     */
    private void updateMonthSalaryStatus(final String status) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // A new dialog instance per request, captured by the callbacks so each one closes its own
        // dialog.
        final SimpleBlockedDialogFragment dialogFragment = SimpleBlockedDialogFragment.newInstance();
        dialogFragment.updateMessage(getText(R.string.commit_ing));
        dialogFragment.show(ft, "block_dialog");
        String url = "https://app.lender.example/app/1.1/fixedmonth/status/update";
        new FastJsonRequest<JSONObject>(url, new TypeReference<JSONObject>() {
        }, new SydJsonResponseListener() {
            @Override
            public void onSuccessfulResponse(JSONObject response, int errorCode) {
                // Dismissed before branching, so the dialog closes on both outcomes.
                // dismissAllowingStateLoss avoids the exception a plain dismiss throws after the
                // activity's state has been saved.
                dialogFragment.dismissAllowingStateLoss();
                if (errorCode == 0) {
                    fetchMonthSalaryState();
                } else {
                    new ToastBuilder(response.getString("errorMessage")).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                new ToastBuilder(R.string.loading_error).show();
                dialogFragment.dismissAllowingStateLoss();
            }
        }) {
            // Adds the requested status to the parameters the base request supplies. With
            // STATE_CLOSE_BY_USER it sends status=3.
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = super.getParams();
                params.put("status", String.valueOf(status));
                return params;
            }
        }.enqueue();
    }

    /**
     * Asks the server to unbind the card behind a blocking dialog. On success the user is sent to
     * pick or add a card, and this screen is finished.
     */
    private void unbindCard() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        final SimpleBlockedDialogFragment dialogFragment = SimpleBlockedDialogFragment.newInstance();
        dialogFragment.updateMessage(getText(R.string.sms_code_getting));
        dialogFragment.show(ft, "block_dialog");
        String url = "https://app.lender.example/app/1.1/fixedmonth/unbind";
        new FastJsonRequest<JSONObject>(url, new TypeReference<JSONObject>() {
        }, new SydJsonResponseListener() {
            @Override
            public void onSuccessfulResponse(JSONObject response, int errorCode) {
                if (errorCode == 0) {
                    // On success the server's data field is used directly as the toast text.
                    String data = response.getString("data");
                    new ToastBuilder(data).show();
                    // Starting the card screen before finish keeps the user in the flow instead of
                    // falling back to the previous screen.
                    MyMonthSalarySettingsInfoActivity.this.startActivity(new Intent(MyMonthSalarySettingsInfoActivity.this,
                            SelectOrAddMonthSalaryCardActivity.class));
                    MyMonthSalarySettingsInfoActivity.this.finish();
                } else {
                    new ToastBuilder(response.getString("errorMessage")).show();
                }
                // Closed after either branch. The error listener closes it too, so no outcome
                // leaves the dialog up.
                dialogFragment.dismissAllowingStateLoss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                new ToastBuilder(R.string.loading_error).show();
                dialogFragment.dismissAllowingStateLoss();
            }
        }).enqueue();
    }

    /**
     * Bean for the detail response's data. The public no-arg constructor and setters let fastjson
     * fill it by field name.
     */
    public static class Item {
        /**
         * Iterated directly when drawing, one entry per line.
         */
        private ArrayList<String> preferencesList;
        /**
         * Raw amount. The screen shows it divided by 100 using integer division.
         */
        private long monthAmount;
        private String rules;
        private String investDay;
        private String bankCode;
        private String bankIcon;

        private String bankNo;
        private String bankName;
        /**
         * Compared against the STATE_ constants to choose the button layout.
         */
        private String status;

        public Item() {
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getBankNo() {
            return bankNo;
        }

        public void setBankNo(String bankNo) {
            this.bankNo = bankNo;
        }

        public long getMonthAmount() {
            return monthAmount;
        }

        public void setMonthAmount(long monthAmount) {
            this.monthAmount = monthAmount;
        }

        public String getBankIcon() {
            return bankIcon;
        }

        public void setBankIcon(String bankIcon) {
            this.bankIcon = bankIcon;
        }

        public ArrayList<String> getPreferencesList() {
            return preferencesList;
        }

        public void setPreferencesList(ArrayList<String> preferencesList) {
            this.preferencesList = preferencesList;
        }

        public String getBankName() {
            return bankName;
        }

        public void setBankName(String bankName) {
            this.bankName = bankName;
        }

        public String getInvestDay() {
            return investDay;
        }

        public void setInvestDay(String investDay) {
            this.investDay = investDay;
        }

        public String getRules() {
            return rules;
        }

        public void setRules(String rules) {
            this.rules = rules;
        }

        public String getBankCode() {
            return bankCode;
        }

        public void setBankCode(String bankCode) {
            this.bankCode = bankCode;
        }

        /**
         * Logged on each successful fetch. status is not included in the output.
         */
        @Override
        public String toString() {
            return "Item{" +
                    "bankNo='" + bankNo + '\'' +
                    ", monthAmount=" + monthAmount +
                    ", bankIcon='" + bankIcon + '\'' +
                    ", preferencesList=" + preferencesList +
                    ", bankName='" + bankName + '\'' +
                    ", investDay='" + investDay + '\'' +
                    ", rules='" + rules + '\'' +
                    ", bankCode='" + bankCode + '\'' +
                    '}';
        }
    }
}
