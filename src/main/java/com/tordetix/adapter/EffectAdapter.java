/*
 * Lists the effects with a label under each thumb, and shows the photo itself at position 0. A
 * click passes its position as both index and option. The option numbers therefore line up with
 * FilterUtils.createFilter, where 0 and any unmatched value give the plain filter.
 */
package com.tordetix.adapter;

import android.content.Context;
import android.graphics.Bitmap;

public class EffectAdapter extends ThumbAdapter {

    public interface EffectSelectListener {
        void onEffectSelected(int index, int option);
    }

    private final String[] labels;
    private final Bitmap photo;
    private EffectSelectListener selectListener;

    public EffectAdapter(Context context, int[] thumbs, String[] labels, Bitmap photo) {
        super(context, thumbs);
        this.labels = labels;
        this.photo = photo;
    }

    public void setSelectListener(EffectSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Item 0, Original, shows the photo itself.
     */
    @Override
    public void onBindViewHolder(Holder holder, int position) {
        super.onBindViewHolder(holder, position);
        // labels must have at least as many entries as thumbs, because the item count comes from
        // thumbs.
        holder.label.setText(labels[position]);
        if (position == 0) holder.thumb.setImageBitmap(photo);
    }

    @Override
    void onItemClick(int position) {
        // selectListener is used without a null check, so setSelectListener must be called before
        // the list can be clicked.
        selectListener.onEffectSelected(position, position);
    }
}
