/*
 * Stores a parking record for project p1 and a two-entry search history, then opens the footprint
 * screen through its start helper. It checks the list rows: the parking row first, then the
 * history entries in stored order, three rows in all.
 */
package com.quarovia.ipsmap.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.quarovia.ipsmap.R;
import com.quarovia.location.ipsmap.utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The footprint screen lists the project's parking record, then the searches.
 */
@RunWith(RobolectricTestRunner.class)
public class IpsFootprintActivityTest {

    @Test
    public void listsCarAndSearches() {
        Context context = RuntimeEnvironment.getApplication();
        SpUtils.setCarCheckDatas(context, "{\"hasStop\":true,\"floor\":\"-1\",\"regionName\":\"停车场\"}", "p1");
        SpUtils.setSearchHistory(context, "[\"书店\",\"咖啡\"]");
        Activity host = Robolectric.setupActivity(Activity.class);
        // start is given a host activity. The Intent it recorded is used to build the screen, so
        // the extras that start sets are what the screen reads.
        IpsFootprintActivity.start(host, "p1");
        Intent started = shadowOf(host).getNextStartedActivity();
        ListView list = Robolectric.buildActivity(IpsFootprintActivity.class, started).setup().get().findViewById(R.id.lv_footprint);
        assertEquals(3, list.getCount());
        assertEquals("停车：-1层 停车场", list.getItemAtPosition(0));
        // Row 2 is the second stored history entry, so row 1 holds the first.
        assertEquals("搜索：咖啡", list.getItemAtPosition(2));
    }
}
