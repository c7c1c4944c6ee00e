/*
 * Exercises the map screen's popups and bottom sheet on an activity inflated with the real map
 * layout: the navigation prompt bar, the my-location sheet, the region card and the
 * location-sharing bar. Popups anchored to fl_map live in their own windows, so inWindows searches
 * every window root, newest first, to reach their views. Each test shows a widget, idles the main
 * looper and then checks texts, icons, visibility and callbacks. tearDown clears the static share
 * listener that one test installs, so it cannot carry into later tests.
 */
package com.quarovia.ipsmap.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.quarovia.ipsmap.IpsMapSDK;
import com.quarovia.ipsmap.R;
import com.quarovia.ipsmap.service.NavigationData;
import com.quarovia.location.ipsmap.IpsLocationSDK;
import com.quarovia.location.ipsmap.model.bean.LocationRegionData;
import com.quarovia.location.ipsmap.utils.DensityUtils;

import com.sails.engine.SAILS;

import org.junit.After;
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
public class MapPopupsTest {

    private AppCompatActivity activity;

    @Before
    public void setUp() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.IpsmapAppTheme);
        activity = controller.setup().get();
        // The real map layout supplies fl_map and ll_my_loc, which the tests use as the popup
        // anchor and as the sheet.
        activity.setContentView(R.layout.ipsmap_activity_map);
        IpsLocationSDK.context = activity.getApplication();
    }

    @After
    public void tearDown() {
        IpsMapSDK.setShareToWechatListener(null);
    }

    /** The view with this id in the newest window that has one (a popup before the activity). */
    static View inWindows(int id) {
        // getWindowViews lists root views in the order their windows were added, so walking
        // backwards finds a popup's view before the activity's.
        List<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View view = roots.get(i).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    private static int drawableRes(ImageView view) {
        // Reads the resource id the drawable was created from, as recorded by the Robolectric
        // drawable shadow.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void navTopShowsPromptDistanceAndTurnIcon() {
        NavTopDialog dialog = new NavTopDialog(activity);
        dialog.show(activity.findViewById(R.id.fl_map));
        shadowOf(Looper.getMainLooper()).idle();
        // The hint text sits in the popup's window, not the activity's, so it is looked up through
        // the windows.
        TextView tvHint = (TextView) inWindows(R.id.tv_hint);
        assertNotNull(tvHint);

        NavigationData entry = new NavigationData();
        entry.setNavigationText("20米后左转");
        // With null as the second argument, the prompt text alone sets the label and picks the
        // turn icon; the same distance with another direction switches the icon.
        dialog.setHint(entry, null);
        assertEquals("20米后左转", tvHint.getText().toString());
        assertEquals(R.drawable.ipsmap_ico_direction_left, drawableRes((ImageView) inWindows(R.id.iv_hint)));
        entry.setNavigationText("20米后右前方");
        dialog.setHint(entry, null);
        assertEquals(R.drawable.ipsmap_ico_direction_straight_right, drawableRes((ImageView) inWindows(R.id.iv_hint)));

        // A floor change with an elevator shows the elevator picture and the target floor.
        NavigationData up = new NavigationData();
        up.setNavigationText("请上3楼");
        up.setSubtype("elevator");
        dialog.setHint(up, null);
        // An empty picture string still shows the picture row with the default elevator drawable,
        // and the floor label is built from the number 3 in the prompt.
        dialog.setIvElevator("");
        assertEquals("3层", ((TextView) inWindows(R.id.tv_elevator_pic)).getText().toString());
        assertEquals(View.VISIBLE, inWindows(R.id.ll_has_pic).getVisibility());
        assertEquals(R.drawable.ipsmap_updown_elevator, drawableRes((ImageView) inWindows(R.id.iv_elevator)));

        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // After dismiss and idle, the popup's window is removed, so no window holds tv_hint.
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
        // While expanded, the reported height is 90dp converted to pixels.
        assertEquals(DensityUtils.dp2px(activity, 90), dialog.getCurrentHeight());

        sheet.findViewById(R.id.tv_send_my_loc).performClick();
        assertEquals(1, sends[0]);

        dialog.dismiss();
        // The sheet slides out, so the hidden state comes when the animation ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, BottomSheetBehavior.from(sheet).getState());
        // Once the sheet is hidden, the reported height drops to 0.
        assertEquals(0, dialog.getCurrentHeight());
    }

    @Test
    public void regionDialogShowsRegionAndCallsBackOnNavigateAndShare() {
        List<String> clicks = new ArrayList<>();
        RegionDialog dialog = new RegionDialog(activity, v -> clicks.add("nav"), v -> clicks.add("send"));
        dialog.setRegionName("星巴克(B2)");
        dialog.setFloorName("在F1");
        dialog.show(activity.findViewById(R.id.fl_map));
        shadowOf(Looper.getMainLooper()).idle();
        // The name comes back as a Spanned; the first three characters are the place, so the grey
        // span starts at index 3, the opening bracket of the floor.
        Spanned name = (Spanned) ((TextView) inWindows(R.id.tv_region_name)).getText();
        assertEquals("星巴克(B2)", name.toString());
        ForegroundColorSpan grey = name.getSpans(0, name.length(), ForegroundColorSpan.class)[0];
        assertEquals(3, name.getSpanStart(grey));
        assertEquals(ContextCompat.getColor(activity, R.color.ipsmap_tvGrey3), grey.getForegroundColor());
        // The floor read back is F1, not the 在F1 that was set.
        assertEquals("F1", dialog.getFloorName());
        // No host share listener: no share row.
        assertEquals(View.GONE, inWindows(R.id.ll_bottom).getVisibility());
        // This navigate click is checked only at the end, together with the send click.
        inWindows(R.id.iv_nav).performClick();

        dialog.dismiss();
        // After a host share listener is installed, showing the card again makes the share row
        // visible, so the row is decided when the card is shown.
        IpsMapSDK.setShareToWechatListener((context, url, title, description, thumb) -> {
        });
        dialog.show(activity.findViewById(R.id.fl_map));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, inWindows(R.id.ll_bottom).getVisibility());
        inWindows(R.id.tv_send_loc).performClick();
        assertEquals(Arrays.asList("nav", "send"), clicks);
    }

    @Test
    public void locShareBarCountsActiveMembersAndTintsStatusBar() {
        // Only me is active, so the count shown is 1 although the list holds two members.
        LocationRegionData me = new LocationRegionData("小明", "F1", 0, 0);
        me.setObjectId("a");
        me.setActive(true);
        LocationRegionData friend = new LocationRegionData("小红", "F1", 0, 0);
        friend.setObjectId("b");
        friend.setActive(false);
        List<LocationRegionData> list = new ArrayList<>(Arrays.asList(me, friend));
        // The three trailing lambdas are listeners that do nothing; the test checks only what is
        // displayed.
        LocShareDialog2 dialog = new LocShareDialog2(activity, new SAILS(activity), list, v -> {
        }, v -> {
        }, position -> {
        });
        dialog.show(activity.findViewById(R.id.fl_map));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.ipsmap_loc_share_people, 1), ((TextView) inWindows(R.id.tv_people)).getText().toString());
        assertEquals(2, ((RecyclerView) inWindows(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals(View.GONE, inWindows(R.id.iv_share).getVisibility());
        // Showing the bar tints the status bar translucent black; dismiss puts back
        // colorPrimaryDark.
        assertEquals(ContextCompat.getColor(activity, R.color.ipsmap_blackTranslucent), activity.getWindow().getStatusBarColor());

        // A refresh skips a missing entry.
        dialog.notifyDataSetChanged(Arrays.asList(friend, null, me));
        shadowOf(Looper.getMainLooper()).idle();
        // The count stays 1: the null entry is passed over and only me is active.
        assertEquals(activity.getString(R.string.ipsmap_loc_share_people, 1), ((TextView) inWindows(R.id.tv_people)).getText().toString());

        dialog.dismiss();
        assertEquals(ContextCompat.getColor(activity, R.color.ipsmap_colorPrimaryDark), activity.getWindow().getStatusBarColor());
    }
}
