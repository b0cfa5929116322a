/*
 * Draws one digit that rolls upward like an odometer wheel and stops on a chosen digit after a
 * chosen number of full turns. Layout sets mInnerHeight and mBaseline in onSizeChanged.
 * startProcessAnimation posts run(), which animates the int property delta from 0 to (mNumber +
 * mRound * 10) * mInnerHeight through setDelta. Each animator frame calls invalidate, and onDraw
 * turns delta into a digit index and a pixel offset. Until an animation moves it, delta is 0 and
 * the view shows mNumber standing still.
 */
package com.ralriren.investment.android.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.patch.PatchVerifier;

/**
 * 用来实现数字的滚动效果
 */
public class NumberView extends View implements ValueAnimator.AnimatorUpdateListener, Runnable {
    private final static String TAG = NumberView.class.getSimpleName();

    private final Paint mNumberPaint = new Paint();
    private final Resources mResources = getResources();

    private int mTextColor;
    private int mTextSize;
    private Paint.FontMetricsInt mFontMetricsInt;
    private int mInnerHeight;          //view的高度，用来确定文字的基线位置
    private int mNumber;               //最终所停留的数字，范围0-9
    private int mRound;                //所转的圈数
    private int mBaseline;             //baseline
    private long mDuration;            //动画所执行的时间
    /**
     * Total scroll in pixels, where one digit step is mInnerHeight, so delta / mInnerHeight counts
     * steps and delta % mInnerHeight is the offset within the current step.
     */
    private int delta;                 //当前的偏移量。
    private float mTextWidth;          // 占的宽度
    private View mCharacterDividerView;

    public NumberView(Context context) {
        this(context, null);
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    public NumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Values are read by position in R.styleable.NumberView: 0 is text size, 1 colour, 3 final
        // digit, 4 rounds and 5 duration.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumberView);
        mTextColor = a.getColor(1, mResources.getColor(R.color.first_text));
        mTextSize = a.getDimensionPixelSize(0, mResources.getDimensionPixelOffset(R.dimen.dimen_16_dip));
        mNumber = a.getInt(3, 0);
        mRound = a.getInt(4, 0);
        // The attribute is in seconds and is turned into milliseconds for the animator, so the
        // default 3 gives 3000 ms.
        mDuration = (long) a.getInt(5, 3) * 1000;
        a.recycle();

        initNumberPaint();
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    private void initNumberPaint(){
        mNumberPaint.setColor(mTextColor);
        mNumberPaint.setFakeBoldText(true);
        mNumberPaint.setAntiAlias(true);
        mNumberPaint.setStyle(Paint.Style.FILL);
        mNumberPaint.setTextAlign(Paint.Align.CENTER);
        mNumberPaint.setTextSize(mTextSize);
        mFontMetricsInt = mNumberPaint.getFontMetricsInt();
        // The width of the glyph 8 is the content width that calWidth uses for wrap-style
        // measuring.
        mTextWidth = mNumberPaint.measureText("8");
    }

    /**
     * 当文本大于了view的大小时就把把view的高度当做文本的大小
     */
    private void resizeText(){
        mTextSize = mInnerHeight;
        mNumberPaint.setTextSize(mTextSize);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if ( w != oldw || h!= oldh){
            mInnerHeight = h;
            // When the view is shorter than the text size, the text is shrunk to the view height
            // before the baseline is placed.
            if(mInnerHeight < mTextSize){
                resizeText();
                Log.d(TAG, "text is too big!");
            }
            // Centres the ascent-to-descent box vertically, e.g. h 40, ascent -28, descent 8: (40
            // - 36) / 2 = 2, then 2 + 28 = baseline 30.
            mBaseline = (mInnerHeight - (mFontMetricsInt.descent - mFontMetricsInt.ascent)) / 2 - mFontMetricsInt.ascent;
        }
        super.onSizeChanged(w,h,oldw,oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int centerX = getWidth() / 2;
        // Example with mInnerHeight 40 and delta 130: realMove is 10 and the centre digit is 130 /
        // 40 % 10 = 3, drawn 10 px above the baseline, and the next digit rises from below.
        int realMove = delta % mInnerHeight;
        int centerTextY, belowTextY, aboveTextY;
        centerTextY = mBaseline - realMove;
        belowTextY = mBaseline - mInnerHeight - realMove;
        aboveTextY = mBaseline + mInnerHeight - realMove;

        int iCenterNumber, iBelowNumber, iAboveNumber;
        // At delta 0 (before or without animation) the static mNumber is shown instead of index 0.
        if(delta == 0){
            iCenterNumber = mNumber;
        }else{
            iCenterNumber = (delta/mInnerHeight)%10;
        }
        // Neighbours wrap around, so 0 has 9 before it and 9 has 0 after it.
        if(iCenterNumber == 0){
            iBelowNumber = 9;
        }else{
            iBelowNumber = iCenterNumber - 1;
        }
        if(iCenterNumber == 9){
            iAboveNumber = 0;
        }else{
            iAboveNumber = iCenterNumber + 1;
        }

        // The smaller neighbour is drawn one row higher and the larger one row lower, so as delta
        // grows each digit moves up, and the next one slides in from below. When realMove wraps
        // back to 0 the index has already advanced, so the motion has no jump.
        canvas.drawText(String.valueOf(iBelowNumber), centerX, belowTextY, mNumberPaint);
        canvas.drawText(String.valueOf(iCenterNumber), centerX, centerTextY, mNumberPaint);
        canvas.drawText(String.valueOf(iAboveNumber), centerX, aboveTextY, mNumberPaint);
        super.onDraw(canvas);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        invalidate();
    }

    public void startProcessAnimation(){
        // Runs run() later from the view's message queue instead of at once.
        post(this);
    }

    @Override
    public void run() {
        // The linked divider view and this view are made visible before rolling starts.
        if(mCharacterDividerView != null && mCharacterDividerView.getVisibility() != VISIBLE){
            mCharacterDividerView.setVisibility(VISIBLE);
        }
        if(getVisibility() != VISIBLE){
            setVisibility(VISIBLE);
        }
        // The end value lands exactly on the target, e.g. digit 3, 2 rounds, height 40 gives (3 +
        // 20) * 40 = 920, and 920 / 40 % 10 = 3 with offset 0.
        ObjectAnimator animator = ObjectAnimator.ofInt(this,"delta",0,(mNumber + mRound * 10)*mInnerHeight);
        animator.setDuration(mDuration);
        animator.addUpdateListener(this);
        animator.start();
        DecelerateInterpolator interpolator = new DecelerateInterpolator();
        animator.setInterpolator(interpolator);
    }

    /**
     * ObjectAnimator finds this setter from the property name "delta". It only stores the value;
     * the redraw comes from onAnimationUpdate.
     */
    public void setDelta(int delta){
        this.delta = delta;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec .getSize(heightMeasureSpec);
        // Both sizes follow the measure mode: EXACTLY takes the given size, AT_MOST takes the
        // smaller of that size and the content (width of "8", or the text size for height), and
        // UNSPECIFIED takes the content size.
        int height = calHeight(heightMode, heightSize);
        int width = calWidth(widthMode, widthSize);
        setMeasuredDimension(width, height);
    }

    private int calWidth(int widthMode, int widthSize){
        int width;
        if (widthMode == MeasureSpec .EXACTLY) {
            width = widthSize;
        } else if (widthMode == MeasureSpec .AT_MOST) {
            width = (int) Math.min(widthSize, mTextWidth);
        } else {
            width = (int) mTextWidth;
        }
        return width;
    }

    private int calHeight(int heightMode, int heightSize){
        int height;
        if (heightMode == MeasureSpec .EXACTLY) {
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(heightSize, mTextSize);
        } else {
            height = mTextSize;
        }
        return height;
    }

    public long getDuration(){
        return mDuration;
    }

    /**
     * Takes milliseconds, unlike the XML attribute, and applies only to the next run.
     */
    public void setDuration(long duration){
        mDuration = duration;
    }

    public int getNumber(){
        return mNumber;
    }

    /**
     * Only redraws. The new digit shows at once only while delta is 0; after an animation, onDraw
     * still derives the digit from delta.
     */
    public void setNumber(int number){
        mNumber = number;
        invalidate();
    }

    public int getTextColor(){
        return mTextColor;
    }

    public void setTextColor(int textColor){
        mTextColor = textColor;
        mNumberPaint.setColor(mTextColor);
        invalidate();
    }

    public int getTextSize(){
        return (int)mNumberPaint.getTextSize();
    }

    public void setTextSize(int textSize){
        // Paint text size is a float, so the equality check holds only when it matches the int
        // exactly.
        if(textSize == mNumberPaint.getTextSize()){
            return;
        }
        mNumberPaint.setTextSize(textSize);
        mTextSize = textSize;
        mTextWidth = mNumberPaint.measureText("8");
        mFontMetricsInt = mNumberPaint.getFontMetricsInt();
        // After layout the size may stay the same, so onSizeChanged would not place the new
        // baseline.
        mBaseline = (mInnerHeight - (mFontMetricsInt.descent - mFontMetricsInt.ascent)) / 2 - mFontMetricsInt.ascent;
        requestLayout();
        invalidate();
    }

    public int getRound(){
        return mRound;
    }

    /**
     * Read only when run() computes the animator's end value.
     */
    public void setRound(int round){
        mRound = round;
    }

    public View getCharacterDividerView() {
        return mCharacterDividerView;
    }

    public void setCharacterDividerView(View view){
        mCharacterDividerView = view;
    }

}
