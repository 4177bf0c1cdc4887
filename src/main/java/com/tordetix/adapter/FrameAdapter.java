/*
 * Lists frame thumbs and turns a click at position p into onFrameSelected(p + 1, p).
 * selectListener must be set before any click, because it isn't checked for null.
 */
package com.tordetix.adapter;

import android.content.Context;

public class FrameAdapter extends ThumbAdapter {

    public interface FrameSelectListener {
        void onFrameSelected(int index, int option);
    }

    private FrameSelectListener selectListener;

    public FrameAdapter(Context context, int[] thumbs, int[] frameData) {
        super(context, thumbs);
    }

    public void setSelectListener(FrameSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * The frame index is 1-based: the first frame is index 1.
     */
    @Override
    void onItemClick(int position) {
        selectListener.onFrameSelected(position + 1, position);
    }
}
