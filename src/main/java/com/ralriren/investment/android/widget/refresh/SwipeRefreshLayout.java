package com.ralriren.investment.android.widget.refresh;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

/**
 * The support SwipeRefreshLayout with a direction: TOP keeps its pull from the top, BOTTOM adds a
 * pull up at the end of the content (drawn as a small ring at the bottom edge), BOTH allows
 * either and DISABLE neither. The listener is told which edge was pulled.
 */
public class SwipeRefreshLayout extends android.support.v4.widget.SwipeRefreshLayout {

    public interface OnRefreshListener {
        void onRefresh(SwipeRefreshLayoutDirection direction);
    }

    private SwipeRefreshLayoutDirection mDirection = SwipeRefreshLayoutDirection.TOP;
    private OnRefreshListener mListener;
    /** The spinner the support layout adds as its first child. */
    private final View mCircleView;

    private final int mTouchSlop;
    private final float mTriggerDistance;
    private final float mDensity;
    private final Paint mBottomPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBottomOval = new RectF();

    private boolean mBottomRefreshing;
    private boolean mBottomDragging;
    private float mInitialY;
    /** How far the content has been pulled up past its end, in pixels. */
    private float mBottomPull;
    /** The listener already heard of the running top refresh. */
    private boolean mTopNotified;

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCircleView = getChildAt(0);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mDensity = getResources().getDisplayMetrics().density;
        mTriggerDistance = 64 * mDensity;
        mBottomPaint.setStyle(Paint.Style.STROKE);
        mBottomPaint.setStrokeWidth(2.5f * mDensity);
        mBottomPaint.setColor(0xFF888888);
        super.setOnRefreshListener(new android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!mTopNotified) {
                    notifyRefresh(SwipeRefreshLayoutDirection.TOP);
                }
            }
        });
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {
            }
        }
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public void setDirection(SwipeRefreshLayoutDirection direction) {
        mDirection = direction;
    }

    public SwipeRefreshLayoutDirection getDirection() {
        return mDirection;
    }

    /**
     * true shows the top spinner without telling the listener; false ends a refresh from either
     * edge.
     */
    @Override
    public void setRefreshing(boolean refreshing) {
        super.setRefreshing(refreshing);
        if (!refreshing) {
            mTopNotified = false;
        }
        if (!refreshing && mBottomRefreshing) {
            mBottomRefreshing = false;
            invalidate();
        }
    }

    /**
     * Sets the refreshing state, then the directions a pull may take from now on.
     */
    public void setRefreshing(boolean refreshing, SwipeRefreshLayoutDirection direction) {
        setDirection(direction);
        setRefreshing(refreshing);
    }

    @Override
    public boolean isRefreshing() {
        return super.isRefreshing() || mBottomRefreshing;
    }

    @Override
    public void setColorSchemeColors(int... colors) {
        super.setColorSchemeColors(colors);
        if (colors.length > 0) {
            mBottomPaint.setColor(colors[0]);
        }
    }

    private void notifyRefresh(SwipeRefreshLayoutDirection direction) {
        if (mListener != null) {
            mListener.onRefresh(direction);
        }
    }

    /**
     * A released top pull is reported at once rather than when the spinner has settled, which
     * the support layout waits for.
     */
    private void notifyIfTopStarted(boolean wasRefreshing) {
        if (!wasRefreshing && super.isRefreshing()) {
            mTopNotified = true;
            notifyRefresh(SwipeRefreshLayoutDirection.TOP);
        }
    }

    private boolean isTopAllowed() {
        return mDirection == SwipeRefreshLayoutDirection.TOP
                || mDirection == SwipeRefreshLayoutDirection.BOTH;
    }

    private boolean isBottomAllowed() {
        return isEnabled() && !isRefreshing() && (mDirection == SwipeRefreshLayoutDirection.BOTTOM
                || mDirection == SwipeRefreshLayoutDirection.BOTH);
    }

    /** The support layout takes a pull from the top only while this answers false. */
    @Override
    public boolean canChildScrollUp() {
        return !isTopAllowed() || mBottomRefreshing || canChildScroll(-1);
    }

    /**
     * Whether the content can still scroll: direction -1 up, 1 down.
     */
    protected boolean canChildScroll(int direction) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mCircleView) {
                return child.canScrollVertically(direction);
            }
        }
        return false;
    }

    /**
     * Follows an upward drag that starts at the end of the content. Returns true while it is a
     * bottom pull.
     */
    private boolean trackBottomPull(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = ev.getY();
                mBottomDragging = false;
                mBottomPull = 0;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!mBottomDragging) {
                    if (isBottomAllowed() && mInitialY - ev.getY() > mTouchSlop
                            && !canChildScroll(1)) {
                        mBottomDragging = true;
                        mInitialY = ev.getY();
                    }
                    return mBottomDragging;
                }
                mBottomPull = Math.max(0, mInitialY - ev.getY());
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mBottomDragging) {
                    return false;
                }
                mBottomDragging = false;
                finishBottomPull(ev.getActionMasked() == MotionEvent.ACTION_UP);
                return true;
            default:
                return mBottomDragging;
        }
    }

    private void finishBottomPull(boolean released) {
        boolean trigger = released && mBottomPull >= mTriggerDistance;
        mBottomPull = 0;
        if (trigger) {
            mBottomRefreshing = true;
            notifyRefresh(SwipeRefreshLayoutDirection.BOTTOM);
        }
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (trackBottomPull(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean wasDragging = mBottomDragging;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            trackBottomPull(ev);
            return super.onTouchEvent(ev) || isBottomAllowed();
        }
        if (trackBottomPull(ev) || wasDragging) {
            return true;
        }
        boolean wasRefreshing = super.isRefreshing();
        boolean handled = super.onTouchEvent(ev);
        notifyIfTopStarted(wasRefreshing);
        return handled;
    }

    // Content that scrolls itself (RecyclerView, NestedScrollView) reports its overscroll here.

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        if (dy < 0 && mBottomPull > 0) {
            int used = (int) Math.min(-dy, mBottomPull);
            mBottomPull -= used;
            consumed[1] = -used;
            invalidate();
            return;
        }
        super.onNestedPreScroll(target, dx, dy, consumed);
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed,
                               int dyUnconsumed) {
        super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        if (dyUnconsumed > 0 && isBottomAllowed() && !canChildScroll(1)) {
            mBottomPull += dyUnconsumed;
            invalidate();
        }
    }

    @Override
    public void onStopNestedScroll(View target) {
        boolean wasRefreshing = super.isRefreshing();
        super.onStopNestedScroll(target);
        notifyIfTopStarted(wasRefreshing);
        if (mBottomPull > 0) {
            finishBottomPull(true);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!mBottomRefreshing && mBottomPull <= 0) {
            return;
        }
        float radius = 10 * mDensity;
        float cx = getWidth() / 2f;
        float cy = getHeight() - 24 * mDensity;
        mBottomOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        if (mBottomRefreshing) {
            // A 270 degree arc turning once a second.
            float start = (SystemClock.uptimeMillis() % 1000) * 0.36f;
            canvas.drawArc(mBottomOval, start, 270, false, mBottomPaint);
            postInvalidateOnAnimation();
        } else {
            // The arc closes as the pull reaches the trigger distance.
            float sweep = Math.min(1f, mBottomPull / mTriggerDistance) * 360;
            canvas.drawArc(mBottomOval, -90, sweep, false, mBottomPaint);
        }
    }
}
