/*
 * Collects a bank, a card number and an amount, then starts a recharge through LLRechargeApi. A
 * deal type is required, read from the Intent or from saved state, and the screen closes at once
 * without it. The bank is picked by launching BindCardSelectBankActivity for a result and showing
 * the returned BankEntity's name. The next button is enabled only while the protocol checkbox is
 * checked. Its click checks bank, card number and amount in that order, and requires the amount to
 * be a whole number of at least 100. An announcement is fetched in the background and shown only
 * when the response text is non-empty.
 */
package com.ralriren.investment.android.ui.pay;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.TypeReference;
import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.component.html.AppHtmlParser;
import com.ralriren.investment.android.entity.BankEntity;
import com.ralriren.investment.android.entity.DealType;
import com.ralriren.investment.android.net.RequestHelper;
import com.ralriren.investment.android.net.SimpleCallback;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.ui.CommonBaseActivity;
import com.ralriren.investment.android.ui.pay.api.LLRechargeApi;
import com.ralriren.investment.android.ui.pay.api.RechargeManager;
import com.ralriren.investment.android.utils.UiHelper;
import com.ralriren.investment.android.widget.ClearableEditText;

/**
 * 绑卡支付页面
 *
 */
public class BindCardActivity extends CommonBaseActivity implements View.OnClickListener {
    private static final String TAG = BindCardActivity.class.getSimpleName();

    private TextView mSelectBankText;
    private ClearableEditText mCardNo;
    private ClearableEditText mAmount;
    private Button mNextButton;
    private View mAnnouncementLayout;
    private TextView mAnnouncementTextView;

    private BankEntity mBankEntity;
    /**
     * Matched in onActivityResult to recognise the bank picker's reply.
     */
    private static final int GET_BANK_REQUEST_CODE = 256;
    /**
     * Required for this screen; onCreate finishes the activity when it is null.
     */
    private DealType mDealType;

    public BindCardActivity() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bindcard);
        // On recreation the RechargeManager start class is restored too, because it lives in
        // RechargeManager rather than in this activity's fields and is written out in
        // onSaveInstanceState.
        if (savedInstanceState == null) {
            mDealType = getIntent().getParcelableExtra("PARAM_DEAL_TYPE");
        } else {
            mDealType = savedInstanceState.getParcelable("PARAM_DEAL_TYPE");
            RechargeManager.setStartClass((Class<CommonBaseActivity>) savedInstanceState.getSerializable
                    ("start_class"));
        }
        // The early return skips all view setup for a screen that is already closing.
        if (mDealType == null) {
            finish();
            return;
        }

        mAmount = (ClearableEditText) findViewById(R.id.amount);
        mCardNo = (ClearableEditText) findViewById(R.id.card_no);
        TextView protocolView = (TextView) findViewById(R.id.protocol);
        CheckBox protocolCheckBox = (CheckBox) findViewById(R.id.protocol_checkbox);
        // The listener reads mNextButton, which is assigned just below; it only runs when the box
        // is toggled later, after that assignment.
        protocolCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {}
                }
            }

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mNextButton.setEnabled(isChecked);
            }
        });
        mNextButton = (Button) findViewById(R.id.next);
        // The initial enabled state mirrors the checkbox, which may already be checked after a
        // state restore.
        mNextButton.setEnabled(protocolCheckBox.isChecked());
        mNextButton.setOnClickListener(this);
        // LinkMovementMethod makes links inside the HTML protocol text respond to taps.
        protocolView.setMovementMethod(LinkMovementMethod.getInstance());
        String protocolText = getString(R.string.bind_card_spec);
        protocolView.setText(AppHtmlParser.fromHtml(protocolText));

        mSelectBankText = (TextView) findViewById(R.id.bank);
        mSelectBankText.setOnClickListener(this);

        mAnnouncementLayout = findViewById(R.id.announcement_layout);
        mAnnouncementTextView = (TextView) findViewById(R.id.announcement);
        refreshAnnouncement();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setTitle(R.string.add_bank_card);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Written under the same keys onCreate reads back when recreating.
        outState.putParcelable("PARAM_DEAL_TYPE", mDealType);
        outState.putSerializable("start_class", RechargeManager.getStartClass());

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GET_BANK_REQUEST_CODE) {
            // A cancelled pick or missing data keeps the previous bank selection unchanged.
            if (resultCode == RESULT_OK && data != null) {
                mBankEntity = data.getParcelableExtra("data");
                mSelectBankText.setText(mBankEntity.getBankName());
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bank:
                Intent intent = new Intent(BindCardActivity.this, BindCardSelectBankActivity.class);
                // The current selection, possibly null, is passed so the picker can start from it.
                intent.putExtra("data", mBankEntity);
                startActivityForResult(intent, GET_BANK_REQUEST_CODE);
                break;
            case R.id.next:
                String bankName = mSelectBankText.getText().toString();
                String bankNo = mCardNo.getText().toString();

                // Both a missing BankEntity and an empty bank label block the request.
                if (mBankEntity == null || TextUtils.isEmpty(bankName)) {
                    UiHelper.showConfirm(BindCardActivity.this, "请选择银行");
                    return;
                }
                if (TextUtils.isEmpty(bankNo)) {
                    UiHelper.showConfirm(BindCardActivity.this, "请输入银行卡号");
                    return;
                }
                if (TextUtils.isEmpty(mAmount.getText().toString())) {
                    UiHelper.showConfirm(BindCardActivity.this, "请输入充值金额");
                    return;
                }
                try {
                    // The emptiness check above is untrimmed, so "  " passes it but then trims to
                    // "" and fails to parse; for example " 250 " proceeds with 250, "99" shows the
                    // minimum-amount toast, and "12.5" or an out-of-range number goes to the catch
                    // below.
                    long amount = Long.parseLong(mAmount.getText().toString().trim());
                    if (amount < 100) {
                        Toast.makeText(this, "单次充值金额至少为100元", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The card number is passed exactly as typed, without trimming.
                    LLRechargeApi api = new LLRechargeApi(this, bankNo);
                    api.doRecharge(amount);
                } catch (NumberFormatException e) {
                    UiHelper.showConfirm(BindCardActivity.this, "请输入正确的充值金额");
                }
                break;
        }
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public void prepareOptionsMenu(Menu menu) {
        // Clears the menu entirely and does not call the base implementation.
        menu.clear();
    }

    private void refreshAnnouncement() {
        String jsonDataUrl = "https://help.lender.example/text/android_recharge_announce.htm";
        // The response is read as a plain string; an empty reply or a failed request leaves the
        // announcement layout at its default visibility.
        RequestHelper.getRequest(jsonDataUrl, "GET", new TypeReference<String>() {
                {
                    if (PatchVerifier.PREVENT_VERIFY) {
                        try {
                            System.out.println(Hack.class);
                        } catch (Throwable e) {}
                    }
                }
            },
                new SimpleCallback<String>() {
                    {
                        if (PatchVerifier.PREVENT_VERIFY) {
                            try {
                                System.out.println(Hack.class);
                            } catch (Throwable e) {}
                        }
                    }

                    @Override
                    public void onResponseSuccessful(String response) {
                        if (!TextUtils.isEmpty(response)) {
                            mAnnouncementLayout.setVisibility(View.VISIBLE);
                            mAnnouncementTextView.setText(AppHtmlParser.fromHtml(response));
                            mAnnouncementTextView.setClickable(true);
                            mAnnouncementTextView.setMovementMethod(LinkMovementMethod.getInstance());
                        }
                    }
                }).enqueue();
    }
}
