/*
 * Recharge screen driven by a DealType taken from the intent or from saved state; the activity
 * finishes at once if none is present. User types 2 and 3 show the withdrawal card and enable the
 * recharge button only while the protocol box is checked. User types 4 and 5 show the recharge
 * card and hide the protocol. An HTML announcement is fetched and shown only when it is non-empty.
 * A tap validates the typed amount, and the static pay method then routes it to LLRechargeApi with
 * or without a card number.
 */
package com.ralriren.investment.android.ui.pay;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.TypeReference;
import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.component.html.AppHtmlParser;
import com.ralriren.investment.android.entity.DealType;
import com.ralriren.investment.android.net.RequestHelper;
import com.ralriren.investment.android.net.SimpleCallback;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.ui.CommonBaseActivity;
import com.ralriren.investment.android.ui.pay.api.LLRechargeApi;
import com.ralriren.investment.android.ui.pay.api.RechargeManager;
import com.ralriren.investment.android.utils.BitmapUtil;
import com.ralriren.investment.android.utils.BusinessHelper;
import com.ralriren.investment.android.utils.IntroduceTipHelper;
import com.ralriren.investment.android.widget.ClearableEditText;

/**
 * 充值页面
 */
public class RechargeActivity extends CommonBaseActivity implements View.OnClickListener {
    private static final String TAG = RechargeActivity.class.getSimpleName();

    /**
     * After onCreate continues past the null check, this is non-null for the rest of the
     * activity's life.
     */
    private DealType mDealType;

    private View mAnnouncementLayout;
    private TextView mAnnouncementTextView;

    private View mBankCardLayout;
    private TextView mBankNameTextView;
    private TextView mBankCardNumberTextView;
    private ImageView mBankIconImageView;

    private View mUpdateCardLayout;//取现卡说明布局
    private CheckBox mProtocolCheckBox;//协议CheckBox
    private ImageView mQuickCardIcon;//快捷卡
    private ClearableEditText mRechargeAmountEditText;

    private Button mRechargeButton;

    public RechargeActivity() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        if (savedInstanceState == null) {
            mDealType = getIntent().getParcelableExtra("PARAM_DEAL_TYPE");
        } else {
            mDealType = savedInstanceState.getParcelable("PARAM_DEAL_TYPE");
            // The start class held by RechargeManager is saved with the deal type and put back on
            // recreation, so both are restored together.
            RechargeManager.setStartClass((Class) savedInstanceState.getSerializable("start_class"));
        }
        if (mDealType == null) {
            // init is skipped here, so none of the view fields are assigned for an activity that
            // is finishing.
            finish();
        } else {
            init();
            refreshAnnouncement();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setTitle(R.string.recharge);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Both values are written before super so they sit in the same bundle that onCreate reads
        // back.
        outState.putParcelable("PARAM_DEAL_TYPE", mDealType);
        outState.putSerializable("start_class", RechargeManager.getStartClass());
        super.onSaveInstanceState(outState);
    }

    private void init() {
        mAnnouncementLayout = findViewById(R.id.announcement_layout);
        mAnnouncementTextView = (TextView) findViewById(R.id.announcement);
        mBankCardLayout = findViewById(R.id.bank_card_layout);
        mBankCardNumberTextView = (TextView) mBankCardLayout.findViewById(R.id.bank_card_number);
        mBankIconImageView = (ImageView) mBankCardLayout.findViewById(R.id.bank_icon);
        mBankNameTextView = (TextView) mBankCardLayout.findViewById(R.id.bank_name);
        mQuickCardIcon = (ImageView) findViewById(R.id.quick_card);
        mRechargeButton = (Button) findViewById(R.id.recharge_immediately);
        mRechargeButton.setOnClickListener(this);
        mRechargeAmountEditText = (ClearableEditText) findViewById(R.id.recharge_amount);
        // The bank icon comes from the deal type whatever the user type is.
        BitmapUtil.into(mDealType.getIcon(), mBankIconImageView);

        mUpdateCardLayout = findViewById(R.id.update_card_layout);
        mUpdateCardLayout.setOnClickListener(this);

        View protocolLayout = findViewById(R.id.protocol_layout);
        TextView protocolView = (TextView) findViewById(R.id.protocol);
        protocolView.setMovementMethod(LinkMovementMethod.getInstance());
        // The protocol text is parsed as HTML, and LinkMovementMethod makes its links clickable.
        String protocolText = getString(R.string.bind_card_spec);
        protocolView.setText(AppHtmlParser.fromHtml(protocolText));
        mProtocolCheckBox = (CheckBox) findViewById(R.id.protocol_checkbox);

        //根据用户类型，显示取现卡或充值卡信息
        if (mDealType.getUserType() == 2 || mDealType.getUserType() == 3) {
            // User types 2 and 3 show the withdrawal card. User types 4 and 5 show the recharge
            // card. Any other type leaves the card fields as laid out.
            mBankCardNumberTextView.setText(mDealType.getWithdrawBankcardNo());
            mBankNameTextView.setText(mDealType.getWithdrawBankName());
            mUpdateCardLayout.setVisibility(View.VISIBLE);
            protocolLayout.setVisibility(View.VISIBLE);
            mProtocolCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                {
                    if (PatchVerifier.PREVENT_VERIFY) {
                        try {
                            System.out.println(Hack.class);
                        } catch (Throwable e) {}
                    }
                }

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The recharge button follows the checkbox, so an unchecked protocol blocks
                    // recharging.
                    mRechargeButton.setEnabled(isChecked);
                }
            });
            // Sets the starting state, because the listener only fires on later changes.
            mRechargeButton.setEnabled(mProtocolCheckBox.isChecked());
            // INVISIBLE hides the quick-card icon but keeps its space in the layout.
            mQuickCardIcon.setVisibility(View.INVISIBLE);
        } else if (mDealType.getUserType() == 4
                || mDealType.getUserType() == 5) {
            mBankCardNumberTextView.setText(mDealType.getRechargeBankcardNo());
            mBankNameTextView.setText(mDealType.getRechargeBankName());
            mUpdateCardLayout.setVisibility(View.GONE);
            protocolLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, including when the payment flow opens another screen.
        BusinessHelper.triggerAfterMoneyChanged();
    }

    private void refreshAnnouncement() {
        //获取公告内容
        RequestHelper.getRequest("https://help.lender.example/text/android_recharge_announce.htm", "GET",
                new TypeReference<String>() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {}
                }
            }
        }, new SimpleCallback<String>() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {}
                }
            }

            @Override
            public void onResponseSuccessful(String response) {
                // A null or empty body leaves the announcement layout as it was.
                if (!TextUtils.isEmpty(response)) {
                    mAnnouncementLayout.setVisibility(View.VISIBLE);
                    mAnnouncementTextView.setText(AppHtmlParser.fromHtml(response));
                    mAnnouncementTextView.setMovementMethod(LinkMovementMethod.getInstance());
                }
            }

        }).enqueue();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.update_card_layout: //取现、充值卡来源说明
                IntroduceTipHelper.showInfo(this, "说明", "为保障您的资金安全，示例理财App仅支持您使用取现卡进行充值。成功充值后，此取现卡将升级为快捷卡。");
                break;
            case R.id.recharge_immediately: //点击立即充值
                // The checks run in order: empty input, then length, then the minimum.
                String rechargeAmount = mRechargeAmountEditText.getText().toString();
                if (TextUtils.isEmpty(rechargeAmount)) {
                    Toast.makeText(this, R.string.input_recharge_amount_hint, Toast.LENGTH_LONG).show();
                    return;
                }
                // Rejecting more than 10 characters keeps parseLong within range, because the
                // largest 10-digit value, 9999999999, is far below Long.MAX_VALUE.
                if (rechargeAmount.length() > 10) {
                    Toast.makeText(this, R.string.amount_overflow_hint, Toast.LENGTH_LONG).show();
                    return;
                }
                long amount = Long.parseLong(rechargeAmount);
                // Amounts below 100 are refused; for example "99" shows the toast and "100"
                // continues to pay.
                if (amount < 100) {
                    Toast.makeText(this, "单次充值金额至少为100元", Toast.LENGTH_LONG).show();
                    return;
                }
                if (mDealType != null) {
                    pay(this, amount, mDealType);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Static so other screens can start a recharge from their own FragmentActivity. User types 2
     * and 3 always use the withdrawal card number. User types 4 and 5 use the recharge card number
     * when the band type is 1, and otherwise recharge without a card. Any other user type does
     * nothing.
     */
    public static void pay(FragmentActivity context, long amount, DealType dealType) {
        if (dealType.getUserType() == 2 || dealType.getUserType() == 3) {
            gotoLlRecharge(context, amount, dealType.getWithdrawBankcardNo());
        } else if (dealType.getUserType() == 4
                || dealType.getUserType() == 5) {
            if (dealType.getBandType() == 1) {
                gotoLlRecharge(context, amount, dealType.getRechargeBankcardNo());
            } else {
                llRecharge(context, amount);
            }
        }
    }

    private static void gotoLlRecharge(FragmentActivity context, long amount, String bankNo) {
        // The card number is handed to LLRechargeApi together with the activity.
        LLRechargeApi llRechargeApi = new LLRechargeApi(context, bankNo);
        llRechargeApi.doRecharge(amount);
    }

    private static void llRecharge(FragmentActivity context, long amount) {
        // No card number is passed, unlike gotoLlRecharge.
        LLRechargeApi llRechargeApi = new LLRechargeApi(context);
        llRechargeApi.doRecharge(amount);
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
