/*
 * Runs the search screen against the data server and checks how each kind of choice is returned: a
 * hot genre, a history tag, a region tag, a typed search, a history row and my location. It also
 * checks a search with no match. setUp creates a project with two region icons (only one hot) and
 * one region tag. It also loads three regions into DataHolder, and those regions are the places
 * that genre and typed searches return. Results are read from the finishing screen's Intent: type
 * echoes the open type, result_search_content holds the query and result_search_result holds the
 * places. The search history persists in SpUtils across the screens opened in a test.
 */
package com.quarovia.ipsmap.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.quarovia.ipsmap.R;
import com.quarovia.ipsmap.ServerTestSupport;
import com.quarovia.location.ipsmap.model.bean.DataHolder;
import com.quarovia.location.ipsmap.model.bean.LocationRegionData;
import com.quarovia.location.ipsmap.utils.SpUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.squareup.picasso.PicassoProvider;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The search screen against the data server (server/ci.sh start): each way of choosing returns
 * its result to the map screen.
 */
@RunWith(RobolectricTestRunner.class)
public class IpsSearchActivityTest {

    private String projectId;

    @Before
    public void setUp() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class);   // Picasso.get() takes its context there
        // No seeded map is used here; the project and its rows are created directly below.
        ServerTestSupport.initSdk("none");
        projectId = ServerTestSupport.create("MappingProject", new JSONObject().put("name", "测试商场"));
        JSONObject project = ServerTestSupport.pointer("MappingProject", projectId);
        ServerTestSupport.create("RegionIcon", new JSONObject().put("name", "卫生间").put("type", "toilet").put("hot", true).put("project", project));
        ServerTestSupport.create("RegionIcon", new JSONObject().put("name", "餐饮").put("type", "food").put("hot", false).put("project", project));
        ServerTestSupport.create("RegionTag", new JSONObject().put("name", "服务台").put("floorName", "1")
                .put("longitude", 121.5).put("latitude", 31.2).put("project", project));
        // Two toilets on floors 1 and 2 plus one food shop. Only the shop's name contains the
        // coffee query used later.
        DataHolder.getInstance().setLocationRegions(new ArrayList<>(Arrays.asList(
                new LocationRegionData("男卫生间", "", "1", null, "toilet", 121.1, 31.1),
                new LocationRegionData("星巴克咖啡", "", "1", "shop", "food", 121.2, 31.2),
                new LocationRegionData("女卫生间", "", "2", null, "toilet", 121.3, 31.3))));
    }

    @Test
    public void genrePageHotGenreAndTagReturnTheirPlaces() throws Exception {
        IpsSearchActivity screen = open("target");
        View genre = page(screen, "genre");
        ViewPager pager = genre.findViewById(R.id.viewPager);
        // Only the hot icon makes a page, so the pager settles at one page.
        ServerTestSupport.waitFor(() -> pager.getAdapter().getCount() == 1);
        // The toilet genre returns both toilets in DataHolder order.
        click((RecyclerView) pager.getChildAt(0), 0);
        Intent data = result(screen);
        assertEquals("target", data.getStringExtra("type"));
        assertEquals("卫生间", data.getStringExtra("result_search_content"));
        assertEquals(Arrays.asList("男卫生间", "女卫生间"), names(data));

        screen = open("target");
        View tags = page(screen, "history").findViewById(R.id.tagcontainerLayout);
        // The history page's tag container shows the hot genre as its single tag, and clicking it
        // returns the same toilets.
        ServerTestSupport.waitFor(() -> ((android.view.ViewGroup) tags).getChildCount() == 1);
        ((android.view.ViewGroup) tags).getChildAt(0).performClick();
        data = result(screen);
        assertEquals("卫生间", data.getStringExtra("result_search_content"));
        assertEquals(Arrays.asList("男卫生间", "女卫生间"), names(data));

        screen = open("start");
        // Opened as a start search, the region tag list returns one place in result_select_region
        // with its server coordinates.
        RecyclerView tagList = page(screen, "genre").findViewById(R.id.recyclerView);
        ServerTestSupport.waitFor(() -> tagList.getAdapter().getItemCount() == 1);
        click(tagList, 0);
        data = result(screen);
        assertEquals("start", data.getStringExtra("type"));
        LocationRegionData place = data.getParcelableExtra("result_select_region");
        assertEquals("服务台", place.getName());
        assertEquals("1", place.getFloorName());
        assertEquals(121.5, place.getLongitude(), 1e-9);
    }

    @Test
    public void typedSearchIsReturnedAndKeptInAHistoryThatSearchesDeletesAndClears() throws Exception {
        IpsSearchActivity screen = open("target");
        search(screen, "咖啡");
        Intent data = result(screen);
        assertEquals("咖啡", data.getStringExtra("result_search_content"));
        assertEquals(Arrays.asList("星巴克咖啡"), names(data));

        screen = open("target");            // the history outlives the screen
        screen.findViewById(R.id.et_search).requestFocus();     // shows the history page
        click(page(screen, "history").findViewById(R.id.recyclerView), 0);
        data = result(screen);
        assertEquals("咖啡", data.getStringExtra("result_search_content"));
        assertEquals(Arrays.asList("星巴克咖啡"), names(data));

        screen = open("target");
        search(screen, "卫生间");
        result(screen);
        // The newer search is stored first in the JSON history.
        assertEquals("[\"卫生间\",\"咖啡\"]", SpUtils.getSearchHistoryJson(screen));

        screen = open("target");
        screen.findViewById(R.id.et_search).requestFocus();
        View history = page(screen, "history");
        RecyclerView list = history.findViewById(R.id.recyclerView);
        settle();
        // Row 0 is the newest entry, so deleting it leaves only the older query.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_delete).performClick();
        assertEquals("[\"咖啡\"]", SpUtils.getSearchHistoryJson(screen));
        history.findViewById(R.id.tv_clear).performClick();
        assertEquals(0, list.getAdapter().getItemCount());
        // Clearing stores an empty string, not an empty JSON array.
        assertEquals("", SpUtils.getSearchHistoryJson(screen));

        // Deleting keeps the other entries whole, commas and all.
        search(screen, "咖啡, 茶");
        search(screen, "女 卫生间");
        settle();
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_delete).performClick();
        assertEquals("[\"咖啡, 茶\"]", SpUtils.getSearchHistoryJson(screen));
    }

    @Test
    public void myLocationIsReturnedAndASearchWithoutMatchReturnsNothing() throws Exception {
        IpsSearchActivity screen = open("start");
        // The my-location row finishes with type result_select_my_location.
        page(screen, "genre").findViewById(R.id.ll_my_loc).performClick();
        assertEquals("result_select_my_location", result(screen).getStringExtra("type"));

        screen = open("start");
        // No DataHolder region matches this query. The screen stays open with a cancelled result
        // and shows a toast naming the query.
        search(screen, "电影院");
        settle();
        assertFalse(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertEquals("没有找到“电影院”相关的地点", ShadowToast.getTextOfLatestToast());
    }

    private IpsSearchActivity open(String type) {
        return Robolectric.buildActivity(IpsSearchActivity.class,
                IpsSearchActivity.getIntent(RuntimeEnvironment.getApplication(), projectId, type)).setup().get();
    }

    private static View page(IpsSearchActivity screen, String tag) {
        return screen.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    private static void search(IpsSearchActivity screen, String text) {
        ((EditText) screen.findViewById(R.id.et_search)).setText(text);
        screen.findViewById(R.id.tv_search).performClick();
    }

    /** Runs layout and delayed main-looper work (the history page finishes after 500 ms). */
    private static void settle() {
        // 600 ms covers the history page's 500 ms delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private static void click(RecyclerView list, int position) {
        settle();
        // A view holder exists only for laid-out rows, which is why settle runs first.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * Every returned choice must have finished the screen with RESULT_OK before its Intent is
     * read.
     */
    private static Intent result(Activity screen) {
        settle();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return shadowOf(screen).getResultIntent();
    }

    private static List<String> names(Intent data) {
        List<String> names = new ArrayList<>();
        // Names are collected in the order the screen put the places into the result.
        ArrayList<LocationRegionData> regions = data.getParcelableArrayListExtra("result_search_result");
        for (LocationRegionData region : regions) {
            names.add(region.getName());
        }
        return names;
    }
}
