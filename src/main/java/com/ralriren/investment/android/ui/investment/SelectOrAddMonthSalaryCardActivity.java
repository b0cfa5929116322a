/*
 * Shows the bank card that is bound for the monthly-salary product and lets the user add or change
 * it, or sign up with it. onCreate wires the views and renders the protocol link text, then calls
 * fetchLastBindCard, which blocks the screen while it requests the last bound card. A successful
 * response fills the card views, stores the BankInfo in mExitsBankInfo, and switches between the
 * card and no-card layouts through refreshBindCard. Tapping open proceeds only when the protocol
 * box is ticked, and it calls updateMonthSalaryStatus("2"); on success that opens
 * MyMonthSalarySettingsInfoActivity and finishes this screen. Both requests share the one blocking
 * dialog held in mBlockedDialogFragment.
 */
package com.ralriren.investment.android.ui.investment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.TypeReference;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.component.html.AppHtmlParser;
import com.ralriren.investment.android.net.FastJsonRequest;
import com.ralriren.investment.android.net.HttpResult;
import com.ralriren.investment.android.net.SydResponseListener;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.ui.CommonBaseActivity;
import com.ralriren.investment.android.utils.BitmapUtil;
import com.ralriren.investment.android.widget.SimpleBlockedDialogFragment;

import java.util.Map;

/**
 * 月月薪-代扣银行卡选择或添加
 */
public class SelectOrAddMonthSalaryCardActivity extends CommonBaseActivity implements View.OnClickListener {
    private static final String TAG = SelectOrAddMonthSalaryCardActivity.class.getSimpleName();
    /**
     * Created once when the field is initialized and reused by both requests: each request shows
     * it under the tag "block_dialog", and every response path closes it with
     * dismissAllowingStateLoss, which does not throw if the activity state has already been saved.
     */
    private SimpleBlockedDialogFragment mBlockedDialogFragment = SimpleBlockedDialogFragment.newInstance();

    private View mNorCardLayout;    // 无卡时UI布局
    private View mCardLayout;       // 有卡时UI布局
    private View mOpenLayout;
    private TextView mBankNameTextView;
    private TextView mCardNumTextView;
    private ImageView mBankIconImageView;
    private CheckBox mAgreeProtocolCheckBox;

    private View mAddCardLayout;
    private View mChangeCardLayout;
    private ImageView mSelectedMarker;   // 选中标记
    /**
     * Set only on a fetch that returns errorCode 0, even when that card has no number. It stays
     * null before that or after a failed fetch, so addBankCard sends no realName and
     * gotoBankCardInfo only logs an error.
     */
    private BankInfo mExitsBankInfo;    // 如果用户已绑定银行卡，获取该银行卡相关信息，方便使用

    public SelectOrAddMonthSalaryCardActivity() {
        // Refers to Hack.class only when PatchVerifier.PREVENT_VERIFY is true; any Throwable, such
        // as the class failing to load, is swallowed so construction cannot fail here. The same
        // block recurs in every anonymous class and in BankInfo's constructor.
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_month_salary_card);
        mNorCardLayout = findViewById(R.id.no_card_layout);
        mCardLayout = findViewById(R.id.card_layout);
        mAddCardLayout = findViewById(R.id.add_card);
        mChangeCardLayout = findViewById(R.id.change_card);
        // Both buttons share this activity as listener; onClick dispatches on the view id.
        mAddCardLayout.setOnClickListener(this);
        mChangeCardLayout.setOnClickListener(this);

        mBankIconImageView = (ImageView) findViewById(R.id.bank_icon);
        mBankNameTextView = (TextView) findViewById(R.id.bank_name);
        mCardNumTextView = (TextView) findViewById(R.id.bank_card_number);

        TextView changeTextView = (TextView) findViewById(R.id.change);
        mSelectedMarker = (ImageView) findViewById(R.id.selected_icon);
        // The change text and the selection marker start hidden; refreshBindCard(true) shows the
        // marker again, while the change text is never shown in this class.
        changeTextView.setVisibility(View.GONE);
        mSelectedMarker.setVisibility(View.GONE);

        mOpenLayout = findViewById(R.id.open_layout);
        findViewById(R.id.open).setOnClickListener(this);
        TextView protocolView = (TextView) findViewById(R.id.protocol);
        mAgreeProtocolCheckBox = (CheckBox) findViewById(R.id.protocol_checkbox);
        // LinkMovementMethod makes the links in the HTML returned by AppHtmlParser.fromHtml
        // respond to taps; without it they would render but do nothing.
        protocolView.setMovementMethod(LinkMovementMethod.getInstance());
        String protocolText = getString(R.string.month_salary_protocol_link);
        protocolView.setText(AppHtmlParser.fromHtml(protocolText));

        // 从服务端获取用户绑定的银行卡
        fetchLastBindCard();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // onPostCreate runs after onCreate has finished, so this title replaces any title set
        // during creation.
        setTitle(R.string.add_bank_card);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.open: {
                // With the box unticked, only a long toast is shown and no request is sent.
                if (!mAgreeProtocolCheckBox.isChecked()) {
                    Toast.makeText(this, R.string.read_protocol, Toast.LENGTH_LONG).show();
                } else {
                    updateMonthSalaryStatus("2");
                }
                break;
            }
            case R.id.add_card: {
                addBankCard();
                break;
            }
            // Change and add lead to the same screen; which of the two buttons is visible depends
            // on refreshBindCard.
            case R.id.change_card: {
                addBankCard();
                break;
            }

        }
    }

    /**
     * 获取最后一次绑定代扣的银行卡，并刷新页面
     */
    private void fetchLastBindCard() {
        // The dialog is shown before the request is enqueued, so the screen stays blocked until
        // the success or error listener dismisses it.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        mBlockedDialogFragment.updateMessage(getString(R.string.progress_bar_checking_please_wait));
        mBlockedDialogFragment.show(ft, "block_dialog");
        String url = "https://app.example/app/1.1/fixedmonth/bank/select";
        // The anonymous TypeReference subclass keeps the full generic type HttpResult<BankInfo>,
        // so fastjson can deserialize the nested BankInfo instead of a raw map.
        FastJsonRequest<HttpResult<BankInfo>> request = new FastJsonRequest<HttpResult<BankInfo>>(
                url, new TypeReference<HttpResult<BankInfo>>(){
                    {
                        if (PatchVerifier.PREVENT_VERIFY) {
                            try {
                                System.out.println(Hack.class);
                            } catch (Throwable e) {}
                        }
                    }
                },
                new SydResponseListener<HttpResult<BankInfo>>() {
                    {
                        if (PatchVerifier.PREVENT_VERIFY) {
                            try {
                                System.out.println(Hack.class);
                            } catch (Throwable e) {}
                        }
                    }

                    @Override
                    public void onSuccessfulResponse(HttpResult<BankInfo> response, int errorCode) {
                        // errorCode 0 means success. Any other code shows the server's message and
                        // leaves the layouts as they were; the dialog is dismissed after either
                        // branch.
                        if (errorCode == 0) {
                            BankInfo bankInfo = response.getData();
                            mExitsBankInfo = bankInfo;
                            // The views are filled whenever bankNo is non-null, but the layout
                            // choice uses isEmpty. For example, bankNo "" fills the text views yet
                            // passes false, so the no-card layout is shown and the filled card
                            // views stay hidden.
                            if (bankInfo.getBankNo() != null) {
                                mCardNumTextView.setText(bankInfo.getBankNo());
                                mBankNameTextView.setText(bankInfo.getBankName());
                                BitmapUtil.into(bankInfo.getBankIcon(), mBankIconImageView);
                            }
                            refreshBindCard(!TextUtils.isEmpty(bankInfo.getBankNo()));
                        } else {
                            Toast.makeText(SelectOrAddMonthSalaryCardActivity.this,
                                    response.getErrorMessage(), Toast.LENGTH_SHORT).show();
                        }
                        mBlockedDialogFragment.dismissAllowingStateLoss();
                    }
                }, new Response.ErrorListener() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {}
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network or parse failure, a generic toast is shown and the layouts keep the
                // visibility set in the XML, since refreshBindCard is never called.
                Toast.makeText(SelectOrAddMonthSalaryCardActivity.this,
                        R.string.loading_error, Toast.LENGTH_SHORT).show();
                mBlockedDialogFragment.dismissAllowingStateLoss();
            }
        });
        // enqueue returns at once; both listeners run later, after the response arrives.
        request.enqueue();
    }

    /**
     * 刷新绑定银行卡信息
     * @param hasBindCard
     */
    private void refreshBindCard(boolean hasBindCard) {
        // The two branches are exact mirrors. With a card, the card view, change button, marker
        // and open section are shown; without one, only the no-card view and add button are shown,
        // so the open button can be reached only with a bound card.
        if (hasBindCard) {
            mNorCardLayout.setVisibility(View.GONE);
            mCardLayout.setVisibility(View.VISIBLE);
            mChangeCardLayout.setVisibility(View.VISIBLE);
            mAddCardLayout.setVisibility(View.GONE);
            mSelectedMarker.setVisibility(View.VISIBLE);
            mOpenLayout.setVisibility(View.VISIBLE);
        } else {
            mNorCardLayout.setVisibility(View.VISIBLE);
            mCardLayout.setVisibility(View.GONE);
            mChangeCardLayout.setVisibility(View.GONE);
            mAddCardLayout.setVisibility(View.VISIBLE);
            mSelectedMarker.setVisibility(View.GONE);
            mOpenLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 跳转到绑定银行卡页面
     */
    private void addBankCard() {
        // realName is added only after a successful fetch; otherwise AddBankCardActivity gets no
        // extra.
        Intent intent = new Intent(this, AddBankCardActivity.class);
        if (mExitsBankInfo != null) {
            intent.putExtra("realName", mExitsBankInfo.getRealName());
        }
        startActivity(intent);
    }

    /**
     * 跳转到开通月月薪页面
     */
    private void gotoBankCardInfo() {
        // Reads BankInfo's private fields directly, which Java allows because BankInfo is nested
        // in this class. bankCode is passed along with the display fields.
        if (mExitsBankInfo != null) {
            Intent intent = new Intent(this, OpenMonthSalaryActivity.class);
            intent.putExtra("bankNo", mExitsBankInfo.bankNo);
            intent.putExtra("bankIcon", mExitsBankInfo.bankIcon);
            intent.putExtra("bankName", mExitsBankInfo.bankName);
            intent.putExtra("bankCode", mExitsBankInfo.bankCode);
            startActivity(intent);
        } else {
            Log.e(TAG, "mExitsBankInfo is null");
        }
    }

    /**
     * 签约月月薪银行卡
     */
    private void updateMonthSalaryStatus(final String status) {
        // Reuses the same dialog and only swaps its message to the committing text.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        mBlockedDialogFragment.updateMessage(getText(R.string.commit_ing));
        mBlockedDialogFragment.show(ft, "block_dialog");
        String jsonDataUrl = "https://app.example/app/1.1/fixedmonth/status/update";
        FastJsonRequest<HttpResult<String>> request = new FastJsonRequest<HttpResult<String>>(
                jsonDataUrl, new TypeReference<HttpResult<String>>(){
                    {
                        if (PatchVerifier.PREVENT_VERIFY) {
                            try {
                                System.out.println(Hack.class);
                            } catch (Throwable e) {}
                        }
                    }
                },
                new SydResponseListener<HttpResult<String>>() {
                    {
                        if (PatchVerifier.PREVENT_VERIFY) {
                            try {
                                System.out.println(Hack.class);
                            } catch (Throwable e) {}
                        }
                    }

                    @Override
                    public void onSuccessfulResponse(HttpResult<String> r, int errorCode) {
                        // The dialog is dismissed before branching, so it closes ahead of any
                        // navigation or finish().
                        mBlockedDialogFragment.dismissAllowingStateLoss();
                        if (errorCode == 0) {
                            String data = r.getData();
                            Toast.makeText(SelectOrAddMonthSalaryCardActivity.this, data,
                                    Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(SelectOrAddMonthSalaryCardActivity.this,
                                    MyMonthSalarySettingsInfoActivity.class);
                            // FLAG_ACTIVITY_CLEAR_TOP means that if
                            // MyMonthSalarySettingsInfoActivity is already in the task, the
                            // activities above it are cleared and it is brought forward; the
                            // finish() that follows also removes this screen.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        } else {
                            Toast.makeText(SelectOrAddMonthSalaryCardActivity.this,
                                    r.getErrorMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {}
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(SelectOrAddMonthSalaryCardActivity.this,
                        R.string.loading_error, Toast.LENGTH_SHORT).show();
                mBlockedDialogFragment.dismissAllowingStateLoss();
            }
        }) {
            {
                // This anonymous FastJsonRequest subclass exists to override getParams and add the
                // status field to the form parameters.
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {}
                }
            }

            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                // Starts from the base class's parameters and adds "status"; status must be final
                // so this anonymous class can capture it.
                Map<String, String> params = super.getParams();
                params.put("status", String.valueOf(status));
                return params;
            }
        };
        request.enqueue();
    }

    // 银行卡信息类
    public static class BankInfo {

        private String realName;    // 用户真实姓名
        private String bankNo; // 银行卡号
        private String bankIcon;   // 银行卡logo
        private String bankName; // 银行卡名
        private String bankCode; // 用于签约月月薪的银行卡CODE

        /**
         * The public no-arg constructor and the getter/setter pairs let fastjson create BankInfo
         * and fill it from the JSON "data" object by property name; fields missing from the JSON
         * stay null.
         */
        public BankInfo() {
            if (PatchVerifier.PREVENT_VERIFY) {
                try {
                    System.out.println(Hack.class);
                } catch (Throwable e) {}
            }
        }

        public String getRealName() {
            return realName;
        }

        public void setRealName(String realName) {
            this.realName = realName;
        }

        public String getBankNo() {
            return bankNo;
        }

        public void setBankNo(String bankNo) {
            this.bankNo = bankNo;
        }

        public String getBankIcon() {
            return bankIcon;
        }

        public void setBankIcon(String bankIcon) {
            this.bankIcon = bankIcon;
        }

        public String getBankName() {
            return bankName;
        }

        public void setBankName(String bankName) {
            this.bankName = bankName;
        }

        public String getBankCode() {
            return bankCode;
        }

        public void setBankCode(String bankCode) {
            this.bankCode = bankCode;
        }
    }

}
