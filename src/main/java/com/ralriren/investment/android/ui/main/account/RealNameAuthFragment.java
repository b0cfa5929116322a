/*
 * Account header shown to a user without real-name authentication: it greets the user by display
 * name and offers a button that opens FillUserDataActivity. It loads no data of its own, so its
 * refresh() only passes the call straight on to the parent MyAccountFragment.
 */
package com.ralriren.investment.android.ui.main.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.entity.user.User;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.ui.passport.FillUserDataActivity;

/**
 * 未实名认证情况下的账户界面
 */
public class RealNameAuthFragment extends MyAccountHeaderFragment implements
        View.OnClickListener {

    private static final String TAG = RealNameAuthFragment.class.getSimpleName();

    public RealNameAuthFragment() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View view = inflater.inflate(R.layout.header_account_real_name_auth, container, false);

        TextView userNameView = (TextView) view.findViewById(R.id.user_name);
        // The display name is read once, when the view is created, so a later name change appears
        // only after the view is rebuilt.
        userNameView.setText(getResources().getString(R.string.welcome_to_me, User.getDisplayName
                ()));
        view.findViewById(R.id.real_name_auth).setOnClickListener(this);
        return view;
    }

    @Override
    void refresh() {
        mParentFragment.refresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.real_name_auth:
                // Started without a request code, so this fragment does not react when the profile
                // screen closes.
                startActivity(new Intent(getActivity(), FillUserDataActivity.class));
                break;
        }
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }
}
