/*
 * Shows the outcome of a withdrawal: a progress list, the bank name, the card's last four digits
 * and the amount, plus an ad banner and an app-rating prompt. On first creation the values come
 * from intent extras. They are saved to and read back from the instance state under the same keys,
 * so a recreated activity shows the same data. The Done button only finishes the activity.
 */
package com.ralriren.investment.android.ui.pay;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.entity.ProgressResult;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.ui.CommonBaseActivity;
import com.ralriren.investment.android.ui.ProgressResultAdapter;
import com.ralriren.investment.android.utils.BusinessHelper;
import com.ralriren.investment.android.utils.UiHelper;

import java.util.ArrayList;

public class CashWithdrawalResultActivity extends CommonBaseActivity implements View.OnClickListener {
    private static final String TAG = CashWithdrawalResultActivity.class.getSimpleName();

    private ArrayList<ProgressResult> mList = new ArrayList<>();
    private RecyclerView mRecycleView;
    private String mBankIcon;
    private String mBankName;
    private String mBankCardNumber;
    private double mAmount;
    private ImageView mBannerView;

    public CashWithdrawalResultActivity() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_withdrawal_result);
        // A null bundle means a fresh start, so the extras are read; amount defaults to 0 when the
        // extra is absent.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            mList = intent.getParcelableArrayListExtra("data");
            mBankIcon = intent.getStringExtra("bank_icon");
            mBankName = intent.getStringExtra("bank_name");
            mBankCardNumber = intent.getStringExtra("bank_card_number");
            mAmount = intent.getDoubleExtra("amount", 0);
        } else {
            mList = savedInstanceState.getParcelableArrayList("data");
            mBankIcon = savedInstanceState.getString("bank_icon");
            mBankName = savedInstanceState.getString("bank_name");
            mBankCardNumber = savedInstanceState.getString("bank_card_number");
            mAmount = savedInstanceState.getDouble("amount");
        }
        // initView must run before getAdBanner because it assigns mBannerView. The rating dialog
        // is requested on every onCreate, including after recreation.
        initView();
        BusinessHelper.getAdBanner(this, mBannerView, "withdrawResult");
        UiHelper.showRatingAppDialog(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onCreate, or a recreated screen would come back
        // empty.
        outState.putParcelableArrayList("data", mList);
        outState.putString("bank_icon", mBankIcon);
        outState.putString("bank_name", mBankName);
        outState.putString("bank_card_number", mBankCardNumber);
        outState.putDouble("amount", mAmount);
    }

    private void initView() {
        mRecycleView = (RecyclerView) findViewById(R.id.recycler_view);
        ProgressResultAdapter.initRecyclerView(mRecycleView, mList);
        findViewById(R.id.done).setOnClickListener(this);

        ((TextView) findViewById(R.id.bank_name)).setText(mBankName);
        // Only the last four characters follow 尾号: for example, "6222001234" shows 尾号1234. A
        // shorter value is shown whole, and a null value becomes the text null through string
        // concatenation.
        if (mBankCardNumber != null && mBankCardNumber.length() >= 4) {
            ((TextView) findViewById(R.id.bank_card_number))
                    .setText("尾号" + mBankCardNumber.substring(mBankCardNumber.length() - 4));
        } else {
            ((TextView) findViewById(R.id.bank_card_number)).setText("尾号" + mBankCardNumber);
        }
        ((TextView) findViewById(R.id.amount)).setText(BusinessHelper.formatAmountDecimal_2(mAmount)
                + "元");
        mBannerView = (ImageView) findViewById(R.id.banner);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.done:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setTitle(R.string.cash_withdrawal);
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
