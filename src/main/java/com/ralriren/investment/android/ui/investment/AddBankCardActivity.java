/*
 * Hosts the first step of adding a bank card: it shows an empty content layout and, on a fresh
 * start only, adds MonthSalaryAddCardStep1Fragment under the tag "AddBankCardStep1", passing the
 * caller's "realName" intent extra on as the fragment's argument.
 */
package com.ralriren.investment.android.ui.investment;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.ui.FragmentBaseActivity;

public class AddBankCardActivity extends FragmentBaseActivity {

    private static final String TAG = AddBankCardActivity.class.getSimpleName();

    /**
     * Prints Hack.class only when PatchVerifier.PREVENT_VERIFY is true; any Throwable from that is
     * swallowed, so construction cannot fail here.
     */
    public AddBankCardActivity() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_empty_content);

        final String realName = getIntent().getStringExtra("realName");

        // Skipped when restoring, because the fragment manager re-creates the saved fragment with
        // its arguments; adding again would stack a second copy in fragment_content.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            MonthSalaryAddCardStep1Fragment f = new MonthSalaryAddCardStep1Fragment();
            Bundle b = new Bundle();
            b.putString("realName", realName);
            f.setArguments(b);

            ft.add(R.id.fragment_content, f, "AddBankCardStep1").commit();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        setTitle(R.string.bank_card_info);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

}
