/*
 * Shows the monthly salary investment settings for the user's bound card and lets the user close
 * the plan, reopen it, edit preferences or change the card. Each load goes through
 * fetchMonthSalaryState, which requests the detail endpoint and hands the parsed Item to
 * freshMonthSalaryState. freshMonthSalaryState fills the views and picks which controls are
 * visible or enabled from the status string. Closing and unbinding first ask for confirmation,
 * then send a request while a blocking dialog is shown. The rules text in mUseTip is shared by
 * both paths: it starts as the intent extra and is replaced by each successful fetch.
 */
package com.ralriren.investment.android;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralriren.investment.android.common.FastJsonRequest;
import com.ralriren.investment.android.common.HttpResult;
import com.ralriren.investment.android.common.SydJsonResponseListener;
import com.ralriren.investment.android.common.SydResponseListener;
import com.ralriren.investment.android.utils.ToastBuilder;
import com.ralriren.investment.android.widget.SimpleBlockedDialogFragment;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayout;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.Map;

/**
 * Acts as its own click and refresh listener, so one onClick switch serves every tappable view and
 * onRefresh is the single reload entry point.
 */
public class MyMonthSalarySettingsInfoActivity extends CommonBaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {


    /**
     * 用于接收ACVITITY之间的参数传递
     */
    public static final String PARA_STATE = "state";

    /**
     * Used both as the log tag and as the value returned by getTag.
     */
    private static final String TAG = MyMonthSalarySettingsInfoActivity.class.getSimpleName();
    //view
    private TextView mCardNumTextView;
    private TextView mBankNameTextView;
    private TextView mAmountState;
    private TextView mTimeState;
    private TextView mPreferenceState;
    private TextView mEditPreference;
    private ImageView mBankIconImageView;
    private ImageView mTipsImageView;
    private TextView mRulesTextView;
    private TextView mFunctionStateTextView;
    /**
     * Its visibility also decides where back navigation goes, in onBackPressed.
     */
    private View mFunctionStateView;

    private TextView mChangeCardTextView;
    private Button mOPenButton;
    private Button mCloseButton;
    /**
     * Shown only while the status is STATE_VALIDATING; the other two handled states hide it.
     */
    private Button mInValidatingButton;

    /**
     * Shared ImageLoader singleton used to load the bank icon from the URL in the fetched Item.
     */
    private ImageLoader mImageLoader = ImageLoader.getInstance();

    /**
     * Rules text shown by the tips icon and the rules link. It holds the "rules" intent extra
     * until the first successful fetch overwrites it with the server's rules.
     */
    private String mUseTip;

    /**
     * 修改我要理财条件请求码
     */
    private static final int REQUEST_EDIT_PREFERENCE = 256;


    /**
     * Binds the views and registers this activity as their click listener, then starts the first
     * detail request. The toolbar is stored in the inherited mToolbar field.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_month_salary_settings_info);
        mToolbar = (Toolbar) findViewById(R.id.id_toolbar);
        setSupportActionBar(mToolbar);
        setupTitleBar(R.string.month_salary);

        // init content views
        mCardNumTextView = (TextView) findViewById(R.id.bank_card_number);
        mBankNameTextView = (TextView) findViewById(R.id.bank_name);

        // The change link is looked up inside card_layout, so the id is resolved under that
        // container rather than across the whole layout.
        mChangeCardTextView = (TextView) findViewById(R.id.card_layout).findViewById(R.id.change);
        mChangeCardTextView.setOnClickListener(this);

        mBankIconImageView = (ImageView) findViewById(R.id.bank_icon);
        mTipsImageView = (ImageView) findViewById(R.id.tips);
        mRulesTextView = (TextView) findViewById(R.id.rules);
        mTipsImageView.setOnClickListener(this);
        mRulesTextView.setOnClickListener(this);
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


        // Gives the tip dialog some text before any fetch has completed; it is null if the caller
        // did not supply the extra.
        mUseTip = getIntent().getStringExtra("rules");

        mFunctionStateView = findViewById(R.id.function_state_layout);
        mFunctionStateTextView = (TextView) findViewById(R.id.function_state_text);

        fetchMonthSalaryState();
    }

    /**
     * mSwipeRefreshLayout is inherited and is not assigned in this class. The listener is set only
     * after the base onPostCreate has run.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        // Posting defers the call until the view's message queue runs it. The spinner is turned on
        // and a fetch started, and the fetch callbacks are what turn the spinner off again.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
                onRefresh(SwipeRefreshLayoutDirection.TOP);
            }
        });
    }

    /**
     * 刷新数据
     *
     * @param swipeRefreshLayoutDirection
     */
    @Override
    public void onRefresh(SwipeRefreshLayoutDirection swipeRefreshLayoutDirection) {
        fetchMonthSalaryState();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tips:
            case R.id.rules:
                IntroduceTipHelper.showInfo(this, R.string.rules, mUseTip);
                break;
            case R.id.close:
                // Only the positive button changes anything: it sends STATE_CLOSE_BY_USER ("3") to
                // the server. Cancel just dismisses the dialog.
                new AlertDialog.Builder(this).setMessage(R.string.close_tip).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updateMonthSalaryStatus(STATE_CLOSE_BY_USER);
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
                break;
            case R.id.open:

                // This screen finishes after starting the preference screen, so it is not returned
                // to; it reloads only when it is opened again.
                Intent intent = new Intent(this, InvestByMonthPreferenceActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.edit:
                // The extra marks the preference screen as editing an existing setup, and the
                // result is awaited under REQUEST_EDIT_PREFERENCE.
                intent = new Intent(this, InvestByMonthPreferenceActivity.class);
                intent.putExtra("PARA_IS_EDIT_PREFERENCE", true);
                startActivityForResult(intent, REQUEST_EDIT_PREFERENCE);
                break;
            case R.id.change:
                // Confirming runs unbindCard, which on success leaves this screen for card
                // selection.
                new AlertDialog.Builder(this).setMessage(R.string.change_card_tip).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        unbindCard();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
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
     * Requests the plan detail and parses it through the TypeReference into HttpResult<Item>. The
     * anonymous subclass keeps the generic type available at runtime. An errCode of 0 means
     * success; any other code shows the server's message. Every outcome, including a network
     * error, stops the refresh spinner.
     */
    private void fetchMonthSalaryState() {
        String url = SydApp.sHost + "1.1/fixedmonth/detail";

        FastJsonRequest<HttpResult<Item>> jsonRequest = new FastJsonRequest<HttpResult<Item>>(url, new TypeReference<HttpResult<Item>>() {
        }, new SydResponseListener<HttpResult<Item>>() {

            @Override
            public void onSuccessfulResponse(HttpResult<Item> resp, int errCode) {
                if (errCode == 0) {
                    MyMonthSalarySettingsInfoActivity.Item item = resp.getData();
                    Log.i(TAG, item.toString());
                    freshMonthSalaryState(item);
                } else {
                    new ToastBuilder(MyMonthSalarySettingsInfoActivity.this, resp.getErrorMessage()).show();
                }

                mSwipeRefreshLayout.setRefreshing(false);
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                new ToastBuilder(MyMonthSalarySettingsInfoActivity.this, R.string.loading_error).show();
                mSwipeRefreshLayout.setRefreshing(false);
            }

        });

        // The request is only built until this call queues it; no response listener fires before
        // that.
        jsonRequest.enqueue();

    }


    @Override
    protected String getTag() {
        return TAG;
    }


    /**
     * Only the preference editor's result is handled; other request codes fall through without any
     * action.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_EDIT_PREFERENCE:
                if (RESULT_OK == resultCode) {
                    fetchMonthSalaryState();
                }
                break;
            default:
                break;
        }
    }

    /**
     * A GONE function-state view sends back navigation to MyAccountActivity. CLEAR_TOP|NEW_TASK
     * removes the activities above it before this one finishes. In the shown code only the
     * validating branch hides that view; otherwise back behaves normally.
     */
    @Override
    public void onBackPressed() {
        if (mFunctionStateView.getVisibility() == View.GONE) {
            Intent intent3 = new Intent(this, MyAccountActivity.class);
            intent3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent3);
        }
        super.onBackPressed();
    }

    /**
     * Copies every Item field into the views, then sets the controls for the status. The status
     * branches set visibility and enabled flags explicitly, so a later fetch with a different
     * status fully overrides the previous one.
     */
    private void freshMonthSalaryState(Item item) {

        mUseTip = item.getRules();

        mImageLoader.displayImage(item.getBankIcon(), mBankIconImageView);
        mBankNameTextView.setText(item.getBankName());
        mCardNumTextView.setText(item.getBankNo());

        // This is long integer division, so the remainder is dropped: 150099 shows as "1500" and
        // 99 shows as "0".
        mAmountState.setText(String.valueOf(item.getMonthAmount() / 100));
        mTimeState.setText(item.getInvestDay());

        // Puts each preference on its own line, and trim removes the trailing newline, so
        // ["A","B"] becomes "A\nB".
        StringBuilder sb = new StringBuilder();
        for (String pre : item.getPreferencesList()) {
            sb.append(pre).append("\n");
        }
        mPreferenceState.setText(sb.toString().trim());

        // Only "1", "2" and "3" have branches. For "0" (STATE_NOT_OPEN), "4"
        // (STATE_CLOSE_BY_PLATE_FORM) or any other value, the texts are filled but the controls
        // keep their previous or layout-default state.
        String stutas = item.getStatus();

        //正在开通中
        if (STATE_VALIDATING.equals(stutas)) {
            //功能是否正在开启
            mFunctionStateView.setVisibility(View.GONE);

            //维修更换银行卡和修改我理财偏好
            mChangeCardTextView.setEnabled(false);
            mEditPreference.setEnabled(false);

            //底部button显示
            mOPenButton.setVisibility(View.GONE);
            mCloseButton.setVisibility(View.GONE);
            mInValidatingButton.setVisibility(View.VISIBLE);
        }
        //开启中
        else if (STATE_OPENED.equals(stutas)) {
            //功能是否正在开启
            mFunctionStateView.setVisibility(View.VISIBLE);
            // The container itself is enabled here and disabled in the closed branch, alongside
            // the opened/closed text.
            mFunctionStateView.setEnabled(true);
            mFunctionStateTextView.setText(R.string.opened);
            //维修更换银行卡和修改我理财偏好
            mChangeCardTextView.setEnabled(true);
            mEditPreference.setEnabled(true);

            //底部button显示
            mOPenButton.setVisibility(View.GONE);
            mCloseButton.setVisibility(View.VISIBLE);
            mInValidatingButton.setVisibility(View.GONE);

        }
        //未开启
        else if (STATE_CLOSE_BY_USER.equals(stutas)) {

            //功能是否正在开启
            mFunctionStateView.setVisibility(View.VISIBLE);
            mFunctionStateView.setEnabled(false);
            mFunctionStateTextView.setText(R.string.closed);
            //维修更换银行卡和修改我理财偏好
            mChangeCardTextView.setEnabled(false);
            mEditPreference.setEnabled(false);


            //底部button显示
            mOPenButton.setVisibility(View.VISIBLE);
            mCloseButton.setVisibility(View.GONE);
            mInValidatingButton.setVisibility(View.GONE);

        }
    }

    /**
     * Status codes are compared and sent as strings, not integers. updateMonthSalaryStatus is
     * called only with STATE_CLOSE_BY_USER in this class.
     */
    public static final String STATE_NOT_OPEN = "0";
    public static final String STATE_VALIDATING = "1";
    public static final String STATE_OPENED = "2";
    public static final String STATE_CLOSE_BY_USER = "3";
    public static final String STATE_CLOSE_BY_PLATE_FORM = "4";

    /**
     * Blocks the UI with a dialog, then sends the new status as a request parameter.
     * dismissAllowingStateLoss lets the dialog close even if the response arrives after the
     * activity state was saved. On success the detail is refetched so the views reflect the
     * server's new state. On failure the dialog is dismissed and a toast is shown.
     */
    private void updateMonthSalaryStatus(final String status) {
        FragmentTransaction ft = this.getFragmentManager().beginTransaction();
        final SimpleBlockedDialogFragment dialogFragment = SimpleBlockedDialogFragment.newInstance();
        dialogFragment.updateMessage(getText(R.string.commit_ing));
        dialogFragment.show(ft, "block_dialog");

        String url = SydApp.sHost + "1.1/fixedmonth/status/update";

        FastJsonRequest<JSONObject> jsonRequest = new FastJsonRequest<JSONObject>(url, new TypeReference<JSONObject>() {
        }, new SydJsonResponseListener() {

            @Override
            public void onSuccessfulResponse(JSONObject jsonObjectResp, int errCode) {
                dialogFragment.dismissAllowingStateLoss();
                if (errCode == 0) {
                    fetchMonthSalaryState();
                } else {
                    // The error body is read as raw JSON here, so the message comes from the
                    // "errorMessage" key rather than a typed result.
                    String message = jsonObjectResp.getString("errorMessage");
                    new ToastBuilder(MyMonthSalarySettingsInfoActivity.this, message).show();
                }

            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                new ToastBuilder(MyMonthSalarySettingsInfoActivity.this, R.string.loading_error).show();
                dialogFragment.dismissAllowingStateLoss();
            }

        }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                // Adds the status to whatever parameters the base request supplies, so those are
                // sent too.
                Map<String, String> params = super.getParams();
                params.put("status", String.valueOf(status));
                return params;
            }
        };
        jsonRequest.enqueue();
    }

    /**
     * Asks the server to unbind the current card while a blocking dialog is shown. On errCode 0 it
     * toasts the returned "data" string, opens the card selection screen and finishes this one.
     * The dialog is dismissed on every path, after finish() in the success case.
     */
    private void unbindCard() {
        FragmentTransaction ft = this.getFragmentManager().beginTransaction();
        final SimpleBlockedDialogFragment dialogFragment = SimpleBlockedDialogFragment.newInstance();
        dialogFragment.updateMessage(getText(R.string.sms_code_getting));
        dialogFragment.show(ft, "block_dialog");

        String url = SydApp.sHost + "1.1/fixedmonth/unbind";

        FastJsonRequest<JSONObject> jsonRequest = new FastJsonRequest<JSONObject>(url, new TypeReference<JSONObject>() {
        }, new SydJsonResponseListener() {

            @Override
            public void onSuccessfulResponse(JSONObject jsonObjectResp, int errCode) {
                if (errCode == 0) {
                    final String message = jsonObjectResp.getString("data");
                    new ToastBuilder(MyMonthSalarySettingsInfoActivity.this, message).show();
                    startActivity(new Intent(MyMonthSalarySettingsInfoActivity.this, SelectOrAddMonthSalaryCardActivity.class));
                    finish();
                } else {
                    final String message = jsonObjectResp.getString("errorMessage");
                    new ToastBuilder(MyMonthSalarySettingsInfoActivity.this, message).show();
                }
                dialogFragment.dismissAllowingStateLoss();
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                new ToastBuilder(MyMonthSalarySettingsInfoActivity.this, R.string.loading_error).show();
                dialogFragment.dismissAllowingStateLoss();
            }

        });

        jsonRequest.enqueue();
    }

    /**
     * Detail payload bound by fastjson from the "data" part of the response. The getter and setter
     * pairs are what the JSON binding uses, so a renamed accessor would change which key is read.
     */
    public static class Item {
        private String bankNo;
        /**
         * Divided by 100 with integer division before display.
         */
        private long monthAmount;
        private String bankIcon;
        private ArrayList<String> preferencesList;
        private String investDay;
        private String rules;
        private String bankName;
        /**
         * Matched against the STATE_ string constants to choose which controls are shown.
         */
        private String status;
        private String bankCode;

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
         * Used in the success log. The string leaves out status, so the logged line does not show
         * which branch will be taken.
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
