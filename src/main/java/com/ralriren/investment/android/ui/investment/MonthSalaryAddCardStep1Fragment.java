/*
 * First step of adding a bank card for the monthly plan. It shows the account holder's masked
 * name, lets the user pick a bank through SelectBankActivity and take a card number, then passes
 * both to OpenMonthSalaryActivity. The bank fields are set only in onActivityResult, so the next
 * button stays blocked until a bank has been chosen.
 */
package com.ralriren.investment.android.ui.investment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.ui.CommonFragment;
import com.ralriren.investment.android.utils.UiHelper;
import com.ralriren.investment.android.widget.ClearableEditText;

public class MonthSalaryAddCardStep1Fragment extends CommonFragment implements View.OnClickListener {
    private static final String TAG = MonthSalaryAddCardStep1Fragment.class.getSimpleName();
    /**
     * Identifies the bank selection result in onActivityResult.
     */
    private static final int GET_BANK_REQUEST_CODE = 0x0100;
    private TextView mSelectBankName;
    private ClearableEditText mCardNum;
    /**
     * All three bank fields stay null until SelectBankActivity returns RESULT_OK.
     */
    private String mBankCode;
    private String mBankName;
    private String mBankIcon;

    public MonthSalaryAddCardStep1Fragment() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_month_salary_add_card, container,
                false);
        TextView accountNameView = ((TextView) v.findViewById(R.id.name));
        mSelectBankName = ((TextView) v.findViewById(R.id.bank));
        mSelectBankName.setOnClickListener(this);
        mCardNum = ((ClearableEditText) v.findViewById(R.id.card_no));
        v.findViewById(R.id.next).setOnClickListener(this);

        // getArguments() must be non-null; a missing "realName" becomes "", which leaves the name
        // view untouched.
        String realName = getArguments().getString("realName", "");
        int length = realName.length();
        // Keeps the first character and masks the rest with one star each, so "ABC" becomes "A**"
        // and a one-character name shows unmasked.
        if (length >= 1) {
            String hide = realName.substring(0, 1);
            for (int i = 0; i < length-1; i++) {
                hide += "*";
            }
            accountNameView.setText(hide);
        }
        return v;
	}

	@Override
	protected String getLogTag() {
		return TAG;
	}
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bank:
                gotoSelectBank();
                break;
            case R.id.next:
                // Checks the bank first, then the card number. Any non-empty card text is
                // accepted.
                if (TextUtils.isEmpty(mBankName)) {
                    UiHelper.showConfirm(getActivity(), "请选择银行");
                } else if (TextUtils.isEmpty(mCardNum.getText().toString())) {
                    UiHelper.showConfirm(getActivity(), "请输入卡号");
                } else {
                    sendBankCardInfo();
                }
                break;
        }
    }

    private void gotoSelectBank() {
        Intent intent = new Intent(getActivity(), SelectBankActivity.class);
        startActivityForResult(intent, GET_BANK_REQUEST_CODE);
    }

    /**
     * This screen is not finished, so Back from the next step returns here with the entries kept.
     */
    private void sendBankCardInfo() {
        Intent intent = new Intent(getActivity(), OpenMonthSalaryActivity.class);
        intent.putExtra("bankNo", mCardNum.getText().toString());
        intent.putExtra("bankIcon", mBankIcon);
        intent.putExtra("bankName", mBankName);
        intent.putExtra("bankCode", mBankCode);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick keeps the previous selection. An OK result overwrites all three fields,
        // and any extra missing from data becomes null.
        if (requestCode == GET_BANK_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            mBankIcon = data.getStringExtra("bankIcon");
            mBankName = data.getStringExtra("bankName");
            mBankCode = data.getStringExtra("bankCode");
            mSelectBankName.setText(mBankName);
        }
    }
}
