/*
 * Dialog fragment that shows a scrollable title and body text, with a single button that dismisses
 * it. Callers create it with newInstances and pass the texts through setDialogInfo before showing
 * it. The fragment writes the texts into its saved state, so onCreateDialog can restore them after
 * the fragment is recreated, when setDialogInfo is not called again.
 */
package com.ralriren.investment.android.widget.refresh;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.widget.ScaledScrollView;

public class IntroduceTipDialog extends DialogFragment {

    private ScaledScrollView mScrollView;
    private TextView mTitle;
    private TextView mContent;
    private Button mBtnKnown;

    private String mTitleStr;
    private String mContentStr;

    public static IntroduceTipDialog newInstances() {
        return new IntroduceTipDialog();
    }

    public IntroduceTipDialog() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // A plain Dialog is built here, so the title feature has to be removed before the content
        // is set.
        Dialog dlg = new Dialog(getActivity());
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(R.layout.dialog_introduce_tip);

        mScrollView = (ScaledScrollView) dlg.findViewById(R.id.scroll);
        mScrollView.setVerticalFadingEdgeEnabled(true);
        // The dimension resource is converted to whole pixels by truncation.
        mScrollView.setFadingEdgeLength((int) getActivity().getResources().getDimension
                (R.dimen.dimen_35_dip));
        mTitle = (TextView) dlg.findViewById(R.id.title);
        mContent = (TextView) dlg.findViewById(R.id.content);
        mBtnKnown = (Button) dlg.findViewById(R.id.btn_known);
        mBtnKnown.setOnClickListener(new View.OnClickListener() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {}
                }
            }

            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Saved values take priority. After recreation the framework uses the no-argument
        // constructor, so both fields start out null.
        if (savedInstanceState != null) {
            mTitleStr = savedInstanceState.getString("title");
            mContentStr = savedInstanceState.getString("content");
        }

        mTitle.setText(mTitleStr);
        mContent.setText(mContentStr);

        return dlg;
    }

    /**
     * Must be called before the dialog is created; texts set later are not shown until the next
     * onCreateDialog.
     */
    public void setDialogInfo(String title, String content) {

        mTitleStr = title;
        mContentStr = content;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreateDialog.
        outState.putString("title", mTitleStr);
        outState.putString("content", mContentStr);
    }
}
