/*
 * Loads a Uri into a bitmap reduced towards a given width, and makes blurred copies. loadBitmap
 * reads the image twice: once for its size alone, then for pixels at the chosen sample size.
 * blurBitmap runs boxBlur over every row and then every column of a pixel array. Two
 * one-dimensional passes give about the same square average as one two-dimensional pass, at far
 * lower cost.
 */
package com.tordetix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class BitmapUtils {

    /**
     * Decodes the Uri, sampled down to about the given width. An unreadable Uri or one that holds
     * no image throws IOException.
     */
    public static Bitmap loadBitmap(Uri uri, Context context, int width) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Each pass opens its own stream, because the first decode consumes it.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        options.inJustDecodeBounds = false;
        // Example: an image 3000 wide asked for at 1000 gives a sample size of 3, and images
        // narrower than the target give 1. If the bounds pass found no image, outWidth is -1,
        // which also gives 1, and the second decode then returns null.
        options.inSampleSize = Math.max(1, options.outWidth / width);
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            if (bitmap == null) throw new IOException("No image in " + uri);
            return bitmap;
        }
    }

    /**
     * Returns a blurred copy; the source is left untouched. A box blur along the rows, then along
     * the columns, averages each pixel with those within the radius. Radius 0 gives a plain copy.
     */
    public static Bitmap blurBitmap(Context context, Bitmap source, float radius) {
        // Copying first leaves the source untouched and gives a mutable ARGB_8888 bitmap whose
        // pixels can be read as ints.
        Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        int r = Math.round(radius), w = bitmap.getWidth(), h = bitmap.getHeight();
        // The radius is rounded to the nearest integer, so 0.4 also returns the plain copy.
        if (r < 1) return bitmap;
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        boxBlur(pixels, w, h, 1, w, r);
        // This is the column pass: a column of h pixels steps w apart, and neighbouring columns
        // start 1 apart.
        boxBlur(pixels, h, w, w, 1, r);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Blurs count lines of length pixels, step apart within a line and lineStep apart between
     * lines. Pixels past the ends repeat the edge pixel.
     */
    private static void boxBlur(int[] pixels, int length, int count, int step, int lineStep, int r) {
        // line keeps the original values of the current line, because results are written back
        // into pixels while later pixels still need the unblurred ones.
        int[] line = new int[length];
        int[] sum = new int[4];
        for (int l = 0; l < count; l++) {
            for (int i = 0; i < length; i++) line[i] = pixels[l * lineStep + i * step];
            Arrays.fill(sum, 0);
            // Seeds the running sum with the window around index 0, clamping indexes below 0 to
            // the first pixel.
            for (int i = -r; i <= r; i++) add(sum, line[Math.min(Math.max(i, 0), length - 1)], 1);
            for (int i = 0; i < length; i++) {
                int color = 0;
                // Each of the four 8-bit channels is averaged separately and shifted back into
                // place. Example with r = 1 and one channel at 10, 20, 30: the sums are 40, 60 and
                // 80, giving 13, 20 and 26.
                for (int c = 0; c < 4; c++) color |= sum[c] / (2 * r + 1) << (8 * c);
                pixels[l * lineStep + i * step] = color;
                // Slides the window forward: the pixel entering at i + r + 1 is added and the one
                // leaving at i - r is removed, both clamped to the line.
                add(sum, line[Math.min(i + r + 1, length - 1)], 1);
                add(sum, line[Math.max(i - r, 0)], -1);
            }
        }
    }

    private static void add(int[] sum, int color, int sign) {
        // Splits color into its four bytes, lowest first. With sign 1 each byte is added to its
        // sum, and with sign -1 it is subtracted.
        for (int c = 0; c < 4; c++) sum[c] += sign * (color >>> (8 * c) & 0xFF);
    }
}
