/*
 * Account header shown while the user is logged out. Its layout offers a login control that opens
 * LoginActivity, and refresh has nothing of its own to load, so it calls the parent fragment's
 * refresh at once.
 */
package com.ralriren.investment.android.ui.main.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.ui.passport.LoginActivity;

/**
 * 未登录情况下的账户界面
 */
public class LoginFragment extends MyAccountHeaderFragment implements View.OnClickListener {

    private static final String TAG = LoginFragment.class.getSimpleName();

    public LoginFragment() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.header_account_login, container, false);
        view.findViewById(R.id.login).setOnClickListener(this);
        return view;
    }

    @Override
    void refresh() {
        // Nothing to load while logged out; the parent goes on at once.
        mParentFragment.refresh();
    }

    @Override
    public void onClick(View v) {
        // R.id.login is the only view given this listener here; the id check stops any other view
        // from opening the login screen.
        if (v.getId() == R.id.login) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        }
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }
}
