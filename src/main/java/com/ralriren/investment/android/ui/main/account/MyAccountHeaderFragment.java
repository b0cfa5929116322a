/*
 * Base for the fragments shown in the account page header; each one lives inside a
 * MyAccountFragment and hands control back to it.
 */
package com.ralriren.investment.android.ui.main.account;

import android.os.Bundle;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.ui.CommonFragment;

public abstract class MyAccountHeaderFragment extends CommonFragment {

    protected MyAccountFragment mParentFragment;

    public MyAccountHeaderFragment() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast happens at creation, so hosting a subclass under any other kind of parent
        // fragment throws ClassCastException.
        mParentFragment = (MyAccountFragment) getParentFragment();
    }

    /**
     * Each implementation here ends by calling mParentFragment.refresh().
     */
    abstract void refresh();
}
