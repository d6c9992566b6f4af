/*
 * Binds up to ten shuffled ProductItems into cards showing name, likes, downloads, views and a
 * thumbnail that shimmers while it loads. Rows 1 and 4 also host a medium-rectangle banner from
 * AdsManager, and every position has its own view type so a banner stays with its row. Tapping a
 * card asks AdsManager for an interstitial and, whether or not one shows, opens ItemDetailActivity
 * with the item and finishes the host activity. setItems and refreshItems both copy the given list
 * and shuffle it before notifying.
 */
package com.cyvilix.minecraft.ods.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.mosdminecraft.youngstermods.R;
import com.cyvilix.minecraft.ods.ItemDetailActivity;
import com.cyvilix.minecraft.ods.MyApplication;
import com.cyvilix.minecraft.ods.api.AppPrefs;
import com.cyvilix.minecraft.ods.ads.AdsManager;
import com.cyvilix.minecraft.ods.ads.FullAdListener;
import com.cyvilix.minecraft.ods.keys.CategoryKeys;
import com.cyvilix.minecraft.ods.keys.PostKeys;
import lib.app.base.model.ProductItem;

import java.util.ArrayList;
import java.util.Collections;

public class ProductListAdapter extends RecyclerView.Adapter<ProductListAdapter.ProductViewHolder> {
    private ArrayList<ProductItem> items = new ArrayList<>();
    LayoutInflater inflater;
    /**
     * isFavorite and likeCount are scratch values overwritten on every bind, so they only ever
     * hold the last bound item's state.
     */
    boolean isFavorite;
    Activity activity;
    RelativeLayout bannerContainer;
    int likeCount = 0;
    /**
     * Counts binds from -1 rather than recording the highest position; on a first in-order pass,
     * position 0 meets -1, then 0, and position 1 meets 0, so each position is one above the
     * counter and the banner check passes.
     */
    int lastBoundPosition = -1;

    public ProductListAdapter(Activity activity, RelativeLayout bannerContainer) {
        this.activity = activity;
        this.bannerContainer = bannerContainer;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getItemCount() {
        // Shows at most ten rows however many items are set; since the list is shuffled, which ten
        // appear varies.
        if(items.size() > 10)
            return 10;
        return items.size();
    }

    @Override
    public void onBindViewHolder(final ProductViewHolder holder, int pos) {
        // Banners go into items 1 and 4 the first time they are bound
        if(pos > lastBoundPosition) {
            // The child check relies on showBanner adding its wrapper view before it checks the ad
            // id, so a row that already received one is skipped; when ads are disabled showBanner
            // adds nothing, and a later bind can try again.
            if (holder.bannerView.getChildCount() == 0 && (pos == 1 || pos == 4))
                AdsManager.getInstance(activity).showBanner(holder.bannerView, com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE,2);
        }
        lastBoundPosition++;
        final ProductItem item = getItem(pos);
        holder.nameView.setText(item.getString(PostKeys.NAME, ""));
        holder.likeView.setText(item.getString(PostKeys.POST_LIKE, ""));
        holder.downloadView.setText(item.getString(PostKeys.DOWNLOAD, ""));
        holder.viewView.setText(item.getString(PostKeys.VIEWS, ""));
        // The like state is looked up in AppPrefs by post id; an item without an id is looked up
        // under the empty string.
        isFavorite = AppPrefs.isLiked(item.getString(PostKeys.POST_ID, ""), activity);
        // A missing or non-numeric LIKES value counts as 0.
        likeCount = item.getInt(PostKeys.POST_LIKE, 0);
        // Count the user's own like
        if(isFavorite) {
            // Example: a stored like value of 41 that the user has liked shows 42; otherwise the
            // raw POST_LIKE string set above stays.
            likeCount += 1;
            holder.likeView.setText(likeCount+"");
        }
        // The four loader callbacks start or stop the shimmer, so the placeholder animation runs
        // only while the thumbnail is loading.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(item.getString(PostKeys.IMAGE, ""), holder.thumbnail, MyApplication.createImageOptions(), new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                holder.shimmerLayout.startShimmer();
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                holder.shimmerLayout.stopShimmer();
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                holder.shimmerLayout.stopShimmer();
            }

            @Override
            public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                holder.shimmerLayout.stopShimmer();
            }
        });
    }

    /**
     * The adapter's own list receives the elements, so later changes to the caller's list don't
     * reach it; the shuffle then reorders only this copy.
     */
    public void setItems(ArrayList<ProductItem> list) {
        items.clear();
        items.addAll(list);
        Collections.shuffle(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position as the view type stops RecyclerView from reusing one position's
        // holder at another, so banners added at rows 1 and 4 stay there and each row inflates its
        // own view.
        return position;
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent supplies layout parameters, but the row is not attached here because
        // RecyclerView attaches it itself.
        View itemView = inflater.inflate(R.layout.item, parent, false);
        return new ProductViewHolder(itemView);
    }

    public class ProductViewHolder extends RecyclerView.ViewHolder {
        TextView nameView, likeView, downloadView, viewView;
        ImageView thumbnail;
        ShimmerFrameLayout shimmerLayout;
        private RelativeLayout bannerView;

        public ProductViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.img);
            nameView = (TextView) itemView.findViewById(R.id.tvName);
            likeView = (TextView) itemView.findViewById(R.id.tvLike);
            downloadView = (TextView) itemView.findViewById(R.id.tvDownload);
            viewView = (TextView) itemView.findViewById(R.id.tvView);
            shimmerLayout = (ShimmerFrameLayout) itemView.findViewById(R.id.layoutShimmer);
            bannerView = (RelativeLayout) itemView.findViewById(R.id.rlShowBanner);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition gives the holder's current position, so the click maps to
                    // the item shown now.
                    final ProductItem item = getOuter().getItem(getAdapterPosition());
                    // Starts loading the item's category image with no listener before the detail
                    // screen opens.
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(item.getString(CategoryKeys.IMAGE, ""), (com.nostra13.universalimageloader.core.listener.ImageLoadingListener) null);
                    final Intent intent = new Intent(activity, ItemDetailActivity.class);
                    intent.putExtra("data", item);
                    // The detail screen receives the item itself under "data", a fixed "type"
                    // string and the item's category.
                    intent.putExtra("type", "smalllisst");
                    intent.putExtra("category", item.getString(CategoryKeys.CATEGORY, ""));
                    // Both callbacks open the detail screen and finish this activity, so
                    // navigation happens whether the interstitial was skipped, failed to load or
                    // was closed.
                    AdsManager.getInstance(activity).showInterstitial(bannerContainer, new FullAdListener() {
                        @Override
                        public void onFinished() {
                            activity.startActivityForResult(intent, 1);
                            activity.finish();
                        }

                        @Override
                        public void onClosed() {
                            activity.startActivityForResult(intent, 1);
                            activity.finish();
                        }
                    });
                }
            });
        }

        final ProductListAdapter getOuter() {
            return ProductListAdapter.this;
        }
    }

    /**
     * Does the same as setItems: copy, shuffle, then notify.
     */
    public void refreshItems(ArrayList<ProductItem> list) {
        items.clear();
        items.addAll(list);
        Collections.shuffle(items);
        notifyDataSetChanged();
    }

    public ProductItem getItem(int pos) {
        return items.get(pos);
    }
}
