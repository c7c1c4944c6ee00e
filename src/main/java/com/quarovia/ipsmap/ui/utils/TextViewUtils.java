package com.quarovia.ipsmap.ui.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import androidx.core.content.ContextCompat;

/**
 * Text helpers for TextViews.
 */
public class TextViewUtils {

    /**
     * Returns the text with the characters from start (inclusive) to end (exclusive) in the colour
     * of the resource colorRes.
     */
    public static CharSequence setPartColor(Context context, String text, int start, int end, int colorRes) {
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, colorRes)), start, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }
}
