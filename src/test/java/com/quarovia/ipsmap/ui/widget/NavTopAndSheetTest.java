package com.quarovia.ipsmap.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.quarovia.ipsmap.R;
import com.quarovia.ipsmap.service.NavigationData;
import com.quarovia.location.ipsmap.IpsLocationSDK;
import com.quarovia.location.ipsmap.utils.DensityUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NavTopAndSheetTest {

    private AppCompatActivity activity;

    @Before
    public void setUp() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.IpsmapAppTheme);
        activity = controller.setup().get();
        activity.setContentView(R.layout.ipsmap_activity_map);
        IpsLocationSDK.context = activity.getApplication();
    }

    /** The view with this id in a window that is showing (a popup), or null. */
    static View inWindows(int id) {
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            View view = root.findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    private static int drawableRes(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void navTopShowsPromptDistanceAndTurnIcon() {
        NavTopDialog dialog = new NavTopDialog(activity);
        dialog.show(activity.findViewById(R.id.fl_map));
        shadowOf(Looper.getMainLooper()).idle();
        TextView tvHint = (TextView) inWindows(R.id.tv_hint);
        assertNotNull(tvHint);

        NavigationData entry = new NavigationData();
        entry.setNavigationText("20米后左转");
        dialog.setHint(entry, null);
        assertEquals("20米后左转", tvHint.getText().toString());
        assertEquals(R.drawable.ipsmap_ico_direction_left, drawableRes((ImageView) inWindows(R.id.iv_hint)));

        // A floor change with an elevator shows the elevator picture and the target floor.
        NavigationData up = new NavigationData();
        up.setNavigationText("请上3楼");
        up.setSubtype("elevator");
        dialog.setHint(up, null);
        dialog.setIvElevator("");
        assertEquals("3层", ((TextView) inWindows(R.id.tv_elevator_pic)).getText().toString());
        assertEquals(View.VISIBLE, inWindows(R.id.ll_has_pic).getVisibility());
        assertEquals(R.drawable.ipsmap_updown_elevator, drawableRes((ImageView) inWindows(R.id.iv_elevator)));

        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(inWindows(R.id.tv_hint));
    }

    @Test
    public void myLocationSheetShowsPositionText() {
        View sheet = activity.findViewById(R.id.ll_my_loc);
        int[] sends = {0};
        MyLocationDialog dialog = new MyLocationDialog(activity, sheet, "您的位置：A座大厅", v -> sends[0]++, v -> {
        });
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, sheet.getVisibility());
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(sheet).getState());
        assertEquals("您的位置：A座大厅", ((TextView) sheet.findViewById(R.id.tv_loc)).getText().toString());
        assertEquals(DensityUtils.dp2px(activity, 90), dialog.getCurrentHeight());

        sheet.findViewById(R.id.tv_send_my_loc).performClick();
        assertEquals(1, sends[0]);

        dialog.dismiss();
        // The sheet slides out, so the hidden state comes when the animation ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, BottomSheetBehavior.from(sheet).getState());
        assertEquals(0, dialog.getCurrentHeight());
    }
}
