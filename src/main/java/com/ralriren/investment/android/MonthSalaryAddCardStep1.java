/*
 * Runs the first step of binding a bank card for the monthly-salary feature. It shows the account
 * holder's masked name, lets the user pick a bank through SelectBankActivity for a result, and
 * passes the card number and bank details on to OpenMonthSalaryActivity. The bank fields are
 * filled only by onActivityResult, so Next is refused until a bank has been picked.
 */
package com.ralriren.investment.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ralriren.investment.android.utils.UiHelper;
import com.ralriren.investment.android.widget.ClearableEditText;

/**
 * 绑定月薪宝银行卡,第一步
 */
public class MonthSalaryAddCardStep1 extends CommonFragment implements View.OnClickListener {

    private final static String TAG = MonthSalaryAddCardStep1.class.getSimpleName();

    private TextView mAccountName;
    private TextView mSelectBankName;
    private ClearableEditText mCardNum;
    private Button mNextButton;

    /**
     * These three bank fields are set together from the SelectBankActivity result; mBankName also
     * serves as the "bank chosen" check in onClick.
     */
    private String mBankIcon;
    private String mBankName;
    private String mBankCode;

    /**
     * Request code 0x100 (256), which identifies the bank-picker result in onActivityResult.
     */
    private static final int GET_BANK_REQUEST_CODE = 0x00000100;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_month_salary_add_card, container, false);
        mAccountName = (TextView) v.findViewById(R.id.name);
        mSelectBankName = (TextView) v.findViewById(R.id.bank);
        mSelectBankName.setOnClickListener(this);
        mCardNum = (ClearableEditText) v.findViewById(R.id.card_no);
        mNextButton = (Button) v.findViewById(R.id.next);
        mNextButton.setOnClickListener(this);
        // Needs an arguments bundle; if "realName" is missing it defaults to "", and the name view
        // is left as inflated.
        String realName = getArguments().getString("realName", "");
        int length = realName.length();
        // Keeps the first character and replaces each remaining one with an asterisk. For example,
        // a three-character name becomes its first character followed by "**", and a one-character
        // name is shown unchanged.
        if (length >= 1) {
            String hide = realName.substring(0, 1);
            for (int i = 0 ; i < length - 1; i++) {
                hide = hide + "*";
            }
            mAccountName.setText(hide);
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
                // The bank is checked before the card number. Only presence is checked, not the
                // card number's format.
                if (TextUtils.isEmpty(mBankName)) {
                    UiHelper.showConfirm(getActivity(), "请选择银行");
                } else if (TextUtils.isEmpty(mCardNum.getText().toString())) {
                    UiHelper.showConfirm(getActivity(), "请输入卡号");
                } else {
                    sendBankCardInfo();
                }
                break;
            default:
                break;
        }
    }

    private void gotoSelectBank() {
        Intent intent = new Intent(getActivity(), SelectBankActivity.class);
        startActivityForResult(intent, GET_BANK_REQUEST_CODE);
    }

    private void sendBankCardInfo() {
        // Starts the next step without finishing, so back returns to this form with its entries.
        Intent intent = new Intent(getActivity(), OpenMonthSalaryActivity.class);
        intent.putExtra("bankNo", mCardNum.getText().toString());
        intent.putExtra("bankIcon", mBankIcon);
        intent.putExtra("bankName", mBankName);
        intent.putExtra("bankCode", mBankCode);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results and other request codes are ignored, which keeps any earlier bank
        // selection.
        if (requestCode == GET_BANK_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            mBankIcon = data.getStringExtra("bankIcon");
            mBankName = data.getStringExtra("bankName");
            mBankCode = data.getStringExtra("bankCode");
            mSelectBankName.setText(mBankName);
        }
    }
}
