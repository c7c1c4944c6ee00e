/*
 * Checks that region beans survive an Intent that is written to a Parcel and read back, the way a
 * result crosses activities. The extras are put through the Serializable overload and read with
 * the Parcelable getters. A full LocationRegionData must keep every field. A bare one must keep
 * its sync fields and a cleared active flag. A LocationRegionTagData must come back readable as a
 * LocationRegionData.
 */
package com.quarovia.location.ipsmap.model.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * Regions travel between the search screen and the map in Intents, put as Serializable and
 * read as Parcelable.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationRegionDataTest {

    /** Parcels the intent as a result crossing activities does. */
    private static Intent throughParcel(Intent intent) {
        // Recycling in finally returns the parcel to the pool even when reading the intent throws.
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            // Rewinds to the start, since writing left the position at the end.
            parcel.setDataPosition(0);
            // The extras are read lazily, on first access, so the bean classes are resolved only
            // later, through the class loader set on the next line.
            Intent read = Intent.CREATOR.createFromParcel(parcel);
            read.setExtrasClassLoader(LocationRegionData.class.getClassLoader());
            return read;
        } finally {
            parcel.recycle();
        }
    }

    @Test
    public void regionKeepsItsFieldsThroughAnIntent() {
        // Argument order is name, building, floor, type, subtype, longitude, latitude, as the
        // assertions below check.
        LocationRegionData shop = new LocationRegionData("咖啡店", "A座", "-1", "shop", "cafe", 121.5, 31.2);
        LocationRegionData friend = new LocationRegionData();
        friend.setObjectId("row1");
        friend.setUpdatedAt(new Date(1000L));
        friend.setActive(false);
        ArrayList<LocationRegionData> list = new ArrayList<>();
        list.add(shop);
        list.add(friend);
        LocationRegionTagData tag = new LocationRegionTagData("服务台", "1", 121.4, 31.1);

        Intent intent = new Intent();
        // The casts pick the Serializable overload of putExtra for both the list and the tag.
        intent.putExtra("result_search_result", (Serializable) list);
        intent.putExtra("result_select_region", (Serializable) tag);
        Intent read = throughParcel(intent);

        ArrayList<LocationRegionData> result = read.getParcelableArrayListExtra("result_search_result");
        LocationRegionData first = result.get(0);
        assertEquals("咖啡店", first.getName());
        assertEquals("A座", first.getBuildingName());
        assertEquals("-1", first.getFloorName());
        assertEquals("shop", first.getType());
        assertEquals("cafe", first.getSubtype());
        // A delta of 0 requires the doubles to come back bit-for-bit equal.
        assertEquals(121.5, first.getLongitude(), 0);
        assertEquals(31.2, first.getLatitude(), 0);
        // a region starts active (a sharing friend is online), and a cleared flag stays cleared
        assertTrue(first.isActive());
        assertFalse(result.get(1).isActive());
        assertEquals("row1", result.get(1).getObjectId());
        assertEquals(new Date(1000L), result.get(1).getUpdatedAt());

        // the picked tag is read by the map as a plain region
        LocationRegionData picked = read.getParcelableExtra("result_select_region");
        assertEquals("服务台", picked.getName());
        assertEquals("1", picked.getFloorName());
        assertEquals(121.4, picked.getLongitude(), 0);
        assertEquals(31.1, picked.getLatitude(), 0);
    }
}
