/*
 * Draws a compass face from state fed in by setSouth: a centred caption, a ring of short ticks, a
 * filled circle at the heading, and two-tone half ticks for flagged angles. The constructor reads
 * the ring radius and dash lengths from XML attributes. setSouth copies the flag list, records
 * bearings shifted by 180 degrees and, once a first bearing is stored, saves the heading and calls
 * invalidate so onDraw repaints. Angles follow canvas axes, so 0 degrees points right and angles
 * grow clockwise because y points down.
 */
package com.quarovia.ipsmap.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.quarovia.ipsmap.R;
import com.quarovia.location.ipsmap.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a ring of ticks every 2 degrees and a marker at the current bearing, and highlights the
 * ticks flagged in inArrayList.
 */
public class CompassView extends View {
    private Paint mPaint;
    private final Paint mPaintText;
    private Paint mPaintCircle;

    private double mRadius;
    /**
     * Starts at -90 so the marker sits straight above the centre until setSouth supplies a
     * bearing.
     */
    private double mHeading = -90;
    private double mDash_short;
    private double mDash_long;

    /**
     * Bearings plus 180 kept by setSouth: inStart on the first call, inEnd on each later one, and
     * outStart and outEnd only while the slope stays above 30.
     */
    private double inStart = 0;
    private double inEnd = 0;
    private double outStart = 0;
    private double outEnd = 0;

    private double start = 0;
    private double end = 0;
    private double start2 = 0;
    private double end2 = 0;
    private double slope;

    private ArrayList<Integer> inArrayList = new ArrayList<>();
    private final ArrayList<Double> doubles;
    private final ArrayList<Double> outArrayList;
    private int temp;

    public CompassView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintText = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintCircle = new Paint(Paint.ANTI_ALIAS_FLAG);
        outArrayList = new ArrayList<>();
        TypedArray ta = context.obtainStyledAttributes(
                attrs, R.styleable.IpsmapCompassViewStyle);
        mRadius = ta.getDimension(R.styleable.IpsmapCompassViewStyle_radius, 0);
        mDash_short = ta.getDimension(R.styleable.IpsmapCompassViewStyle_short_dash, 20);
        mDash_long = ta.getDimension(R.styleable.IpsmapCompassViewStyle_long_dash, 30);
        ta.recycle();

        doubles = new ArrayList<>();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        double width = getWidth();
        double height = getHeight();
        // Local copy, so the size fallback below affects only this frame and the attribute radius
        // is kept for later sizes. A radius of 0 passes the check and stays 0.
        double mRadius = this.mRadius;
        if (!(mRadius < width && mRadius < height)) {
            // A radius that is not smaller than both sides becomes half the smaller side. For
            // example, 500 on a 400x600 view becomes 200.
            mRadius = Math.min(width, height) / 2;
        }
        mPaint.setColor(getResources().getColor(R.color.ipsmap_tvBlack3));
        mPaintText.setColor(getResources().getColor(R.color.ipsmap_whiteTranslucent3));

        mPaint.getFontMetrics();

        mPaint.setTextSize(DensityUtils.sp2px(getContext(), 20f));
        mPaintText.setTextSize(DensityUtils.sp2px(getContext(), 20f));


        canvas.drawText(getContext().getString(R.string.ipsmap_adjust), (float) (width / 2) - mPaintText.getTextSize(), (float) (height / 2), mPaintText);
        // Draws 180 ticks at -180, -178 up to 178 degrees, each from the radius outward by
        // mDash_short. On a 400x600 view with radius 200 and dash 20, the 0 degree tick runs from
        // (400, 300) to (420, 300).
        for (int i = -180; i < 180; i += 2) {
            double radians = i * Math.PI / 180;
            canvas.drawLine((float) (width / 2 + mRadius * Math.cos(radians)),
                    (float) (height / 2 + mRadius * Math.sin(radians)),
                    (float) (width / 2 + (mRadius + mDash_short) * Math.cos(radians)),
                    (float) (height / 2 + (mRadius + mDash_short) * Math.sin(radians)), mPaint);
        }

        // The marker sits 50 pixels inside the ring. mHeading is in degrees, so 90 puts the marker
        // straight below the centre.
        float x = (float) (width / 2 + (mRadius - 50) * Math.cos(mHeading * Math.PI / 180));
        float y = (float) (height / 2 + (mRadius - 50) * Math.sin(mHeading * Math.PI / 180));
        mPaint.setColor(getResources().getColor(R.color.ipsmap_bg_green_stroke_selector));
        mPaintCircle.setColor(getResources().getColor(R.color.ipsmap_red_a11));
        canvas.drawCircle(x, y, DensityUtils.sp2px(getContext(), 18f), mPaintCircle);
        if (inArrayList == null) {
            return;
        }
        // Only even indices are read, and index i maps to angle i - 180: index 0 is -180 degrees
        // (left), 180 is 0 (right), 270 is 90 (below). Values other than 1 and 2 draw nothing.
        for (int i = 0; i < inArrayList.size(); i = i + 2) {
            int degrees = i - 180;
            // Value 1 colours the inner half of the tick, from the radius out to half the dash
            // length beyond it.
            if (inArrayList.get(i) == 1) {
                double radians = degrees * Math.PI / 180;
                float startX = (float) (width / 2 + mRadius * Math.cos(radians));
                float startY = (float) (height / 2 + mRadius * Math.sin(radians));
                mPaint.setColor(getResources().getColor(R.color.ipsmap_bg_green_stroke_selector));
                canvas.
                        drawLine(startX,
                                startY,
                                (float) (width / 2 + (mRadius + mDash_short / 2) * Math.cos(radians)),
                                (float) (height / 2 + (mRadius + mDash_short / 2) * Math.sin(radians)),
                                mPaint);
            } else if (inArrayList.get(i) == 2) {
                // Value 2 colours the outer half in a second colour, then the inner half as for
                // value 1, so the tick shows two tones.
                double radians = degrees * Math.PI / 180;
                float startX = (float) (width / 2 + (mRadius + mDash_short / 2) * Math.cos(radians));
                float startY = (float) (height / 2 + (mRadius + mDash_short / 2) * Math.sin(radians));
                mPaint.setColor(getResources().getColor(R.color.ipsmap_text_bg_green_stroke));
                canvas.
                        drawLine(startX,
                                startY,
                                (float) (width / 2 + (mRadius + mDash_short) * Math.cos(radians)),
                                (float) (height / 2 + (mRadius + mDash_short) * Math.sin(radians)),
                                mPaint);
                startX = (float) (width / 2 + (mRadius) * Math.cos(radians));
                startY = (float) (height / 2 + (mRadius) * Math.sin(radians));
                mPaint.setColor(getResources().getColor(R.color.ipsmap_bg_green_stroke_selector));
                canvas.
                        drawLine(startX,
                                startY,
                                (float) (width / 2 + (mRadius + mDash_short / 2) * Math.cos(radians)),
                                (float) (height / 2 + (mRadius + mDash_short / 2) * Math.sin(radians)),
                                mPaint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize returns the spec size for both EXACTLY and AT_MOST, so wrap_content takes
        // all the space offered.
        int defaultWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int defaultHeight = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(defaultWidth, defaultHeight);
    }

    /**
     * 设置南北方向
     */
    public void setSouth(double bearing, double slope, List<Integer> inList) {
        // Copied, so later changes to the caller's list do not reach the drawn flags until the
        // next setSouth.
        inArrayList = new ArrayList<>(inList);
        // 坡度大于30时记录外圈起止方向
        if (slope > 30) {
            // The first steep reading sets outStart and later ones overwrite outEnd: bearing 10 at
            // slope 40 gives outStart 190, then bearing 20 at slope 45 gives outEnd 200.
            if (outStart != 0) {
                outEnd = bearing + 180;
            } else {
                outStart = bearing + 180;
            }
        } else {
            outStart = 0;
            outEnd = 0;
        }

        // The first call only records inStart and does not redraw; later calls set the heading and
        // invalidate. A first bearing of -180 yields inStart 0, so the next call is again handled
        // as the first.
        if (inStart != 0) {
            this.slope = slope;
            inEnd = bearing + 180;
            this.mHeading = bearing;
            invalidate();
        } else {
            inStart = bearing + 180;
        }

    }

}
