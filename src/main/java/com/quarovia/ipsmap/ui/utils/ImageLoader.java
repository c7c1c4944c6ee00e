/*
 * Fetches an image from a URL into an ImageView through Picasso, which decodes it off the main
 * thread and applies CircleTransform before display.
 */
package com.quarovia.ipsmap.ui.utils;

import android.content.Context;
import android.widget.ImageView;

import com.quarovia.ipsmap.ui.widget.CircleTransform;
import com.squareup.picasso.Picasso;

public class ImageLoader {
    /**
     * Picasso加载圆形图片
     */
    public static void loadCircle(Context context, String iconUrl, ImageView imageView) {
        Picasso.get().load(iconUrl).transform(new CircleTransform())
                .into(imageView);
    }
}
