/*
 * A RelativeLayout that clips its children to the view's rectangle, with the bottom edge bent
 * upward into a curve that is highest in the middle.
 */
package com.quarovia.ipsmap.ui.widget.ar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.quarovia.location.ipsmap.utils.DensityUtils;

public class ArOuterView extends RelativeLayout {

    private Path mPath;
    private int mHeight;
    private int mWidth;

    public ArOuterView(Context context) {
        this(context, null);
    }

    public ArOuterView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArOuterView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPath = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        mWidth = this.getWidth();
        mHeight = this.getHeight();

        // Clip children to a shape whose bottom edge curves upward in the middle
        mPath.reset();
        // The path starts at the origin after reset, runs down the left edge, curves across the
        // bottom, then goes up the right edge and closes along the top.
        mPath.lineTo(0, mHeight);
        // The control point sits 50dp above the bottom centre, so the quadratic curve's midpoint
        // rises to half of that: mHeight minus 25dp at the centre.
        mPath.quadTo(mWidth / 2f, mHeight - DensityUtils.dp2px(getContext(), 50), mWidth, mHeight);
        mPath.lineTo(mWidth, 0);
        mPath.close();
        canvas.clipPath(mPath);
        super.dispatchDraw(canvas);
    }
}
