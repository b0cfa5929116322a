/*
 * Hosts the bank card binding flow. On first creation it reads the intent and adds either the
 * first-step fragment (add) or the second-step fragment with the given bank and branch (update) to
 * the content view. On recreation the fragment manager restores the fragment, so only the
 * operation and the gotoCashWithdrawal flag are restored here. Both values are exposed to the
 * fragments through getters.
 */
package com.ralriren.investment.android.ui.pay;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.hack.Hack;
import com.ralriren.investment.android.entity.BranchBank;
import com.ralriren.investment.android.entity.InvestBankEntity;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.ui.CommonBaseActivity;

public class CashWithdrawalBindCardActivity extends CommonBaseActivity {

    private static final String TAG = CashWithdrawalBindCardActivity.class.getSimpleName();
    /**
     * OP_ADD or OP_UPDATE; any value other than OP_ADD takes the update path.
     */
    private int mOp;
    private boolean mGotoCashWithdrawal;
    public static final int OP_ADD = 0;
    public static final int OP_UPDATE = 1;

    public CashWithdrawalBindCardActivity() {
        // Reference Hack so the class is not pre-verified, which keeps it patchable
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment fragment;
            int accountType = intent.getIntExtra("account_type", 0);
            String realName = intent.getStringExtra("name");
            String id5 = intent.getStringExtra("id5");
            mOp = intent.getIntExtra("op", OP_ADD);
            mGotoCashWithdrawal = intent.getBooleanExtra("gotoCashWithdrawal", false);
            if (mOp == OP_ADD) {
                fragment = CashWithdrawalBindCardStep1Fragment.newInstance(accountType, realName, id5);
            } else {
                InvestBankEntity bank = intent.getParcelableExtra("bank");
                BranchBank branchBank = intent.getParcelableExtra("branch_bank");
                fragment = CashWithdrawalBindCardStep2Fragment.newInstance(accountType, bank, branchBank);
            }
            // Both fragments are added under the tag "step1", whichever step it is.
            ft.add(android.R.id.content, fragment, "step1")
                .commit();
        } else {
            // No fragment is added here, because the fragment manager has already restored the one
            // added on first creation.
            mOp = savedInstanceState.getInt("op");
            mGotoCashWithdrawal = savedInstanceState.getBoolean("gotoCashWithdrawal");
        }
    }

    int getOp() {
        return mOp;
    }

    public boolean isGotoCashWithdrawal() {
        return mGotoCashWithdrawal;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("op", mOp);
        outState.putBoolean("gotoCashWithdrawal", mGotoCashWithdrawal);
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
