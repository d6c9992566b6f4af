/*
 * Lists comments, and each row holds its own nested RecyclerView of replies. setItems and
 * replaceItems both swap the whole list and refresh it. Binding fills in the comment text and
 * date, then parses the comment's CHILDS JSON string into reply items and hands them to the row's
 * reply adapter. Each holder sets up a CommentReplyAdapter and a vertical LinearLayoutManager when
 * it is created.
 */
package com.cyvilix.minecraft.ods.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mosdminecraft.youngstermods.R;
import com.cyvilix.minecraft.ods.keys.CommentKeys;

import java.util.ArrayList;

import lib.app.base.util.JsonUtils;
import lib.app.base.model.ProductItem;

import org.json.JSONException;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentHolder> {

    /**
     * Holds only the reply adapter of the most recently created holder. Binding reads each row's
     * adapter from that row's own list instead.
     */
    CommentReplyAdapter replyAdapter;
    private ArrayList<ProductItem> items = new ArrayList<>();
    Activity activity;
    public CommentAdapter(Activity activity) {
        this.activity = activity;
        LayoutInflater.from(activity);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public CommentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cmt, parent, false);
        return new CommentHolder(v);
    }

    @Override
    public void onBindViewHolder(CommentHolder holder, int position) {
        ProductItem item = getItem(position);
        String id = item.getString(CommentKeys.POST_ID,"");
        holder.contentText.setText(item.getString(CommentKeys.COMMENT,""));
        holder.timeText.setText(item.getString(CommentKeys.COMMENT_DATE,""));
        // The reply list is set on every bind, including the failure path, so a rebound holder
        // never keeps replies from its previous bind.
        try {
            // A missing CHILDS value is parsed from "". If parsing throws, the row shows no replies.
            ArrayList<ProductItem> replys = JsonUtils.parseItems(item.getString(CommentKeys.CHILDS, ""));
            // each row owns its own reply adapter
            ((CommentReplyAdapter) holder.repliesList.getAdapter()).setItems(replys);
        } catch (JSONException e) {
            e.printStackTrace();
            ((CommentReplyAdapter) holder.repliesList.getAdapter()).setItems(new ArrayList<ProductItem>());
        }
    }

    public ProductItem getItem(int position) {
        return items.get(position);
    }

    /**
     * Copies the given items in order into the adapter's own list, so later changes to the
     * caller's list do not reach the adapter.
     */
    public void setItems(ArrayList<ProductItem> collection){
        items.clear();
        items.addAll(collection);
        notifyDataSetChanged();
    }

    public class CommentHolder extends RecyclerView.ViewHolder{

        TextView contentText, timeText;
        RecyclerView repliesList;

        public CommentHolder(final View itemView) {
            super(itemView);
            contentText = itemView.findViewById(R.id.tvContent);
            timeText = itemView.findViewById(R.id.tvTime);
            repliesList = itemView.findViewById(R.id.rcItemComment);
            replyAdapter = new CommentReplyAdapter(activity);
            // Tells the nested list that changes to its reply adapter do not alter its own size.
            repliesList.setHasFixedSize(true);
            repliesList.setItemAnimator(new DefaultItemAnimator());
            repliesList.setLayoutManager(new LinearLayoutManager(activity));
            repliesList.setAdapter(replyAdapter);
        }

    }

    /**
     * Has the same effect as setItems: it clears the list, copies in every element in order and
     * refreshes.
     */
    public void replaceItems(ArrayList<ProductItem> collection){
        items.clear();
        for(int i = 0; i < collection.size(); i++){
            ProductItem item = collection.get(i);
            items.add(item);
        }
        notifyDataSetChanged();

    }
}
