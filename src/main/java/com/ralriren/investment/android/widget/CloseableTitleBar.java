/*
 * Horizontal title bar made of a title text and a close icon, both inflated from a layout into the
 * bar itself. A tap on the icon is forwarded to an optional OnCloseListener. Titles can be set
 * from text or from a string resource.
 */
package com.ralriren.investment.android.widget;

import android.content.Context;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralriren.investment.android.R;

/**
 * 带有关闭按钮的自定义标题栏<p/>.
 */
public class CloseableTitleBar extends LinearLayout{
    private ImageView mCloseButton;
    private TextView mTitleTextView;
    private OnCloseListener mCloseListener;

    public interface OnCloseListener{
        void onClose();
    }

    public CloseableTitleBar(Context context) {
        super(context);
        init(context);
    }

    public CloseableTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CloseableTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * All three constructors run this, so the child views and the click handler exist however the
     * bar is created.
     */
    private void init(Context context){
        // Inflating with this as the root attaches the layout's children to the bar and returns
        // the bar, so both lookups search the same hierarchy.
        View view = View.inflate(context, R.layout.view_closeble_titlebar, this);
        mTitleTextView = (TextView)findViewById(R.id.result_title);
        mCloseButton = (ImageView)view.findViewById(R.id.close);

        setOrientation(HORIZONTAL);
        mCloseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap on the close icon does nothing.
                if(mCloseListener != null){
                    mCloseListener.onClose();
                }
            }
        });
    }

    public void setTitle(CharSequence title){
        mTitleTextView.setText(title);
    }

    /**
     * Resolves the resource to text and goes through the CharSequence overload.
     */
    public void setTitle(@StringRes int titleId){
        setTitle(getResources().getString(titleId));
    }

    public void setCloseListener(OnCloseListener closeListener){
        mCloseListener = closeListener;
    }
}
