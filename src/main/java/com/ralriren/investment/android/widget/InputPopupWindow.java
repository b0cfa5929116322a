/*
 * Small hint bubble drawn above an anchor view. Each show measures the text with a Paint set to
 * the same 12dip size, then sizes the popup to that text plus horizontal padding at a fixed 33dip
 * height. An already visible popup is updated in place; otherwise it is shown horizontally
 * centered over the anchor. Show and dismiss are skipped while the activity is finishing.
 */
package com.ralriren.investment.android.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralriren.investment.android.R;

public class InputPopupWindow {
    private Activity mActivity;
    private PopupWindow mPopupWindow;
    private TextView mHintView;
    private Paint mPaint;
    private int mPaddingHorizontal;
    private int mHeight;

    public InputPopupWindow(Activity activity){
        mActivity = activity;
        Resources resources = activity.getResources();
        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.popup_window_input, null, false);
        mHintView = (TextView) contentView.findViewById(R.id.hint);
        mPopupWindow = new PopupWindow(contentView);
        // Not focusable, so focus stays with the window underneath while the hint is visible.
        mPopupWindow.setFocusable(false);
        mPopupWindow.setAnimationStyle(R.style.PopupAnimation);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(resources.getDimensionPixelSize(R.dimen.dimen_12_dip));

        mPaddingHorizontal = resources.getDimensionPixelSize(R.dimen.dimen_9_dip);
        mHeight = resources.getDimensionPixelSize(R.dimen.dimen_33_dip);
        mPopupWindow.setHeight(mHeight);
    }

    public void showPopupWindow(View anchor, int anchorYTransfer, String content){
        if(!mActivity.isFinishing()) {
            // Example: text measuring 60 px with 27 px padding gives a width of 60 + 2*27 = 114
            // px.
            int width = (int) mPaint.measureText(content) + mPaddingHorizontal * 2;
            mPopupWindow.setWidth(width);

            mHintView.setText(content);

            if(mPopupWindow.isShowing()) {
                mPopupWindow.update(anchor, width, mHeight);
            }else{
                // Centers the popup over the anchor; the value is negative when the popup is wider
                // than the anchor.
                int x = (anchor.getWidth() - width) / 2;
                // The drop-down position is below the anchor. This negative offset lifts the popup
                // by the anchor's height, its own height and the extra shift, placing it above the
                // anchor.
                int y = - anchor.getHeight() - mPopupWindow.getHeight() - anchorYTransfer;
                mPopupWindow.showAsDropDown(anchor, x, y);
            }
        }
    }

    public void dismiss(){
        if(!mActivity.isFinishing()) {
            mPopupWindow.dismiss();
        }
    }

    public boolean isShowing(){
        return mPopupWindow.isShowing();
    }

    public int getHeight() {
        return mHeight;
    }
}
