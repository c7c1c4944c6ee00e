/*
 * Checks the two identities of location sharing. getDeviceID gives a non-empty id that stays the
 * same across calls and after IpsLocationSDK.context is replaced. getRandomGroupId gives
 * four-digit codes with enough spread.
 */
package com.quarovia.location.ipsmap.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quarovia.location.ipsmap.IpsLocationSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

/**
 * The identities of location sharing: this device's id and the group code.
 */
@RunWith(RobolectricTestRunner.class)
public class IpsUtilsTest {

    @Test
    public void deviceIdIsStable() {
        // getDeviceID works through this static context, so it is set first.
        IpsLocationSDK.context = RuntimeEnvironment.getApplication();
        String id = IpsUtils.getDeviceID();
        assertFalse(id.isEmpty());
        assertEquals(id, IpsUtils.getDeviceID());
        // a new start reads the stored id again
        IpsLocationSDK.context = RuntimeEnvironment.getApplication().getApplicationContext();
        assertEquals(id, IpsUtils.getDeviceID());
    }

    @Test
    public void groupIdHasFourDigits() {
        Set<String> seen = new HashSet<>();
        for (int i = 0; i < 200; i++) {
            String groupId = IpsUtils.getRandomGroupId();
            // LocShareJoinDialog accepts exactly 4 characters
            assertTrue(groupId, groupId.matches("[0-9]{4}"));
            seen.add(groupId);
        }
        // 200 draws from 10,000 possible codes rarely repeat, so more than 100 distinct values
        // shows the codes vary rather than recur.
        assertTrue(seen.size() > 100);
    }
}
