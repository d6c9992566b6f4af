/*
 * Lists content items with a thumbnail, a name and like, download and view counts, and opens a
 * detail screen after an interstitial ad. Binding shows the stored like count, or that count plus
 * one when AppPrefs records the post as liked. It loads the THUMBNAIL through Universal Image
 * Loader while a shimmer runs until the load ends. A tap starts loading the full IMAGE and builds
 * an intent to ItemDetailActivity with the item, this adapter's category string and the hosting
 * SubCategoryActivity's category. It starts that intent with request code 1 once the ad finishes
 * or is closed.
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

import lib.app.base.model.ProductItem;

public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemHolder> {

    private ArrayList<ProductItem> items = new ArrayList<>();
    /**
     * Sent as the "type" extra; it stays empty when the adapter is built with the one-argument
     * constructor.
     */
    String category="";
    /**
     * Scratch values shared by all binds; each bind overwrites likeCount and liked before reading
     * them.
     */
    int likeCount=0;
    boolean liked;

    Activity activity;
    LayoutInflater inflater;
    /**
     * Passed to AdsManager.showInterstitial on a tap; it is null when the adapter is built with
     * the one-argument constructor.
     */
    RelativeLayout bannerLayout;
    public ItemAdapter(Activity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    public ItemAdapter(Activity activity, String category, RelativeLayout bannerLayout) {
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
        // One view type per position, so a holder is reused only at its own position.
        return position;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item, parent, false);
        return new ItemHolder(v);
    }

    @Override
    public void onBindViewHolder(final ItemHolder holder, int position) {
        final ProductItem item = getItem(position);

        holder.likeText.setText(item.getString(PostKeys.POST_LIKE, ""));
        holder.downloadText.setText(item.getString(PostKeys.DOWNLOAD, ""));
        holder.viewText.setText(item.getString(PostKeys.VIEWS, ""));
        // The liked state comes from local preferences keyed by POST_ID, not from the item's data.
        liked = AppPrefs.isLiked(item.getString(PostKeys.POST_ID, ""), activity);
        // An empty or non-numeric POST_LIKE counts as 0.
        likeCount = item.getInt(PostKeys.POST_LIKE, 0);
        // For example, POST_LIKE "12" on a liked post shows 13. When the post is not liked, the
        // raw string set above stays, so a missing value shows as blank.
        if(liked){
            likeCount = likeCount +1;
            holder.likeText.setText(""+likeCount);
        }

        holder.nameText.setText(item.getString(CategoryKeys.NAME, ""));


        // The last three callbacks all stop the shimmer, so it runs only while the thumbnail load
        // is in progress, whether the load completes, fails or is cancelled.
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
     * Clears the list, copies in the given items and refreshes; replaceItems below does exactly
     * the same.
     */
    public void setItems(ArrayList<ProductItem> collection){
        items.clear();
        items.addAll(collection);
        notifyDataSetChanged();
    }

    public void replaceItems(ArrayList<ProductItem> collection){
        items.clear();
        items.addAll(collection);
        notifyDataSetChanged();
    }

    public class ItemHolder extends RecyclerView.ViewHolder{

        ImageView image;
        TextView nameText, likeText, downloadText, viewText;
        ShimmerFrameLayout shimmer;


        public ItemHolder(final View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.img);
            nameText = itemView.findViewById(R.id.tvName);
            likeText = itemView.findViewById(R.id.tvLike);
            downloadText = itemView.findViewById(R.id.tvDownload);
            viewText = itemView.findViewById(R.id.tvView);
            shimmer = itemView.findViewById(R.id.layoutShimmer);
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override public void onClick(View v) {
                    final ProductItem item= getItem(getAdapterPosition());
                    // Starts loading the full IMAGE ahead of the detail screen; with a null
                    // listener, nothing here uses the result.
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(item.getString(CategoryKeys.IMAGE,""), null);
                    final Intent k = new Intent(activity, ItemDetailActivity.class);
                    k.putExtra("data", item);
                    k.putExtra("type", category);
                    // This cast needs the host activity to be a SubCategoryActivity; any other
                    // activity throws ClassCastException on a tap.
                    k.putExtra("category", ((SubCategoryActivity)activity).getCategory());
                    // onFinished and onClosed both start the same intent, so the detail screen
                    // opens whichever way the ad ends.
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
        final ItemAdapter getOuter() {
            return ItemAdapter.this;
        }

    }


}
