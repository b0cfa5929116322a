package com.ralriren.investment.android.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.patch.PatchVerifier;

/**
 * Base of the round progress charts. It keeps the ring width and colours (SectorRing attributes
 * ringWidth, progressColor for the ring and progressBgColor for the remainder), the progress and
 * the animated sweep delta; subclasses draw and animate.
 */
public class CircleProgressView extends View implements ValueAnimator.AnimatorUpdateListener {

    protected Resources mResources;
    protected float mRingWidth;
    protected int mRingColor;
    protected int mRemainderColor;
    protected Paint mPaint;
    protected Paint mRemainderPaint;
    /** The value set by setProgress, in the unit the subclass animates. */
    protected float mProgress;
    protected float mStartAngle;
    protected float mFullAngle;
    /** The animated sweep, set through the "delta" property. */
    protected float delta;
    protected Animator.AnimatorListener listener;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mResources = getResources();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SectorRing);
        mRingWidth = a.getDimension(R.styleable.SectorRing_ringWidth,
                2 * mResources.getDisplayMetrics().density);
        mRingColor = a.getColor(R.styleable.SectorRing_progressColor,
                mResources.getColor(R.color.second_orange));
        mRemainderColor = a.getColor(R.styleable.SectorRing_progressBgColor, 0xFFE5E5E5);
        a.recycle();
        mStartAngle = getDefaultStartAngle();
        mFullAngle = getDefaultFullAngle();
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {
            }
        }
    }

    /**
     * @param stroke   an outline of the given width rather than a fill
     * @param roundCap round ends on open arcs
     */
    protected Paint makePaint(boolean stroke, boolean roundCap, float width, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(stroke ? Paint.Style.STROKE : Paint.Style.FILL);
        paint.setStrokeWidth(width);
        paint.setStrokeCap(roundCap ? Paint.Cap.ROUND : Paint.Cap.BUTT);
        paint.setColor(color);
        return paint;
    }

    public float getDefaultStartAngle() {
        return -90;
    }

    public float getDefaultFullAngle() {
        return 360;
    }

    public void setProgress(float progress) {
        mProgress = progress;
    }

    public float getProgress() {
        return mProgress;
    }

    public void setDelta(float delta) {
        this.delta = delta;
    }

    public float getDelta() {
        return delta;
    }

    public void setAnimatorListener(Animator.AnimatorListener listener) {
        this.listener = listener;
    }

    /**
     * Animates to the progress last set.
     */
    public void anim() {
        anim(mProgress);
    }

    /**
     * Shows progress at once; subclasses animate towards it.
     */
    public void anim(float progress) {
        mProgress = progress;
        delta = progress;
        invalidate();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        invalidate();
    }
}
