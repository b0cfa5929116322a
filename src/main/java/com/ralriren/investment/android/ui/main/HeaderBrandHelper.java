/*
 * Runs a dismissible brand header: a child view with id string sits partly above the header's top
 * and can be pulled down by touch. On touch-down, onTouch records whether the refresh view was
 * enabled and disables it, so the drag is not taken as pull-to-refresh. It then moves the string
 * view with the finger. Once the drag passes its limit, or the finger lifts after a real drag,
 * anim() removes the listener and records a preference key. It then slides the string view up and
 * hides it, and 200 ms later slides the whole header up and hides it. setupBrandHeader must be
 * called before the first touch, because onTouch uses both views it stores.
 */
package com.ralriren.investment.android.ui.main;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;

import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.common.SimpleAnimationListener;
import com.ralriren.investment.android.common.SimpleAnimatorListener;
import com.ralriren.investment.android.common.SpHelper;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.utils.GeneralInfoHelper;
import com.ralriren.investment.android.utils.UiHelper;

public class HeaderBrandHelper implements View.OnTouchListener {

    private static final String TAG = HeaderBrandHelper.class.getSimpleName();

    private View mView;

    private Resources mResources;

    private View mStringView;

    private View mRefreshView;

    private ListView mListView;

    /**
     * Stored as a negative pixel offset; its negation is how far below its start position the
     * string view may be dragged.
     */
    private int mMaxOffset;

    private boolean mIsBeingDragged;

    private float mInitialDownX;

    private float mInitialDownY;

    private float mInitialY;

    private int mTouchSlop;

    /**
     * -1 means no gesture has recorded a state, 0 means refresh was disabled at touch-down, 1
     * means it was enabled.
     */
    private int mRefreshLayoutLastState;

    private int mMaxLength;

    HeaderBrandHelper(@NonNull View brandHeaderView) {
        // Starting at -1 keeps an up or cancel event that arrives before any down from changing
        // the refresh view's enabled state.
        mRefreshLayoutLastState = -1;
        mTouchSlop = GeneralInfoHelper.getViewConfiguration().getScaledTouchSlop();

        mView = brandHeaderView;
        mResources = mView.getResources();

        initHeaderBrandLayout();
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    void setupBrandHeader(@NonNull View refreshView, @NonNull ListView listView) {
        mRefreshView = refreshView;
        mListView = listView;
    }

    private void initHeaderBrandLayout() {
        // Negative, so the string view starts shifted above the header's top edge.
        final int defaultOffset = -mResources.getDimensionPixelOffset(R.dimen.dimen_42_dip);

        mMaxOffset = -mResources.getDimensionPixelOffset(R.dimen.dimen_28_dip);
        mMaxLength = mResources.getDimensionPixelOffset(R.dimen.dimen_58_dip);
        mStringView = mView.findViewById(R.id.string);

        // Widens the string view's touch area so a small target is easier to grab.
        UiHelper.expandViewTouchDelegate(mStringView, mResources.getDimensionPixelOffset(R.dimen.dimen_6_dip));
        mStringView.setY(defaultOffset);

        mStringView.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Only reacts while the header sits at its parent's top; returning false on down also
            // drops the rest of that gesture.
            if (mView.getTop() != 0) {
                return false;
            }
            // Remember whether pull-to-refresh was enabled and suspend it while dragging
            mRefreshLayoutLastState = mRefreshView.isEnabled() ? 1 : 0;
            Log.d(TAG, "down: " + mRefreshLayoutLastState);
            if (mRefreshLayoutLastState == 1) {
                // Stops the list from intercepting the following move events, so they keep
                // reaching this listener.
                mListView.requestDisallowInterceptTouchEvent(true);
                mRefreshView.setEnabled(false);
            }
        } else {
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                // Only restores after a down has recorded a state.
                if (mRefreshLayoutLastState != -1) {
                    mRefreshView.setEnabled(mRefreshLayoutLastState == 1);
                }
            }
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mInitialDownX =  event.getX();
                mInitialDownY = event.getY();
                // The view's position at touch-down is the baseline for the drag limit checked on
                // move.
                mInitialY = v.getY();
                Log.d(TAG, "mMaxOffset: " + mMaxOffset);
                break;

            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                float yDiff = calculateDistanceY(y);
                Log.d(TAG, "mStartY: " + mInitialDownY + " Y: " + event.getY() + " yDiff: " + yDiff);
                // Moves smaller than the touch slop are ignored, so a tap does not shift the view.
                if (Math.abs(yDiff) > mTouchSlop) {
                    Log.d(TAG, "v.getY:" + v.getY() + " event: " + event.getY());
                    // Tracks the finger while the drag from the start position stays under
                    // -mMaxOffset; past it the view stops at that drag limit and dismissal starts.
                    if (v.getY() + yDiff - mInitialY < -mMaxOffset) {
                        mIsBeingDragged = true;
                        // Subtracting the slop keeps the view from jumping by the slop distance
                        // when tracking starts.
                        final float delta = (yDiff - mTouchSlop);
                        v.setY(v.getY() + delta);
                    } else {
                        // For example, with mInitialY 0 and -mMaxOffset 56 px, a move that would
                        // place the view at 60 pins it at 56 and dismisses at once.
                        v.setY(mInitialY - mMaxOffset);
                        anim();
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mListView.requestDisallowInterceptTouchEvent(false);
                mInitialDownX = mInitialDownY = 0;
                mRefreshLayoutLastState = -1;
                // A release after an actual drag dismisses the header even if the limit was never
                // reached.
                if (mIsBeingDragged) {
                    anim();
                }
                break;
        }
        return true;
    }

    private float calculateDistanceY(float y) {
        return y - mInitialDownY;
    }

    private void anim() {
        // Clearing the listener means later events of this gesture never reach onTouch, so the
        // up-event restore does not run and animHeader's end handler restores the refresh state
        // instead.
        mStringView.setOnTouchListener(null);
        mIsBeingDragged = false;
        // Recorded before the animations start, so it is stored even if they are cancelled.
        SpHelper.setCurrentVersionKeyInitialized("brand_main_header");
        animString();
        animHeader();
    }

    private void animString() {
        // Shifting by -getBottom() moves the view's bottom edge up to its parent's top, taking it
        // fully out of sight over 600 ms.
        Animation translateAnimation = new TranslateAnimation(0, 0, 0, -mStringView.getBottom());
        translateAnimation.setDuration(600);
        translateAnimation.setInterpolator(new AccelerateInterpolator());
        translateAnimation.setAnimationListener(new SimpleAnimationListener() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {}
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A view animation does not change the real layout position, so the view is hidden
                // once the animation ends.
                mStringView.setVisibility(View.GONE);
                Log.d(TAG, "onAnimationEnd");
            }
        });
        mStringView.startAnimation(translateAnimation);
    }

    private void animHeader() {
        final ObjectAnimator y = ObjectAnimator.ofFloat(
                mView, "y", new float[] {mView.getY(), -mView.getHeight()});
        y.setDuration(700);
        y.addListener(new SimpleAnimatorListener() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {}
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Runs when dismissal began during a move, because the mRefreshLayoutLastState was
                // then never reset by an up event.
                if (mRefreshLayoutLastState != -1) {
                    mRefreshView.setEnabled(mRefreshLayoutLastState == 1);
                }
                mView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Hides the header on cancel too, so it never stays half-slid.
                mView.setVisibility(View.GONE);
            }
        });
        // The 200 ms delay lets the string view start leaving before the header moves.
        mView.postDelayed(new Runnable() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {}
                }
            }

            @Override
            public void run() {
                y.start();
            }
        }, 200);
    }
}
