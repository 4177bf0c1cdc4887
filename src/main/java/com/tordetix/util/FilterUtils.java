/*
 * Maps an effect option to a GPUImage filter: 1 is sepia, 2 is grayscale and 3 is invert. Option 0
 * and any other value get the base GPUImageFilter, which leaves the picture as it is.
 */
package com.tordetix.util;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;

public class FilterUtils {

    /**
     * One filter for each effect option after 0, in the order of PipResources.effectLabels.
     */
    public static GPUImageFilter createFilter(Context context, int option) {
        switch (option) {
            case 1: return new GPUImageSepiaToneFilter();
            case 2: return new GPUImageGrayscaleFilter();
            case 3: return new GPUImageColorInvertFilter();
            default: return new GPUImageFilter();
        }
    }
}
