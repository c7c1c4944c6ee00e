/*
 * Lays out TagViews built from a list of strings as a flow, left to right, wrapping to new lines.
 * setTags replaces every child and wires each tag's click and long click to the one shared
 * listener with that tag's index and text. onMeasure and onLayout walk the children in the same
 * order with the same gap and the same wrapping test. The first tag on a line always stays there,
 * even when it is wider than the line.
 */
package com.quarovia.ipsmap.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.quarovia.location.ipsmap.utils.DensityUtils;

import java.util.List;

/**
 * Flow layout of TagViews: tags run left to right and wrap onto further lines.
 */
public class TagContainerLayout extends ViewGroup {

    /**
     * Gap between tags on a line and between lines: 8 dp, converted to pixels once in the
     * constructor.
     */
    private final int spacing;
    private TagView.OnTagClickListener onTagClickListener;

    public TagContainerLayout(Context context) {
        this(context, null);
    }

    public TagContainerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagContainerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        spacing = DensityUtils.dp2px(context, 8);
    }

    /**
     * Replaces all tags; null means none.
     */
    public void setTags(List<String> tags) {
        removeAllViews();
        if (tags == null) {
            return;
        }
        for (int i = 0; i < tags.size(); i++) {
            // position and text are captured per tag, so each listener call reports that tag's
            // index in the list and its text.
            final int position = i;
            final String text = tags.get(i);
            TagView tagView = new TagView(getContext(), text);
            // The listener is looked up at click time, so one set before or after setTags applies.
            tagView.setOnClickListener(v -> {
                if (onTagClickListener != null) {
                    onTagClickListener.onTagClick(position, text);
                }
            });
            tagView.setOnLongClickListener(v -> {
                if (onTagClickListener != null) {
                    onTagClickListener.onTagLongClick(position, text);
                }
                // Returning true consumes the long press, so the same touch does not also fire the
                // click listener.
                return true;
            });
            addView(tagView);
        }
    }

    public void setOnTagClickListener(TagView.OnTagClickListener listener) {
        this.onTagClickListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        int maxLine = widthSize - getPaddingLeft() - getPaddingRight();
        // lineWidth and lineHeight describe the line being filled, usedWidth is the widest line so
        // far, and height sums the finished lines with their gaps.
        int lineWidth = 0, lineHeight = 0, usedWidth = 0, height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // A tag that does not fit on the current line starts the next one.
            if (!unbounded && lineWidth > 0 && lineWidth + spacing + w > maxLine) {
                // Example: maxLine 300, spacing 16, tags 120 and 170 wide; 120 + 16 + 170 = 306 >
                // 300, so the second tag opens line two and height grows by line one's height plus
                // 16.
                height += lineHeight + spacing;
                lineWidth = 0;
                lineHeight = 0;
            }
            // The gap goes only between tags, never before the first tag of a line.
            lineWidth += (lineWidth > 0 ? spacing : 0) + w;
            lineHeight = Math.max(lineHeight, h);
            usedWidth = Math.max(usedWidth, lineWidth);
        }
        // The last line gets no trailing gap; with no children the height is only the padding.
        height += lineHeight + getPaddingTop() + getPaddingBottom();
        usedWidth += getPaddingLeft() + getPaddingRight();
        // resolveSize takes the content size under AT_MOST up to the limit, and the given size
        // under EXACTLY.
        setMeasuredDimension(resolveSize(usedWidth, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // maxRight is in the view's own coordinates, because children are placed relative to this
        // view.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Same wrapping rule as onMeasure.
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            // x already includes the next gap, so x + w > maxRight is the same test as lineWidth +
            // spacing + w > maxLine in onMeasure.
            x += w + spacing;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
