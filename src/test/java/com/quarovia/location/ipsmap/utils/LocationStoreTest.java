package com.quarovia.location.ipsmap.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The module's local records (search history, car record) and the online test of a friend.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationStoreTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Reads the history back the way IpsSearchHistoryFragment.loadHistory does. */
    private List<String> loadHistory() throws Exception {
        List<String> list = new ArrayList<>();
        String history = SpUtils.getSearchHistoryJson(context);
        if (!TextUtils.isEmpty(history)) {
            JSONArray array = new JSONArray(history);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optString(i));
            }
        }
        return list;
    }

    @Test
    public void searchHistoryRoundTrip() throws Exception {
        assertEquals(new ArrayList<String>(), loadHistory());
        // the fragment stores list.toString(); entries with spaces, JSON marks or leading zeros survive
        List<String> list = new ArrayList<>(Arrays.asList("星巴克 咖啡", "007", "a:b{c}", "[x]"));
        SpUtils.setSearchHistory(context, list.toString());
        assertEquals(list, loadHistory());
        // a JSON array is read as written, and an emptied list reads back empty
        SpUtils.setSearchHistory(context, new JSONArray(list).toString());
        assertEquals(list, loadHistory());
        SpUtils.setSearchHistory(context, new ArrayList<String>().toString());
        assertEquals(new ArrayList<String>(), loadHistory());
        SpUtils.setSearchHistory(context, list.toString());
        SpUtils.clearSearchHistory(context);
        assertEquals(new ArrayList<String>(), loadHistory());
    }

    @Test
    public void carRecordIsKeptPerProject() {
        assertEquals("", SpUtils.getCarCheckDatas(context, "p1"));
        SpUtils.setCarCheckDatas(context, "{\"floor\":\"1\"}", "p1");
        SpUtils.setCarCheckDatas(context, "{\"floor\":\"B2\"}", "p2");
        assertEquals("{\"floor\":\"1\"}", SpUtils.getCarCheckDatas(context, "p1"));
        assertEquals("{\"floor\":\"B2\"}", SpUtils.getCarCheckDatas(context, "p2"));
        // clearing one project's record (IpsMapActivity writes "") leaves the other
        SpUtils.setCarCheckDatas(context, "", "p1");
        assertTrue(TextUtils.isEmpty(SpUtils.getCarCheckDatas(context, "p1")));
        assertEquals("{\"floor\":\"B2\"}", SpUtils.getCarCheckDatas(context, "p2"));
    }

    @Test
    public void minutesBetweenCountsFromTheEarlierDate() {
        Date now = new Date();
        // IpsMapActivity marks a friend offline when minutesBetween(now, updatedAt) >= 1
        assertEquals(0, DateUtils.minutesBetween(now, new Date(now.getTime() - 59_000)));
        assertEquals(1, DateUtils.minutesBetween(now, new Date(now.getTime() - 90_000)));
        assertEquals(120, DateUtils.minutesBetween(now, new Date(now.getTime() - 7_200_000)));
        assertTrue(DateUtils.minutesBetween(now, null) >= 1);
    }
}
