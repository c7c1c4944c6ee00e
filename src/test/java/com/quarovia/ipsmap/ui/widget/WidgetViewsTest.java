/*
 * Checks two custom views on a themed activity: the floor wheel picker and the tag container. The
 * picker is tested by capturing the text it draws and sending it synthetic taps, to show that only
 * user taps reach the selection listener. The tag container is tested by clicking tags, measuring
 * it at different widths to show lines wrapping, and clearing it with null.
 */
package com.quarovia.ipsmap.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.quarovia.ipsmap.R;
import com.quarovia.ipsmap.ui.widget.wheelview.WheelPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetViewsTest {

    private AppCompatActivity activity;

    @Before
    public void setUp() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.IpsmapAppTheme);
        activity = controller.setup().get();
    }

    /**
     * Sends a down and an up 50 ms apart at the horizontal centre and height y, which the view
     * handles as a tap.
     */
    private void tap(View view, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, view.getWidth() / 2f, y, 0));
    }

    @Test
    public void wheelPickerShowsFloorsAndReportsOnlyTheUsersPick() {
        WheelPicker picker = new WheelPicker(activity);
        // The picker is given a 200 by 300 px area.
        activity.setContentView(picker, new ViewGroup.LayoutParams(200, 300));
        List<String> picked = new ArrayList<>();
        picker.setOnItemSelectedListener((p, data, position) -> picked.add(data + "@" + position));
        // Before any data (single-floor building) a position is tolerated.
        picker.setSelectedItemPosition(3);
        picker.setData(Arrays.asList("F2", "F1", "B1"));
        // Three floors with F1 selected; all three rows are drawn in list order.
        picker.setSelectedItemPosition(1);
        shadowOf(Looper.getMainLooper()).idle();

        List<String> drawn = new ArrayList<>();
        // The Canvas subclass records each drawText call, so drawn holds the texts in drawing
        // order.
        picker.draw(new Canvas(Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }
        });
        assertEquals(Arrays.asList("F2", "F1", "B1"), drawn);

        // A tap on the row below the middle one picks B1 once the wheel settles.
        int itemHeight = Math.round(36 * activity.getResources().getDisplayMetrics().density);
        tap(picker, picker.getHeight() / 2f + itemHeight);
        // One second lets the wheel scroll and settle before the listener reports data@position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("B1@2"), picked);

        // Tapping the selected row, or moving the wheel from code, reports nothing.
        tap(picker, picker.getHeight() / 2f);
        picker.setSelectedItemPosition(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The list still holds only B1@2.
        assertEquals(1, picked.size());
    }

    @Test
    public void tagContainerReportsClickedPositionAndWrapsLines() {
        TagContainerLayout tags = new TagContainerLayout(activity);
        List<String> clicks = new ArrayList<>();
        // The fragment sets its listener before any tags arrive.
        tags.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(int position, String text) {
                clicks.add(position + ":" + text);
            }

            @Override
            public void onTagLongClick(int position, String text) {
            }

            @Override
            public void onTagCrossClick(int position) {
            }
        });
        tags.setTags(Arrays.asList("餐饮", "洗手间", "停车场"));
        // Each tag is a child view; clicking the third reports its index 2 and its text.
        tags.getChildAt(2).performClick();
        assertEquals(Arrays.asList("2:停车场"), clicks);

        // Unbounded, the tags share one line; as narrow as the widest tag, each takes its own.
        int any = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        tags.measure(any, any);
        // Measured without bounds, the height is that of a single line.
        int lineHeight = tags.getMeasuredHeight();
        int widest = 0;
        for (int i = 0; i < 3; i++) {
            widest = Math.max(widest, tags.getChildAt(i).getMeasuredWidth());
        }
        // A width equal to the widest tag forces each tag onto its own line, so three lines are
        // taller than twice a single line.
        tags.measure(View.MeasureSpec.makeMeasureSpec(widest, View.MeasureSpec.EXACTLY), any);
        assertTrue(tags.getMeasuredHeight() > 2 * lineHeight);

        // null clears all tags instead of failing.
        tags.setTags(null);
        assertEquals(0, tags.getChildCount());
    }
}
