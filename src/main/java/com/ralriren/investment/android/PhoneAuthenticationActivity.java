/*
 * Hosts the phone-change flow as fragments in R.id.layout and starts it with the step-one
 * fragment. On back presses it shows the step fragment left beneath the popped back-stack entry.
 */
package com.ralriren.investment.android;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

public class PhoneAuthenticationActivity extends CommonBaseActivity {

    private static final String TAG = PhoneAuthenticationActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_phone_authentication);

        mToolbar = (Toolbar) findViewById(R.id.id_toolbar);

        setSupportActionBar(mToolbar);
        setupTitleBar(R.string.change_phone_authentication);

        // Only the first creation adds step one; after recreation the fragment manager restores
        // the existing fragments, so adding again would create a duplicate.
        if (savedInstanceState == null) {
            Fragment newFragment = PhoneAuthenticStep1Fragment.create();
            // The tag "step1" is how onBackPressed finds this fragment again.
            getFragmentManager().beginTransaction().add(R.id.layout, newFragment, "step1").commit();
        }
    }

    /**
     * Returns true without adding items, so the menu is empty.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onBackPressed() {
        // The count is read before super pops the stack: one entry means step one is underneath,
        // two means step two.
        int v = getFragmentManager().getBackStackEntryCount();
        super.onBackPressed();
        FragmentTransaction ft = getFragmentManager().beginTransaction();

        if (v == 1) {
            Fragment fragment = getFragmentManager().findFragmentByTag("step1");
            ft.show(fragment);
        } else if (v == 2) {
            Fragment fragment = getFragmentManager().findFragmentByTag("step2");
            ft.show(fragment);
        }
    }

    @Override
    protected String getTag() {
        return TAG;
    }

}
