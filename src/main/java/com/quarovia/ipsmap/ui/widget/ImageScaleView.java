/*
 * Draws a scale bar whose caption sits above a bracket made of a left tick, a bottom line and a
 * right tick. The bracket is sized by wide, height and textSize; each setter stores its value and
 * calls invalidate, and onDraw builds fresh paints on every pass.
 */
package com.quarovia.ipsmap.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.quarovia.ipsmap.R;

/**
 * 描述：比例尺的CustomView画线
 */
public class ImageScaleView extends View {
    float wide = 40;  //比例尺宽度
    float height = 10;    //高度
    float textSize = 35;

    public ImageScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageScaleView(Context context) {
        super(context);
    }

    protected void onDraw(Canvas canvas) {
        //设置画笔的各种属性，起点0,0 左上角为坐标轴原点，向右为x轴正方向，向下为y轴正方向。
        Paint textAndBottomPaint = new Paint();
        textAndBottomPaint.setTextSize(10);
        textAndBottomPaint.setColor(android.graphics.Color.BLACK);
        textAndBottomPaint.setStrokeWidth(5);
        textAndBottomPaint.setTextSize(textSize);
        textAndBottomPaint.setAntiAlias(true);
//文字

        Paint leftSidePaint = new Paint();
        leftSidePaint.setColor(android.graphics.Color.BLACK);
        // A stroke on x = 0 lies half outside the view, so this width of 5 shows about as wide as
        // the right tick's 2.5.
        leftSidePaint.setStrokeWidth(5);
        leftSidePaint.setTextSize(textSize);
        leftSidePaint.setAntiAlias(true);

        Paint rightSidePaint = new Paint();
        rightSidePaint.setColor(android.graphics.Color.BLACK);
        rightSidePaint.setStrokeWidth(2.5f);
        rightSidePaint.setAntiAlias(true);

        // With the defaults (wide 40, height 10, textSize 35) the bracket spans x 0 to 60 and y 35
        // to 50, and the caption baseline is at 37.
        canvas.drawText(getContext().getString(R.string.ipsmap_scale), 10, textSize + 2, textAndBottomPaint);
//左侧竖线
        canvas.drawLine(0, textSize, 0, textSize + height + 5, leftSidePaint);
//底部横线
        canvas.drawLine(0, textSize + height + 5, wide + 20, textSize + height + 5, textAndBottomPaint);
//右侧竖线
        canvas.drawLine(wide + 20, textSize, wide + 20, textSize + height + 5, rightSidePaint);
    }

    /**
     * Sets the bracket's tick length, not the View's own height; the int is stored as a float.
     */
    public void setHeight(int height) {
        this.height = height;
        invalidate();
    }

    public void setWide(float wide) {
        this.wide = wide;
        invalidate();
    }

    /**
     * textSize sets both the caption size and the y where the bracket starts.
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
        invalidate();
    }
}
