package com.quarovia.ipsmap.ui.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {

    @Test
    public void loadCirclePutsACircleCroppedImageIntoTheView() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The host starts the manifest's providers; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.quarovia.ipsmap.com.squareup.picasso");
        Bitmap source = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        File file = new File(app.getCacheDir(), "icon.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageView imageView = new ImageView(app);

        ImageLoader.loadCircle(app, "file://" + file.getAbsolutePath(), imageView);

        long deadline = System.currentTimeMillis() + 10000;
        Drawable drawable = imageView.getDrawable();
        while (!(drawable instanceof BitmapDrawable) && System.currentTimeMillis() < deadline) {
            // Picasso batches results with a 200 ms delay on the (fake) system clock.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250));
            Thread.sleep(20);
            drawable = imageView.getDrawable();
        }
        assertTrue(drawable instanceof BitmapDrawable);
        Bitmap shown = ((BitmapDrawable) drawable).getBitmap();
        assertNotNull(shown);
        assertEquals(40, shown.getWidth());
        assertEquals(40, shown.getHeight());
        assertEquals(Color.RED, shown.getPixel(20, 20));
        assertEquals(0, Color.alpha(shown.getPixel(0, 0)));
    }
}
