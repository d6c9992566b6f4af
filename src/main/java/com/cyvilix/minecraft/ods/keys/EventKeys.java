/*
 * Parameter names that AnalyticsTracker.logEvent puts in each event's bundle.
 */
package com.cyvilix.minecraft.ods.keys;

public class EventKeys {
    public static String UID = "uid";
    public static String COUNTRY = "country";
    public static String TIME = "time";
}
