/*
 * Draws a navigation route as a wide translucent band with white chevrons stamped along it. The
 * points from resetPath are drawn with the origin moved to the horizontal centre, 95dp above the
 * bottom, and the canvas is turned by bear degrees around the first point. Neither setter triggers
 * a redraw, so changes show at the next draw pass.
 */
package com.quarovia.ipsmap.ui.widget.ar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposePathEffect;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.quarovia.location.ipsmap.utils.DensityUtils;

import java.util.List;

public class ArPathView extends View {

    /**
     * The first byte is the alpha channel, which makes the band translucent.
     */
    private static final String PATH_COLOR = "#4405c8b8";

    // 直线轨迹
    private Path mPath;
    // 直线画笔
    private Paint mPaint;
    // 箭头画笔
    private Paint mArrowPaint;

    private int mWidth;
    private int mHeight;
    /**
     * First point of the current route and the pivot for the rotation; null when there is no
     * route, so no rotation is applied.
     */
    private Point center;
    public float bear = 0;

    public ArPathView(Context context) {
        this(context, null);
    }

    public ArPathView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArPathView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPath = new Path();

        mPaint = new Paint();
        mPaint.setStrokeWidth(DensityUtils.dp2px(getContext(), 50));
        mPaint.setColor(Color.parseColor(PATH_COLOR));

        mPaint.setStyle(Paint.Style.STROKE);
        // 绘制时拐角的形状
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        // 画笔笔刷类型
        mPaint.setStrokeCap(Paint.Cap.ROUND);

        mPaint.setAntiAlias(true); //抗锯齿
        mPaint.setFilterBitmap(true);//位图过滤

        mArrowPaint = new Paint();
        mArrowPaint.setStrokeWidth(1);
        mArrowPaint.setColor(Color.WHITE);
        mArrowPaint.setAntiAlias(true);
        mArrowPaint.setFilterBitmap(true);
        mArrowPaint.setStyle(Paint.Style.STROKE);

        // 沿路径重复的箭头形状
        Path arrowPath = new Path();
        // The outer outline runs from (0,-20) through the tip (20,0) to (0,20), then comes back
        // along an inner line through (12,0), giving a hollow chevron pointing along the path.
        arrowPath.moveTo(0, -20);
        arrowPath.lineTo(20, 0);
        arrowPath.lineTo(0, 20);

        arrowPath.lineTo(0, 18);
        arrowPath.lineTo(12, 0);
        arrowPath.lineTo(0, -18);
        arrowPath.close();
        // Stamps the chevron every 60 px from phase 0; MORPH bends each stamp to follow curves in
        // the route.
        PathDashPathEffect pathDashPathEffect = new PathDashPathEffect(arrowPath, 60, 0, PathDashPathEffect.Style.MORPH);
        CornerPathEffect cornerPathEffect = new CornerPathEffect(5);
        // ComposePathEffect applies the inner (corner) effect first, rounding route corners with
        // radius 5, and then stamps the chevrons along the rounded path.
        mArrowPaint.setPathEffect(new ComposePathEffect(pathDashPathEffect, cornerPathEffect));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 移动画布
        canvas.translate(mWidth / 2f, mHeight - DensityUtils.dp2px(getContext(), 95));
        // Rotation happens after the translate, so the pivot is in the translated coordinates, the
        // same ones the route points use.
        if (center != null) {
            // 旋转画布
            canvas.rotate(bear, center.x, center.y);
        }
        // 绘制路径及箭头
        canvas.drawPath(mPath, mPaint);
        canvas.drawPath(mPath, mArrowPaint);
    }

    /**
     * Clears the route and the pivot first, so a null or empty list leaves nothing drawn. The
     * first point starts the path and each later point adds a straight segment.
     */
    public void resetPath(List<Point> pathXyList) {
        mPath.reset();
        center = null;
        if (pathXyList == null || pathXyList.isEmpty()) {
            return;
        }
        for (int i = 0; i < pathXyList.size(); i++) {
            Point point = pathXyList.get(i);
            if (i == 0) {
                mPath.moveTo(point.x, point.y);
                center = pathXyList.get(0);
            } else {
                mPath.lineTo(point.x, point.y);
            }
        }
    }

    /**
     * The angle is in degrees, as Canvas.rotate expects, and is applied around the route's first
     * point.
     */
    public void setPathBear(float bear) {
        this.bear = bear;
    }
}
