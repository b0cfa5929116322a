/*
 * Lays out one horizontal row: an EditText built from the same layout attributes as this
 * container, then a fixed-size clear icon. A text watcher given the icon, plus a visibility check
 * at the end of construction, tie the icon to the field's contents. The container's text, hint,
 * colour, listener and enabled methods all forward to the inner field.
 */
package com.ralriren.investment.android.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

/**
 * An input field with a clear button at its end. The button shows while there is text and
 * empties the field when tapped. The text attributes of the layout tag (hint, inputType,
 * maxLength, textSize, textColor...) go to the inner EditText; background and padding stay on
 * this container.
 */
public class ClearableEditText extends LinearLayout {

    private final EditText mEditText;
    private final ImageView mClearView;

    public ClearableEditText(Context context) {
        this(context, null);
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        mEditText = new EditText(context, attrs);
        // The shared attrs also carry the container's android:id; clearing it here stops two views
        // from sharing one id, so lookups and saved state keyed by that id reach only the
        // container.
        mEditText.setId(View.NO_ID);
        // super(context, attrs) already gave the container this background and padding, so the
        // inner field drops them to avoid applying them twice.
        mEditText.setBackground(null);
        mEditText.setPadding(0, 0, 0, 0);
        // A visibility set on the tag applies to the container; the inner field stays visible
        // inside it.
        mEditText.setVisibility(VISIBLE);
        mEditText.setEnabled(isEnabled());
        // Zero width with weight 1 lets the field take all the width the icon leaves.
        addView(mEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        mClearView = new ImageView(context);
        mClearView.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        mClearView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mClearView.setEnabled(isEnabled());
        // 24dp in pixels, e.g. 48 px at density 2.0.
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        addView(mClearView, new LayoutParams(size, size));
        mClearView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditText.setText("");
                // Focus returns to the field so typing can start again right away.
                mEditText.requestFocus();
            }
        });
        mEditText.addTextChangedListener(new EmptyTextWatcher(mClearView));
        // Text from the attributes was set before the watcher was attached, so the first
        // visibility is set by hand.
        mClearView.setVisibility(mEditText.length() > 0 ? VISIBLE : GONE);
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {
            }
        }
    }

    public EditText getInputEditText() {
        return mEditText;
    }

    public View getClearView() {
        return mClearView;
    }

    public Editable getText() {
        return mEditText.getText();
    }

    public void setText(CharSequence text) {
        mEditText.setText(text);
    }

    public void setTextColor(int color) {
        mEditText.setTextColor(color);
    }

    public void setTextHint(CharSequence hint) {
        mEditText.setHint(hint);
    }

    public void addTextChangedListener(TextWatcher watcher) {
        mEditText.addTextChangedListener(watcher);
    }

    public void setEditTextOnFocusChangeListener(OnFocusChangeListener listener) {
        mEditText.setOnFocusChangeListener(listener);
    }

    /**
     * A disabled field takes no input and its clear button does nothing.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // mClearView is assigned last in the constructor, so a non-null value means both children
        // exist to forward to.
        if (mClearView != null) {
            mEditText.setEnabled(enabled);
            mClearView.setEnabled(enabled);
        }
    }
}
