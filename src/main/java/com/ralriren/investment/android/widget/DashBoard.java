package com.ralriren.investment.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.patch.PatchVerifier;

/**
 * The dial of a bid's sold share: a 240 degree track open at the bottom, from the lower left
 * round over the top to the lower right, filled clockwise up to the progress angle. The dial's
 * centre sits one radius below the top of the view.
 */
public class DashBoard extends View {

    /** Full sweep of the dial in degrees; setProgress takes 0 to this. */
    private static final float FULL_ANGLE = 240;
    /** Canvas angle of the lower-left start (clockwise from 3 o'clock). */
    private static final float START_ANGLE = 150;

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private float mProgress;

    public DashBoard(Context context) {
        this(context, null);
    }

    public DashBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 8 * getResources().getDisplayMetrics().density;
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setStrokeCap(Paint.Cap.ROUND);
        mTrackPaint.setStrokeWidth(stroke);
        mTrackPaint.setColor(0xFFE5E5E5);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setStrokeWidth(stroke);
        mProgressPaint.setColor(getResources().getColor(R.color.first_yellow));
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {
            }
        }
    }

    /**
     * @param progress the filled angle, 0 (empty) to 240 (full)
     */
    public void setProgress(float progress) {
        mProgress = Math.max(0, Math.min(FULL_ANGLE, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = mTrackPaint.getStrokeWidth() / 2;
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The open arc reaches half a radius below the centre, so it needs 1.5 radii of height.
        float radius = Math.min(width / 2f, height / 1.5f) - half;
        if (radius <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + half + radius;
        mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawArc(mOval, START_ANGLE, FULL_ANGLE, false, mTrackPaint);
        if (mProgress > 0) {
            canvas.drawArc(mOval, START_ANGLE, mProgress, false, mProgressPaint);
        }
    }
}
