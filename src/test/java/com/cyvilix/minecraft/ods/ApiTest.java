package com.cyvilix.minecraft.ods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.cyvilix.minecraft.ods.api.ApiResult;
import com.cyvilix.minecraft.ods.api.ApiService;
import com.cyvilix.minecraft.ods.api.AppPrefs;
import com.cyvilix.minecraft.ods.api.FetchTask;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;

import lib.app.base.model.ProductItem;
import lib.app.base.task.ApiCallback;

/** The server calls the jobs rest on: FetchTask's outcomes and ApiService's requests. */
public class ApiTest extends AppTestBase {

    private String fail(int taskId, Context context, ProductItem param) {
        String[] message = {"none"};
        FetchTask task = new FetchTask(new ApiCallback() {
            @Override
            public void onError(int id, String text) {
                message[0] = id + " " + text;
            }
        }, taskId, context);
        task.addParam("parram", param);
        task.execute();
        waitFor(() -> !message[0].equals("none"));
        return message[0];
    }

    @Test
    public void fetchTaskFailures() {
        ProductItem missingPost = new ProductItem();
        missingPost.put("pid", "999");
        assertEquals("6 No response from the server", fail(6, app, missingPost));
        assertEquals("12 null", fail(12, app, null));
        assertEquals("0 null", fail(0, null, null));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("0 Không có kết nối internet", fail(0, app, null));
    }

    @Test
    public void adConfigIdsComeFromTheAdmobEntryElseTheTopLevel() throws Exception {
        JSONObject config = server.config();
        config.getJSONArray("list_ads").put(new JSONObject().put("type", "fan").put("full", "fan-full"));
        config.put("full", "top-full").put("video", "top-video").put("banner_list", "top-banner")
                .put("link_apk", "http://content.example/files/other.apk").put("id_app_apk", "com.example.other");
        assertEquals(1, ApiService.loadAdsConfig(app).getStatus());
        assertEquals("full-1", AppPrefs.getFullAdmob(app));
        assertEquals("video-1", AppPrefs.getVideoAdmob(app));
        assertEquals("banner-2", AppPrefs.getBannerAdmobId(app, 1));
        assertEquals("http://content.example/files/other.apk", AppPrefs.getLinkApk(app));
        assertEquals("com.example.other", AppPrefs.getAppId(app));

        config.remove("list_ads");
        ApiService.loadAdsConfig(app);
        assertEquals("top-full", AppPrefs.getFullAdmob(app));
        assertEquals("top-video", AppPrefs.getVideoAdmob(app));
        assertEquals("top-banner", AppPrefs.getBannerAdmobId(app, 0));
    }

    @Test
    public void commentsRequestReachesTheGivenPost() {
        ProductItem param = new ProductItem();
        param.put("pid", "2");
        ApiResult result = ApiService.getComments(param);
        assertEquals(1, result.getStatus());
        ArrayList<ProductItem> comments = (ArrayList<ProductItem>) result.getData();
        assertEquals(1, comments.size());
        assertEquals("The dragons are awesome.", comments.get(0).get("comment", ""));
    }
}
