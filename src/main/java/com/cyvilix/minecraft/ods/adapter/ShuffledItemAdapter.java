/*
 * A variant of the item list that shuffles its contents and places medium-rectangle banner ads in
 * selected rows. addShuffled appends and then reshuffles the whole list, while replaceShuffled
 * swaps the list and shuffles it. Binding first decides on a banner using lastBannerPos and the
 * holder's banner container. It then fills the counts, name and thumbnail as ItemAdapter does,
 * adding one to the like count for posts liked on this device. A tap starts loading the full image
 * and opens ItemDetailActivity with request code 1 after the interstitial ad finishes or closes.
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
import com.cyvilix.minecraft.ods.SubCategoryActivity;
import com.cyvilix.minecraft.ods.ads.FullAdListener;
import com.cyvilix.minecraft.ods.ads.AdsManager;
import com.cyvilix.minecraft.ods.api.AppPrefs;
import com.cyvilix.minecraft.ods.keys.CategoryKeys;
import com.cyvilix.minecraft.ods.keys.PostKeys;

import java.util.ArrayList;
import java.util.Collections;

import lib.app.base.model.ProductItem;

public class ShuffledItemAdapter extends RecyclerView.Adapter<ShuffledItemAdapter.ShuffledItemHolder> {

    /**
     * After each add or replace the order is random, so positions do not follow the order the
     * items arrived in.
     */
    private ArrayList<ProductItem> items = new ArrayList<>();
    String category="";
    int likeCount=0;
    boolean liked;
    /**
     * The highest position bound so far, starting from -1.
     */
    int lastBannerPos = -1;

    Activity activity;
    LayoutInflater inflater;
    /**
     * Passed to showInterstitial when a row is tapped.
     */
    RelativeLayout bannerLayout;

    public ShuffledItemAdapter(Activity activity, String category, RelativeLayout bannerLayout) {
        this.category = category;
        this.activity = activity;
        this.bannerLayout = bannerLayout;
        inflater = LayoutInflater.from(activity);
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // One type per position also keeps a holder whose container received a banner at row 0, 3
        // or 6 tied to that same row.
        return position;
    }

    @Override
    public ShuffledItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item, parent, false);
        return new ShuffledItemHolder(v);
    }

    /**
     * Trace: a first pass over rows 0 to 7 places banners at 0, 3 and 6 and leaves lastBannerPos
     * at 7. Scrolling back to row 3 finds 3 not above 7, so no second banner is requested.
     */
    @Override
    public void onBindViewHolder(final ShuffledItemHolder holder, int position) {
        // banners go into the first, fourth and seventh rows, once per empty container
        if(position> lastBannerPos && holder.bannerContainer.getChildCount() == 0) {
            // A banner stays in its holder's container across later binds, because nothing here
            // removes the container's children.
            if (position == 0 || position==3|| position==6)
                AdsManager.getInstance(activity).showBanner(holder.bannerContainer, com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE, 1);
        }
        // Rebinding a row already bound adds no banner.
        lastBannerPos = Math.max(lastBannerPos, position);
        final ProductItem item = getItem(position);
        holder.likeText.setText(item.getString(PostKeys.POST_LIKE, ""));
        holder.downloadText.setText(item.getString(PostKeys.DOWNLOAD, ""));
        holder.viewText.setText(item.getString(PostKeys.VIEWS, ""));
        // The liked state comes from local preferences keyed by POST_ID.
        liked = AppPrefs.isLiked(item.getString(PostKeys.POST_ID, ""),activity);
        // An empty or non-numeric POST_LIKE counts as 0.
        likeCount = item.getInt(PostKeys.POST_LIKE, 0);
        // For example, a liked post with POST_LIKE "12" shows 13; an unliked post keeps the raw
        // string set above.
        if(liked){
            likeCount = likeCount +1;
            holder.likeText.setText(""+likeCount);
        }

        holder.nameText.setText(item.getString(CategoryKeys.NAME, ""));


        // The shimmer starts when loading begins and stops on completion, failure or cancellation.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(item.getString(CategoryKeys.THUMBNAIL, ""), holder.image, MyApplication.createImageOptions(), new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                holder.shimmer.startShimmer();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                holder.shimmer.stopShimmer();
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                holder.shimmer.stopShimmer();
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                holder.shimmer.stopShimmer();
            }
        });

    }

    public ProductItem getItem(int position) {
        return items.get(position);
    }


    /**
     * Shuffles the whole list, not only the new tail. For example, adding 5 items to 10 reshuffles
     * all 15, so rows already on screen can change.
     */
    public void addShuffled(ArrayList<ProductItem> collection){
        items.addAll(collection);
        Collections.shuffle(items);
        notifyDataSetChanged();
    }

    /**
     * lastBannerPos is not reset here, so it keeps the highest position bound before the replace.
     */
    public void replaceShuffled(ArrayList<ProductItem> collection){
        // If positions up to 6 were bound before, the new list gets no new banner at rows 0, 3 or
        // 6. Holders that already carry a banner keep showing it.
        items.clear();
        items.addAll(collection);
        Collections.shuffle(items);
        notifyDataSetChanged();
    }

    public class ShuffledItemHolder extends RecyclerView.ViewHolder{

        ImageView image;
        TextView nameText, likeText, downloadText, viewText;
        ShimmerFrameLayout shimmer;
        /**
         * Filled at most once per holder, because binding adds a banner only while the container
         * has no children.
         */
        private RelativeLayout bannerContainer;


        public ShuffledItemHolder(final View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.img);
            nameText = itemView.findViewById(R.id.tvName);
            likeText = itemView.findViewById(R.id.tvLike);
            downloadText = itemView.findViewById(R.id.tvDownload);
            viewText = itemView.findViewById(R.id.tvView);
            shimmer = itemView.findViewById(R.id.layoutShimmer);
            bannerContainer = itemView.findViewById(R.id.rlShowBanner);
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override public void onClick(View v) {
                    final ProductItem item= getItem(getAdapterPosition());

                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(item.getString(CategoryKeys.IMAGE,""), null);
                    final Intent k = new Intent(activity, ItemDetailActivity.class);
                    k.putExtra("data", item);
                    k.putExtra("type", category);
                    // Needs the host activity to be a SubCategoryActivity; any other activity
                    // throws ClassCastException on a tap.
                    k.putExtra("category", ((SubCategoryActivity)activity).getCategory());
                    // Either ad outcome starts the same detail intent with request code 1.
                    AdsManager.getInstance(activity).showInterstitial(bannerLayout, new FullAdListener() {
                        @Override
                        public void onFinished() {
                            activity.startActivityForResult(k, 1);

                        }

                        @Override
                        public void onClosed() {
                            activity.startActivityForResult(k, 1);

                        }
                    });


                }
            });
        }
        final ShuffledItemAdapter getOuter() {
            return ShuffledItemAdapter.this;
        }

    }


}
