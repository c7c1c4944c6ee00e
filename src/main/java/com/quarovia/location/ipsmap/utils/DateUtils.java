package com.quarovia.location.ipsmap.utils;

import java.util.Date;

/**
 * Date arithmetic.
 */
public class DateUtils {

    /**
     * Whole minutes from {@code earlier} to {@code later} ({@code later - earlier}); a missing date
     * gives Long.MAX_VALUE, so a friend without an update time counts as offline.
     */
    public static long minutesBetween(Date later, Date earlier) {
        if (later == null || earlier == null) {
            return Long.MAX_VALUE;
        }
        return (later.getTime() - earlier.getTime()) / 60000;
    }
}
