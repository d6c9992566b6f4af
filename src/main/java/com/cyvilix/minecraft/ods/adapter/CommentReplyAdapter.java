/*
 * Adapter for the replies under one comment, filled by CommentAdapter with items parsed from that
 * comment's CHILDS JSON. Each row shows the reply text and date, read from the same CommentKeys
 * fields used for top-level comments. setItems replaces the list and refreshes it.
 */
package com.cyvilix.minecraft.ods.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mosdminecraft.youngstermods.R;
import com.cyvilix.minecraft.ods.keys.CommentKeys;

import java.util.ArrayList;

import lib.app.base.model.ProductItem;

public class CommentReplyAdapter extends RecyclerView.Adapter<CommentReplyAdapter.ReplyHolder> {

    private ArrayList<ProductItem> items = new ArrayList<>();

    public CommentReplyAdapter(Activity activity) {
        // Rows are inflated from the parent view's context in onCreateViewHolder, not from the
        // activity passed here.
        LayoutInflater.from(activity);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A distinct view type per position means a holder is reused only at its own position.
        return position;
    }

    @Override
    public ReplyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cmt_reply, parent, false);
        return new ReplyHolder(v);
    }

    @Override
    public void onBindViewHolder(ReplyHolder holder, int position) {
        ProductItem item = getItem(position);
        holder.contentText.setText(item.getString(CommentKeys.COMMENT,""));
        holder.timeText.setText(item.getString(CommentKeys.COMMENT_DATE,""));
    }

    public ProductItem getItem(int position) {
        return items.get(position);
    }

    /**
     * Clears the list and then copies in each element; passing an empty list clears all replies.
     */
    public void setItems(ArrayList<ProductItem> collection){
        items.clear();
        for(int i = 0; i < collection.size(); i++){
            ProductItem item = collection.get(i);
            items.add(item);
        }
        notifyDataSetChanged();
    }

    public class ReplyHolder extends RecyclerView.ViewHolder{

        TextView contentText, timeText;

        public ReplyHolder(final View itemView) {
            super(itemView);
            contentText = itemView.findViewById(R.id.tvContentReply);
            timeText = itemView.findViewById(R.id.tvTimeReply);

        }


    }
}
