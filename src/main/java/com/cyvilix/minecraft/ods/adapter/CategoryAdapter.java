/*
 * Shows category rows in a RecyclerView and opens a subcategory screen when a row is tapped.
 * setItems copies in only the items not flagged DISABLE and refreshes the list. Binding picks a
 * bundled icon for known category IDs, or loads the IMAGE URL through Universal Image Loader for
 * any other ID, and writes a caption made of the count and the name. Each row's click listener
 * reads the current item by adapter position and sends it as the "data" extra to
 * SubCategoryActivity, started with request code 1.
 */
package com.cyvilix.minecraft.ods.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mosdminecraft.youngstermods.R;
import com.cyvilix.minecraft.ods.MyApplication;
import com.cyvilix.minecraft.ods.SubCategoryActivity;
import com.cyvilix.minecraft.ods.keys.CategoryKeys;

import java.util.ArrayList;

import lib.app.base.model.ProductItem;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryHolder> {

    private ArrayList<ProductItem> items = new ArrayList<>();
    Activity activity;

    LayoutInflater inflater;

    public CategoryAdapter(Activity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so RecyclerView reuses a holder only for the same
        // position it was created for.
        return position;
    }

    @Override
    public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.category, parent, false);
        return new CategoryHolder(v);
    }

    @Override
    public void onBindViewHolder(CategoryHolder holder, int position) {
        ProductItem item = getItem(position);
        // -1 means no bundled icon. It stays -1 for any ID not in the switch, including the ""
        // returned for a missing ID.
        int resId=-1;
        switch (item.getString(CategoryKeys.ID,"")){
            case "servers":
                resId= R.drawable.servers;
                break;
            case "packs":
                resId= R.drawable.packs;
                break;
            case "textures":
                resId= R.drawable.textures;
                break;
            case "seeds":
                resId= R.drawable.seeds;
                break;
            case "maps":
                resId= R.drawable.maps;
                break;
            case "mods":
                resId= R.drawable.mods;
                break;
            case "builder":
                resId= R.drawable.building;
                break;
        }
        // Known IDs use a local drawable; for example "mods" shows R.drawable.mods. Any other ID,
        // such as "skins", loads its IMAGE URL from the network instead.
        if(resId!=-1){
            holder.icon.setImageResource(resId);
        }else {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(item.getString(CategoryKeys.IMAGE, ""), holder.icon, MyApplication.createImageOptions());
        }
        // When COUNT is missing, the caption reads "coming soon 100+ " followed by the name.
        holder.countText.setText(item.getString(CategoryKeys.COUNT, "coming soon 100+") +
                " "+item.getString(CategoryKeys.NAME, ""));

    }

    public ProductItem getItem(int position) {
        return items.get(position);
    }

    /**
     * Replaces the whole list. Items with DISABLE true are dropped, so getItemCount can be smaller
     * than collection.size().
     */
    public void setItems(ArrayList<ProductItem> collection){
        items.clear();
        for(int i = 0; i < collection.size(); i++){
            ProductItem item = collection.get(i);
            if(!item.getBoolean(CategoryKeys.DISABLE,false)){
                items.add(item);
            }
        }
        notifyDataSetChanged();
    }

    public class CategoryHolder extends RecyclerView.ViewHolder{

        TextView countText;
        ImageView icon;

        public CategoryHolder(final View itemView) {
            super(itemView);
            countText = itemView.findViewById(R.id.tvCount);
            icon = itemView.findViewById(R.id.img);
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override public void onClick(View v) {
                    Intent k = new Intent(activity, SubCategoryActivity.class);
                    // getAdapterPosition gives the row's position at click time, and that position
                    // indexes the filtered list.
                    k.putExtra("data", getItem(getAdapterPosition()));
                    activity.startActivityForResult(k, 1);
                }
            });
        }

        final CategoryAdapter getOuter() {
            return CategoryAdapter.this;
        }

    }
}
