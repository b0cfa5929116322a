/*
 * Image button that shrinks while pressed and returns to full size on release. onTouchEvent calls
 * playZoomAnim on ACTION_DOWN; on ACTION_UP or ACTION_CANCEL it either cancels the running
 * animator or sets the scale back to 1 itself. playZoomAnim reuses one ObjectAnimator until
 * setLastZoomRate or setAnimDuration marks it stale, and then builds a new one. The isTouchUp flag
 * is written by onTouchEvent and read by the animator's end and cancel callbacks, and it decides
 * whether the button returns to full size when the animation stops.
 */
package com.ralriren.investment.android.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.hack.Hack;
import com.ralriren.investment.android.common.SimpleAnimatorListener;
import com.ralriren.investment.android.patch.PatchVerifier;

/**
 * 一个带缩放动画功能的Button
 */
public class AnimZoomButton extends AppCompatImageButton {
    private ObjectAnimator mAnimator;

    /**
     * Scale reached at the end of a press. With the defaults of 0.8 and 300 ms, the button goes
     * from 1.0 to 0.8 over 300 ms.
     */
    private float mLastZoomRate = 0.8f;
    private long mAnimDuration = 300;

    /**
     * Set by either setter and cleared once a new animator starts, so changes take effect from the
     * next press and not in a run already playing.
     */
    private boolean isPropertyChanged;
    /**
     * True once the finger has lifted or the gesture was cancelled. If the shrink finishes while
     * the finger is still down, the scale stays at mLastZoomRate until release.
     */
    private boolean isTouchUp;

    public AnimZoomButton(Context context) {
        super(context);
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    public AnimZoomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    public AnimZoomButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    /**
     * 获取按钮缩放的最终比例
     * @return float 缩放比例
     */
    public float getLastZoomRate() {
        return mLastZoomRate;
    }

    /**
     * 设定按钮缩放的最终比例
     * @param lastZoomRate 缩放比例
     */
    public void setLastZoomRate(float lastZoomRate) {
        this.isPropertyChanged = true;
        this.mLastZoomRate = lastZoomRate;
    }

    /**
     * 获取按钮缩放动画持续时间
     */
    public long getAnimDuration() {
        return mAnimDuration;
    }

    /**
     * 设定按钮缩放动画持续时间
     */
    public void setAnimDuration(long animDuration) {
        this.isPropertyChanged = true;
        this.mAnimDuration = animDuration;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            isTouchUp = false;

            playZoomAnim(this);
        }
        // Cancelling a running animator fires onAnimationCancel and then onAnimationEnd. Both see
        // isTouchUp as true and reset the scale. If the shrink has already finished, the else
        // branch resets it here instead.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            isTouchUp = true;
            if (mAnimator != null && mAnimator.isRunning()) {
                mAnimator.cancel();
            } else {
                setScaleX(1);
                setScaleY(1);
            }
        } else {
            // Every other action, including ACTION_MOVE, keeps the flag false.
            isTouchUp = false;
        }

        // Passing the event to super keeps the normal pressed state and click handling, because
        // the animation does not consume the event.
        return super.onTouchEvent(event);
    }

    private void playZoomAnim(final View view) {
        // On reuse, end() jumps any current run to its final value and start() replays from 1, so
        // a quick second press restarts the shrink rather than continuing it.
        if (mAnimator != null && !isPropertyChanged) {
            mAnimator.end();
            mAnimator.start();
            return;
        }
        mAnimator = ObjectAnimator.ofFloat(view, "scale", 1, mLastZoomRate)
                .setDuration(mAnimDuration);
        mAnimator.setInterpolator(new AccelerateInterpolator());
        // This listener copies each animated value onto both scaleX and scaleY of the view.
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {}
                }
            }

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float valueRate = (float) animation.getAnimatedValue();
                view.setScaleX(valueRate);
                view.setScaleY(valueRate);
            }
        });
        mAnimator.addListener(new SimpleAnimatorListener() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {}
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Full size is restored only if the finger is already up; a natural end during a
                // long press leaves the button shrunken.
                if (isTouchUp) {
                    setScaleX(1);
                    setScaleY(1);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (isTouchUp) {
                    setScaleX(1);
                    setScaleY(1);
                }
            }
        });
        mAnimator.start();
        isPropertyChanged = false;
    }

}
