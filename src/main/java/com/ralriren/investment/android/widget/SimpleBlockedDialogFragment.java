package com.ralriren.investment.android.widget;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

/**
 * A progress dialog that blocks the screen while a request runs: it cannot be cancelled by the
 * user and goes away only through dismiss() or dismissAllowingStateLoss().
 */
public class SimpleBlockedDialogFragment extends DialogFragment {

    private static final String KEY_MESSAGE = "message";

    private CharSequence mMessage;

    public SimpleBlockedDialogFragment() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {
            }
        }
    }

    public static SimpleBlockedDialogFragment newInstance() {
        SimpleBlockedDialogFragment fragment = new SimpleBlockedDialogFragment();
        fragment.setCancelable(false);
        return fragment;
    }

    /**
     * Dismisses the dialog that the framework restored under "block_dialog" when a screen is
     * recreated: it belongs to no request of the new screen, so nothing else would dismiss it.
     */
    public static void dismissRestored(FragmentManager manager) {
        Fragment restored = manager.findFragmentByTag("block_dialog");
        if (restored instanceof SimpleBlockedDialogFragment) {
            ((SimpleBlockedDialogFragment) restored).dismissAllowingStateLoss();
        }
    }

    /**
     * May be called before show(); the text is kept and shown when the dialog is created.
     */
    public void updateMessage(CharSequence message) {
        mMessage = message;
        Dialog dialog = getDialog();
        if (dialog instanceof ProgressDialog) {
            ((ProgressDialog) dialog).setMessage(message);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mMessage = savedInstanceState.getCharSequence(KEY_MESSAGE);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(mMessage);
        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putCharSequence(KEY_MESSAGE, mMessage);
    }

    /**
     * A dialog that was never shown has nothing to dismiss.
     */
    @Override
    public void dismiss() {
        if (getFragmentManager() != null) {
            super.dismiss();
        }
    }

    @Override
    public void dismissAllowingStateLoss() {
        if (getFragmentManager() != null) {
            super.dismissAllowingStateLoss();
        }
    }
}
