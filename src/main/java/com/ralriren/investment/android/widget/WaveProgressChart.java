/*
 * Draws a round progress chart whose inside fills with one or two sine waves that rise to a set
 * progress level. onSizeChanged records the size and ring bounds. anim then drives the "fai"
 * property from 0 to 2500 over five seconds; on each frame the update listener lowers the
 * amplitude, raises the wave level, rebuilds the wave paths and redraws. onDraw paints a
 * background circle, draws the waves in a separate layer, clears the four corners outside the
 * circle in that layer, and then strokes the ring over everything.
 */
package com.ralriren.investment.android.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.patch.PatchVerifier;

public class WaveProgressChart extends CircleProgressView {
    private Paint wavePaint;
    private Paint wavePaint2;
    private Paint progressBgPaint;
    private static final float AMPLITUDE_MAX = 40.0f;
    private float baseBlank;
    private Path path;
    private Path path2;
    private Path clipPath;
    private float targetHeight;
    private int height;
    private int width;

    private float phase = 0f;
    private float secondaryPhase = 180f;
    private float waveOffset = 0f;
    private float waveFrequency = 0.5f;
    /**
     * The sine height in pixels, reset to AMPLITUDE_MAX and reduced toward 0 while the animation
     * runs.
     */
    private float mAmplitude = 40.0f;

    private int mProgressColor;
    private int mSecondaryProgressColor;
    private int mProgressBgColor;

    private boolean mShowSecondary;

    private ObjectAnimator mGrowAnimator;
    private static final String TAG = WaveProgressChart.class.getSimpleName();

    private RectF mRingRectF;
    private Paint mRingPaint;

    public WaveProgressChart(Context context) {
        this(context, null);
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    public WaveProgressChart(Context context, AttributeSet attrs) {
        super(context, attrs);

        // attribute indices within R.styleable.SectorRing
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SectorRing);
        // The colours must be read before init(), because init copies them into its paints.
        mProgressColor = typedArray.getColor(2, mResources.getColor(R.color.black));
        mSecondaryProgressColor = typedArray.getColor(3, mResources.getColor(R.color.black));
        mProgressBgColor = typedArray.getColor(1, mResources.getColor(R.color.black));
        mShowSecondary = typedArray.getBoolean(4, false);
        typedArray.recycle();

        init();
        initEraser();
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    @Override
    public float getDefaultStartAngle() {
        return 0;
    }

    @Override
    public float getDefaultFullAngle() {
        return 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Example: for a 200x200 view, the background circle is centred at (100, 100) with radius
        // (200+1)/2 = 100 in integer division.
        int cx = getWidth();
        int cy = getHeight();
        canvas.drawCircle(cx / 2, cy / 2, (cy + 1) / 2, progressBgPaint);

        // The waves and the eraser are drawn in their own layer, so the CLEAR mode only removes
        // wave pixels and leaves the background circle below untouched.
        int sc = canvas.saveLayer(0, 0, cx, cy, null, Canvas.HAS_ALPHA_LAYER_SAVE_FLAG);
        // The secondary wave is drawn first, so the primary wave covers it where they overlap.
        if (mShowSecondary)
            canvas.drawPath(path2, wavePaint2);
        canvas.drawPath(path, wavePaint);
        clipPath(canvas);
        canvas.restoreToCount(sc);

        // The ring colour is applied again on each draw, so a change to mRingColor shows without
        // rebuilding the paint.
        mRingPaint.setColor(mRingColor);
        canvas.drawArc(mRingRectF, 0, 360, false, mRingPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w != oldw || h != oldh) {
            // The rect is inset by half the ring width because the stroke is centred on the arc.
            // Example: w = 200 and ring 10 give the rect 5..195.
            mRingRectF = new RectF(
                    mRingWidth / 2f, mRingWidth / 2f,
                    w - mRingWidth / 2f, h - mRingWidth / 2f
            );
            height = h;
            width = w;
            initLayoutParams();
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
    }

    @Override
    public void anim(float progress) {
        if (mGrowAnimator != null) mGrowAnimator.cancel();

        // Cancelling the earlier animator first stops two animators from writing phase at the same
        // time.
        initLayoutParams();
        mProgress = progress;
        // ObjectAnimator sets "fai" through setFai, so renaming that setter stops the animation
        // from changing phase.
        mGrowAnimator = ObjectAnimator.ofFloat(this, "fai", 0f, 2500f);
        mGrowAnimator.setDuration(5000);
        mGrowAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {}
                }
            }

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // As phase moves from 0 to 2500, the amplitude falls linearly from 40 to 0, so the
                // wave flattens as it settles.
                mAmplitude = 40 * (1 - phase / 2500);
                // Smaller y means a higher surface. Example: with height 200 and ring 10,
                // targetHeight is 180; with progress 0.6 the offset goes from 190 at the start to
                // 180*(1-0.6)+10 = 82 at the end.
                waveOffset = targetHeight * (1 - mProgress * phase / 2500) + mRingWidth;
                setPath(path, waveFrequency, phase, waveOffset);
                if (mShowSecondary) {
                    // Shifting the phase by 180 degrees puts the second wave's crests under the
                    // first wave's troughs.
                    setPath(path2, waveFrequency, phase + secondaryPhase, waveOffset);
                }
                invalidate();
            }
        });
        if (listener != null)
            mGrowAnimator.addListener(listener);
        mGrowAnimator.setInterpolator(new LinearInterpolator());
        // The animator starts 350 ms later on the view's thread. Until the first frame, both wave
        // paths are empty and draw nothing.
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
                mGrowAnimator.start();
            }
        }, 350);
    }

    /**
     * Builds four corner shapes, each lying between the bounding box and the circle of radius
     * width/2, and fills each one with the CLEAR eraser. For a column x = i, the circle's edge is
     * at y = r ∓ sqrt(2ri − i²). Example: r = 100 and i = 50 give about 13.4 at the top and 186.6
     * at the bottom.
     */
    private void clipPath(Canvas canvas) {

        int radio = width / 2;
        clipPath.reset();
        clipPath.moveTo(width / 2, 0);
        clipPath.lineTo(0, 0);
        clipPath.lineTo(0, height / 2);

        // Top-left corner: the outline runs from the top middle to the corner, down to mid-height,
        // then along the arc from x = 0 back to the top.
        for (int i = 0; i <= width / 2; i++) {
            clipPath.lineTo(i, (float) (radio - Math.sqrt(2 * radio * i - i * i)));
        }
        clipPath.close();
        canvas.drawPath(clipPath, eraser);


        clipPath.reset();
        clipPath.moveTo(width / 2, height);
        clipPath.lineTo(0, height);
        clipPath.lineTo(0, height / 2);

        // Bottom-left corner, the mirror of the one above, using the lower half of the circle.
        for (int i = 0; i <= width / 2; i++) {
            clipPath.lineTo(i, (float) (radio + Math.sqrt(2 * radio * i - i * i)));
        }
        clipPath.close();
        canvas.drawPath(clipPath, eraser);

        clipPath.reset();
        clipPath.moveTo(width, height / 2);
        clipPath.lineTo(width, 0);
        clipPath.lineTo(width / 2, 0);
        // Both right-hand corners start at width/2 and stop before x = width, so 2ri − i² stays
        // non-negative.
        for (int i = width / 2; i < width; i++) {
            clipPath.lineTo(i, (float) (radio - Math.sqrt(2 * radio * i - i * i)));
        }
        clipPath.close();
        canvas.drawPath(clipPath, eraser);

        clipPath.reset();
        clipPath.moveTo(width, height / 2);
        clipPath.lineTo(width, height);
        clipPath.lineTo(width / 2, height);
        for (int i = width / 2; i < width; i++) {
            clipPath.lineTo(i, (float) (radio + Math.sqrt(2 * radio * i - i * i)));
        }
        clipPath.close();
        canvas.drawPath(clipPath, eraser);


    }

    /**
     * Traces one y value per pixel column, with angles in degrees. At frequency 0.5 one full wave
     * spans 720 px, so a 200 px view shows 100 degrees of it. The y value is truncated to int.
     */
    private void setPath(Path path, float mWaveFrequency, float mPhase, float mWaveOffset) {
        int mRangeX;
        int mRangeY;
        path.reset();
        for (int i = 0; i < width; i++) {
            mRangeX = i;
            mRangeY = (int) (mAmplitude
                    * Math.sin((i * mWaveFrequency + mPhase % 360) * Math.PI / 180)
                    + mWaveOffset);
            if (i == 0)
                path.moveTo(mRangeX, mRangeY);
            path.lineTo(mRangeX, mRangeY);
        }

        // Closing down to the bottom corners makes the filled region the part below the wave.
        path.lineTo(width, height);
        path.lineTo(0, height);
        path.close();
    }

    Paint eraser;

    private void initEraser() {
        eraser = new Paint();
        eraser.setFilterBitmap(false);
        eraser.setStyle(Paint.Style.FILL);
        eraser.setAntiAlias(true);
        // CLEAR mode makes any pixel this paint covers transparent in the current layer.
        eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public void setFai(float fai) {
        this.phase = fai;
    }

    /**
     * Returns this so calls can be chained. The value is replaced by initLayoutParams and by every
     * animation frame.
     */
    public WaveProgressChart setAmplitude(float amplitude) {
        this.mAmplitude = amplitude;
        return this;
    }

    private void initLayoutParams() {

        // The inner height once the ring width is taken off top and bottom; the wave level moves
        // within this span.
        baseBlank = height - mRingWidth * 2;
        targetHeight = baseBlank;
        waveOffset = mRingWidth;
        mAmplitude = AMPLITUDE_MAX;
    }

    private void init() {
        wavePaint = new Paint();
        wavePaint.setAntiAlias(true);
        wavePaint.setColor(mProgressColor);

        wavePaint2 = new Paint();
        wavePaint2.setAntiAlias(true);
        wavePaint2.setColor(mSecondaryProgressColor);

        progressBgPaint = new Paint();
        progressBgPaint.setAntiAlias(true);
        progressBgPaint.setColor(mProgressBgColor);

        clipPath = new Path();
        path = new Path();
        path2 = new Path();

        mRingPaint = makePaint(true, false, mRingWidth, mRingColor);
    }

}
