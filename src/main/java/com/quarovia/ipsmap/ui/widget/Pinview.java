package com.quarovia.ipsmap.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.quarovia.location.ipsmap.utils.DensityUtils;

/**
 * A four-digit code field: one EditText that draws a box for each digit instead of its text, so
 * the keyboard helpers that take an EditText work on it.
 */
public class Pinview extends AppCompatEditText {

    private static final int PIN_LENGTH = 4;

    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint();

    public Pinview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(PIN_LENGTH)});
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setCursorVisible(false);
        setBackground(null);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(DensityUtils.dp2px(context, 1));
    }

    /**
     * Shows the code; the length filter keeps at most four characters.
     */
    public void setValue(String value) {
        setText(value);
        setSelection(getText().length());
    }

    /**
     * The characters entered so far (fewer than four while typing).
     */
    public String getValue() {
        return getText().toString();
    }

    /**
     * Empties every box.
     */
    public void clearValue() {
        setText("");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The boxes are square, as tall as the view, and spread evenly across its width.
        int size = getHeight() - getPaddingTop() - getPaddingBottom();
        float gap = (getWidth() - getPaddingLeft() - getPaddingRight() - size * PIN_LENGTH) / (float) (PIN_LENGTH - 1);
        float half = boxPaint.getStrokeWidth() / 2;
        // A copy of the text paint, so the centred alignment does not touch the EditText's own.
        textPaint.set(getPaint());
        textPaint.setColor(getCurrentTextColor());
        textPaint.setTextAlign(Paint.Align.CENTER);
        float baseline = getPaddingTop() + size / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        String value = getValue();
        // The boxes take the hint colour (android:textColorHint), the digits the text colour.
        boxPaint.setColor(getCurrentHintTextColor());
        for (int i = 0; i < PIN_LENGTH; i++) {
            float left = getPaddingLeft() + i * (size + gap);
            canvas.drawRect(left + half, getPaddingTop() + half, left + size - half, getPaddingTop() + size - half, boxPaint);
            if (i < value.length()) {
                canvas.drawText(value.substring(i, i + 1), left + size / 2f, baseline, textPaint);
            }
        }
    }
}
