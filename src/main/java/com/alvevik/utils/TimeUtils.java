/*
 * Keeps one process-wide reset time and measures elapsed minutes since local midnight or since
 * that reset, whichever came later.
 */
package com.alvevik.utils;

import java.time.LocalDate;
import java.time.ZoneId;

public class TimeUtils {

    private static long resetTime;

    public static void setResetTime() {

        resetTime = System.currentTimeMillis();
    }

    public static boolean wasReset() {

        // resetTime starts at 0, so this stays false until setResetTime is called on the current
        // day.
        return resetTime >= midnight();
    }

    public static double getMinutesSinceMidnightOrReset() {

        // A reset at 09:00 makes 10:30 give 90.0 minutes; with no reset today it counts from
        // midnight.
        return (System.currentTimeMillis() - Math.max(midnight(), resetTime)) / 60000D;
    }

    public static String getFormattedResetTime() {

        long minutes = (System.currentTimeMillis() - resetTime) / 60000;
        // For example, 125 minutes gives 2h 05m.
        return String.format("%dh %02dm", minutes / 60, minutes % 60);
    }

    private static long midnight() {

        return LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }
}
