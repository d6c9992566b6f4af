/*
 * Supplies five banner pages to a ViewPager. Each page inflates one layout and sets its image to a
 * drawable chosen by position. The page is added to the container on instantiate and removed on
 * destroy, and the inflated view itself is the page's key.
 */
package com.cyvilix.minecraft.ods.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.mosdminecraft.youngstermods.R;

public class BannerPagerAdapter extends PagerAdapter {

    private Context context;

    public BannerPagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // Five pages: cases 0 to 3 plus the default branch in bannerResId.
        return 5;
    }

    /**
     * Maps positions to drawables out of numeric order; position 4, and any value outside 0 to 3,
     * falls to the default drawable.
     */
    private int bannerResId(int index) {
        switch (index) {
            case 0:
                return R.drawable.banner_3;
            case 1:
                return R.drawable.banner_5;
            case 2:
                return R.drawable.banner_4;
            case 3:
                return R.drawable.banner_2;
            default:
                return R.drawable.banner_1;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // This match holds because instantiateItem returns the page view itself as its key.
        return o == view;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.pager_item, null);
        ImageView imageView =  itemView.findViewById(R.id.image);
        imageView.setImageDrawable(context.getResources().getDrawable(bannerResId(position)));
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

}
