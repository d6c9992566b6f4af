/*
 * Base class for the app's Robolectric tests: it boots the application once per test and serves
 * its content from a ContentServer started once per test class. Before each test it waits for the
 * app's start-up work to finish. After each test it resets process-wide singletons and rolls the
 * server config back, so one test's changes cannot leak into the next. Subclasses build screens
 * with openDetail, read labels with text, and use waitFor wherever app work finishes on the main
 * looper or on background threads.
 */
package com.cyvilix.minecraft.ods;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cyvilix.minecraft.ods.ads.AdsManager;
import com.cyvilix.minecraft.ods.ads.AdsPrefs;
import com.cyvilix.minecraft.ods.ads.AnalyticsTrackers;
import com.cyvilix.minecraft.ods.analytics.AnalyticsTracker;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.function.BooleanSupplier;

import contentserver.ContentServer;
import lib.app.base.model.ProductItem;
import lib.app.base.util.PrefsHelper;

/**
 * Runs the app as the manifest joins it, against the content stand-in reached through the proxy
 * setting. The process-wide singletons are cleared after each test, as a new process would be.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Shared by every test in a subclass; started before the first test and stopped after the
     * last.
     */
    protected static ContentServer server;
    /**
     * JSON text of the config as served at start, taken before any test changes it; clearProcess
     * restores the config from it.
     */
    private static String servedConfig;
    protected MyApplication app;

    /**
     * Static, so it runs once per test class rather than once per test.
     */
    @BeforeClass
    public static void startServer() {
        server = ContentServer.start();
        servedConfig = server.config().toString();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Start-up is done once the app has stored the id_app_apk preference; until then screens could
     * read half-written state.
     */
    @Before
    public void waitForStartUp() {
        app = (MyApplication) RuntimeEnvironment.getApplication();
        waitFor(() -> PrefsHelper.contains("id_app_apk", app));
    }

    /**
     * Clears the static instance field of the four singleton classes by reflection, so the next
     * test builds them anew. If a class lacks that field, getDeclaredField throws and the teardown
     * fails.
     */
    @After
    public void clearProcess() throws Exception {
        for (Class<?> owner : new Class<?>[] {AnalyticsTrackers.class, AdsManager.class, AdsPrefs.class, AnalyticsTracker.class}) {
            Field field = owner.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        ImageLoader.getInstance().destroy();
        // Changes the config object in place instead of replacing it, because tests change the
        // object that server.config() returns.
        JSONObject config = server.config();
        // Iterates the keys of a copy, so removing keys from config does not disturb the iterator.
        for (Iterator<String> keys = new JSONObject(config.toString()).keys(); keys.hasNext(); ) {
            config.remove(keys.next());
        }
        JSONObject served = new JSONObject(servedConfig);
        for (Iterator<String> keys = served.keys(); keys.hasNext(); ) {
            String key = keys.next();
            config.put(key, served.get(key));
        }
    }

    /** The detail screen of a copy of post, opened from a category list as the app opens it. */
    protected ItemDetailActivity openDetail(JSONObject post) throws Exception {
        Intent intent = new Intent(app, ItemDetailActivity.class).putExtra("type", "Survival").putExtra("category", "maps")
                .putExtra("data", new ProductItem(new JSONObject(post.toString())));
        return Robolectric.buildActivity(ItemDetailActivity.class, intent).setup().get();
    }

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if no view
     * has that id.
     */
    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Runs check with the like counts of posts first to last blanked, then puts them back. */
    protected static void withBlankLikes(int first, int last, ThrowingRunnable check) throws Throwable {
        String[] likes = new String[last - first + 1];
        for (int pid = first; pid <= last; pid++) {
            likes[pid - first] = server.post("" + pid).getString("post_like");
            server.post("" + pid).put("post_like", "");
        }
        // The finally block puts the saved counts back even when check fails, so later tests see
        // the original posts.
        try {
            check.run();
        } finally {
            for (int pid = first; pid <= last; pid++) {
                server.post("" + pid).put("post_like", likes[pid - first]);
            }
        }
    }

    /** Runs the main looper until the condition holds; background tasks go on meanwhile. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
