/*
 * Watches a text field and shows the given clear view while the text is non-empty, hiding it with
 * GONE once the text becomes empty.
 */
package com.ralriren.investment.android.widget;

import android.text.Editable;
import android.view.View;

public class EmptyTextWatcher extends SimpleTextWatcher {

    private View mClearView;

    public EmptyTextWatcher(View clearView){
        mClearView = clearView;
    }

    @Override
    public void afterTextChanged(Editable s) {
        if(s.length() > 0){
            if(mClearView.getVisibility() != View.VISIBLE){
                mClearView.setVisibility(View.VISIBLE);
            }
        }else{
            mClearView.setVisibility(View.GONE);
        }
    }
}
