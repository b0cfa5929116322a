/*
 * Pill-shaped text button whose background is rebuilt whenever its measured height changes, with
 * the corner radius set to half that height. The type attribute chooses between an outlined look,
 * a white fill with a 1 dp stroke in the colour, and a solid fill. On Lollipop and later, the
 * enabled/disabled state list is wrapped in a RippleDrawable that uses the theme's
 * colorControlHighlight and a rounded mask. On earlier versions, the state list itself carries a
 * separate pressed drawable.
 */
package com.ralriren.investment.android.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.utils.UiHelper;

/**
 * 自定义圆矩按钮，能够自动检测当前API，并根据版本提供不同的特效
 */
public class CircleRectButton extends AppCompatTextView {

    private static int TYPE_MINOR = 0 ;

    private static int TYPE_MAJOR = 1;

    /**
     * 0 selects the outlined style and 1 the filled style. Any other value read from the attribute
     * leaves the shape with only its corner radius.
     */
    private int mType = TYPE_MINOR;
    private int mColor;
    private int mDisableColor;
    private int mHeight;

    public CircleRectButton(Context context) {
        this(context, null);
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    public CircleRectButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs , 0);
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    public CircleRectButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Clears the theme background. The real background is set on the first measure, once the
        // height is known.
        setBackground(null);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleRectButton);
        // Values are read by position in R.styleable.CircleRectButton, and both colours default to
        // opaque black.
        mType = a.getInt(0, TYPE_MINOR);
        mColor = a.getColor(1, 0xff000000);
        mDisableColor = a.getColor(2, 0xff000000);
        a.recycle();

        setGravity(Gravity.CENTER);
        setClickable(true);
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // mHeight starts at 0, so the first non-zero measure builds the background, and later
        // measures rebuild it only on a height change. For example, a button 96 px tall gets a 48
        // px corner radius.
        if (mHeight != getMeasuredHeight()) {
            mHeight = getMeasuredHeight();
            setBackgroundDrawable();
        }
    }

    private void setBackgroundDrawable() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The ripple is drawn over the state list, and the mask keeps the ripple inside the
            // same rounded outline.
            RippleDrawable rippleDrawable = new RippleDrawable(
                    getColorControlHighlight(),
                    getStateListDrawable(),
                    getMaskDrawable(mColor, mHeight / 2));
            setBackground(rippleDrawable);
        } else {
            setBackground(getStateListDrawable());
        }
    }

    public ColorStateList getColorControlHighlight() {
        // Resolves colorControlHighlight from the current theme and recycles the array before
        // returning.
        TypedArray typedArray = getContext().obtainStyledAttributes(new int[]{R.attr.colorControlHighlight});
        ColorStateList colorStateList = typedArray.getColorStateList(0);
        typedArray.recycle();
        return colorStateList;
    }

    public StateListDrawable getStateListDrawable() {
        final Drawable mDefaultDrawable = getShapeDrawable(mColor, mHeight / 2f);
        final Drawable mDisableDrawable = getShapeDrawable(mDisableColor, mHeight / 2f);
        StateListDrawable stateListDrawable = new StateListDrawable();
        // A StateListDrawable uses the first entry whose states match. The three entries here
        // cannot overlap: enabled and not pressed, enabled and pressed, and disabled.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // The pressed colour comes from UiHelper.resetColorAlpha applied to mColor with
            // 0xbb000000.
            final Drawable mPressDrawable = getShapeDrawable(UiHelper.resetColorAlpha(mColor, 0xbb000000), mHeight / 2f);
            stateListDrawable.addState(new int[]{-android.R.attr.state_pressed, android.R.attr.state_enabled}, mDefaultDrawable);
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, mPressDrawable);
            stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, mDisableDrawable);
        } else {
            // From Lollipop on, the ripple gives the press feedback, so only enabled and disabled
            // entries are needed.
            stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, mDefaultDrawable);
            stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, mDisableDrawable);
        }
        return stateListDrawable;
    }

    public Drawable getShapeDrawable(@ColorInt int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(radius);
        if (mType == TYPE_MINOR) {
            // The stroke is 1 dp converted to whole pixels. In the outlined style the given colour
            // goes to the border, not the fill.
            int strokeWidth = getResources().getDimensionPixelOffset(R.dimen.dimen_1_dip);
            drawable.setColor(0xffffffff);
            drawable.setStroke(strokeWidth, color);
        } else if (mType == TYPE_MAJOR) {
            drawable.setColor(color);
        }
        return drawable;
    }

    public Drawable getMaskDrawable(@ColorInt int color, float radius) {
        // Eight values give an x and a y radius for each of the four corners. With no inner shape,
        // the whole rounded rectangle serves as the mask.
        float[] outerRadii = new float[] { radius, radius, radius, radius, radius, radius, radius, radius };
        RoundRectShape roundRectShape = new RoundRectShape(outerRadii, null, null);
        ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
        Paint paint = shapeDrawable.getPaint();
        paint.setColor(color);
        return shapeDrawable;
    }

}
