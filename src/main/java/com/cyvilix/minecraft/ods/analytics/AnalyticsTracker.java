/*
 * Logs Firebase Analytics events tagged with the device's country, the stored OneSignal id and the
 * current local time. One shared instance is created on first request and reused, and each
 * logEvent call builds a fresh parameter bundle and sends it at once.
 */
package com.cyvilix.minecraft.ods.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.mosdminecraft.youngstermods.R;
import com.cyvilix.minecraft.ods.api.AppPrefs;
import com.cyvilix.minecraft.ods.keys.EventKeys;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AnalyticsTracker {

    public static AnalyticsTracker instance;
    Context context;

    public AnalyticsTracker(Context context) {
        this.context = context;
    }

    /**
     * The instance is created lazily, so the context of the first call is kept and contexts passed
     * later are ignored.
     */
    public static AnalyticsTracker getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsTracker(context);
        }
        return instance;
    }

    public void logEvent(String screen) {
        DateFormat df = new SimpleDateFormat("dd MMM yyyy, HH:mm");
        String date = df.format(Calendar.getInstance().getTime());

        Bundle params = new Bundle();
        params.putString(EventKeys.COUNTRY, context.getResources().getConfiguration().locale.getCountry());
        params.putString(EventKeys.UID, AppPrefs.getOnesignalId(context));
        params.putString(EventKeys.TIME, date);

        // The event name is the screen argument, then the app_name string resource, then the
        // literal "101", joined with no separators.
        FirebaseAnalytics.getInstance(context).logEvent(screen + context.getResources().getString(R.string.app_name) + "101", params);
    }
}
