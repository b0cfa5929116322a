/*
 * Stand-in for Android-PullToRefresh's PullToRefreshBase: a vertical layout holding a loading
 * row over the refreshable view. Pulling down at the top (or up at the bottom, in BOTH mode),
 * or setRefreshing(), shows the row and calls the refresh listener; onRefreshComplete hides it.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        PULL_FROM_START, BOTH
    }

    public interface OnRefreshListener2<V extends View> {

        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final TextView mLoadingLayout;
    private final T mRefreshableView;
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> mOnRefreshListener;
    private boolean mRefreshing;
    private float mDownY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mLoadingLayout = new TextView(context);
        mLoadingLayout.setText("正在刷新…");
        mLoadingLayout.setGravity(Gravity.CENTER);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        mLoadingLayout.setPadding(pad, pad, pad, pad);
        mLoadingLayout.setVisibility(GONE);
        addView(mLoadingLayout, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the view shows its first row at the top. */
    protected abstract boolean isReadyForPullStart();

    /** Whether the view shows its last row at the bottom. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    /** The loading row shown while refreshing. */
    public final TextView getLoadingLayoutProxy() {
        return mLoadingLayout;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener = listener;
    }

    public final boolean isRefreshing() {
        return mRefreshing;
    }

    public final void setRefreshing() {
        setRefreshing(true);
    }

    /**
     * Shows the loading row and, once the current work is done, calls onPullDownToRefresh, as a
     * pull from the top does. The stand-in has no scroll to animate, so doScroll changes nothing.
     */
    public final void setRefreshing(boolean doScroll) {
        startRefresh(true);
    }

    public final void onRefreshComplete() {
        mRefreshing = false;
        mLoadingLayout.setVisibility(GONE);
    }

    private void startRefresh(final boolean fromStart) {
        if (mRefreshing) {
            return;
        }
        mRefreshing = true;
        mLoadingLayout.setVisibility(VISIBLE);
        post(new Runnable() {
            @Override
            public void run() {
                if (mOnRefreshListener == null) {
                    return;
                }
                if (fromStart) {
                    mOnRefreshListener.onPullDownToRefresh(PullToRefreshBase.this);
                } else {
                    mOnRefreshListener.onPullUpToRefresh(PullToRefreshBase.this);
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - mDownY;
                float pull = ViewConfiguration.get(getContext()).getScaledTouchSlop() * 4;
                if (!mRefreshing && dy > pull && isReadyForPullStart()) {
                    startRefresh(true);
                } else if (!mRefreshing && -dy > pull && mMode == Mode.BOTH
                        && isReadyForPullEnd()) {
                    startRefresh(false);
                }
                break;
            default:
                break;
        }
        return false;
    }
}
