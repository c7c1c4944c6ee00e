/*
 * Draws a list as a three-row wheel and turns touches into a pixel scroll offset. Drags change
 * scrollOffset directly; a release, cancel or tap hands a target to the Scroller, and scrollStep
 * copies its position every animation frame until it finishes and calls settle. settle maps the
 * offset back to a row and reports a new selection. setData and setSelectedItemPosition stop any
 * running scroll and jump to a clamped row, so they never reach settle.
 */
package com.quarovia.ipsmap.ui.widget.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import androidx.core.content.ContextCompat;

import com.quarovia.ipsmap.R;
import com.quarovia.location.ipsmap.utils.DensityUtils;
import com.quarovia.location.ipsmap.utils.L;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of items (the floor picker). The selected item sits in the middle row. Dragging,
 * flinging or tapping a row scrolls the wheel, and when it settles on another item the listener is
 * told; setSelectedItemPosition moves the wheel without telling it.
 */
public class WheelPicker extends View implements IDebug {

    /**
     * The view is three item heights tall plus padding, and the middle row holds the selection.
     */
    private static final int VISIBLE_ITEMS = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    private final int itemHeight;
    private final int itemPadding;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int colorSelected;
    private final int colorNormal;

    /**
     * Raw List shown through String.valueOf; setData swaps null for an empty list.
     */
    private List data = new ArrayList();
    private int selectedPosition;
    // Scroll position in pixels: item i is in the middle row at scrollOffset == i * itemHeight.
    private int scrollOffset;
    private VelocityTracker velocityTracker;
    private float downY, lastY;
    private boolean dragging;
    private boolean debug;
    private OnItemSelectedListener onItemSelectedListener;

    /**
     * One animation-frame step: computeScrollOffset returns false once the Scroller is done or was
     * force-finished, which ends the chain without settling.
     */
    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            if (!scroller.computeScrollOffset()) {
                return;
            }
            scrollOffset = scroller.getCurrY();
            invalidate();
            // The last frame settles; until then the step reposts itself for the next frame.
            if (scroller.isFinished()) {
                settle();
            } else {
                postOnAnimation(this);
            }
        }
    };

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        itemHeight = DensityUtils.dp2px(context, 36);
        itemPadding = DensityUtils.dp2px(context, 12);
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        minFlingVelocity = config.getScaledMinimumFlingVelocity();
        colorSelected = ContextCompat.getColor(context, R.color.ipsmap_colorPrimary);
        colorNormal = ContextCompat.getColor(context, R.color.ipsmap_tvBlack3);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(DensityUtils.sp2px(context, 14));
    }

    /**
     * Items are shown with String.valueOf. The selection is kept, clamped to the new range.
     */
    public void setData(List data) {
        this.data = data == null ? new ArrayList() : data;
        // Re-clamps the old selection to the new list: at position 7, then given 4 items, the
        // wheel jumps to 3.
        setSelectedItemPosition(selectedPosition);
        requestLayout();
    }

    /**
     * Moves the wheel to position at once without calling the listener. Out-of-range positions
     * are clamped, and with no data the position is 0.
     */
    public void setSelectedItemPosition(int position) {
        // Stops any fling or snap first, so a pending frame cannot overwrite the offset set here
        // or call settle.
        scroller.forceFinished(true);
        removeCallbacks(scrollStep);
        selectedPosition = clamp(position);
        scrollOffset = selectedPosition * itemHeight;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    @Override
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    private int clamp(int position) {
        // With empty data the min gives -1 and the max lifts it back to 0.
        return Math.max(0, Math.min(position, data.size() - 1));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float textWidth = 0;
        for (Object item : data) {
            textWidth = Math.max(textWidth, paint.measureText(String.valueOf(item)));
        }
        // Width fits the longest item text plus 12 dp on each side.
        int width = (int) textWidth + itemPadding * 2 + getPaddingLeft() + getPaddingRight();
        int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        // Shifts the baseline so that each item's text is centred vertically on its row's y.
        float textOffset = -(paint.descent() + paint.ascent()) / 2;
        // The row nearest the centre: an offset of 100 with rows 36 pixels high gives 2.78, which
        // rounds to 3.
        int middle = Math.round(scrollOffset / (float) itemHeight);
        // Only the rows that can be on screen are drawn; the middle one is highlighted.
        for (int i = middle - VISIBLE_ITEMS / 2 - 1; i <= middle + VISIBLE_ITEMS / 2 + 1; i++) {
            if (i < 0 || i >= data.size()) {
                continue;
            }
            paint.setColor(i == middle ? colorSelected : colorNormal);
            paint.setFakeBoldText(i == middle);
            // Row i's centre is i rows down the list, shifted up by the scroll offset, so the
            // middle row lands near centerY.
            float y = centerY + i * itemHeight - scrollOffset;
            canvas.drawText(String.valueOf(data.get(i)), centerX, y + textOffset, paint);
        }
        paint.setColor(colorSelected);
        // The two lines frame the middle row, half an item height above and below the centre.
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no items the gesture is not consumed, so the parent receives it.
        if (data.isEmpty()) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Catching the wheel stops a running fling where it is.
                scroller.forceFinished(true);
                removeCallbacks(scrollStep);
                // Keeps a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                downY = lastY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves within the touch slop are not a drag, so a slightly shaky touch still
                // counts as a tap on release.
                if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // Moving the finger up raises the offset; it is held between the first row (0)
                    // and the last ((size - 1) * itemHeight).
                    scrollOffset = Math.max(0, Math.min(scrollOffset + (int) (lastY - event.getY()), (data.size() - 1) * itemHeight));
                    invalidate();
                }
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // A drag flings or snaps; no drag is a tap. Tap example: height 108, rows 36,
                // offset 72 and a tap at y 90 give (72 + 90 - 54) / 36 = 3, the row just below the
                // middle.
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000);
                    // After computeCurrentVelocity(1000) this is pixels per second, positive when
                    // the finger moves down; the fling negates it because the offset grows as
                    // content moves up.
                    int velocity = (int) velocityTracker.getYVelocity();
                    if (Math.abs(velocity) > minFlingVelocity) {
                        scroller.fling(0, scrollOffset, 0, -velocity, 0, 0, 0, (data.size() - 1) * itemHeight);
                        // The fling ends on a row, not between two.
                        scroller.setFinalY(clamp(Math.round(scroller.getFinalY() / (float) itemHeight)) * itemHeight);
                        postOnAnimation(scrollStep);
                    } else {
                        // A release below fling speed snaps to the nearest row.
                        scrollTo(clamp(Math.round(scrollOffset / (float) itemHeight)));
                    }
                } else {
                    // A tap picks the row under the finger.
                    scrollTo(clamp(Math.round((scrollOffset + event.getY() - getHeight() / 2f) / itemHeight)));
                }
                // The tracker is recycled at the end of each gesture and obtained again on the
                // next touch.
                recycleVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                // An interrupted drag still ends on a row.
                scrollTo(clamp(Math.round(scrollOffset / (float) itemHeight)));
                recycleVelocityTracker();
                break;
        }
        return true;
    }

    private void recycleVelocityTracker() {
        velocityTracker.recycle();
        velocityTracker = null;
    }

    private void scrollTo(int position) {
        // Animates over 250 ms by the distance to the target row; even a zero distance runs until
        // the scroller finishes and then settles.
        scroller.startScroll(0, scrollOffset, 0, position * itemHeight - scrollOffset, 250);
        postOnAnimation(scrollStep);
    }

    /**
     * Ends a user scroll: the middle row becomes the selection, and a change is reported.
     */
    private void settle() {
        // settle is reached only from the animation step, so only user scrolls are ever reported.
        int position = clamp(Math.round(scrollOffset / (float) itemHeight));
        if (debug) {
            L.e("WheelPicker", "settled on " + position + " (was " + selectedPosition + ")");
        }
        // Ending on the row that is already selected reports nothing.
        if (position == selectedPosition) {
            return;
        }
        selectedPosition = position;
        if (onItemSelectedListener != null) {
            onItemSelectedListener.onItemSelected(this, data.get(position), position);
        }
    }

    /**
     * Receives the picker, the item object from the data list and its index.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }
}
