/*
 * Gives the widget tests a running themed activity whose content is a CoordinatorLayout with a
 * full-size FrameLayout for popups to anchor to. It also offers helpers that drain the main
 * looper, fetch the newest popup, read a TextView's text and record clicks into calls. Subclasses
 * rely on setUpActivity running before each test, because the fields stay null until it has run.
 */
package com.quarovia.ipsmap.ui.widget;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.quarovia.ipsmap.R;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * A running activity laid out like the map screen: a CoordinatorLayout holding the map frame the
 * popups anchor to. Callbacks write into calls.
 */
abstract class DialogTestBase {

    AppCompatActivity activity;
    CoordinatorLayout root;
    FrameLayout map;
    final List<String> calls = new ArrayList<>();

    @Before
    public void setUpActivity() {
        // The theme is set before the views are created, so views built from the activity context
        // below pick up its attributes; setup then drives create, start and resume.
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        activity = controller.get();
        activity.setTheme(R.style.IpsmapAppTheme);
        root = new CoordinatorLayout(activity);
        map = new FrameLayout(activity);
        // -1 for both sides is MATCH_PARENT, so the map frame fills the root.
        root.addView(map, new CoordinatorLayout.LayoutParams(-1, -1));
        activity.setContentView(root);
        controller.setup();
    }

    /**
     * Each click appends name to calls, so a test can compare calls.toString() against the
     * expected order of clicks.
     */
    View.OnClickListener log(String name) {
        return v -> calls.add(name);
    }

    /**
     * Runs main-looper tasks due within the next second, long enough for posted work and short
     * animations to finish.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static PopupWindow latestPopup() {
        // Returns the PopupWindow most recently created, as tracked by the Robolectric application
        // shadow.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Throws ClassCastException if the view found is not a TextView, and NullPointerException if
     * no view has the id.
     */
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
