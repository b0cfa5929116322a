/*
 * A TextView that can load a custom typeface named by the first attribute of its styleable set,
 * and that reports back-key releases to a listener before the input method sees them. The font is
 * fetched from the FontCache singleton once, in the constructor, and keeps the style already set
 * on the view. The listener is set with setOnBackPressedListener and may stay null.
 */
package com.ralriren.investment.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.utils.FontCache;

public class SydTextView extends AppCompatTextView {
    private static final String TAG = SydTextView.class.getSimpleName();

    private OnBackPressedListener mOnBackPressedListener;

    public SydTextView(Context context) {
        this(context, null);
    }

    public SydTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Font loading is skipped in the layout editor preview. An empty or missing attribute leaves
     * the default typeface, and a failed lookup only logs at debug level. The current typeface's
     * style is reapplied with the new font, or NORMAL when no typeface is set.
     */
    public SydTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (!isInEditMode()) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SydTextView);
            // first attribute of SydTextView: font asset path
            String fontAsset = a.getString(0);
            if (!TextUtils.isEmpty(fontAsset)) {
                Typeface tf = FontCache.getInstance().getFont(fontAsset);
                int style = Typeface.NORMAL;
                if (getTypeface() != null) {
                    style = getTypeface().getStyle();
                }
                if (tf != null) {
                    setTypeface(tf, style);
                } else {
                    Log.d(TAG, String.format("Could not create a font from asset: %s", fontAsset));
                }
            }
            // Recycled whether or not a font was found, since arrays from obtainStyledAttributes
            // must be returned.
            a.recycle();
        }
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // This runs before the input method. Only the up event of the back key is reported, so one
        // press calls the listener once. The event is always passed on afterwards.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (mOnBackPressedListener != null) {
                mOnBackPressedListener.onBackPressedListener();
            }
        }
        return super.dispatchKeyEventPreIme(event);
    }

    public void setOnBackPressedListener(OnBackPressedListener onBackPressedListener) {
        this.mOnBackPressedListener = onBackPressedListener;
    }

    public OnBackPressedListener getOnBackPressedListener() {
        return mOnBackPressedListener;
    }

    public interface OnBackPressedListener {
        void onBackPressedListener();
    }
}
