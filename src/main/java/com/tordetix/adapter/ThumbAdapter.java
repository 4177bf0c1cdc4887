/*
 * Base RecyclerView adapter for the editor's thumb lists. Each row comes from the item_thumb
 * layout and holds an image and a label. Rows are bound from the thumbs array, whose length is the
 * item count. A click on a bound row calls the subclass's onItemClick with that row's position.
 * Subclasses that add labels or replace images call super.onBindViewHolder first and then
 * overwrite.
 */
package com.tordetix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pipeffect.photolabapp.R;

/**
 * The thumb list that the frame, effect and sticker adapters share. A click on an item hands its
 * position to onItemClick.
 */
abstract class ThumbAdapter extends RecyclerView.Adapter<ThumbAdapter.Holder> {
    private final Context context;
    private final int[] thumbs;

    ThumbAdapter(Context context, int[] thumbs) {
        this.context = context;
        this.thumbs = thumbs;
    }

    abstract void onItemClick(int position);

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets the RecyclerView add the row itself, while parent
        // still supplies the layout params.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_thumb, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        holder.thumb.setImageResource(thumbs[position]);
        // A fresh listener is set on every bind because rows are recycled, so a row reports the
        // position it was last bound to.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return thumbs.length;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final TextView label;

        Holder(View view) {
            super(view);
            thumb = (ImageView) view.findViewById(R.id.img_thumb);
            label = (TextView) view.findViewById(R.id.txt_label);
        }
    }
}
