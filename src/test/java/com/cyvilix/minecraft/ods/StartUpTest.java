/*
 * Checks the app's start-up under Robolectric. The first test waits for a token id, then checks
 * the image loader, trackers, ad ids, one hourly alarm aimed at UpdateWorker, a single install
 * hit, a OneSignal user id and a billing client. The second test reruns onCreate, and the third
 * reads what the trackers log, through ShadowLog by tag.
 */
package com.cyvilix.minecraft.ods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.cyvilix.minecraft.ods.ads.AdsPrefs;
import com.cyvilix.minecraft.ods.ads.AnalyticsTrackers;
import com.cyvilix.minecraft.ods.analytics.AnalyticsTracker;
import com.cyvilix.minecraft.ods.api.AppPrefs;
import com.cyvilix.minecraft.ods.updatecontent.UpdateWorker;
import com.mosdminecraft.youngstermods.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

import lib.app.base.util.PrefsHelper;

public class StartUpTest extends AppTestBase {

    /**
     * Messages come in the order they were logged, so list positions in the tests count from the
     * start-up hits.
     */
    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    @Test
    public void startUpPreparesEverything() {
        // The remaining asserts are checked only once a token id has been stored.
        waitFor(() -> !AppPrefs.getTokenId(app).isEmpty());
        assertTrue(ImageLoader.getInstance().isInited());
        assertNotNull(AnalyticsTrackers.getInstance());
        assertEquals("full-1", AppPrefs.getFullAdmob(app));
        assertEquals("banner-2", AppPrefs.getBannerAdmobId(app, 1));
        assertTrue(AdsPrefs.getInstance(app).isAdsEnabled());
        assertTrue(PrefsHelper.contains(AdsPrefs.contentTimeKey, app));
        List<ShadowAlarmManager.ScheduledAlarm> alarms =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        // There must be exactly one alarm, repeating hourly; UpdateWorkerTest fires alarm 0
        // relying on this.
        assertEquals(1, alarms.size());
        assertEquals(AlarmManager.INTERVAL_HOUR, alarms.get(0).interval);
        assertEquals(UpdateWorker.class.getName(),
                shadowOf(alarms.get(0).operation).getSavedIntent().getComponent().getClassName());
        // Only one install hit is expected; the list's toString adds the brackets.
        assertEquals("[{&t=event, &ec=install, &ea=install, &el=install}]", logs("Tracker").toString());
        assertNotNull(app.getSharedPreferences("OneSignal", 0).getString("user_id", null));
        assertNotNull(app.billingClient);
    }

    @Test
    public void secondLaunchKeepsContentTimeAndSendsNoInstall() throws Exception {
        PrefsHelper.putLong(AdsPrefs.contentTimeKey, 5, app);
        // Clearing the private static instance field makes onCreate build the trackers again
        // instead of keeping the first start-up's singleton.
        Field trackers = AnalyticsTrackers.class.getDeclaredField("instance");
        trackers.setAccessible(true);
        trackers.set(null, null);
        app.onCreate();
        // The preset 5 must survive onCreate, and the log still holds only the first install hit.
        assertEquals(5, AdsPrefs.getLastContentTime(app));
        assertEquals(1, logs("Tracker").size());
    }

    @Test
    public void analyticsReachTheStandIns() {
        app.trackScreen("Home");
        app.trackEvent("cat", "act", "lab");
        app.trackException(new IllegalStateException("boom"));
        app.trackException(null);
        // Hit 0 is the install hit from start-up, so the screen, event and exception hits sit at 1
        // to 3; trackException(null) logs nothing, which gives 4 rather than 5.
        List<String> hits = logs("Tracker");
        assertEquals(4, hits.size());
        assertEquals("{&t=screenview, &cd=Home}", hits.get(1));
        assertEquals("{&t=event, &ec=cat, &ea=act, &el=lab, &cd=Home}", hits.get(2));
        assertTrue(hits.get(3), hits.get(3).startsWith("{&t=exception, &exd=IllegalStateException (boom)"));

        AppPrefs.setOnesignalId(app, "u1");
        AnalyticsTracker.getInstance(app).logEvent("open");
        String event = logs("FirebaseAnalytics").get(0);
        // The logged event is "open", then the app name, then 101, then the params: the country
        // may be empty, the time is day, month word, year, hours and minutes, and uid is the u1
        // set above.
        assertTrue(event, event.matches("open" + app.getString(R.string.app_name)
                + "101 \\{country=\\w*, time=\\d\\d \\w+ \\d{4}, \\d\\d:\\d\\d, uid=u1}"));
    }
}
