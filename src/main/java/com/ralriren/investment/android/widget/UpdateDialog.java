/*
 * Shows a non-cancelable update prompt with a title, a description and a version name, plus a
 * minor button and a major button. A click on either button reaches onClick, which sends the minor
 * button to the listener's onCancel and the major button to onUpdate. Neither path dismisses the
 * dialog, and the back key cannot dismiss it, so closing it is left to the caller. The caller can
 * also show or hide an "ignore" row, choose which buttons appear, and receive the checked state of
 * the row's checkbox.
 */
package com.ralriren.investment.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.utils.UiHelper;

public class UpdateDialog extends Dialog implements View.OnClickListener{

    private OnUpdateDialogClickListener mOnUpdateDialogClickListener;
    private View mIgnoreLayout;
    private final CheckBox mIgnoreCheckBox;
    private TextView mTitleTextView;
    private TextView mUpdateDescTextView;
    private final TextView mVersionName;
    private final View mUpdateMinor;
    private final View mUpdateMajor;

    public UpdateDialog(@NonNull Context context) {
        super(context, R.style.CustomCenterDialog);
        setCancelable(false);
        // The content view must be set before any findViewById call below, or those lookups would
        // find nothing.
        setContentView(R.layout.dialog_update);

        // UiHelper builds the content layout's background from opaque white and this 3-dip size,
        // which is passed twice.
        int dimenDip3 = getContext().getResources().getDimensionPixelSize(R.dimen.dimen_3_dip);
        findViewById(R.id.content_layout).setBackground(UiHelper.getShapeDrawable(
                0xFFFFFFFF, 0, 0,
                dimenDip3, dimenDip3));

        mIgnoreLayout = findViewById(R.id.ignore_layout);
        mIgnoreCheckBox = (CheckBox) findViewById(R.id.ignore_checkBox);
        mTitleTextView = (TextView) findViewById(R.id.title);
        mUpdateDescTextView = (TextView) findViewById(R.id.update_desc);
        mVersionName = (TextView) findViewById(R.id.version_name);
        mUpdateMinor = findViewById(R.id.update_minor);
        mUpdateMajor = findViewById(R.id.update_major);
        mUpdateMinor.setOnClickListener(this);
        mUpdateMajor.setOnClickListener(this);
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    public void setIgnoreVisibility(int visibility) {
        mIgnoreLayout.setVisibility(visibility);
    }

    /**
     * Sets the checkbox's only listener, so a second call replaces the first; passing null removes
     * it.
     */
    public void OnIgnoreCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        mIgnoreCheckBox.setOnCheckedChangeListener(listener);
    }

    public void setMajorEnable(boolean b) {
        mUpdateMajor.setEnabled(b);
    }

    public void setUpdateTitle(String updateTitle) {
        mTitleTextView.setText(updateTitle);
    }

    public void setUpdateContent(String desc) {
        mUpdateDescTextView.setText(desc);
    }

    public void setVersionName(String versionName) {
        mVersionName.setText(versionName);
    }

    /**
     * When the minor button is hidden, the major button is set to a fixed 125-dip width so it
     * stands alone. That width stays in place on later calls, even after the minor button is shown
     * again.
     */
    public void setButtonVisible(boolean minorVisible, boolean majorVisible) {
        mUpdateMinor.setVisibility(minorVisible?View.VISIBLE:View.GONE);
        if(!minorVisible){
            ViewGroup.LayoutParams layoutParams = mUpdateMajor.getLayoutParams();
            layoutParams.width=getContext().getResources().getDimensionPixelSize(R.dimen.dimen_125_dip);
            mUpdateMajor.setLayoutParams(layoutParams);
        }
        mUpdateMajor.setVisibility(majorVisible?View.VISIBLE:View.GONE);
    }

    public void setOnUpdateDialogClickListener(
            OnUpdateDialogClickListener onUpdateDialogClickListener) {
        mOnUpdateDialogClickListener = onUpdateDialogClickListener;
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by view id. If no listener is set, a click does nothing.
        switch (v.getId()) {
            case R.id.update_minor:
                if(mOnUpdateDialogClickListener!=null){
                    mOnUpdateDialogClickListener.onCancel();
                }
                break;
            case R.id.update_major:
                if(mOnUpdateDialogClickListener!=null){
                    mOnUpdateDialogClickListener.onUpdate();
                }
                break;
            default:
                break;
        }
    }

    public interface OnUpdateDialogClickListener{
        void onUpdate();
        void onCancel();
    }
}
