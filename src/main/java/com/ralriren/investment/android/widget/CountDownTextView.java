/*
 * Countdown label that drives itself with an ObjectAnimator. The animator moves the "time"
 * property linearly from the start value in seconds down to zero, which calls setTime on each
 * frame and writes the whole seconds through mFormatTime. The view is disabled while the countdown
 * runs. At the end it is re-enabled and shows the retry text. The remaining seconds and the
 * wall-clock time of saving go into the saved state, so a recreated view can resume with the time
 * that is left.
 */
package com.ralriren.investment.android.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

public class CountDownTextView extends AppCompatTextView implements Animator.AnimatorListener{

    /**
     * Format pattern for the seconds, filled with a single int; the default shows e.g. "42s".
     */
    private String mFormatTime = "%ss";

    /**
     * Remaining seconds, kept current by the update listener so onSaveInstanceState can read it.
     */
    private float mTime;

    public CountDownTextView(Context context) {
        this(context, null);
    }

    public CountDownTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountDownTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // Stores the moment of saving together with the remaining seconds; restore measures
        // elapsed time from this timestamp.
        return new CountDownSaveState(superState, System.currentTimeMillis(), mTime);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Assumes the state came from onSaveInstanceState above; any other Parcelable type would
        // fail the cast.
        CountDownSaveState ss = (CountDownSaveState) state;
        super.onRestoreInstanceState(ss.getSuperState());

        float time = ss.getTime();
        // Zero means no countdown was in progress, so only the superclass state is restored.
        if(time > 0){
            mTime = time;
            long currentTime = System.currentTimeMillis();
            long endTime = ss.getEndTime();
            long offset = currentTime - endTime;
            // Example: saved with 42.5 s left and restored 10,000 ms later, offset is 10000 and
            // duration is 42500 - 10000 = 32500 ms, so the countdown resumes from 32.5 s.
            long duration = (long) (mTime * 1000 - offset);
            // More time has passed than was left, so the finished state is shown directly instead
            // of starting an animation.
            if(duration < 0){
                mTime = 0;
                setEnabled(true);
                setText("重新获取");
            }else{
                startTime(duration);
            }
        }
    }
    public void setTime(float time){

        // The cast truncates, so 59.9 shows as "59s". Comparing first avoids calling setText again
        // on every frame that falls in the same second.
        if(!getText().toString().equals(String.format(mFormatTime, (int)time))){
            setText(String.format(mFormatTime, (int)time));
        }

    }

    public void setFormatTime(String s){
        mFormatTime = s;
    }

    public void startTime(long duration){
        // The "time" property resolves to setTime(float). The start value converts milliseconds to
        // seconds, e.g. 60000 becomes 60.0.
        ObjectAnimator anim = ObjectAnimator.ofFloat(this, "time", new float[]{(float)duration / 1000, 0});
        anim.setDuration(duration).setInterpolator(new LinearInterpolator());
        anim.addListener(this);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mTime = (Float)animation.getAnimatedValue();
            }
        });
        anim.start();
    }

    /**
     * Default countdown of 60000 ms, i.e. 60 seconds.
     */
    public void startTime(){
        startTime(60000);
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // Disabled for the whole run, so clicks on the view are ignored until the countdown ends.
        setEnabled(false);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        setEnabled(true);
        setText("重新获取");
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    /**
     * Parcelable holder for the timestamp and the remaining seconds. The fields are written after
     * the superclass data in the order long then float, and the Parcel constructor must read them
     * in that same order.
     */
    private static class CountDownSaveState extends BaseSavedState {
        private final long mEndTime;
        private final float mTime;
        public static final Parcelable.Creator<CountDownSaveState> CREATOR
                = new Parcelable.Creator<CountDownSaveState>() {
            @Override
            public CountDownSaveState createFromParcel(Parcel source) {
                return new CountDownSaveState(source);
            }

            @Override
            public CountDownSaveState[] newArray(int size) {
                return new CountDownSaveState[size];
            }
        };

        CountDownSaveState(Parcelable superState, long endTime, float time) {
            super(superState);
            this.mEndTime = endTime;
            this.mTime = time;
        }

        CountDownSaveState(Parcel source) {
            super(source);
            this.mEndTime = source.readLong();
            this.mTime = source.readFloat();
        }

        long getEndTime(){
            return mEndTime;
        }

        float getTime(){
            return mTime;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeLong(mEndTime);
            dest.writeFloat(mTime);
        }
    }
}
