/*
 * Draws the image first and then a ring around it: an optional track circle, a one-dp outline and
 * a clockwise progress arc, all on one circle centred in the view. Colours and ring width are read
 * from styled attributes once, in the constructor. setRingColor and setProgress only change paint
 * or state and invalidate, so onDraw does all the drawing.
 */
package com.ralriren.investment.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.patch.PatchVerifier;

/**
 * An image (the bid button) inside a ring: a thin circle in the ring colour, filled clockwise
 * from the top with a ringWidth-wide arc over the progress angle. progressBgColor, when given,
 * paints the unfilled track.
 */
public class SectorRing extends ImageView {

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mOutlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private final float mRingWidth;
    private float mProgress;

    public SectorRing(Context context) {
        this(context, null);
    }

    public SectorRing(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SectorRing);
        // The default is 3 dp turned into pixels; at density 2 the ring is 6 pixels wide.
        mRingWidth = a.getDimension(R.styleable.SectorRing_ringWidth, 3 * density);
        int ringColor = a.getColor(R.styleable.SectorRing_progressColor,
                getResources().getColor(R.color.second_orange));
        // The default 0 is fully transparent, and onDraw skips the track when the colour is 0, so
        // an unset attribute and an explicit 0 both mean no track.
        mTrackPaint.setColor(a.getColor(R.styleable.SectorRing_progressBgColor, 0));
        // The TypedArray goes back to the pool here, so every attribute has to be read above this
        // line.
        a.recycle();
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setStrokeWidth(mRingWidth);
        mOutlinePaint.setStyle(Paint.Style.STROKE);
        mOutlinePaint.setStrokeWidth(density);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(mRingWidth);
        // The outline and the progress arc always share one colour, because setRingColor sets both
        // paints.
        setRingColor(ringColor);
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {
            }
        }
    }

    public void setRingColor(int color) {
        mOutlinePaint.setColor(color);
        mProgressPaint.setColor(color);
        invalidate();
    }

    /**
     * @param progress the filled angle in degrees, 0 to 360
     */
    public void setProgress(float progress) {
        // Clamped to a full turn; 400 becomes 360 and -10 becomes 0.
        mProgress = Math.max(0, Math.min(360, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = mRingWidth / 2;
        // A stroke is centred on its path, so half the ring width comes off the radius; a 100 by
        // 80 view with a 6 px ring gets radius 37, and the stroke reaches 40 from the centre,
        // touching the shorter edges.
        float radius = Math.min(getWidth(), getHeight()) / 2f - half;
        // When the view is too small for the ring, only the image is drawn.
        if (radius <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        if (mTrackPaint.getColor() != 0) {
            canvas.drawOval(mOval, mTrackPaint);
        }
        canvas.drawOval(mOval, mOutlinePaint);
        if (mProgress > 0) {
            // Angle 0 points right, so -90 starts at the top, and a positive sweep runs clockwise;
            // useCenter false draws an open arc rather than a wedge.
            canvas.drawArc(mOval, -90, mProgress, false, mProgressPaint);
        }
    }
}
