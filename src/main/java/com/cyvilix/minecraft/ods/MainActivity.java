/*
 * Shows the home screen: a banner pager, a category list and seven image buttons, each of which
 * opens SubCategoryActivity for one category. onCreate binds the views first, then setupContent
 * wires the adapters and starts a FetchTask. The task's success callback fills the list, stores
 * the result in categories and hides the splash layout. onClick reads that stored list, so taps do
 * nothing until the fetch has succeeded. A OneSignal callback saves the push user ID and logs an
 * install event, and onDestroy calls LinkHelper.updateAppVisibility when both of its checks pass.
 */
package com.cyvilix.minecraft.ods;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdSize;
import com.mosdminecraft.youngstermods.R;
import com.onesignal.OneSignal;
import com.cyvilix.minecraft.ods.action.ActionCallback;
import com.cyvilix.minecraft.ods.action.DialogHelper;
import com.cyvilix.minecraft.ods.adapter.BannerPagerAdapter;
import com.cyvilix.minecraft.ods.adapter.CategoryAdapter;
import com.cyvilix.minecraft.ods.ads.AdsManager;
import com.cyvilix.minecraft.ods.analytics.AnalyticsTracker;
import com.cyvilix.minecraft.ods.api.AppPrefs;
import com.cyvilix.minecraft.ods.api.FetchTask;
import com.cyvilix.minecraft.ods.api.TaskCallback;
import com.cyvilix.minecraft.ods.keys.CategoryKeys;
import com.cyvilix.minecraft.ods.updatecontent.LinkHelper;

import java.util.ArrayList;

import lib.app.base.task.ApiCallback;
import lib.app.base.model.ProductItem;
import lib.app.base.util.NetworkUtils;
import me.relex.circleindicator.CircleIndicator;

/**
 * Passes itself to FetchTask as the last constructor argument and registers itself as the click
 * listener for all seven category buttons.
 */
public class MainActivity extends BaseActivity implements TaskCallback, View.OnClickListener {

    TextView versionText;
    RecyclerView recyclerView;
    CategoryAdapter categoryAdapter;

    ImageView mapsButton, builderButton, modsButton, seedsButton, serversButton, texturesButton, packsButton;

    TextView toolbarTitle;

    /**
     * Stays null until the fetch task's onSuccess assigns it; onClick ignores taps until then.
     */
    ArrayList<ProductItem> categories;
    /**
     * category and categoryType are scratch fields that every loop pass in onClick overwrites.
     * After a tap they hold the list's last entry and its ID, not the matched one.
     */
    ProductItem category;

    String categoryType = "";

    RelativeLayout bannerLayout;

    private ViewPager viewPager;
    private BannerPagerAdapter pagerAdapter;
    private CircleIndicator pageIndicator;
    View splashLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // bindViews must run before setupContent, because setupContent dereferences every view
        // that bindViews assigns.
        bindViews();
        setupContent();

        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String userId, String registrationId) {
                // An empty user ID is skipped, so neither the stored ID nor the install event is
                // written for it.
                if (userId.isEmpty()) return;
                AppPrefs.setOnesignalId(MainActivity.this, userId);
                AnalyticsTracker.getInstance(MainActivity.this).logEvent("install");
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Resets the version label to the same fixed string that setupContent writes, whenever any
        // started activity returns a result.
        versionText.setText("1.0.1");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // updateAppVisibility runs only when both LinkHelper checks pass, each evaluated with this
        // activity as context.
        if (LinkHelper.needsRefresh(this)) {
            if (LinkHelper.needsSetup(this)) {
                LinkHelper.updateAppVisibility(this);
            }
        }
    }

    private void setupContent() {
        setupActivity(this);
        // The splash stays visible until the fetch calls back, on either success or error.
        splashLayout.setVisibility(View.VISIBLE);
        pagerAdapter = new BannerPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        pageIndicator.setViewPager(viewPager);

        categoryAdapter = new CategoryAdapter(this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(categoryAdapter);

        // The task reports through this anonymous ApiCallback and is created with request ID 0.
        FetchTask task = new FetchTask(new ApiCallback() {
            @Override
            public void onSuccess(int requestId, Object result, String status) {
                super.onSuccess(requestId, result, status);
                // The result is cast unchecked to a list of ProductItem. The same list object
                // feeds the adapter and the categories field, and setting that field is what lets
                // button taps proceed.
                categoryAdapter.setItems((ArrayList<ProductItem>) result);
                categories = (ArrayList<ProductItem>) result;
                splashLayout.setVisibility(View.GONE);
                hideLoading();
            }

            @Override
            public void onError(int errorType, String message) {
                super.onError(errorType, message);
                Toast.makeText(MainActivity.this, message, Toast.LENGTH_LONG).show();
                splashLayout.setVisibility(View.GONE);
                hideLoading();
                // The dialog appears only when the device is offline. Its negative action closes
                // this activity and its positive action does nothing, so a connected device that
                // hits an error sees only the toast.
                if (!NetworkUtils.isConnected(MainActivity.this)) {
                    DialogHelper.showOneButtonDialog(MainActivity.this, "Clode", "Network not connected!", null, new ActionCallback() {
                        @Override
                        public void onPositive() {

                        }

                        @Override
                        public void onNegative() {
                            finish();
                        }
                    });
                }
                hideLoading();
            }
        }, 0, this);
        task.execute();

        toolbarTitle.setText(getResources().getText(R.string.app_name));
        versionText.setText("1.0.1");
        MyApplication.getInstance().trackScreen("MainActivity");

        // The listeners are attached whatever the fetch outcome; onClick itself guards against
        // data that is not yet loaded.
        mapsButton.setOnClickListener(this);
        builderButton.setOnClickListener(this);
        modsButton.setOnClickListener(this);
        seedsButton.setOnClickListener(this);
        serversButton.setOnClickListener(this);
        texturesButton.setOnClickListener(this);
        packsButton.setOnClickListener(this);
    }

    private void bindViews() {
        splashLayout = findViewById(R.id.layoutSplash);
        versionText = findViewById(R.id.tvVersion);
        toolbarTitle = findViewById(R.id.tvToolBar);

        viewPager = findViewById(R.id.view_pager);
        pageIndicator = findViewById(R.id.circle);
        recyclerView = findViewById(R.id.list);

        mapsButton = findViewById(R.id.imgMaps);
        builderButton = findViewById(R.id.imgBuilDing);
        modsButton = findViewById(R.id.imgMods);
        seedsButton = findViewById(R.id.imgSeeds);
        serversButton = findViewById(R.id.imgServers);
        packsButton = findViewById(R.id.imgPacks);
        texturesButton = findViewById(R.id.imgTextures);

        bannerLayout = findViewById(R.id.rlShowBanner);
        // Places a smart banner ad into the rlShowBanner container as soon as the views are bound.
        AdsManager.getInstance(this).showBanner(bannerLayout, AdSize.SMART_BANNER, 0);
    }

    @Override
    public void onClick(View view) {
        // Until the categories have loaded, a tap does nothing.
        if (categories == null) {
            return;
        }
        // The intent is built before any matching. If no category ID matches the tapped button, or
        // the view ID is not one of the seven, SubCategoryActivity still starts, but without a
        // data extra.
        Intent intent = new Intent(MainActivity.this, SubCategoryActivity.class);
        switch (view.getId()) {
            case R.id.imgBuilDing:
                // Each case scans the whole list and overwrites the extra on every match, so with
                // duplicate IDs the last matching entry wins. For example, two entries with ID
                // builder at indexes 1 and 4 send the one at index 4.
                for (int i = 0; i < categories.size(); i++) {
                    category = categories.get(i);
                    // A missing ID falls back to the empty string, which matches none of the seven
                    // names.
                    categoryType = category.getString(CategoryKeys.ID, "");
                    if (categoryType.equals("builder")) {
                        intent.putExtra("data", category);
                    }
                }
                break;
            case R.id.imgMaps:
                for (int i = 0; i < categories.size(); i++) {
                    category = categories.get(i);
                    categoryType = category.getString(CategoryKeys.ID, "");
                    if (categoryType.equals("maps")) {
                        intent.putExtra("data", category);
                    }
                }
                break;
            case R.id.imgMods:
                for (int i = 0; i < categories.size(); i++) {
                    category = categories.get(i);
                    categoryType = category.getString(CategoryKeys.ID, "");
                    if (categoryType.equals("mods")) {
                        intent.putExtra("data", category);
                    }
                }
                break;
            case R.id.imgPacks:
                for (int i = 0; i < categories.size(); i++) {
                    category = categories.get(i);
                    categoryType = category.getString(CategoryKeys.ID, "");
                    if (categoryType.equals("packs")) {
                        intent.putExtra("data", category);
                    }
                }
                break;
            case R.id.imgSeeds:
                for (int i = 0; i < categories.size(); i++) {
                    category = categories.get(i);
                    categoryType = category.getString(CategoryKeys.ID, "");
                    if (categoryType.equals("seeds")) {
                        intent.putExtra("data", category);
                    }
                }
                break;
            case R.id.imgServers:
                for (int i = 0; i < categories.size(); i++) {
                    category = categories.get(i);
                    categoryType = category.getString(CategoryKeys.ID, "");
                    if (categoryType.equals("servers")) {
                        intent.putExtra("data", category);
                    }
                }
                break;
            case R.id.imgTextures:
                for (int i = 0; i < categories.size(); i++) {
                    category = categories.get(i);
                    categoryType = category.getString(CategoryKeys.ID, "");
                    if (categoryType.equals("textures")) {
                        intent.putExtra("data", category);
                    }
                }
                break;

            default:
                break;
        }
        startActivity(intent);
    }
}
