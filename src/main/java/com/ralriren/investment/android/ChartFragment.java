/*
 * Base for chart pages that take their data from the host activity as a ChartData and track which
 * index they show. The index comes from the arguments on first creation and from saved state
 * afterwards. refresh(index) stores the new index before the subclass reloads through refreshData.
 * The fragment is also an animator listener, and its running flag backs isAnimRunning.
 */
package com.ralriren.investment.android;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import com.ralriren.investment.android.common.ChartAnim;
import com.ralriren.investment.android.common.ChartData;

public abstract class ChartFragment extends CommonFragment implements ChartAnim, Animator.AnimatorListener {

    private static final String TAG = ChartFragment.class.getSimpleName();

    protected ChartData mActivity;
    protected boolean mIsCreated;
    protected boolean mIsAnimRunning = false;
    protected int mIndex;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement ChartData; the cast throws otherwise.
        mActivity = (ChartData) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsCreated = true;
        // Saved state takes priority over the arguments, so an index changed by refresh survives
        // recreation.
        if (savedInstanceState != null) {
            mIndex = savedInstanceState.getInt("index");
        } else {
            Bundle args = getArguments();
            mIndex = args.getInt("index");
        }
        if (SydApp.DEBUG) {
            Log.d(TAG, "index: " + mIndex);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("index", mIndex);
    }

    /**
     * Start and repeat mark the animation as running; end and cancel clear the flag.
     */
    @Override
    public void onAnimationStart(Animator animation) {
        mIsAnimRunning = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        mIsAnimRunning = false;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        mIsAnimRunning = false;
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        mIsAnimRunning = true;
    }

    @Override
    public boolean isAnimRunning() {
        return mIsAnimRunning;
    }

    protected void refreshIndex(int index) {
        mIndex = index;
    }

    public void refresh(int index) {
        refreshIndex(index);
        refreshData();
    }

    protected abstract void refreshData();

    /**
     * True once onCreate has run, which lets callers check before calling refresh.
     */
    public boolean isCreated() {
        return mIsCreated;
    }

    /**
     * Returns a pixel dimension chosen by the larger of the two amounts: below 999999 gives
     * dimen_26_dip, below 9999999 gives dimen_21_dip, and anything else gives dimen_19_dip. Both
     * branches of the first comparison use the larger value, so which amount is bigger does not
     * change the result. For example, 1500000 and 200 give dimen_21_dip, and exactly 999999
     * already gives dimen_21_dip.
     */
    public static int computeText(Context context, double selectedIncomeAmount, double perIncomeAmount) {
        Resources res = context.getResources();
        return selectedIncomeAmount > perIncomeAmount ? !(Math.max(selectedIncomeAmount, perIncomeAmount) < 999999) ? !(Math.max(selectedIncomeAmount, perIncomeAmount) < 9999999) ? res.getDimensionPixelOffset(R.dimen.dimen_19_dip) : res.getDimensionPixelOffset(R.dimen.dimen_21_dip) : res.getDimensionPixelOffset(R.dimen.dimen_26_dip) :
                !(Math.max(perIncomeAmount, selectedIncomeAmount) < 999999) ? !(Math.max(perIncomeAmount, selectedIncomeAmount) < 9999999) ? res.getDimensionPixelOffset(R.dimen.dimen_19_dip) : res.getDimensionPixelOffset(R.dimen.dimen_21_dip) : res.getDimensionPixelOffset(R.dimen.dimen_26_dip);
    }

}
