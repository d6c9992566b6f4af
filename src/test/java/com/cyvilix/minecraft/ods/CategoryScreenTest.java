/*
 * Opens the category screen for the "maps" category, taken from ApiService.getCategories, and
 * checks its three pages. Each page is a fragment holding a RecyclerView with id list. Rows are
 * checked against the server's posts and likes. Paging is checked through the exact category.php
 * requests in the server log. The tests also cover the toast shown without a network, taps that
 * show an interstitial and then start the detail screen, rows whose like count is blank, and pages
 * that are recreated or destroyed while loading.
 */
package com.cyvilix.minecraft.ods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cyvilix.minecraft.ods.api.ApiService;
import com.cyvilix.minecraft.ods.api.AppPrefs;
import com.cyvilix.minecraft.ods.fragments.GridListFragment;
import com.cyvilix.minecraft.ods.fragments.LinearListFragment;
import com.mosdminecraft.youngstermods.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import lib.app.base.model.ProductItem;

/** The category screen (JOBS rows 6 and 7) for "maps": pages Survival (maps), Adventure, Parkour. */
@Config(qualifiers = "h1000dp")
public class CategoryScreenTest extends AppTestBase {

    /**
     * The tall h1000dp screen lets seven or more rows be laid out without scrolling.
     */
    @Test
    public void pagesShowRowsBannersAndLoadTheNextFullPage() throws Exception {
        // Marks posts 1 to 38 as liked on this device, so checkRow expects their counts raised by
        // one.
        for (int pid = 1; pid <= 38; pid++) {
            AppPrefs.setLiked("" + pid, app, true);
        }
        SubCategoryActivity activity = open();
        PagerAdapter pages = ((ViewPager) activity.findViewById(R.id.viewPager)).getAdapter();
        assertEquals(3, pages.getCount());
        assertEquals("Survival", pages.getPageTitle(0));
        assertEquals("Parkour", pages.getPageTitle(2));
        RecyclerView list = list(activity, 0);
        assertTrue(fragment(activity, 0) instanceof LinearListFragment);
        waitFor(() -> list.getChildCount() > 6);
        // The first request asks for 30 posts per page.
        assertEquals(30, list.getAdapter().getItemCount());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            names.add(text(row, R.id.tvName));
            checkRow(row, 1);
            // A banner sits in every third row: rows 0, 3 and 6.
            assertEquals(i % 3 == 0, ((ViewGroup) row.findViewById(R.id.rlShowBanner)).getChildCount() > 0);
        }
        // Rows that come in this sorted order would mean the list was not shuffled.
        assertNotEquals("shuffled", List.of("Skyblock Survival", "Survival Island 1", "Survival Island 2",
                "Survival Island 3", "Survival Island 4", "Survival Island 5", "Survival Island 6"), names);
        assertFalse(requested("cat=maps&per_page=30&page=2"));
        list.scrollBy(0, 100000);
        // Scrolling to the end loads page 2, which adds 5 rows. The second scroll must not ask for
        // page 3, as the last assertion checks.
        waitFor(() -> list.getAdapter().getItemCount() == 35);
        list.scrollBy(0, 100000);

        RecyclerView grid = list(activity, 1);
        assertTrue(fragment(activity, 1) instanceof GridListFragment);
        waitFor(() -> grid.getChildCount() == 6);
        assertEquals("Temple Quest 1", text(grid.getChildAt(0), R.id.tvName));
        checkRow(grid.getChildAt(0), 1);
        // The second grid row is not among posts 1 to 38, so its count is shown unchanged.
        checkRow(grid.getChildAt(1), 0);
        grid.scrollBy(0, 100000);
        // The sleep gives the background load a chance to run before the looper is drained and the
        // requests are checked.
        Thread.sleep(500);
        waitFor(() -> true);
        assertTrue(requested("cat=maps_adventure&per_page=30&page=1"));
        assertFalse(requested("cat=maps_adventure&per_page=30&page=2"));
        assertFalse(requested("cat=maps&per_page=30&page=3"));
    }

    @Test
    public void loadErrorShowsToast() throws Exception {
        // No active network: loading fails before any request is made.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        open();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Không có kết nối internet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tapOnRowShowsInterstitialThenOpensDetail() throws Exception {
        SubCategoryActivity activity = open();
        RecyclerView list = list(activity, 0);
        waitFor(() -> list.getChildCount() > 0);
        String name = text(list.getChildAt(0), R.id.tvName);
        list.getChildAt(0).performClick();
        // The tap first puts an interstitial into the fragment's ad layout; the detail screen is
        // started only after that, so nothing has been started yet.
        assertEquals(1, ((ViewGroup) fragment(activity, 0).getView().findViewById(R.id.rlViewDialogAds)).getChildCount());
        assertNull(shadowOf(activity).getNextStartedActivity());
        checkDetail(activity, name, "Survival");

        RecyclerView grid = list(activity, 1);
        waitFor(() -> grid.getChildCount() > 1);
        grid.getChildAt(1).performClick();
        checkDetail(activity, "Temple Quest 2", "Adventure");
    }

    @Test
    public void rowsWithoutANumericLikeCountStillShow() throws Throwable {
        // Blanks the like counts of posts 1 to 43; the label then shows an empty string instead of
        // failing the row.
        withBlankLikes(1, 43, () -> {
            SubCategoryActivity activity = open();
            RecyclerView list = list(activity, 0);
            RecyclerView grid = list(activity, 1);
            waitFor(() -> list.getChildCount() > 0 && grid.getChildCount() > 0);
            assertEquals("", text(list.getChildAt(0), R.id.tvLike));
            assertEquals("", text(grid.getChildAt(0), R.id.tvLike));
        });
    }

    @Test
    public void recreatedPagesLoadAgainAndLeftPagesShowNoError() throws Exception {
        ActivityController<SubCategoryActivity> controller = controller().setup();
        // After recreate, each page's fragment must load its list again.
        controller.recreate();
        for (Fragment page : controller.get().getSupportFragmentManager().getFragments()) {
            RecyclerView list = page.getView().findViewById(R.id.list);
            waitFor(() -> list.getAdapter().getItemCount() > 0);
        }

        // Holds AsyncTask work in a paused executor, so the screen can be paused, stopped and
        // destroyed before its load fails.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ShadowToast.reset();
        controller().setup().pause().stop().destroy();
        // Running the held work only after destroy checks that a page that has been left shows no
        // error toast.
        background.runAll();
        waitFor(() -> true);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    private SubCategoryActivity open() throws Exception {
        return controller().setup().get();
    }

    private ActivityController<SubCategoryActivity> controller() throws Exception {
        // Picks the category whose id is "maps"; if there are several, the last one wins. With
        // none, the intent carries a null extra.
        ProductItem maps = null;
        for (ProductItem category : (ArrayList<ProductItem>) ApiService.getCategories().getData()) {
            maps = category.getString("id", "").equals("maps") ? category : maps;
        }
        Intent intent = new Intent(app, SubCategoryActivity.class).putExtra("data", maps);
        return Robolectric.buildActivity(SubCategoryActivity.class, intent);
    }

    private static Fragment fragment(SubCategoryActivity activity, int page) {
        return activity.getSupportFragmentManager().getFragments().get(page);
    }

    private static RecyclerView list(SubCategoryActivity activity, int page) {
        return fragment(activity, page).getView().findViewById(R.id.list);
    }

    /**
     * Exact match on the server's request log, method and full URL included.
     */
    private static boolean requested(String query) {
        return server.requests().contains("GET http://content.example/category.php?" + query);
    }

    /** The row shows its post's counts, likes raised by one when liked here. */
    private static void checkRow(View row, int ownLike) throws Exception {
        // Finds the post among ids 1 to 48 whose name equals the row's name. With no match, post
        // stays null and the next line throws.
        JSONObject post = null;
        for (int pid = 1; pid <= 48; pid++) {
            post = server.post("" + pid).getString("name").equals(text(row, R.id.tvName)) ? server.post("" + pid) : post;
        }
        assertEquals("" + (post.getInt("post_like") + ownLike), text(row, R.id.tvLike));
        assertEquals(post.getString("download"), text(row, R.id.tvDownload));
        assertEquals(post.getString("views"), text(row, R.id.tvView));
    }

    private static void checkDetail(SubCategoryActivity activity, String name, String type) {
        // The start happens only after the interstitial, so wait for it. getNextStartedActivity
        // then removes it from the queue, so the next check sees only later starts.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ItemDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(name, ((ProductItem) started.getParcelableExtra("data")).getString("name", ""));
        assertEquals(type, started.getStringExtra("type"));
        assertEquals("maps", started.getStringExtra("category"));
    }
}
