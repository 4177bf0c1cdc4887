/*
 * Lists sticker thumbs. A click at position p reports p together with images[p], so images must be
 * at least as long as thumbs and in the same order. The select listener is used without a null
 * check.
 */
package com.tordetix.adapter;

import android.content.Context;

public class StickerAdapter extends ThumbAdapter {

    public interface StickerSelectListener {
        void onStickerSelected(int index, int resId);
    }

    private final int[] images;
    private StickerSelectListener selectListener;

    public StickerAdapter(Context context, int[] thumbs, int[] images) {
        super(context, thumbs);
        this.images = images;
    }

    public void setSelectListener(StickerSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    @Override
    void onItemClick(int position) {
        selectListener.onStickerSelected(position, images[position]);
    }
}
