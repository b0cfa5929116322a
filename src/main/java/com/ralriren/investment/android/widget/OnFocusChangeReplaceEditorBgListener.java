/*
 * Swaps the background of the view passed to the constructor between a focused and a default
 * edit-box drawable whenever focus changes. The focus state comes from the callback, but the
 * background always changes on the stored view, not on the view argument, so one listener can
 * mirror another view's focus.
 */
package com.ralriren.investment.android.widget;

import android.content.res.Resources;
import android.view.View;

import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.patch.PatchVerifier;

/**
 * 当这个view获得焦点时编辑框背景置为聚焦的背景，失去焦点时编辑框背景置为默认的背景
 *
 */
public class OnFocusChangeReplaceEditorBgListener implements View.OnFocusChangeListener {

    private View mView;
    private Resources mResources;

    public OnFocusChangeReplaceEditorBgListener(View view){
        this.mView = view;
        // Resources are cached once here, so each focus change only looks up the drawable.
        this.mResources = this.mView.getResources();
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if(hasFocus){
            mView.setBackgroundDrawable(mResources.getDrawable(R.drawable.edittext_bg_focused));
        }else{
            mView.setBackgroundDrawable(mResources.getDrawable(R.drawable.edittext_bg_default));
        }
    }
}
