/*
 * Hosts the phone-authentication flow as fragments in R.id.layout, starting with the step-one
 * fragment tagged step1. Back presses pop the fragment back stack and pick the step fragment being
 * returned to. On step one, the back key first lets that fragment hide its keyboard.
 */
package com.ralriren.investment.android.ui.sc;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Menu;

import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.ui.CommonBaseActivity;

public class PhoneAuthenticationActivity extends CommonBaseActivity {
    private static final String TAG = PhoneAuthenticationActivity.class.getSimpleName();

    public PhoneAuthenticationActivity() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_authentication);

        // Added only on first creation; after recreation the fragment manager restores step1
        // itself, so adding it again would put a duplicate in the layout.
        if (savedInstanceState == null) {
            Fragment newFragment = PhoneAuthenticStep1Fragment.create();
            getSupportFragmentManager().beginTransaction().add(R.id.layout, newFragment, "step1").commit();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setTitle(R.string.change_phone_authentication);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public void onBackPressed() {
        // The count is read before super pops the stack: 1 means returning to step1 and 2 means
        // returning to step2. Any other count returns without looking up a fragment.
        int count = getSupportFragmentManager().getBackStackEntryCount();
        super.onBackPressed();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment fragment;
        if (count == 1) {
            fragment = getSupportFragmentManager().findFragmentByTag("step1");
        } else if (count == 2) {
            fragment = getSupportFragmentManager().findFragmentByTag("step2");
        } else {
            return;
        }
        ft.show(fragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // An empty back stack means step1 is on screen. When hideKeyboard returns true the
            // event is consumed, so that back press only closes the keyboard and does not leave
            // the activity.
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                PhoneAuthenticStep1Fragment phoneAuthenticStep1Fragment =
                        (PhoneAuthenticStep1Fragment) getSupportFragmentManager().findFragmentByTag("step1");
                if (phoneAuthenticStep1Fragment.hideKeyboard()) {
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void prepareOptionsMenu(Menu menu) {
        // Cleared so that this screen shows no options menu items.
        menu.clear();
    }
}
