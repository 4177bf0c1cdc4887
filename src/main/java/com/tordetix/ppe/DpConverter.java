/*
 * Converts dp to pixels and fits bitmaps to the screen width.
 */
package com.tordetix.ppe;

import android.content.Context;
import android.graphics.Bitmap;

public class DpConverter {

    public static int dpToPx(Context context, int dp) {
        // Example: 10 dp at density 2.5 gives 25 pixels.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Scales the bitmap to the screen's width, keeping its aspect ratio.
     */
    public static Bitmap scaleToScreen(Context context, Bitmap bitmap) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        // Height is multiplied before the integer division, which keeps precision. Example: a 300
        // x 200 bitmap on a 1080-pixel-wide screen becomes 1080 x 720.
        return Bitmap.createScaledBitmap(bitmap, width, bitmap.getHeight() * width / bitmap.getWidth(), true);
    }
}
