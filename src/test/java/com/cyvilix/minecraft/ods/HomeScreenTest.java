/*
 * Tests the home screen, MainActivity. The checks cover category rows and their icons and counts,
 * the image pager, the title, the version label and the banner. They also cover the offline and
 * failed-load paths, the buttons and rows that open SubCategoryActivity, saving the push-service
 * user id, and hiding the launcher when the screen is left.
 */
package com.cyvilix.minecraft.ods;

import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DEFAULT;
import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cyvilix.minecraft.ods.ads.AdsPrefs;
import com.cyvilix.minecraft.ods.api.AppPrefs;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.mosdminecraft.youngstermods.R;
import com.onesignal.OneSignal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import lib.app.base.model.ProductItem;
import lib.app.base.util.PrefsHelper;

/**
 * The narrow, very tall screen lays out all eight category rows at once.
 */
@Config(qualifiers = "w400dp-h2000dp")
public class HomeScreenTest extends AppTestBase {

    private MainActivity home() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The screen is ready only once the splash layout is gone.
        waitFor(() -> activity.findViewById(R.id.layoutSplash).getVisibility() == View.GONE);
        return activity;
    }

    /**
     * Takes the next started activity from the queue, checks that it is the category screen, and
     * returns the id of the category it was given.
     */
    private static String startedCategory(MainActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SubCategoryActivity.class.getName(), intent.getComponent().getClassName());
        return ((ProductItem) intent.getParcelableExtra("data")).getString("id", "");
    }

    @Test
    public void homeShowsCategoriesBannersAndTitle() {
        MainActivity activity = home();
        RecyclerView list = activity.findViewById(R.id.list);
        waitFor(() -> list.getChildCount() == 8);
        int[] icons = {R.drawable.maps, R.drawable.mods, R.drawable.seeds, R.drawable.servers,
                R.drawable.textures, R.drawable.packs, R.drawable.building};
        // The first seven rows use bundled drawables. Only the eighth row, skins, loads its image
        // from the server, which is why cat_maps.png is never requested.
        for (int i = 0; i < icons.length; i++) {
            ImageView icon = list.getChildAt(i).findViewById(R.id.img);
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        assertEquals("46 Maps", text(list.getChildAt(0), R.id.tvCount));
        assertEquals("7 Skins", text(list.getChildAt(7), R.id.tvCount));
        waitFor(() -> server.requests().contains("GET http://content.example/images/cat_skins.png"));
        assertFalse(server.requests().contains("GET http://content.example/images/cat_maps.png"));
        // Five pager pages and one indicator dot for each.
        assertEquals(5, ((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter().getCount());
        assertEquals(5, ((ViewGroup) activity.findViewById(R.id.circle)).getChildCount());
        assertEquals(activity.getString(R.string.app_name), text(activity.getWindow().getDecorView(), R.id.tvToolBar));
        assertEquals("1.0.1", text(activity.getWindow().getDecorView(), R.id.tvVersion));
        View banner = activity.findViewById(R.id.rlShowBanner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(((ViewGroup) activity.findViewById(R.id.lnBannerView)).getChildAt(0) instanceof PublisherAdView);
    }

    @Test
    public void offlineShowsToastAndDialogThatCloses() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity activity = home();
        assertEquals("Không có kết nối internet", ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Network not connected!", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // Confirming the offline dialog finishes the activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(activity::isFinishing);
    }

    @Test
    public void failedLoadShowsToastWithoutDialog() throws Exception {
        // Binds a free port and closes it at once, so the proxy points at a port with nothing
        // listening and every request fails to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        MainActivity activity;
        try {
            activity = home();
        } finally {
            // Restored in finally, even if home() throws, so the tests that follow still reach the
            // server.
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
        }
        assertEquals("No response from the server", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        // The categories never loaded, so a category button starts nothing.
        activity.findViewById(R.id.imgMaps).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void buttonsAndRowsOpenTheirCategory() {
        MainActivity activity = home();
        int[] buttons = {R.id.imgMaps, R.id.imgBuilDing, R.id.imgMods, R.id.imgSeeds, R.id.imgServers,
                R.id.imgTextures, R.id.imgPacks};
        // Matches buttons index for index; the building button opens the category with id
        // "builder".
        String[] ids = {"maps", "builder", "mods", "seeds", "servers", "textures", "packs"};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals(ids[i], startedCategory(activity));
        }
        RecyclerView list = activity.findViewById(R.id.list);
        waitFor(() -> list.getChildCount() == 8);
        list.getChildAt(7).performClick();
        assertEquals("skins", startedCategory(activity));
    }

    @Test
    public void oneSignalIdSavedAndLoggedUnlessEmpty() {
        // An empty user id must be saved as empty and must not produce an analytics log. init is
        // called again so the value just written is read.
        app.getSharedPreferences("OneSignal", 0).edit().putString("user_id", "").commit();
        OneSignal.startInit(app).init();
        home();
        assertEquals("", AppPrefs.getOnesignalId(app));
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").isEmpty());

        app.getSharedPreferences("OneSignal", 0).edit().putString("user_id", "os-7").commit();
        OneSignal.startInit(app).init();
        home();
        assertEquals("os-7", AppPrefs.getOnesignalId(app));
        // The install event's message starts with "install", the app name, "101" and a space.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg
                .startsWith("install" + app.getString(R.string.app_name) + "101 {"));
    }

    /**
     * Sets is_out_hide and the stored content time, creates and destroys the home screen, and
     * reports whether the launcher component ended up disabled. It then resets the component to
     * its default state, so each call starts from the same point.
     */
    private boolean hiddenAfterLeaving(boolean outHide, long contentTime) throws Exception {
        server.config().put("is_out_hide", outHide);
        AdsPrefs.saveData(server.config(), app);
        PrefsHelper.putLong(AdsPrefs.contentTimeKey, contentTime, app);
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        ComponentName launcher = new ComponentName(app, MainActivity.class);
        boolean hidden = app.getPackageManager().getComponentEnabledSetting(launcher) == COMPONENT_ENABLED_STATE_DISABLED;
        app.getPackageManager().setComponentEnabledSetting(launcher, COMPONENT_ENABLED_STATE_DEFAULT, 0);
        return hidden;
    }

    @Test
    public void leavingHidesLauncherOnlyWhenAskedAndIntervalPassed() throws Exception {
        // The launcher is hidden only when hiding is asked for and the stored content time is 0.
        // The current time, or is_out_hide false, leaves it shown.
        assertTrue(hiddenAfterLeaving(true, 0));
        assertFalse(hiddenAfterLeaving(true, System.currentTimeMillis()));
        assertFalse(hiddenAfterLeaving(false, 0));
    }
}
