package com.cyvilix.minecraft.ods.adapter;

import android.os.Parcelable;

import androidx.fragment.app.i;
import androidx.fragment.app.n;

import com.cyvilix.minecraft.ods.fragments.BaseListFragment;
import com.cyvilix.minecraft.ods.fragments.GridListFragment;
import com.cyvilix.minecraft.ods.fragments.LinearListFragment;
import lib.core.base.model.ProductItem;

import java.util.ArrayList;

/**
 * Pager over category items, where page 0 uses a linear list and all other pages a grid.
 */
public class CategoryPagerAdapter extends n {
    ArrayList<ProductItem> items = new ArrayList<>();

    public CategoryPagerAdapter(i fm) {
        super(fm);
    }

    @Override
    public int a() {
        return items.size();
    }

    @Override
    public BaseListFragment c(int position) {
        if(position == 0) {
            // Each call builds a new fragment for the category at that position.
            return new LinearListFragment(items.get(position));
        }
        return new GridListFragment(items.get(position));
    }

    @Override
    public CharSequence a(int position) {
        // The tab title is the category's "name", or empty when it is absent.
        return items.get(position).getString("name", "");
    }

    /**
     * Replaces all categories, and the page count follows the new list size.
     */
    public void setItems(ArrayList<ProductItem> list) {
        items.clear();
        items.addAll(list);
        b();
    }

    @Override
    public Parcelable c() {
        // No state is saved for the pages
        return null;
    }
}
