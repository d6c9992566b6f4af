// Stand-in for Google Analytics' Tracker: each hit sent, with the screen name set, goes to the log
// tagged "Tracker" instead of to an analytics server.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class Tracker {
    private String screenName;

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new LinkedHashMap<String, String>(params);
        if (screenName != null) hit.put("&cd", screenName);
        Log.i("Tracker", hit.toString());
    }
}
