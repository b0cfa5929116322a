/*
 * Tip dialog that shows a title and body text with a button that closes it. Callers pass the text
 * through setDialogInfo before the dialog is created. onCreateDialog builds a plain untitled
 * dialog from the layout and fills in the text. The strings are saved to the instance state so a
 * recreated fragment can show them again.
 */
package com.ralriren.investment.android.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ralriren.investment.android.R;

public class IntroduceTipDialog extends DialogFragment {
    private Button mBtnKnown;
    private ScaledScrollView mScrollView;
    private TextView mTitle;
    private TextView mContent;

    private String mTitleStr;
    private String mContentStr;

    /**
     * The no-argument constructor lets the framework recreate the fragment; the text is then
     * restored from the saved bundle.
     */
    public IntroduceTipDialog() {
    }

    public static IntroduceTipDialog newInstances() {
        return new IntroduceTipDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_introduce_tip);

        mScrollView= (ScaledScrollView) dialog.findViewById(R.id.scroll);
        mScrollView.setVerticalFadingEdgeEnabled(true);
        // Content that scrolls under the edges fades out over a length of 35dip.
        mScrollView.setFadingEdgeLength((int)getActivity().getResources().getDimension(R.dimen.dimen_35_dip));
        mTitle = (TextView) dialog.findViewById(R.id.title);
        mContent = (TextView) dialog.findViewById(R.id.content);
        mBtnKnown = (Button) dialog.findViewById(R.id.btn_known);
        mBtnKnown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // After recreation the fields are empty, so the saved strings replace them before the
        // views are filled.
        if (savedInstanceState != null) {
            mTitleStr = savedInstanceState.getString("title");
            mContentStr = savedInstanceState.getString("content");
        }

        mTitle.setText(mTitleStr);
        mContent.setText(mContentStr);
        return dialog;
    }

    /**
     * Only takes effect if called before onCreateDialog runs, because the text views are filled
     * only there.
     */
    public void setDialogInfo(String title, String content){
        mTitleStr = title;
        mContentStr = content;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", mTitleStr);
        outState.putString("content", mContentStr);
    }
}
