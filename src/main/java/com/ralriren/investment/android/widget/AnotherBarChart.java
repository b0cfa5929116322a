/*
 * Draws a progress chart on top of CircleProgressView: a full ring in the remainder paint, and
 * inside it a filled pie sector whose sweep is delta. onSizeChanged sizes both ovals. anim drives
 * delta from 0 toward the target with an ObjectAnimator that starts 350 ms later, and each frame
 * calls invalidate so that onDraw repaints with the new sweep.
 */
package com.ralriren.investment.android.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

public class AnotherBarChart extends CircleProgressView {

    /**
     * 开始角度（默认）
     */
    private static final float START_ANGLE = -180;

    /**
     * 全部角度
     */
    private static final float FULL_ANGLE = 360;

    /**
     * 最外层大圆
     */
    private RectF mBigOval;

    /**
     * 内层小圆
     */
    private RectF mSmallOval;

    public AnotherBarChart(Context context) {
        this(context, null);
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    public AnotherBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = makePaint(false, false, mRingWidth, mRingColor);
        mRemainderPaint = makePaint(false, false, mRingWidth, mRemainderColor);
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    @Override
    public float getDefaultStartAngle() {
        return START_ANGLE;
    }

    @Override
    public float getDefaultFullAngle() {
        return FULL_ANGLE;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ring is drawn first and the sector is painted over it. Both ovals come from
        // onSizeChanged and must exist before the first draw.
        canvas.drawArc(mBigOval, mStartAngle, mFullAngle, false, mRemainderPaint);
        // With useCenter set to true, the arc is closed through the centre, giving a filled slice
        // whose sweep in degrees is delta.
        canvas.drawArc(mSmallOval, mStartAngle, delta, true, mPaint);
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w != oldw || h != oldh) {
            mBigOval = new RectF(0, 0, getWidth(), getHeight());
            // Inset by mRingWidth on every side: a 200x200 view with a ring width of 20 gives a
            // small oval from (20,20) to (180,180).
            mSmallOval = new RectF(mRingWidth, mRingWidth, getWidth() - mRingWidth, getHeight() - mRingWidth);
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public synchronized void anim(float progress) {
        // Returning delta to 0 makes each call replay the fill from empty.
        delta = 0;
        final ObjectAnimator animator = ObjectAnimator.ofFloat(this, "delta", 0, progress);
        animator.setDuration((long) (1000 * 2));
        animator.addUpdateListener(this);
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.setInterpolator(new LinearInterpolator());

        // The animator starts 350 ms after this call, through the view's message queue, and then
        // runs linearly for 2000 ms. A second call made before then posts a second animator.
        postDelayed(new Runnable() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {}
                }
            }

            @Override
            public void run() {
                animator.start(); // 启动动画
            }
        },350);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Redraws on every frame so that onDraw picks up the delta the animator has just set.
        invalidate();
    }
}
