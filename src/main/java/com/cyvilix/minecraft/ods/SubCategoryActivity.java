package com.cyvilix.minecraft.ods;

import android.os.Bundle;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.mosdminecraft.youngstermods.R;
import com.cyvilix.minecraft.ods.adapter.CategoryPagerAdapter;
import com.cyvilix.minecraft.ods.api.AppPrefs;
import com.cyvilix.minecraft.ods.keys.CategoryKeys;

import org.json.JSONException;

import lib.app.base.model.ProductItem;
import lib.app.base.util.JsonUtils;

/**
 * One category, started with it as the "data" extra: a page for each entry of its "menus".
 */
public class SubCategoryActivity extends BaseActivity {

    ProductItem category;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_category);
        category = getIntent().getParcelableExtra("data");
        AppPrefs.setCategoryId(this, getCategory());
        TextView title = findViewById(R.id.tvToolBar);
        title.setText(getScreenName());

        CategoryPagerAdapter pagerAdapter = new CategoryPagerAdapter(getSupportFragmentManager());
        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(pagerAdapter);
        try {
            pagerAdapter.setItems(JsonUtils.parseItems(category.getString(CategoryKeys.MENUS, "")));
        } catch (JSONException e) {
            MyApplication.getInstance().trackException(e);
        }
    }

    public String getCategory() {
        return category.getString(CategoryKeys.ID, "");
    }

    public String getScreenName() {
        return category.getString(CategoryKeys.NAME, "");
    }
}
