/*
 * Supplies one list fragment per ProductItem to a tabbed pager: setItems replaces the list and
 * notifies the pager, the first page gets a linear list and the others a grid, and each tab title
 * is the item's "name" string.
 */
package com.cyvilix.minecraft.ods.adapter;

import android.os.Parcelable;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.cyvilix.minecraft.ods.fragments.BaseListFragment;
import com.cyvilix.minecraft.ods.fragments.GridListFragment;
import com.cyvilix.minecraft.ods.fragments.LinearListFragment;
import lib.app.base.model.ProductItem;

import java.util.ArrayList;

public class CategoryPagerAdapter extends FragmentStatePagerAdapter {
    ArrayList<ProductItem> items = new ArrayList<>();

    public CategoryPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public BaseListFragment getItem(int position) {
        // Only page 0 uses the linear layout; with three items, pages 1 and 2 are grids.
        if(position == 0) {
            return new LinearListFragment(items.get(position));
        }
        return new GridListFragment(items.get(position));
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // An item without a name gets an empty tab title.
        return items.get(position).getString("name", "");
    }

    public void setItems(ArrayList<ProductItem> list) {
        items.clear();
        items.addAll(list);
        // Notifying after the swap makes the pager read getCount again and rebuild its pages from
        // the new list.
        notifyDataSetChanged();
    }

    @Override
    public Parcelable saveState() {
        // No state is saved for the pages
        return null;
    }
}
