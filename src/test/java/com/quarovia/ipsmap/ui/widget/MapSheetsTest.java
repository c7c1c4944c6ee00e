/*
 * Tests the search-results sheet, the share popup, the compass calibration popup and the Bluetooth
 * notice on the base class's map-like activity. Callbacks append to the inherited calls list, so
 * one string comparison checks both which callbacks ran and in what order. Popups anchor to the
 * map frame and are reached through latestPopup. tearDown clears the static share listener set by
 * the share test.
 */
package com.quarovia.ipsmap.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.quarovia.ipsmap.IpsMapSDK;
import com.quarovia.ipsmap.R;
import com.quarovia.location.ipsmap.model.bean.LocationRegionData;
import com.sails.engine.SAILS;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The sheets and popups over the map: search results, share, compass calibration and Bluetooth.
 */
@RunWith(RobolectricTestRunner.class)
public class MapSheetsTest extends DialogTestBase {

    @After
    public void tearDown() {
        IpsMapSDK.setShareToWechatListener(null);
    }

    @Test
    public void regionSearchListsResultsCallsBackAndReportsTheSheetState() {
        // The map screen's search sheet: hideable, 320px tall with a 120px peek.
        LinearLayout sheet = new LinearLayout(activity);
        sheet.setOrientation(LinearLayout.VERTICAL);
        // Builds the sheet by hand from the three child ids the dialog looks up: two 40px rows and
        // a 240px list, 320px in all.
        int[] ids = {R.id.tv_search_title, R.id.iv_search_close, R.id.rv_search_result};
        View[] children = {new TextView(activity), new ImageView(activity), new RecyclerView(activity)};
        for (int i = 0; i < 3; i++) {
            children[i].setId(ids[i]);
            sheet.addView(children[i], -1, i < 2 ? 40 : 240);
        }
        BottomSheetBehavior<LinearLayout> behavior = new BottomSheetBehavior<>();
        behavior.setHideable(true);
        behavior.setPeekHeight(120);
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(-1, 320);
        params.setBehavior(behavior);
        root.addView(sheet, params);
        SAILS sails = new SAILS(activity);
        // The load callbacks do nothing; the dialog needs only a SAILS instance with a building
        // requested.
        sails.loadCloudBuilding("", "demo_mall", new SAILS.OnLoadStatusCallback() {
            @Override public void onCacheLoaded() { }
            @Override public void onNetworkLoadingProgress(boolean finished, int percent) { }
            @Override public void onNetworkLoadingFailed(String errorMessage) { }
        });
        // cafe is flagged as nearest and on the same floor, with a distance of 35.6; the second
        // result has neither flag.
        LocationRegionData cafe = new LocationRegionData("咖啡厅", "1", 121.5, 31.2);
        cafe.setBuildingName("A座");
        cafe.setDistanceTemp(35.6);
        cafe.setFirst(true);
        cafe.setSameFloor(true);
        List<LocationRegionData> results = Arrays.asList(cafe, new LocationRegionData("书店", "2", 121.5, 31.2));
        RegionSearchDialog search = new RegionSearchDialog(activity, sails, sheet, results, "去这里",
                pos -> calls.add("select " + pos), pos -> calls.add("go " + pos));
        // The dismiss listener receives BottomSheetBehavior state constants.
        search.setOnDismissListener(state -> calls.add("state " + state));
        search.show();
        // Known before the sheet is laid out: the screen lifts its buttons by it at once.
        assertEquals(320, search.getCurrentHeight());
        idle();
        // The title counts the results, here 2.
        assertEquals("共找到2个结果", text(sheet, R.id.tv_search_title));
        ViewGroup list = sheet.findViewById(R.id.rv_search_result);
        View first = list.getChildAt(0);
        assertEquals("咖啡厅", text(first, R.id.tv_item_name));
        // Building name, a space, then the floor with F appended: A座 and 1 give A座 1F.
        assertEquals("A座 1F", text(first, R.id.tv_item_floor));
        // 35.6 is shown as 35米, so the fraction is dropped rather than rounded to 36.
        assertEquals("35米", text(first, R.id.tv_item_distance));
        // Both flags set gives both labels joined with a middle dot; a row with neither flag hides
        // the tag.
        assertEquals("离我最近·同楼层", text(first, R.id.tv_item_tag));
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.tv_item_tag).getVisibility());
        list.getChildAt(1).performClick();
        first.findViewById(R.id.tv_item_action).performClick();
        // A row click reports select with that row's position, and the action button reports go
        // with its own row's position.
        assertEquals("[select 1, go 0]", calls.toString());

        // The user drags it down, then closes it.
        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        idle();
        // Collapsed, the height is the 120px peek.
        assertEquals(120, search.getCurrentHeight());
        sheet.findViewById(R.id.iv_search_close).performClick();
        // Close drops the height to 0 at once, before the sheet has finished hiding.
        assertEquals(0, search.getCurrentHeight());
        idle();
        // The listener saw STATE_COLLAPSED (4) from the drag, then STATE_HIDDEN (5) from close.
        assertEquals("[select 1, go 0, state 4, state 5]", calls.toString());
    }

    @Test
    public void shareShowsTheLinkSharesThroughTheHostAndClosesOnlyOnCancel() {
        List<Object> shared = new ArrayList<>();
        IpsMapSDK.setShareToWechatListener((context, url, title, description, thumb) ->
                shared.addAll(Arrays.asList(url, title, description)));
        // Arguments are the link, title, description, a null thumbnail, a type string and the
        // close listener.
        ShareDialog share = new ShareDialog(activity, "https://share.example/share?map_id=1", "咖啡厅",
                "商场(1F)", null, "locRegion", v -> calls.add("close"));
        share.show(map);
        // The height is known right after show, before any layout pass.
        assertTrue(share.getHeight() > 0);
        View content = latestPopup().getContentView();
        assertEquals("https://share.example/share?map_id=1", text(content, R.id.tv_share_url));
        // Sharing hands link, title and description to the host listener and closes the popup
        // without the close callback.
        content.findViewById(R.id.ll_wechat).performClick();
        assertEquals(Arrays.asList("https://share.example/share?map_id=1", "咖啡厅", "商场(1F)"), shared);
        assertFalse(share.isShowing());

        // Closed by the screen: no close callback. Closed by the user: the callback runs.
        share.show(map);
        share.dismiss();
        share.show(map);
        content.findViewById(R.id.tv_cancel).performClick();
        assertFalse(share.isShowing());
        assertEquals("[close]", calls.toString());
    }

    @Test
    public void compassTurnsWithTheHeadingItIsGiven() throws Exception {
        VerifyCompassDialog verify = new VerifyCompassDialog(activity);
        verify.show(map, 0);
        // Two readings are given; the heading kept is the last one, 90.
        verify.setParam(10f, 5f, Arrays.asList(1, 2));
        verify.setParam(90f, 5f, Arrays.asList(1, 2, 3));
        // Engine callbacks may come from any thread, so the work waits for the main thread.
        idle();
        PopupWindow popup = latestPopup();
        assertTrue(popup.isShowing());
        CompassView compass = popup.getContentView().findViewById(R.id.compass_view);
        // The heading has no getter, so reflection reads the private mHeading field.
        Field heading = CompassView.class.getDeclaredField("mHeading");
        heading.setAccessible(true);
        assertEquals(90.0, heading.getDouble(compass), 0);
        // Smaller than its 90 px radius: the ring is half the side, so the marker stays inside.
        compass.layout(0, 0, 80, 80);
        List<Float> marker = new ArrayList<>();
        // Only drawCircle is recorded, which collects the marker's centre.
        compass.draw(new Canvas(Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                marker.addAll(Arrays.asList(cx, cy));
            }
        });
        // The marker centre is at x 40, the middle of the 80px view, and y 30, 10px above its
        // middle.
        assertEquals(Arrays.asList(40f, 30f), marker);
        verify.dismiss();
        assertFalse(popup.isShowing());
    }

    @Test
    public void bluetoothNoticeCallsBackOnRetry() {
        ScanfBluetoothDialog ble = new ScanfBluetoothDialog(activity, log("restart"));
        // Dismiss before any show is accepted.
        ble.dismiss();
        // Reported by the engine's thread: shown once the main thread runs.
        ble.show(map, 0);
        // Show is called twice; once the main thread runs, the latest popup is showing.
        ble.show(map, 0);
        idle();
        PopupWindow popup = latestPopup();
        assertTrue(popup.isShowing());
        // The retry button runs the listener given to the constructor.
        popup.getContentView().findViewById(R.id.btn_restart_ble).performClick();
        assertEquals("[restart]", calls.toString());
    }
}
