/*
 * Opens the first bank card step inside an otherwise empty screen and hands it the "realName"
 * string passed in the starting Intent.
 */
package com.ralriren.investment.android;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

/**
 * 添加银行卡
 *
 */
public class AddBankCardActivity extends FragmentBaseActivity {

    private static final String TAG = AddBankCardActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_empty_content);
	    mToolbar = (Toolbar) findViewById(R.id.id_toolbar);
	    setSupportActionBar(mToolbar);
	    setupTitleBar(R.string.bank_card_info);

	    // 从前一界面获得bundle
	    Intent intent = getIntent();
	    // May be null if the caller did not supply it; it is passed on unchanged.
	    String realName = intent.getStringExtra("realName");

	    // Only on first creation; after recreation the fragment manager restores the step fragment
	    // already added, so adding it again would stack a second copy.
	    if (savedInstanceState == null) {
		    // During initial setup, plug in the details fragment.
		    FragmentManager fm = getFragmentManager();
		    FragmentTransaction ft = fm.beginTransaction();
		    MonthSalaryAddCardStep1 f = new MonthSalaryAddCardStep1();
		    Bundle b = new Bundle();
		    b.putString("realName", realName);
		    f.setArguments(b);
		    ft.add(R.id.fragment_content, f, "AddBankCardStep1");
		    ft.commit();
	    }
    }

    @Override
    protected String getTag() {
	    return TAG;
    }
}
