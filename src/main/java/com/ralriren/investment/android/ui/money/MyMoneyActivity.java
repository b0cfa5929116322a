/*
 * Shows the signed-in user's capital: a summary total, a breakdown for three products and a
 * two-bar chart that compares earned income with expected interest. Data comes from a single GET
 * request in refresh. Its success callback replaces mMyMoney and then redraws the chart
 * (refreshBar) and the text cells (refreshData). refresh runs once after onPostCreate through the
 * swipe layout, again on each pull-down, and in onResume when PageReferenceManager marks the page
 * stale. Each request moves that page state to REFRESHING and then to DONE or back to
 * NEED_TO_REFRESH. The withdrawal flow and its profile-completion step for recharge start
 * prerequisite screens, which report back through onActivityResult so the same flow runs again.
 */
package com.ralriren.investment.android.ui.money;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.common.PageReferenceManager;
import com.ralriren.investment.android.common.SpHelper;
import com.ralriren.investment.android.entity.MyMoney;
import com.ralriren.investment.android.entity.PageInfo;
import com.ralriren.investment.android.entity.user.User;
import com.ralriren.investment.android.net.HttpResult;
import com.ralriren.investment.android.net.RequestHelper;
import com.ralriren.investment.android.net.SimpleCallback;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.ui.FragmentBaseActivity;
import com.ralriren.investment.android.ui.passport.FillUserDataActivity;
import com.ralriren.investment.android.ui.passport.LoginActivity;
import com.ralriren.investment.android.ui.pay.CashWithdrawalInfoActivity;
import com.ralriren.investment.android.ui.pay.RechargeFinancingApi;
import com.ralriren.investment.android.ui.sc.SetTradePasswordActivity;
import com.ralriren.investment.android.utils.BusinessHelper;
import com.ralriren.investment.android.utils.IntroduceTipHelper;
import com.ralriren.investment.android.utils.MenuHelper;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayout;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayoutDirection;

/**
 * Serves as its own click listener for the buttons and tip areas, and as the refresh listener for
 * the inherited swipe layout.
 */
public class MyMoneyActivity extends FragmentBaseActivity implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = MyMoneyActivity.class.getSimpleName();
    /**
     * Request codes for startActivityForResult. The three values must stay distinct, because
     * onActivityResult tests them in order and acts on the first match.
     */
    private static final int REQUEST_SET_TRADE_PASSWORD = 3;
    /**
     * Taken from RechargeFinancingApi instead of defined here, so a profile-completion result with
     * that code is recognised in onActivityResult and the recharge is started again.
     */
    private static final int REQUEST_COMPLETE_PROFILE_FOR_RECHARGE = RechargeFinancingApi.REQUEST_COMPLETE_PROFILE_FOR_RECHARGE;
    private static final int REQUEST_COMPLETE_PROFILE_CASH_WITHDRAWAL = 5;

    // Chart bar
    private View mXAxis;
    /**
     * Amount labels for the chart. refreshBar moves their FrameLayout containers sideways so they
     * line up with the bars.
     */
    private TextView mAllGainAmountView;
    private TextView mWillGainInterestView;
    private View mAllGainAmountLayout;
    private View mWillGainInterestLayout;
    /**
     * Bars whose height, margins and alignment rules are rebuilt from scratch on every refreshBar
     * call.
     */
    private View mAllGainAmountBar;
    private View mWillGainInterestBar;
    private RelativeLayout mChartLayout;

    // Total
    private TextView mTotalView;

    // Detail Cell - Huli
    private TextView mAmountHuliView;
    private TextView mWillGainPrincipalForHuliView;
    private TextView mBlockedBalanceHuliView;
    private TextView mCurrentBalanceHuliView;

    // Detail Cell - P2P
    private TextView mAmountP2pView;
    private TextView mWillGainPrincipalForP2pView;
    private TextView mBlockedBalanceP2pView;
    private TextView mCurrentBalanceP2pView;

    // Detail Cell - XJG
    private TextView mAmountXjgView;
    private TextView mWillGainPrincipalForXjgView;
    private TextView mBlockedBalanceXjgView;
    private TextView mRedeemingBalanceXjgView;

    private TextView mAmountView;

    /**
     * Starts as an empty object so the tip handlers in onClick have something to read before the
     * first response arrives. Each successful response replaces it entirely.
     */
    private MyMoney mMyMoney = new MyMoney();

    /**
     * Cached in onCreate and read by refreshBar for dimensions, so refreshBar must not run before
     * onCreate.
     */
    private Resources mResources;
    private SharedPreferences mSP;

    public MyMoneyActivity() {
        // Referencing Hack keeps the class from being pre-verified, so it stays patchable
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
        setContentView(R.layout.activity_my_money);
        mResources = getResources();
        mSP = PreferenceManager.getDefaultSharedPreferences(this);

        // Total
        mTotalView = (TextView) findViewById(R.id.total);

        // Huli
        mAmountHuliView = (TextView) findViewById(R.id.amount_huli);
        mWillGainPrincipalForHuliView =
                (TextView) findViewById(R.id.will_gain_principal_for_huli);
        mBlockedBalanceHuliView = (TextView) findViewById(R.id.blocked_balance_huli);
        mCurrentBalanceHuliView = (TextView) findViewById(R.id.current_balance_huli);

        // P2P
        mAmountP2pView = (TextView) findViewById(R.id.amount_p2p);
        mWillGainPrincipalForP2pView =
                (TextView) findViewById(R.id.will_gain_principal_for_p2p);
        mBlockedBalanceP2pView = (TextView) findViewById(R.id.blocked_balance_p2p);
        mCurrentBalanceP2pView = (TextView) findViewById(R.id.current_balance_p2p);

        // XJG
        mAmountXjgView = (TextView) findViewById(R.id.amount_xjg);
        mWillGainPrincipalForXjgView =
                (TextView) findViewById(R.id.will_gain_principal_for_xjg);
        mBlockedBalanceXjgView = (TextView) findViewById(R.id.blocked_balance_xjg);
        mRedeemingBalanceXjgView = (TextView) findViewById(R.id.redeeming_balance_xjg);

        // 资金总额
        mAmountView = (TextView) findViewById(R.id.amount);

        // Chart Text
        mAllGainAmountLayout = findViewById(R.id.all_gain_amount_layout);
        mWillGainInterestLayout = findViewById(R.id.will_gain_interest_layout);
        mAllGainAmountView = (TextView) findViewById(R.id.all_gain_amount);
        mWillGainInterestView = (TextView) findViewById(R.id.will_gain_interest);
        // Tapping either tip area shows the description carried by the latest response; see
        // onClick.
        findViewById(R.id.all_gain_amount_tip_layout).setOnClickListener(this);
        findViewById(R.id.will_gain_interest_tip_layout).setOnClickListener(this);

        // Button Layout
        findViewById(R.id.recharge).setOnClickListener(this);
        findViewById(R.id.cash_withdrawal).setOnClickListener(this);

        // Looks up the axis and bar views. refreshBar later replaces their layout params and makes
        // them visible.
        initChart();
    }

    private void initChart() {
        // The cast requires chart_layout to be a RelativeLayout, because refreshBar builds
        // RelativeLayout rules for its children.
        mChartLayout = (RelativeLayout) findViewById(R.id.chart_layout);
        mXAxis = mChartLayout.findViewById(R.id.x_axis);
        mAllGainAmountBar = mChartLayout.findViewById(R.id.all_gain_amount_bar);
        mWillGainInterestBar = mChartLayout.findViewById(R.id.will_gain_interest_bar);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setTitle(R.string.my_money);
        // mSwipeRefreshLayout is inherited from the base activity. This listener sends pull
        // gestures to onRefresh.
        mSwipeRefreshLayout.setOnRefreshListener(this);
        //获取数据
        mSwipeRefreshLayout.post(new Runnable() {
            {
                // The same patch-verification reference as in the constructor. Each anonymous
                // class is a class of its own, so each one carries its own copy.
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {
                    }
                }
            }

            @Override
            public void run() {
                // Posting defers the first load until the layout's message queue runs. The spinner
                // is switched on explicitly, and onRefresh is called directly to start the
                // request.
                mSwipeRefreshLayout.setRefreshing(true);
                onRefresh(SwipeRefreshLayoutDirection.TOP);
            }
        });
        BusinessHelper.refreshPrizeInfo(this);
    }

    @Override
    public void prepareOptionsMenu(Menu menu) {
        // Hides every item first, so the money-statement action is the only one this screen shows.
        MenuHelper.hideAllMenus(menu);
        menu.findItem(R.id.action_money_statement).setVisible(true);
    }

    /**
     * Lays out the two-bar chart from amounts held in cents and converted to yuan as doubles. The
     * larger magnitude gets barMaxHeight. The one-pixel x axis sits under both bars when both are
     * non-negative, at the top when both are negative, and between them for mixed signs. The chart
     * layout must already be measured, since its width drives the horizontal centring; this method
     * is only called from the request callback.
     */
    protected void refreshBar() {
        double allGainAmount = mMyMoney.getAllGainAmount() / 100D;
        double willGainInterest = mMyMoney.getWillGainInterest() / 100D;

        // 参考 dimens.xml 中
        int barMaxHeight =
                mResources.getDimensionPixelOffset(R.dimen.dimen_80_dip) - 1;
        int xAxisWidth = 1;
        int containerWidth =
                       mChartLayout.getWidth() - mChartLayout.getPaddingLeft()
                       - mChartLayout.getPaddingRight();
        // The span the bars must cover; only the mixed-sign branch below reads it. For mixed signs
        // it is the distance between the two values, so 30.0 and -10.0 give 40.0.
        double max;
        if (allGainAmount >= 0D && willGainInterest >= 0D) {
            max = Math.max(allGainAmount, willGainInterest);
        } else if (allGainAmount < 0D && willGainInterest < 0D) {
            max = -Math.min(allGainAmount, willGainInterest);
        } else {
            max = Math.abs(allGainAmount - willGainInterest);
        }

        int dividerWidth = mResources.getDimensionPixelOffset(R.dimen.dimen_89_dip);
        int barWidth = mResources.getDimensionPixelOffset(R.dimen.dimen_36_dip);
        RelativeLayout.LayoutParams xAxisLayoutParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, xAxisWidth);
        RelativeLayout.LayoutParams allGainAmountBarLayoutParams =
                new RelativeLayout.LayoutParams(barWidth, 0);
        RelativeLayout.LayoutParams willGainInterestBarLayoutParams =
                new RelativeLayout.LayoutParams(barWidth, 0);

        // Centres the pair of bars with the divider between them. Example: a containerWidth of
        // 600, barWidth of 72 and dividerWidth of 178 give a leftMargin of (600 - 144 - 178) / 2 =
        // 139 for the first bar and 139 + 72 + 178 = 389 for the second.
        int leftMargin = (containerWidth - barWidth * 2 - dividerWidth) / 2;
        allGainAmountBarLayoutParams.leftMargin = leftMargin;
        willGainInterestBarLayoutParams.leftMargin =
                leftMargin  + barWidth + dividerWidth;

        // 0 -> barHeight, 0 -> -barHeight
        int allGainAmountBarHeight;
        int willGainInterestBarHeight;


        // Both non-negative: the axis is pushed down by barMaxHeight, and both bars align to its
        // bottom with a 1-pixel bottom margin. They therefore stand on the axis line instead of
        // covering it.
        if (allGainAmount >= 0D && willGainInterest >= 0D) {
            xAxisLayoutParams.topMargin = barMaxHeight;
            allGainAmountBarLayoutParams.bottomMargin = 1;
            willGainInterestBarLayoutParams.bottomMargin = 1;
            allGainAmountBarLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.x_axis);
            willGainInterestBarLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.x_axis);

            // Both-zero is handled on its own so the ratios below never divide by zero. In each
            // remaining branch the divisor is the strictly larger value and so is positive.
            // Example with barMaxHeight 159: 200.0 and 50.0 give heights of 159 and (int)(50 / 200
            // * 159) = 39.
            if (allGainAmount == 0D && willGainInterest == 0D) {
                allGainAmountBarHeight = 0;
                willGainInterestBarHeight = 0;
            } else if (allGainAmount > willGainInterest) {
                allGainAmountBarHeight = barMaxHeight;
                willGainInterestBarHeight = (int) (willGainInterest / allGainAmount * barMaxHeight);
            } else {
                willGainInterestBarHeight = barMaxHeight;
                allGainAmountBarHeight = (int) (allGainAmount / willGainInterest * barMaxHeight);
            }
        } else if (allGainAmount < 0D && willGainInterest < 0D) {
            // Both negative: the axis goes to the top and the bars hang below it. Dividing one
            // negative by another gives a positive ratio, and the more negative value, which has
            // the larger magnitude, gets the full height.
            xAxisLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            allGainAmountBarLayoutParams.addRule(RelativeLayout.BELOW, R.id.x_axis);
            willGainInterestBarLayoutParams.addRule(RelativeLayout.BELOW, R.id.x_axis);

            if (allGainAmount < willGainInterest) {
                allGainAmountBarHeight = barMaxHeight;
                willGainInterestBarHeight = (int) (willGainInterest / allGainAmount * barMaxHeight);
            } else {
                willGainInterestBarHeight = barMaxHeight;
                allGainAmountBarHeight = (int) (allGainAmount / willGainInterest * barMaxHeight);
            }
        } else {
            // Mixed signs: both heights scale by max, the positive one upward and the negative one
            // downward. Example with barMaxHeight 159: 30.0 and -10.0 give 119 and (int)(-39.75) =
            // -39, because the cast truncates toward zero.
            allGainAmountBarHeight =
                    (int) (allGainAmount / max * barMaxHeight);
            willGainInterestBarHeight =
                    (int) (willGainInterest / max * barMaxHeight);

            // The axis topMargin equals the non-negative bar's height, so that bar fits above the
            // axis and the negative bar hangs from its top edge with a 1-pixel gap. A zero amount
            // paired with a negative one also lands here; it gets a bar of height 0 and an axis
            // topMargin of 0.
            if (allGainAmount >= 0D) {
                xAxisLayoutParams.topMargin = allGainAmountBarHeight;
                allGainAmountBarLayoutParams.bottomMargin = 1;
                allGainAmountBarLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.x_axis);
                willGainInterestBarLayoutParams.topMargin = 1;
                willGainInterestBarLayoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.x_axis);
            } else {
                xAxisLayoutParams.topMargin = willGainInterestBarHeight;
                allGainAmountBarLayoutParams.topMargin = 1;
                allGainAmountBarLayoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.x_axis);
                willGainInterestBarLayoutParams.bottomMargin = 1;
                willGainInterestBarLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.x_axis);
            }
        }

        // The layout params need magnitudes. Direction is already expressed by the ALIGN_TOP,
        // ALIGN_BOTTOM or BELOW rules chosen above.
        allGainAmountBarLayoutParams.height = Math.abs(allGainAmountBarHeight);
        willGainInterestBarLayoutParams.height = Math.abs(willGainInterestBarHeight);

        // New params objects replace the old ones on every call, so rules added on an earlier
        // refresh never carry over.
        mXAxis.setLayoutParams(xAxisLayoutParams);
        mAllGainAmountBar.setLayoutParams(allGainAmountBarLayoutParams);
        mWillGainInterestBar.setLayoutParams(willGainInterestBarLayoutParams);

        mXAxis.setVisibility(View.VISIBLE);
        mAllGainAmountBar.setVisibility(View.VISIBLE);
        mWillGainInterestBar.setVisibility(View.VISIBLE);

        // The casts assume both label layouts sit inside a FrameLayout. Their existing params are
        // edited in place and applied again below.
        FrameLayout.LayoutParams allGainAmountLayoutParams =
                (FrameLayout.LayoutParams) mAllGainAmountLayout.getLayoutParams();
        FrameLayout.LayoutParams willGainInterestLayoutParams =
                (FrameLayout.LayoutParams) mWillGainInterestLayout.getLayoutParams();

        // Each label starts a fixed offset to the left of its bar's leftMargin; the two offsets
        // differ.
        allGainAmountLayoutParams.leftMargin =
                allGainAmountBarLayoutParams.leftMargin
                - mResources.getDimensionPixelOffset(R.dimen.dimen_15_dip);
        willGainInterestLayoutParams.leftMargin =
                willGainInterestBarLayoutParams.leftMargin
                - mResources.getDimensionPixelOffset(R.dimen.dimen_12_dip);

        // The labels are formatted from the raw cent values, not from the yuan doubles used for
        // sizing.
        mAllGainAmountView.setText(
                BusinessHelper.formatAmountCent2Yuan(mMyMoney.getAllGainAmount()));
        mWillGainInterestView.setText(
                BusinessHelper.formatAmountCent2Yuan(mMyMoney.getWillGainInterest()));

        // Setting the params again makes the edited margins take effect on the next layout pass.
        mAllGainAmountLayout.setLayoutParams(allGainAmountLayoutParams);
        mWillGainInterestLayout.setLayoutParams(willGainInterestLayoutParams);

        mAllGainAmountLayout.setVisibility(View.VISIBLE);
        mWillGainInterestLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Copies the latest response into the text cells. It passes each getter's value straight to
     * setText and adds no formatting, unlike the chart labels.
     */
    private void refreshData() {
        mTotalView.setText(mMyMoney.getCurrentCapital());

        mAmountView.setText(mMyMoney.getAmount());

        mAmountHuliView.setText(mMyMoney.getAmountHuli());
        mWillGainPrincipalForHuliView.setText(mMyMoney.getWillGainPrincipalForHuli());
        mBlockedBalanceHuliView.setText(mMyMoney.getBlockedBalanceHuli());
        mCurrentBalanceHuliView.setText(mMyMoney.getCurrentBalanceHuli());

        mAmountP2pView.setText(mMyMoney.getAmountP2P());
        mWillGainPrincipalForP2pView.setText(mMyMoney.getWillGainPrincipalForP2P());
        mBlockedBalanceP2pView.setText(mMyMoney.getBlockedBalanceP2P());
        mCurrentBalanceP2pView.setText(mMyMoney.getCurrentBalanceP2P());

        mAmountXjgView.setText(mMyMoney.getAmountXjg());
        mWillGainPrincipalForXjgView.setText(mMyMoney.getWillGainPrincipalForXjg());
        mBlockedBalanceXjgView.setText(mMyMoney.getBlockedBalanceXjg());
        mRedeemingBalanceXjgView.setText(mMyMoney.getRedeemingBalanceXjg());
    }

    @Override
    public void onRefresh(SwipeRefreshLayoutDirection direction) {
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only when PageReferenceManager reports NEED_TO_REFRESH for mPageId, which this
        // class sets after a failed request. Any other state skips the reload.
        PageInfo.StateRefresh state = PageReferenceManager.needToRefresh(mPageId);
        if (state == PageInfo.StateRefresh.NEED_TO_REFRESH) {
            refresh();
        }
    }

    public void refresh() {
        // Marks the page as REFRESHING before the request goes out. The callbacks below then set
        // DONE or NEED_TO_REFRESH.
        PageReferenceManager.setRefreshByKey(mPageId, PageInfo.StateRefresh.REFRESHING);
        // The anonymous TypeReference subclass keeps the full generic type HttpResult<MyMoney>,
        // which erasure would otherwise drop, so fastjson can build the nested object.
        RequestHelper.getRequest("https://api.example/app/1.4/mycapital/chart",
                new TypeReference<HttpResult<MyMoney>>() {
                    {
                        if (PatchVerifier.PREVENT_VERIFY) {
                            try {
                                System.out.println(Hack.class);
                            } catch (Throwable e) {
                            }
                        }
                    }
                },
                new SimpleCallback<HttpResult<MyMoney>>() {
                    {
                        if (PatchVerifier.PREVENT_VERIFY) {
                            try {
                                System.out.println(Hack.class);
                            } catch (Throwable e) {
                            }
                        }
                    }

                    @Override
                    public void onResponseSuccessful(HttpResult<MyMoney> response) {
                        // The spinner stops on every reply, whatever its error code.
                        mSwipeRefreshLayout.setRefreshing(false);
                        // An error code of 0 means success. The chart is drawn before the text
                        // cells, and the page is marked DONE only after both. Any other code keeps
                        // the previous mMyMoney on screen, marks the page stale so the next
                        // onResume retries, and shows the error.
                        if (response.getErrorCode() == 0) {
                            mMyMoney = response.getData();
                            refreshBar();
                            refreshData();
                            PageReferenceManager
                                    .setRefreshByKey(mPageId, PageInfo.StateRefresh.DONE);
                        } else {
                        	PageReferenceManager.setRefreshByKey(mPageId, PageInfo.StateRefresh.NEED_TO_REFRESH);
                            toastErrorMessage();
                        }
                    }

                    @Override
                    public void onServerError() {
                    	// A server failure shows no toast. It only marks the page stale, so
                    	// onResume retries, and stops the spinner.
                    	PageReferenceManager.setRefreshByKey(mPageId, PageInfo.StateRefresh.NEED_TO_REFRESH);
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }).enqueue();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.cash_withdrawal:
            gotoCashWithdrawal();
            break;

        case R.id.recharge:
            gotoRecharge();
            break;

        // The descriptions come from the current mMyMoney, which is the empty initial object until
        // a response arrives.
        case R.id.all_gain_amount_tip_layout:
            IntroduceTipHelper.showInfo(this,
                                        R.string.history_income,
                                        mMyMoney.getAllGainAmountDesc());
            break;

        case R.id.will_gain_interest_tip_layout:
            IntroduceTipHelper.showInfo(this,
                                        R.string.total_expected_income,
                                        mMyMoney.getWillGainInterestDesc());
            break;

        case R.id.parent_layout:
            startActivity(new Intent(this, MoneyDetailActivity.class));
            break;

        default:
            break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On RESULT_OK, each prerequisite screen re-enters the flow that launched it, and that
        // flow runs all its checks again. Cancelled results do nothing.
        if (requestCode == REQUEST_COMPLETE_PROFILE_FOR_RECHARGE) {
            if (resultCode == RESULT_OK) {
                gotoRecharge();
            }
        } else if (requestCode == REQUEST_COMPLETE_PROFILE_CASH_WITHDRAWAL) {
            if (resultCode == RESULT_OK) {
                gotoCashWithdrawal();
            }
        } else if (requestCode == REQUEST_SET_TRADE_PASSWORD) {
            if (resultCode == RESULT_OK) {
                gotoCashWithdrawal();
            }
        }
    }

    /**
     * Opens login with startActivity, not for a result, so a flow stopped here does not resume
     * after sign-in; the user has to tap again.
     */
    private boolean checkLogin() {
        if (!User.isLogin()) {
            startActivity(new Intent(this, LoginActivity.class));
            return false;
        }
        return true;
    }

    /**
     * All checks for recharge are left to RechargeFinancingApi.
     */
    private void gotoRecharge() {
        // 充值
        RechargeFinancingApi.recharge(this, true);
    }

    /**
     * Checks three gates in order: sign-in, real-name authentication, then trade password. A
     * failing gate shows at most one dialog and returns. The positive button starts the missing
     * step for a result, and onActivityResult calls back here, so every gate is checked again. The
     * negative buttons have null listeners and only dismiss the dialog.
     */
    private void gotoCashWithdrawal() {
        // 提现
        if (!checkLogin()) {
            return;
        }
        if (!SpHelper.isRealNameAuthenticated()) {
            // 未进行实名认证，提示
            new AlertDialog.Builder(MyMoneyActivity.this)
                    .setMessage(R.string.no_real_name_auth_hint)
                    .setPositiveButton(R.string.real_name_auth,
                            new DialogInterface.OnClickListener() {
                                {
                                    if (PatchVerifier.PREVENT_VERIFY) {
                                        try {
                                            System.out.println(Hack.class);
                                        } catch (Throwable e) {
                                        }
                                    }
                                }

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivityForResult(
                                            new Intent(MyMoneyActivity.this,
                                                    FillUserDataActivity.class),
                                            REQUEST_COMPLETE_PROFILE_CASH_WITHDRAWAL);
                                }
                            })
                    .setNegativeButton(R.string.withdrawal_not_now, null)
                    .show();
            return;
        }
        if (!SpHelper.hasTradePassword()) {
            // 未设置交易密码，提示
            new AlertDialog.Builder(MyMoneyActivity.this)
                    .setMessage(R.string.no_trade_password_hint)
                    .setPositiveButton(R.string.set_immediately,
                            new DialogInterface.OnClickListener() {
                                {
                                    if (PatchVerifier.PREVENT_VERIFY) {
                                        try {
                                            System.out.println(Hack.class);
                                        } catch (Throwable e) {
                                        }
                                    }
                                }

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivityForResult(
                                            new Intent(MyMoneyActivity.this,
                                                    SetTradePasswordActivity.class),
                                            REQUEST_SET_TRADE_PASSWORD);
                                }
                            })
                    .setNegativeButton(R.string.withdrawal_not_now, null)
                    .show();
            return;
        }

        // Reached only when all three gates pass.
        startActivity(new Intent(MyMoneyActivity.this, CashWithdrawalInfoActivity.class));
    }

    @Override
    protected String getTag() {
        // Hands the class's simple name to the base activity.
        return TAG;
    }
}
