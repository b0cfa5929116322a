/*
 * Drives the flow for moving money out: it loads a redeem preview, lets the user pick an amount,
 * collects a password and submits the redemption. onCreate reads the transfer id and fires the
 * first preview request. Its success handler fills the fields and picks one of two modes. A zero
 * id gives a free amount in an editable field, while a nonzero id fixes the amount to the whole
 * available balance. In free mode every accepted edit in afterTextChanged sends a numbered preview
 * request, and only the newest reply updates the screen. The transfer button opens
 * XjgConfirmPasswordActivity, and its result reaches onConfirm, which submits the redemption and
 * opens the result screen.
 */
package com.ralriren.investment.android.ui.investment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.TypeReference;
import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.entity.DefaultProgressResult;
import com.ralriren.investment.android.entity.ProgressResult;
import com.ralriren.investment.android.entity.XjgPrepareRedeem;
import com.ralriren.investment.android.entity.XjgTransferResult;
import com.ralriren.investment.android.net.HttpResult;
import com.ralriren.investment.android.net.RequestHelper;
import com.ralriren.investment.android.net.SimpleCallback;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.ui.CommonBaseActivity;
import com.ralriren.investment.android.utils.BusinessHelper;
import com.ralriren.investment.android.utils.MenuHelper;
import com.ralriren.investment.android.utils.ToastBuilder;
import com.ralriren.investment.android.widget.ClearableEditText;
import com.ralriren.investment.android.widget.SimpleBlockedDialogFragment;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayout;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayoutDirection;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class XjgTransferActivity extends CommonBaseActivity implements
        View.OnClickListener, TextWatcher, SwipeRefreshLayout.OnRefreshListener {

    public static final int REQUEST_PASSWORD = 1;
    private static final String TAG = XjgTransferActivity.class.getSimpleName();
    /**
     * Sequence number of the latest amount-driven preview request. Replies carrying an older
     * number are ignored.
     */
    private int mRequestCount = 0;
    private TextView mTransferOneAmountTv;
    private View mTransferAllLayout;
    private View mTransferOneLayout;
    private View mTransferAll;
    private ClearableEditText mAmountEt;
    private TextView mAvailAmountTv;
    private TextView mProfitTv;
    private TextView mTotalAmountTv;
    private TextView mExpectedTimeTv;
    /**
     * Latest preview from the server, amounts in cents. It stays null until the first successful
     * load, and afterTextChanged does nothing while it is null.
     */
    private XjgPrepareRedeem mXjgPrepareRedeem;
    /**
     * Zero means the user enters any amount; nonzero locks the screen to redeeming the full
     * available amount. It is sent with every request.
     */
    private int mTransferId;
    private View mAmountHintTextView;
    private View mAnnouncementLayout;
    private TextView mAnnouncementView;

    /**
     * Only touches Hack.class when PatchVerifier.PREVENT_VERIFY is set and swallows any Throwable.
     * The same block appears in each anonymous class below.
     */
    public XjgTransferActivity() {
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
        setContentView(R.layout.activity_xjg_transfer);
        // On recreation the saved preview and id are restored. The preview is still requested
        // again at the end of onCreate.
        if (savedInstanceState != null) {
            mXjgPrepareRedeem = savedInstanceState.getParcelable("data");
            mTransferId = savedInstanceState.getInt("transId", 0);
        } else {
            mTransferId = getIntent().getIntExtra("transId", 0);
        }
        findView();

        // The field stays disabled until this request succeeds, so the user cannot type before a
        // preview exists.
        requestPrepareRedeem();
    }

    /**
     * Must only run once mXjgPrepareRedeem is non-null. Cent amounts are shown as yuan, and the
     * income tip panel is hidden when the tip is empty.
     */
    private void refreshView() {
        mAvailAmountTv.setText(BusinessHelper.formatAmountCent2Yuan(mXjgPrepareRedeem.getAvailAmount()) + "元");
        mProfitTv.setText(BusinessHelper.formatAmountCent2Yuan(mXjgPrepareRedeem.getProfit()) + "元");
        mTotalAmountTv.setText(BusinessHelper.formatAmountCent2Yuan(mXjgPrepareRedeem.getTotalAmount()) + "元");
        mExpectedTimeTv.setText(mXjgPrepareRedeem.getExpectedTime());

        if (TextUtils.isEmpty(mXjgPrepareRedeem.getIncomeDateTip())) {
            mAnnouncementLayout.setVisibility(View.GONE);
        } else {
            mAnnouncementLayout.setVisibility(View.VISIBLE);
            mAnnouncementView.setText(mXjgPrepareRedeem.getIncomeDateTip());
        }
    }

    private void findView() {
        mTransferAllLayout = findViewById(R.id.transfer_all_layout);
        mTransferOneLayout = findViewById(R.id.transfer_one_layout);
        mAmountEt = (ClearableEditText) findViewById(R.id.amount_et);
        mAvailAmountTv = (TextView) findViewById(R.id.avail_amount_tv);
        mProfitTv = (TextView) findViewById(R.id.profit_tv);
        mTotalAmountTv = (TextView) findViewById(R.id.total_amount_tv);
        mTransferOneAmountTv = (TextView) findViewById(R.id.transfer_one_amount);
        mExpectedTimeTv = (TextView) findViewById(R.id.expected_time_tv);

        findViewById(R.id.transfer_btn).setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
        mTransferAll = findViewById(R.id.transfer_all);
        mTransferAll.setOnClickListener(this);
        // Hidden until the first preview loads, and shown only in free-amount mode.
        mTransferAll.setVisibility(View.GONE);

        mAmountEt.addTextChangedListener(this);
        mAmountEt.setEnabled(false);

        mAmountHintTextView = findViewById(R.id.amount_hint_tv);

        mAnnouncementLayout = findViewById(R.id.announcement_layout);
        mAnnouncementView = (TextView) findViewById(R.id.announcement);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setTitle("转出");
        // mSwipeRefreshLayout comes from the base class; a pull reloads the full preview through
        // onRefresh.
        mSwipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("data", mXjgPrepareRedeem);
        outState.putInt("transId", mTransferId);
    }

    @Override
    public void prepareOptionsMenu(Menu menu) {
        super.prepareOptionsMenu(menu);
        MenuHelper.hideAllMenus(menu);
    }

    /**
     * Writes the title into this layout's own title view.
     */
    @Override
    public void setTitle(String title) {
        ((TextView) findViewById(R.id.title)).setText(title);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                finish();
                break;
            case R.id.transfer_all:
                // Amounts arrive in cents and the field holds yuan with two decimals. Setting the
                // text fires afterTextChanged, which sends a new preview request.
                mAmountEt.setText(String.valueOf(BigDecimal.valueOf(mXjgPrepareRedeem.getAvailAmount(), 2)));
                break;
            case R.id.transfer_btn:
                String amountStr = mAmountEt.getText().toString();
                // An empty field or a lone decimal point is treated as 0 so the parse below does
                // not fail; 0 then only shows the prompt toast.
                if (TextUtils.isEmpty(amountStr) || ".".equals(amountStr)) {
                    amountStr = "0";
                }
                double amount = Double.parseDouble(amountStr);
                if (0 == amount) {
                    new ToastBuilder("请先输入转出金额").show();
                    break;
                }
                Intent intent = new Intent(this, XjgConfirmPasswordActivity.class);
                intent.putExtra("type", "转出");
                intent.putExtra("amount", BusinessHelper.formatAmountDecimal_2(amount));
                startActivityForResult(intent, REQUEST_PASSWORD);
                overridePendingTransition(0, 0);
            default:
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The password screen returns the entered password in its result extras. Cancelling it, or
        // any other request code, submits nothing.
        if (requestCode == REQUEST_PASSWORD && resultCode == RESULT_OK) {
            String password = data.getStringExtra("password");
            onConfirm(password);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // In fixed mode (nonzero id) this does nothing, so the setText in the load handler does
        // not send a preview request. Here the typed yuan value is converted to cents with
        // movePointRight(2) and compared with the available cents. When it is too large, the last
        // character is deleted. That edit fires this callback again, so trimming repeats until the
        // value fits. Example: available 1000 cents, typing "15" gives 1500 > 1000, so "5" is
        // removed. "1" gives 100, which sends a request with count incremented.
        if (mTransferId == 0 && mXjgPrepareRedeem != null) {
            String amountStr = s.toString();
            if (TextUtils.isEmpty(amountStr) || ".".equals(amountStr)) {
                amountStr = "0";
            }
            double amount = new BigDecimal(amountStr).movePointRight(2).doubleValue();
            if (amount > mXjgPrepareRedeem.getAvailAmount()) {
                s.delete(s.length() - 1, s.length());
            } else {
                ++mRequestCount;
                requestPrepareRedeem(String.valueOf(amountStr), mRequestCount);
            }
        }
    }

    /**
     * Full preview load with applyAmount "0", used at start and on pull-to-refresh. It shows a
     * blocking dialog that each reply path dismisses.
     */
    private void requestPrepareRedeem() {
        //commit action use simple dialog
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        final SimpleBlockedDialogFragment mBlockedDialogFragment = SimpleBlockedDialogFragment.newInstance();
        mBlockedDialogFragment.updateMessage(getString(R.string.progress_bar_committing_please_wait));
        mBlockedDialogFragment.show(ft, "block_dialog");

        RequestHelper.getRequest("https://app.finance.example/app/hqb/1.6/prepareRedeem", new TypeReference<HttpResult<XjgPrepareRedeem>>() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {
                    }
                }
            }
        }, new SimpleCallback<HttpResult<XjgPrepareRedeem>>() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {
                    }
                }
            }

            @Override
            public void onResponseSuccessful(HttpResult<XjgPrepareRedeem> response) {
                mSwipeRefreshLayout.setRefreshing(false);
                if (response.getErrorCode() == 0) {
                    // After a successful load, pull-to-refresh is turned off.
                    enableDisableSwipeRefresh(false);
                    mXjgPrepareRedeem = response.getData();
                    // Fixed mode shows the single-amount layout and puts the whole available
                    // balance into the field as yuan, keeping it disabled. Free mode reveals the
                    // transfer-all button and enables typing.
                    if (mTransferId != 0) {
                        mTransferAllLayout.setVisibility(View.GONE);
                        mTransferOneLayout.setVisibility(View.VISIBLE);

                        mTransferOneAmountTv.setText(BusinessHelper.formatAmountCent2Yuan(mXjgPrepareRedeem.getAvailAmount()) + "元");
                        mAmountHintTextView.setVisibility(View.GONE);
                        mAmountEt.setText(String.valueOf(BigDecimal.valueOf(mXjgPrepareRedeem.getAvailAmount(), 2)));
                        mAmountEt.setEnabled(false);
                    } else {
                        mTransferAll.setVisibility(View.VISIBLE);
                        mAmountEt.setEnabled(true);
                    }
                    refreshView();
                } else {
                    toastErrorMessage();
                }
                mBlockedDialogFragment.dismissAllowingStateLoss();
            }

            @Override
            public void onServerError() {
                mSwipeRefreshLayout.setRefreshing(false);
                mBlockedDialogFragment.dismissAllowingStateLoss();
            }
        }).addParameter("applyAmount", "0").addParameter("transId", String.valueOf(mTransferId)).enqueue();

    }

    /**
     * Preview for a typed amount, with no dialog. count is the value of mRequestCount when the
     * request was sent.
     */
    private void requestPrepareRedeem(String amount, final int count) {
        RequestHelper.getRequest("https://app.finance.example/app/hqb/1.6/prepareRedeem", new TypeReference<HttpResult<XjgPrepareRedeem>>() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {
                    }
                }
            }
        }, new SimpleCallback<HttpResult<XjgPrepareRedeem>>() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {
                    }
                }
            }

            @Override
            public void onResponseSuccessful(HttpResult<XjgPrepareRedeem> response) {
                // only the latest request updates the view
                if (count == mRequestCount) {
                    if (response.getErrorCode() == 0) {
                        mXjgPrepareRedeem = response.getData();
                        refreshView();
                    } else {
                        toastErrorMessage();
                    }
                }
            }

            @Override
            public void onServerError() {
                // A failure is reported only for the newest request; failures of stale requests
                // pass silently.
                if (count == mRequestCount) {
                    new ToastBuilder("获取预计收益失败，请稍后重试").show();
                }
            }
        }).addParameter("applyAmount", amount).addParameter("transId", String.valueOf(mTransferId)).enqueue();

    }

    /**
     * Submits the redemption with the field's text as applyAmount (yuan, as typed), the transfer
     * id and the password. On success it opens the result screen with the progress steps, tip and
     * isTransfer true. It then sets RESULT_OK, finishes this screen and calls
     * BusinessHelper.triggerAfterMoneyChanged. On a server error only the dialog is dismissed.
     */
    public void onConfirm(String password) {
        //commit action use simple dialog
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        final SimpleBlockedDialogFragment mBlockedDialogFragment = SimpleBlockedDialogFragment.newInstance();
        mBlockedDialogFragment.updateMessage(getString(R.string.progress_bar_committing_please_wait));
        mBlockedDialogFragment.show(ft, "block_dialog");

        RequestHelper.getRequest("https://app.finance.example/app/hqb/1.6/applyRedeem", new TypeReference<HttpResult<XjgTransferResult>>() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {
                    }
                }
            }
        }, new SimpleCallback<HttpResult<XjgTransferResult>>() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {
                    }
                }
            }

            @Override
            public void onResponseSuccessful(HttpResult<XjgTransferResult> response) {
                if (response.getErrorCode() == 0) {
                    XjgTransferResult data = response.getData();
                    Intent intent = new Intent(XjgTransferActivity.this, XjgTransferAndCancelResultActivity.class);
                    intent.putParcelableArrayListExtra("data", makeResultEntity(data));
                    intent.putExtra("tip", data != null && data.getResult() != null ? data.getResult().getResultTip() : null);
                    intent.putExtra("isTransfer", true);
                    startActivity(intent);
                    setResult(RESULT_OK);
                    finish();
                    BusinessHelper.triggerAfterMoneyChanged();
                } else {
                    toastErrorMessage(48);
                }
                mBlockedDialogFragment.dismissAllowingStateLoss();
            }

            @Override
            public void onServerError() {
                mBlockedDialogFragment.dismissAllowingStateLoss();
            }
        }).addParameter("applyAmount", mAmountEt.getText().toString()).
                addParameter("transId", String.valueOf(mTransferId)).addParameter("payPasspord", password).enqueue();
    }

    /**
     * Turns the server's process items into display steps, keeping their order. Missing result
     * data shows a format-error toast, and the list comes back empty.
     */
    private ArrayList<ProgressResult> makeResultEntity(XjgTransferResult data) {
        ArrayList<ProgressResult> list = new ArrayList<>();
        if (data != null && data.getResult() != null && data.getResult().getProcessItem() != null) {
            List<XjgTransferResult.ResultBean.ProcessItemBean> processItems = data.getResult().getProcessItem();
            for (int i = 0; i < processItems.size(); i++) {
                XjgTransferResult.ResultBean.ProcessItemBean bean = processItems.get(i);
                DefaultProgressResult result = new DefaultProgressResult();
                result.setTitle(bean.getDesc());
                result.setDesc(bean.getContent());
                result.setDone(false);
                list.add(result);
                // the current step and every step before it count as done
                if ("current".equals(bean.getStatus())) {
                    // Example: statuses [done, current, pending] reach "current" at i=1, which
                    // marks items 1 and 0 done and leaves item 2 not done. If no item is
                    // "current", none are marked done.
                    for (int m = i; m >= 0; m--) {
                        ((DefaultProgressResult) list.get(m)).setDone(true);
                    }
                }
            }
        } else {
            new ToastBuilder("转出结果格式错误").setDuration(Toast.LENGTH_LONG).show();
        }
        return list;
    }

    /**
     * Reloads the redeem data when the layout is pulled to refresh.
     *
     * @param direction which direction the swipe refresh layout was pulled
     */
    @Override
    public void onRefresh(SwipeRefreshLayoutDirection direction) {
        requestPrepareRedeem();
    }
}
