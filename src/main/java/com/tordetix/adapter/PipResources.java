/*
 * Holds the resource tables behind the editor's lists. Parallel arrays share positions, so
 * effectThumbs and effectLabels line up with each other and with the FilterUtils options.
 * frameData keeps three entries per frame thumb, so the entries for thumb p start at 3 * p.
 */
package com.tordetix.adapter;

import com.pipeffect.photolabapp.R;

public class PipResources {

    public static final int[] frameThumbs = {R.drawable.f1, R.drawable.f2, R.drawable.f3};

    // frame, mask and image hint of each frame
    public static final int[] frameData = {
            R.drawable.f1, R.drawable.ff1, R.drawable.fs1,
            R.drawable.f2, R.drawable.ff2, R.drawable.fs2,
            R.drawable.f3, R.drawable.ff3, R.drawable.fs3};

    // The first thumb is never shown: the Original item shows the photo itself.
    public static final int[] effectThumbs = {R.drawable.editor_effects, R.drawable.e1, R.drawable.e2, R.drawable.e3};
    public static final String[] effectLabels = {"Original", "Sepia", "Gray", "Invert"};

    public static final int[] stickerImages = {R.drawable.s1, R.drawable.s2, R.drawable.s3};
}
