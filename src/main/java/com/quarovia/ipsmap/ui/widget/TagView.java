package com.quarovia.ipsmap.ui.widget;

import android.content.Context;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.quarovia.ipsmap.R;
import com.quarovia.location.ipsmap.utils.DensityUtils;

/**
 * One tag of a TagContainerLayout: its text on a rounded, outlined background (ipsmap_bg_tag).
 */
public class TagView extends AppCompatTextView {

    public TagView(Context context, String text) {
        super(context);
        int padH = DensityUtils.dp2px(context, 12);
        int padV = DensityUtils.dp2px(context, 6);
        setPadding(padH, padV, padH, padV);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setTextSize(13);
        setTextColor(ContextCompat.getColor(context, R.color.ipsmap_tvBlack3));
        setBackgroundResource(R.drawable.ipsmap_bg_tag);
        setText(text);
    }

    /**
     * Clicks on a tag; position is the tag's index in the list given to setTags.
     */
    public interface OnTagClickListener {
        void onTagClick(int position, String text);

        void onTagLongClick(int position, String text);

        void onTagCrossClick(int position);
    }
}
