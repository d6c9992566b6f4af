/*
 * Creates Google Analytics trackers on demand and caches one per Target in a map; synchronized
 * methods make concurrent callers share a single tracker.
 */
package com.cyvilix.minecraft.ods.ads;

import android.content.Context;

import com.google.android.gms.analytics.Tracker;
import com.mosdminecraft.youngstermods.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide holder of analytics trackers. initialize must run once before getInstance is
 * called.
 */
public final class AnalyticsTrackers {

    public static synchronized AnalyticsTrackers getInstance() {
        if(instance == null)
            throw new IllegalStateException("Call initialize() before getInstance()");
        return instance;
    }

    /**
     * A second call throws instead of replacing the instance, so the trackers already handed out
     * remain the ones returned.
     */
    public static synchronized void initialize(Context context) {
        if(instance != null)
            throw new IllegalStateException("Extra call to initialize analytics trackers");
        instance = new AnalyticsTrackers(context);
    }
    /**
     * The APP tracker is built from the app_tracker XML configuration on first request and reused
     * afterwards; APP is the only target defined.
     */
    public synchronized Tracker getTracker(Target target) {
        if (!trackers.containsKey(target)) {
            Tracker tracker;
            switch (target) {
                case APP:
                    tracker = com.google.android.gms.analytics.GoogleAnalytics.getInstance(context).newTracker(R.xml.app_tracker);
                    trackers.put(target, tracker);
                    break;
                default:
                    throw new IllegalArgumentException("Unhandled analytics target " + target);
            }
        }
        return trackers.get(target);
    }
    private static AnalyticsTrackers instance;
    private final Context context;
    private final Map<Target, Tracker> trackers = new HashMap<Target, Tracker>();

    private AnalyticsTrackers(Context context) {
        // Only the application context is kept, so this process-wide object doesn't keep an
        // activity alive.
        this.context = context.getApplicationContext();
    }

    public enum Target {
        APP,
    }
}
