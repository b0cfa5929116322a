/*
 * Image view that the user can drag inside its parent and that snaps to the nearer side edge when
 * released. Touches go to a GestureDetector. A scroll moves the view by the change in raw screen
 * coordinates, clamped to the container. A single tap calls the stored click listener. An up event
 * the detector does not consume starts an animation to the left or right edge. Container and view
 * sizes are cached in onSizeChanged and used for every clamp and snap.
 */
package com.ralriren.investment.android.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class DragImageView extends AppCompatImageView {
    private static final String TAG = DragImageView.class.getSimpleName();

    private GestureDetector mGestureDetector;

    private float mLastX, mLastY;//记录上次滑动或者落点的坐标

    /**
     * Cached in onSizeChanged; used to keep the view fully inside the container.
     */
    private int mHeight, mWidth;//view自身的宽高

    private View.OnClickListener mListener;

    private int mContainerHeight, mContainerWidth;//view的容器（父容器）的宽高

    public DragImageView(Context context) {
        super(context);
        init(context);
    }

    public DragImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        mGestureDetector = new GestureDetector(context, new DragImageGestureListener());
    }

    /**
     * The listener is only stored here, not passed to the superclass. Clicks are then delivered by
     * the gesture detector's single-tap callback.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        mListener = l;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if(w != oldw || h != oldh) {
            // Assumes the parent is a ViewGroup. The container size is read only when this view's
            // own size changes.
            ViewGroup container = (ViewGroup) getParent();
            mContainerWidth = container.getWidth();
            mContainerHeight = container.getHeight();
            Log.d(TAG, mContainerWidth + " -- " + mContainerHeight);

            mWidth = getWidth();
            mHeight = getHeight();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw coordinates are screen-based, so they stay valid while the view itself moves under
        // the finger.
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            //记录下按下手指的位置
            mLastX = event.getRawX();
            mLastY = event.getRawY();
        }
        boolean isActionUp = event.getAction() == MotionEvent.ACTION_UP;
        // Order matters. If the detector consumes the event, it is handled. Any other non-up event
        // returns true so the rest of the gesture keeps arriving. Only an up event left unconsumed
        // falls through to onUp and the snap animation.
        return mGestureDetector.onTouchEvent(event) || !isActionUp || onUp(event);
    }

    private boolean onUp(MotionEvent event){
        moveAnimation();
        return true;
    }

    /**
     * 拖动view
     * @param offsetX 横向移动的偏移量
     * @param offsetY 纵向移动的偏移量
     */
    private void move(float offsetX, float offsetY) {
        // Offsets are last minus current position, so subtracting them moves the view in the
        // direction of the finger.
        float x = getX() - offsetX;
        float y = getY() - offsetY;
        // Clamping example: container 1000 px wide and view 100 px, x = -20 becomes 0 and x = 950
        // becomes 900.
        if (y < 0) {
            y = 0;
        } else if (y > mContainerHeight - mHeight) {
            y = mContainerHeight - mHeight;
        }
        if (x < 0) {
            x = 0;
        } else if (x > mContainerWidth - mWidth) {
            x = mContainerWidth - mWidth;
        }
        setX(x);
        setY(y);
    }

    /**
     * 滑动view松手时，执行滑动到边缘的动画
     */
    private void moveAnimation(){
        float xTarget = getX();
        float yTarget = getY();
        //横坐标小于可移动宽度的一半时靠左，否则靠右
        if(xTarget < (mContainerWidth - mWidth) / 2){
            xTarget = 0;
        }else{
            xTarget = mContainerWidth - mWidth;
        }
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(this, "x", new float[]{getX(), xTarget});
        // The y target is the current y, so only horizontal movement actually happens.
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(this, "y", new float[]{getY(), yTarget});
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorX, animatorY);
        // Duration is proportional to the distance to the chosen edge, with the full movable width
        // taking 1000 ms. Example: x = 300 gives 1000*300/900 = 333 ms, and x = 600 gives
        // 1000*(1000-600-100)/900 = 333 ms.
        if(getX() < (mContainerWidth - mWidth) / 2) {
            animatorSet.setDuration((long) (1000 * getX() / (mContainerWidth - mWidth)));
        }else{
            animatorSet.setDuration((long) (1000 * (mContainerWidth - getX() - mWidth) / (mContainerWidth - mWidth)));
        }
        animatorSet.start();
    }

    private class DragImageGestureListener extends GestureDetector.SimpleOnGestureListener{

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if(mListener != null){
                mListener.onClick(DragImageView.this);
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Uses the stored raw position rather than distanceX/distanceY and then updates it, so
            // each scroll applies only the movement since the previous event.
            float offsetX = mLastX - e2.getRawX();
            float offsetY = mLastY - e2.getRawY();
            DragImageView.this.move(offsetX, offsetY);
            mLastX = e2.getRawX();
            mLastY = e2.getRawY();

            return true;
        }
    }
}
