/*
 * Runs a bank-card binding form. It loads the user's current bank details from the server and lets
 * the user pick a bank and enter a card number and reserved mobile. It then requests a
 * verification code and submits that code to finish binding. mMyBankInfo is the shared state:
 * fetchBankInfo fills it, onActivityResult updates it after a bank is picked, and it is saved
 * across recreation. Every click is refused while it is null. A fetch_code click runs
 * verifyBankInfo, whose success starts the countdown, and a sure_bind_bank click runs
 * fetchBindCard, which on errorCode 0 or 2 opens the result screen and closes this one.
 */
package com.ralriren.investment.android.ui.pay;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.common.PageReferenceManager;
import com.ralriren.investment.android.component.html.AppHtmlParser;
import com.ralriren.investment.android.entity.InvestBankEntity;
import com.ralriren.investment.android.entity.MyBankInfoEntity;
import com.ralriren.investment.android.entity.PageInfo;
import com.ralriren.investment.android.entity.user.User;
import com.ralriren.investment.android.net.HttpResult;
import com.ralriren.investment.android.net.RequestHelper;
import com.ralriren.investment.android.net.SimpleCallback;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.ui.CommonBaseActivity;
import com.ralriren.investment.android.utils.BusinessHelper;
import com.ralriren.investment.android.utils.HintRequestUtil;
import com.ralriren.investment.android.utils.MenuHelper;
import com.ralriren.investment.android.utils.ToastBuilder;
import com.ralriren.investment.android.utils.UiHelper;
import com.ralriren.investment.android.widget.ClearableEditText;
import com.ralriren.investment.android.widget.CountDownTextView;
import com.ralriren.investment.android.widget.SimpleBlockedDialogFragment;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayout;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayoutDirection;

import java.util.HashMap;
import java.util.Map;

public class BindFinancingCardActivity extends CommonBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Returned from getTag for the base activity.
     */
    private static final String TAG = BindFinancingCardActivity.class.getSimpleName();

    /**
     * Matches the bank picker's result in onActivityResult; results with any other request code
     * are ignored there.
     */
    private static final int GET_BANK_REQUEST_CODE = 256;

    /**
     * Sent as the accountType request parameter when bank info is loaded. It comes from the
     * launching intent or from saved state.
     */
    private int mAccountType;

    private TextView mNameTextView;

    private TextView mUserIdCardTextView;

    private TextView mSelectBankTextView;

    private ClearableEditText mBankCardNumberEditText;

    private ClearableEditText mReservedMobileEditText;

    private ClearableEditText mAuthCodeEditText;

    private CheckBox mAgreeProtocolCheckBox;

    private CountDownTextView mFetchCodeTextView;

    private TextView mProtocolTextView;

    private TextView mBindInvestCardHintTextView;

    private Button mSureBindBankButton;

    /**
     * Stays null until a fetch succeeds with errorCode 0 or state is restored; onClick refuses
     * every action while it is null.
     */
    private MyBankInfoEntity mMyBankInfo;

    /**
     * When PatchVerifier.PREVENT_VERIFY is set, this prints Hack.class, and any Throwable is
     * swallowed so construction never fails here; the anonymous classes below repeat the same
     * block.
     */
    public BindFinancingCardActivity() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_invest_card);

        if (savedInstanceState == null) {
            // A launch without the extra falls back to account type 2.
            mAccountType = getIntent().getIntExtra("accountType", 2);
        } else {
            mAccountType = savedInstanceState.getInt("accountType");
            // Restored info lets clicks work before the reload finishes; onPostCreate still
            // fetches fresh data afterwards.
            mMyBankInfo = savedInstanceState.getParcelable("bankInfo");
        }

        initView();
        // The hint request runs independently of the bank-info load, and its result arrives
        // asynchronously.
        requestBankHint();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setTitle(getString(R.string.bind_invest_bank_card));
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Posted to the view's message queue so the spinner is shown and the load starts after
        // creation finishes, not during onPostCreate itself.
        mSwipeRefreshLayout.post(new Runnable() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {}
                }
            }

            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
                fetchBankInfo();
            }
        });
    }

    @Override
    public void onRefresh(SwipeRefreshLayoutDirection direction) {
        // A pull in either direction reloads the same bank info.
        fetchBankInfo();
    }

    private void initView() {

        mNameTextView = (TextView) findViewById(R.id.name);
        mUserIdCardTextView = (TextView) findViewById(R.id.user_id_card);
        mSelectBankTextView = (TextView) findViewById(R.id.select_bank);

        mBankCardNumberEditText = (ClearableEditText) findViewById(R.id.bank_card_number);
        mReservedMobileEditText = (ClearableEditText) findViewById(R.id.reserved_mobile);
        mAuthCodeEditText = (ClearableEditText) findViewById(R.id.auth_code);
        mBindInvestCardHintTextView = (TextView) findViewById(R.id.bind_invest_card_hint);

        mSureBindBankButton = (Button) findViewById(R.id.sure_bind_bank);
        mAgreeProtocolCheckBox = (CheckBox) findViewById(R.id.agree_protocol);
        mProtocolTextView = (TextView) findViewById(R.id.bind_invest_card_protocol);

        mFetchCodeTextView = (CountDownTextView) findViewById(R.id.fetch_code);
        mFetchCodeTextView.setOnClickListener(this);

        // LinkMovementMethod makes the links in the parsed HTML protocol text clickable.
        mProtocolTextView.setMovementMethod(LinkMovementMethod.getInstance());
        mProtocolTextView.setText(AppHtmlParser.fromHtml(getString(R.string.bind_invest_card_protocol)));
        mAgreeProtocolCheckBox.setOnCheckedChangeListener(this);
        mSureBindBankButton.setOnClickListener(this);
        mSelectBankTextView.setOnClickListener(this);

        // Set up now so links in the hint text that requestBankHint fills in later are also
        // clickable.
        mBindInvestCardHintTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones onCreate reads back.
        outState.putParcelable("bankInfo", mMyBankInfo);
        outState.putInt("accountType", mAccountType);
    }

    private void fetchBankInfo() {

        // The page state goes to REFRESHING here, DONE on any parsed response, and NEED_TO_REFRESH
        // on a server error.
        PageReferenceManager.setRefreshByKey(mPageId, PageInfo.StateRefresh.REFRESHING);
        String url = "https://app.paycompany.example/app/pay/prepareBind";
        RequestHelper.getRequest(
                url,
                new TypeReference<HttpResult<MyBankInfoEntity>>() {
                    {
                        if (PatchVerifier.PREVENT_VERIFY) {
                            try {
                                System.out.println(Hack.class);
                            } catch (Throwable e) {}
                        }
                    }
                },
                new SimpleCallback<HttpResult<MyBankInfoEntity>>() {
                    {
                        if (PatchVerifier.PREVENT_VERIFY) {
                            try {
                                System.out.println(Hack.class);
                            } catch (Throwable e) {}
                        }
                    }

                    @Override
                    public void onResponseSuccessful(HttpResult<MyBankInfoEntity> response) {
                        PageReferenceManager.setRefreshByKey(mPageId, PageInfo.StateRefresh.DONE);

                        // A nonzero errorCode keeps the previous mMyBankInfo. If the first load
                        // fails, it stays null, so every click keeps showing the data-error toast.
                        if (response.getErrorCode() == 0) {
                            mMyBankInfo = response.getData();
                            // An empty bank name shows the placeholder "请选择银行", which the
                            // fetch_code check later treats as no bank chosen.
                            mSelectBankTextView.setText(TextUtils
                                    .isEmpty(mMyBankInfo.getBankName()) ? "请选择银行" : mMyBankInfo
                                    .getBankName());
                            // The real name and the ID number are both masked through
                            // User.hideName before display.
                            mNameTextView.setText("开户人姓名：" + User.hideName(mMyBankInfo.getRealName(), 1, 0));
                            mUserIdCardTextView
                                    .setText("身份证号码：" + User
                                            .hideName(mMyBankInfo.getId5(), 6, 1));
                            // These fields are prefilled from the server, and the user may edit
                            // them before requesting a code.
                            mReservedMobileEditText.setText(mMyBankInfo.getCardBindMobile());
                            mBankCardNumberEditText.setText(mMyBankInfo.getBankCardNo());
                        } else {
                            toastErrorMessage();
                        }
                        // The spinner stops on both branches, success and error code.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onServerError() {
                        PageReferenceManager.setRefreshByKey(mPageId, PageInfo.StateRefresh.NEED_TO_REFRESH);
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
        ).addParameter("accountType", String.valueOf(mAccountType)).enqueue();
    }

    @Override
    public void prepareOptionsMenu(Menu menu) {
        // Hides every options-menu item on this screen.
        MenuHelper.hideAllMenus(menu);
    }

    @Override
    protected String getTag() {
        return TAG;
    }


    @Override
    public void onClick(View v) {
        // This guard covers all three clickable views, so nothing runs until bank info exists.
        if (mMyBankInfo == null) {
            new ToastBuilder("数据错误，请下拉刷新后重试").show();
            return;
        }

        switch (v.getId()) {
            case R.id.select_bank:
                // The current bank is passed as "data" so the picker knows the existing choice;
                // its result returns through onActivityResult with GET_BANK_REQUEST_CODE.
                Intent intent = new Intent(this, FinancingSelectBankActivity.class);
                InvestBankEntity entity = new InvestBankEntity();
                entity.setBankCode(mMyBankInfo.getBankCode());
                entity.setBankName(mMyBankInfo.getBankName());
                intent.putExtra("data", entity);
                startActivityForResult(intent, GET_BANK_REQUEST_CODE);
                break;

            case R.id.fetch_code:
                String bankCode = mMyBankInfo.getBankCode();
                String bankName = mMyBankInfo.getBankName();
                // Input is trimmed, so whitespace-only input counts as empty.
                String bankCardNumber = mBankCardNumberEditText.getText().toString().trim();
                String bankReservedMobile = mReservedMobileEditText.getText().toString().trim();

                // The checks run in order and only the first failure is shown. For example, a
                // non-empty bankCode with the placeholder name fails here, and with a real bank, a
                // card entry of "  " trims to "" and shows the card-number prompt.
                if (TextUtils.isEmpty(bankCode) || "请选择银行".equals(bankName)) {
                    UiHelper.showConfirm(this, "请选择银行");
                } else if (TextUtils.isEmpty(bankCardNumber)) {
                    UiHelper.showConfirm(this, "请输入银行卡号");
                } else if (TextUtils.isEmpty(bankReservedMobile)) {
                    UiHelper.showConfirm(this, "请输入银行预留手机号");
                } else {
                    verifyBankInfo(bankCode, bankReservedMobile, bankCardNumber);
                }
                break;

            case R.id.sure_bind_bank:
                // Despite its m prefix, this is a local variable, not a field.
                String mAuthCode = mAuthCodeEditText.getText().toString().trim();

                if (TextUtils.isEmpty(mAuthCode)) {
                    UiHelper.showConfirm(this, "请输入验证码");
                } else {
                    // Only the entered code goes to fetchBindCard; bank, card and mobile are not
                    // resent.
                    fetchBindCard(mAuthCode);
                }
                break;
        }
    }

    private void fetchBindCard(String code) {
        // A blocking dialog covers the screen while the request runs, and both callbacks dismiss
        // it.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        final SimpleBlockedDialogFragment mBlockedDialogFragment =
                SimpleBlockedDialogFragment.newInstance();
        mBlockedDialogFragment.updateMessage(getString(R.string.progress_bar_committing_please_wait));
        mBlockedDialogFragment.show(ft, "block_dialog");

        String url = "https://app.paycompany.example/app/pay/tl_validate";
        RequestHelper.getRequest(
                url,
                new TypeReference<HttpResult<String>>() {
                    {
                        if (PatchVerifier.PREVENT_VERIFY) {
                            try {
                                System.out.println(Hack.class);
                            } catch (Throwable e) {}
                        }
                    }
                },
                new SimpleCallback<HttpResult<String>>() {
                    {
                        if (PatchVerifier.PREVENT_VERIFY) {
                            try {
                                System.out.println(Hack.class);
                            } catch (Throwable e) {}
                        }
                    }

                    @Override
                    public void onResponseSuccessful(HttpResult<String> response) {
                        // Code 0 runs the bank-card status hook and opens the result screen with
                        // ts 200002. Code 2 opens it with ts 200003 and the server's message as
                        // "hint". Any other code only toasts and leaves the form open.
                        if (response.getErrorCode() == 0) {
                            BusinessHelper.triggerAfterBankCardStatusChanged();
                            Intent intent = new Intent(BindFinancingCardActivity.this, BindAndRechargeResultActivity.class);
                            intent.putExtra("ts", 200002);
                            startActivity(intent);
                            // Finishing here removes the form from the back stack once the result
                            // screen is shown.
                            finish();
                        } else if (response.getErrorCode() == 2) {
                            Intent intent = new Intent(BindFinancingCardActivity.this,
                                    BindAndRechargeResultActivity.class);
                            intent.putExtra("ts", 200003);
                            intent.putExtra("hint", response.getErrorMessage());
                            startActivity(intent);
                            finish();
                        } else {
                            toastErrorMessage();
                        }
                        // dismissAllowingStateLoss avoids the exception a plain dismiss throws if
                        // the callback arrives after the activity saved its state.
                        mBlockedDialogFragment.dismissAllowingStateLoss();
                    }

                    @Override
                    public void onServerError() {
                        mBlockedDialogFragment.dismissAllowingStateLoss();
                    }
                }
        ).addParameter("validCode", code).enqueue();
    }

    /**
     * 验证绑卡信息
     */
    private void verifyBankInfo(String bankCode, String cardBindMobile, String bankCardNo) {
        // Collected into one map and attached through addParameters, unlike the single-parameter
        // requests above.
        Map<String, String> params = new HashMap<>();
        params.put("cardBindMobile", cardBindMobile);
        params.put("bankCode", bankCode);
        params.put("bankCardNo", bankCardNo);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        final SimpleBlockedDialogFragment mBlockedDialogFragment =
                SimpleBlockedDialogFragment.newInstance();
        mBlockedDialogFragment.updateMessage(getString(R.string.progress_bar_committing_please_wait));
        mBlockedDialogFragment.show(ft, "block_dialog");

        String url = "https://app.paycompany.example/app/pay/tl_sendsms";
        RequestHelper.getRequest(
                url,
                new TypeReference<HttpResult<String>>() {
                    {
                        if (PatchVerifier.PREVENT_VERIFY) {
                            try {
                                System.out.println(Hack.class);
                            } catch (Throwable e) {}
                        }
                    }
                },
                new SimpleCallback<HttpResult<String>>() {
                    {
                        if (PatchVerifier.PREVENT_VERIFY) {
                            try {
                                System.out.println(Hack.class);
                            } catch (Throwable e) {}
                        }
                    }

                    @Override
                    public void onResponseSuccessful(HttpResult<String> response) {
                        if (response.getErrorCode() == 0) {
                            // The countdown starts only on errorCode 0, so after a failure the
                            // code link can be tapped again at once.
                            mFetchCodeTextView.startTime();
                        } else {
                            toastErrorMessage();
                        }
                        mBlockedDialogFragment.dismissAllowingStateLoss();
                    }

                    @Override
                    public void onServerError() {
                        mBlockedDialogFragment.dismissAllowingStateLoss();
                    }
                }
        ).addParameters(params).enqueue();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results, other request codes and a null data intent are all ignored.
        if (requestCode == GET_BANK_REQUEST_CODE && resultCode == RESULT_OK) {
            if (data != null) {
                InvestBankEntity entity = data.getParcelableExtra("data");
                // mMyBankInfo is non-null here because the picker is only launched after onClick's
                // null check passed.
                mMyBankInfo.setBankName(entity.getBankName());
                mMyBankInfo.setBankCode(entity.getBankCode());
                // The label shows the picked name instead of the placeholder, matching the updated
                // mMyBankInfo.
                mSelectBankTextView.setText(mMyBankInfo.getBankName());
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The checkbox is the only gate on the confirm button: checking it enables the button and
        // unchecking it disables it.
        mSureBindBankButton.setEnabled(isChecked);
    }

    public void requestBankHint() {
        // The hint for key "card_m_tlpay" arrives asynchronously and replaces the hint text; its
        // links are clickable through the movement method set in initView.
        HintRequestUtil.requestHint("card_m_tlpay", new HintRequestUtil.HintResponse() {
                    {
                        if (PatchVerifier.PREVENT_VERIFY) {
                            try {
                                System.out.println(Hack.class);
                            } catch (Throwable e) {}
                        }
                    }

                    @Override
                    public void onResult(String hint) {
                        mBindInvestCardHintTextView.setText(hint);
                    }
                }
        );
    }
}
