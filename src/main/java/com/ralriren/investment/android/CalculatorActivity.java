/*
 * Lets the user try an amount against one bid and shows the returns the server calculates for it.
 * The bid id and the largest allowed amount arrive as intent extras, and the input box is
 * re-checked on every edit. Each refresh posts the bid id and the typed amount to the calculator
 * endpoint. A successful reply fills the list header with totals, animates three bars comparing
 * returns, and re-binds the repayment plan shown by the inner adapter. The first load starts with
 * the swipe spinner after creation; later ones come from the calculate button, which uses a
 * blocking dialog, from the retry on the load-error layout, or from a pull.
 */
package com.ralriren.investment.android;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.TypeReference;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralriren.investment.android.common.FastJsonRequest;
import com.ralriren.investment.android.common.HttpResult;
import com.ralriren.investment.android.common.SimpleTextWatcher;
import com.ralriren.investment.android.common.SydResponseListener;
import com.ralriren.investment.android.entity.CalculatorItem;
import com.ralriren.investment.android.utils.UiHelper;
import com.ralriren.investment.android.widget.ClearableEditText;
import com.ralriren.investment.android.widget.SimpleBlockedDialogFragment;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayout;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 还款收益试算
 */
public class CalculatorActivity extends CommonBaseActivity implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = CalculatorActivity.class.getSimpleName();

    /**
     * Upper bound for the amount pre-filled in the input box; a smaller bid amount is used in its
     * place.
     */
    private static final double DEFAULT_CALCULATE = 10000;
    private TextView mProfitHintTextView;
    private TextView mRalrirenAmountTextView;
    private TextView mBankAmountTextView;
    private TextView mMoneyFundAmountTextView;
    private TextView mPrincipalAmountTextView;
    private TextView mProfitAmountTextView;
    private TextView mPercentTextView;
    private TextView mRepayModeTextView;
    private TextView mPeriodTextView;
    private ClearableEditText mInputEditText;
    private ListView mListView;
    private LayoutInflater mInflater;
    /**
     * Backing list read directly by the adapter; it is replaced wholesale from mCalculatorItem
     * after every reply, so the adapter shows no rows until then.
     */
    private List<CalculatorItem.Item> mItemList = new ArrayList<CalculatorItem.Item>();
    private ItemAdapter mItemAdapter;
    /**
     * Starts as an empty item so refreshListView can re-bind on an error path before any
     * successful reply has arrived.
     */
    private CalculatorItem mCalculatorItem = new CalculatorItem();
    private View mDataRalrirenView;
    private View mDataBankView;
    private View mDataMoneyFundView;
    /**
     * One dialog instance created with the activity and reused by every refresh(true); it is shown
     * before the request and dismissed in both response callbacks.
     */
    private SimpleBlockedDialogFragment mBlockedDialogFragment;
    /**
     * Hint text for the repay-date and tips clicks; stays null until a successful reply sets it.
     */
    private String mRepayDateTips;
    /**
     * Largest amount checkAmount accepts, parsed from the string extra in onCreate.
     */
    private double mBidAmount;
    private String mBidId;
    private Resources mResources;

    public CalculatorActivity() {
        mBlockedDialogFragment = SimpleBlockedDialogFragment.newInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculator);
        mToolbar = (Toolbar) findViewById(R.id.id_toolbar);
        setSupportActionBar(mToolbar);

        setupTitleBar(R.string.profit_calculator);

        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mResources = getResources();

        Intent intent = getIntent();
        mBidId = intent.getStringExtra("bid");
        String amount = intent.getStringExtra("amount");
        // The amount extra must be a numeric string, because parseDouble throws on anything else.
        mBidAmount = Double.parseDouble(amount);
        mListView = (ListView) findViewById(R.id.list);
        // The header is added to the list further down, so the totals and bars scroll together
        // with the repayment rows.
        View header = mInflater.inflate(R.layout.header_calculator, null);
        mProfitHintTextView = (TextView) header.findViewById(R.id.profit_hint);
        mDataRalrirenView = header.findViewById(R.id.data_ralriren);
        mDataBankView = header.findViewById(R.id.data_bank);
        mDataMoneyFundView = header.findViewById(R.id.data_money_fund);
        mRalrirenAmountTextView = (TextView)header. findViewById(R.id.ralriren_amount);
        mBankAmountTextView = (TextView) header.findViewById(R.id.bank_amount);
        mMoneyFundAmountTextView = (TextView) header.findViewById(R.id.money_fund_amount);
        mPrincipalAmountTextView = (TextView) header.findViewById(R.id.principal_amount);
        mProfitAmountTextView = (TextView) header.findViewById(R.id.profit_amount);
        mPercentTextView = (TextView) header.findViewById(R.id.percent);
        mRepayModeTextView = (TextView) header.findViewById(R.id.repay_mode);
        mPeriodTextView = (TextView) header.findViewById(R.id.period);
        header.findViewById(R.id.repay_date).setOnClickListener(this);
        header.findViewById(R.id.tips).setOnClickListener(this);
        mInputEditText = (ClearableEditText) findViewById(R.id.amount_input);
        // Re-validates on every edit so the text color switches to warning as soon as the value
        // becomes unacceptable; the boolean result is only acted on by the calculate click.
        mInputEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                checkAmount(mInputEditText.getText().toString());
            }
        });
        findViewById(R.id.calc).setOnClickListener(this);
        mListView.addHeaderView(header);
        mItemAdapter = new ItemAdapter();
        mListView.setAdapter(mItemAdapter);
        // For example, a bid amount of 8000 pre-fills "8000" and one of 50000 pre-fills "10000".
        // Setting the text also fires the watcher added above, which colors it.
        double defaultInputAmount = mBidAmount >= DEFAULT_CALCULATE ? DEFAULT_CALCULATE: mBidAmount;
        mInputEditText.setText(parse(defaultInputAmount));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Top edge of the first visible child; a negative value means that row is partly
                // scrolled off.
                int top = 0;
                if(mListView != null && mListView.getChildCount() != 0){
                    top = mListView.getChildAt(0).getTop();
                }
                // Pull-to-refresh is only allowed when the very first row is fully in view, so a
                // pull in the middle of the list scrolls instead.
                enableDisableSwipeRefresh(firstVisibleItem == 0 && top >= 0);
            }
        });
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Queued on the layout's view so the spinner is switched on from the UI queue; the first
        // load then runs in spinner mode, and its callbacks switch the spinner off.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
                CalculatorActivity.this.onRefresh(SwipeRefreshLayoutDirection.TOP);
            }
        });
    }

    @Override
    public void onRefresh(SwipeRefreshLayoutDirection direction) {
        // A pull always reloads in spinner mode, never with the blocking dialog.
        refresh(false);
    }

    /**
     * 有小数位时按原样返回，否则去除小数点
     */
    public static String parse(double d) {
        // For example, 10000.0 gives "10000" and 2500.5 gives "2500.5". A whole number beyond the
        // int range fails the comparison after the saturating cast and falls back to
        // String.valueOf, so 3e9 gives "3.0E9".
        if ((int)d == d) { // 判断是否有小数位
            return Integer.toString((int)d);
        } else {
            return String.valueOf(d);
        }
    }

    /**
     * withLoadDialog decides how progress is shown and cleared. True blocks the screen with the
     * shared dialog. False relies on the swipe spinner already running and, on failure, shows the
     * load-error layout, whose click retries.
     */
    public void refresh(final boolean withLoadDialog) {
        if (withLoadDialog) {
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            mBlockedDialogFragment.updateMessage(getString(R.string.loading));
            mBlockedDialogFragment.show(fragmentTransaction, "block_dialog");
        }
        String jsonDataUrl = SydApp.sHost + "calculator/receipt";
        new FastJsonRequest<HttpResult<CalculatorItem>>(jsonDataUrl,
                new TypeReference<HttpResult<CalculatorItem>>() {},
                new SydResponseListener<HttpResult<CalculatorItem>>() {

            @Override
            public void onSuccessfulResponse(HttpResult<CalculatorItem> jsonResponse, int errorCode) {
                // errorCode 0 means the server accepted the amount. Any other code keeps the
                // previous figures, re-binds the list from the previous item and shows the
                // server's message.
                if (errorCode == 0) {
                    mCalculatorItem = jsonResponse.getData();
                    mItemList = mCalculatorItem.getList();
                    // The hint is the invested amount followed by a fixed suffix. The same
                    // total-interest string fills both the first bar's label and the profit row.
                    mProfitHintTextView.setText(mCalculatorItem.getInvestAmount() + "到期收益");
                    mRalrirenAmountTextView.setText(mCalculatorItem.getTotalInterest());
                    mBankAmountTextView.setText(mCalculatorItem.getBankInterest());
                    mMoneyFundAmountTextView.setText(mCalculatorItem.getFundInterest());
                    mPrincipalAmountTextView.setText(mCalculatorItem.getInvestAmount());
                    mProfitAmountTextView.setText(mCalculatorItem.getTotalInterest());
                    mPercentTextView.setText(mCalculatorItem.getInvestRate());
                    mRepayModeTextView.setText(mCalculatorItem.getRepayModeText());
                    mPeriodTextView.setText(mCalculatorItem.getPeriodsText());
                    mRepayDateTips = mCalculatorItem.getCalcPayDayTip();
                    // Gives the repay-mode label a rounded background in the main blue color,
                    // using 20dp converted to pixels for the drawable.
                    mRepayModeTextView.setBackgroundDrawable(UiHelper.getShapeDrawable(
                            mResources.getColor(R.color.main_blue),
                            UiHelper.dp2px(20, mResources.getDisplayMetrics())));
                    // calcHeight returns heights in ratio order, but startAnim takes (ralriren,
                    // moneyFund, bank). The ratio string must therefore list ralriren, then fund,
                    // then bank.
                    int[] heights = calcHeight();
                    startAnim(heights[0], heights[1], heights[2]);
                    refreshListView();
                } else {
                    refreshListView();
                    Toast.makeText(CalculatorActivity.this, jsonResponse.getErrorMessage(), Toast.LENGTH_SHORT).show();
                    if (!withLoadDialog) {
                        UiHelper.showLoadErrorLayout(CalculatorActivity.this, true, CalculatorActivity.this);
                    }
                }
                // Whichever indicator this call started is closed on both the success path and the
                // error-code path.
                if (withLoadDialog) {
                    mBlockedDialogFragment.dismissAllowingStateLoss();
                } else {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network or parse failure the list is re-bound from the last good item, so
                // rows from an earlier reply stay visible.
                refreshListView();
                if (withLoadDialog) {
                    mBlockedDialogFragment.dismissAllowingStateLoss();
                } else {
                    mSwipeRefreshLayout.setRefreshing(false);
                    UiHelper.showLoadErrorLayout(CalculatorActivity.this, true, CalculatorActivity.this);
                }
            }
        }) {

            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                // Parameters are collected when the request asks for them, so the amount sent is
                // the input text at that moment, not at the time refresh was called.
                Map<String, String> params = super.getParams();
                params.put("bidId", mBidId);
                params.put("amount", mInputEditText.getText().toString());
                return params;
            }
        }.enqueue();
    }

    private void refreshListView() {
        // The list must be reassigned before notifying, because the adapter reads mItemList rather
        // than mCalculatorItem.
        mItemList = mCalculatorItem.getList();
        mItemAdapter.notifyDataSetChanged();
    }

    /**
     * Scales each part of the colon-separated ratio against the first part, so the first part maps
     * to the full base height. For example, with a base of 300 px and a ratio of "4:2:1", the
     * ratios become 1, 0.5 and 0.25, and the heights 300, 150 and 75. Fractional pixels are
     * dropped by the int cast.
     */
    private int[] calcHeight() {
        int totalHeight = mResources.getDimensionPixelOffset(R.dimen.dimen_103_dip);
        String[] ratioStrings = mCalculatorItem.getRatio().split(":");
        float[] ratios = new float[ratioStrings.length];
        int[] heights = new int[ratioStrings.length];
        int len = ratios.length;
        for (int i = 0; i < len; i++) {
            ratios[i] = Float.parseFloat(ratioStrings[i]) / Float.parseFloat(ratioStrings[0]);
            heights[i] = (int) (ratios[i] * totalHeight);
        }
        return heights;
    }

    /**
     * All three bars grow from zero to their target heights together over two seconds at constant
     * speed. ObjectAnimator drives the float property "y" through each listener's setY setter. The
     * same listener, registered as the update listener, turns every frame's value into its bar
     * view's height.
     */
    private void startAnim(int ralrirenHeight, int moneyFundHeight, int bankHeight) {
        DataAnimatorListener ralrirenAnimatorListener = new DataAnimatorListener(mDataRalrirenView);
        ObjectAnimator ralrirenAnim = ObjectAnimator.ofFloat(ralrirenAnimatorListener, "y", 0, ralrirenHeight);
        ralrirenAnim.addUpdateListener(ralrirenAnimatorListener);

        DataAnimatorListener bankAnimatorListener = new DataAnimatorListener(mDataBankView);
        ObjectAnimator bankAnim = ObjectAnimator.ofFloat(bankAnimatorListener, "y", 0, bankHeight);
        bankAnim.addUpdateListener(bankAnimatorListener);

        DataAnimatorListener moneyFundAnimatorListener = new DataAnimatorListener(mDataMoneyFundView);
        ObjectAnimator moneyFundAnim = ObjectAnimator.ofFloat(moneyFundAnimatorListener, "y", 0, moneyFundHeight);
        moneyFundAnim.addUpdateListener(moneyFundAnimatorListener);
        AnimatorSet animatorSet = new AnimatorSet();
        // The interpolator and duration set on the AnimatorSet apply to all three child animators.
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.setDuration(2000);
        animatorSet.playTogether(ralrirenAnim, bankAnim, moneyFundAnim);
        animatorSet.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Retry from the load-error layout: reloads in spinner mode and hides the error layout
            // again.
            case R.id.load_error_layout:
                refresh(false);
                UiHelper.showLoadErrorLayout(this, false, this);
                break;
            // Only a valid amount triggers a blocking reload, after which the soft keyboard is
            // hidden so the results can be seen.
            case R.id.calc:
                String amount = mInputEditText.getText().toString();
                if (checkAmount(amount)) {
                    refresh(true);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                break;
            // The date label and the tips icon open the same hint. It is titled with the date
            // label's current text and uses the tips text from the last successful reply.
            case R.id.repay_date:
            case R.id.tips:
                IntroduceTipHelper.showInfo(this, ((TextView)findViewById(R.id.repay_date)).getText().toString(), mRepayDateTips);
                break;
        }
    }

    /**
     * Returns true only for an accepted amount, and colors the input as a side effect. Ten or more
     * characters are rejected outright. Otherwise the value must parse, be non-zero and not exceed
     * mBidAmount. The regex, which has to match the whole string, rejects a leading dot, a
     * trailing dot, or three or more digits after the last dot.
     */
    public boolean checkAmount(String inputAmount) {
        boolean result = false;
        if (inputAmount.length() >= 10) {
            mInputEditText.setTextColor(mResources.getColor(R.color.warning));
        } else {
            try {
                double amount = Double.parseDouble(inputAmount);
                // With mBidAmount 5000: "6000" fails the bound, "0" fails the zero test, and
                // "12.", ".5" and "100.555" match the regex. "100.55" passes.
                if (amount > mBidAmount || amount == 0 || inputAmount.matches("(^.*\\.(\\d{3,}|\\d{0})|^\\..*)$")) {
                    mInputEditText.setTextColor(mResources.getColor(R.color.warning));
                } else {
                    mInputEditText.setTextColor(mResources.getColor(R.color.first_text));
                    result = true;
                }
            } catch (NumberFormatException e) {
                mInputEditText.setTextColor(mResources.getColor(R.color.first_text));
            }
        }

        return result;
    }


    /**
     * Renders the repayment plan rows from mItemList. The header belongs to the ListView, not this
     * adapter, so position 0 is the first plan row and the index column shows position plus one.
     */
    private class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mItemList.size();
        }

        @Override
        public Object getItem(int position) {
            return mItemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            View row = convertView;
            // A recycled row carries its ViewHolder in the tag, so the findViewById lookups happen
            // only when a row is first inflated.
            if (row == null) {
                // Inflated against mListView without attaching it, so the row gets layout params
                // suited to the list.
                row = mInflater.inflate(R.layout.item_calculator_repay_plan, mListView, false);
                vh = new ViewHolder();
                vh.indexTextView = (TextView) row.findViewById(R.id.index);
                vh.dateTextView = (TextView) row.findViewById(R.id.date);
                vh.amountTextView = (TextView) row.findViewById(R.id.amount);
                vh.amountInterestTicketTextView = (TextView) row.findViewById(R.id.amountInterestTicket);
                row.setTag(vh);
            } else {
                vh = (ViewHolder) row.getTag();
            }
            CalculatorItem.Item item = mItemList.get(position);
            vh.indexTextView.setText(String.valueOf(position+1));
            vh.dateTextView.setText(item.getTime());
            vh.amountTextView.setText(item.getAmount());
            vh.amountInterestTicketTextView.setText(item.getRaiseInterest());
            return row;
        }
    }

    private class ViewHolder {
        TextView indexTextView;
        TextView dateTextView;
        TextView amountTextView;
        TextView amountInterestTicketTextView;
    }

    /**
     * Serves as both the animated target and the frame listener for one bar. A single LayoutParams
     * with full width, zero initial height and weight 1 is reused and reapplied on every frame.
     */
    private class DataAnimatorListener implements ValueAnimator.AnimatorUpdateListener {

        private float y;
        private View target;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);

        public DataAnimatorListener(View target) {
            this.target = target;
            lp.weight = 1;
        }

        /**
         * Setter required by the ObjectAnimator property "y"; the bar height itself comes from the
         * update callback, not from this field.
         */
        public void setY(float y) {
            this.y = y;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // The animated value is a boxed Float, unboxed and truncated to whole pixels. A zero
            // height hides the bar with GONE, and any later non-zero frame makes it visible again.
            lp.height = (int) (float) (Float) animation.getAnimatedValue();
            if (lp.height == 0) {
                target.setVisibility(View.GONE);
            } else {
                if (target.getVisibility() != View.VISIBLE) {
                    target.setVisibility(View.VISIBLE);
                }
            }
            target.setLayoutParams(lp);
        }
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
