/*
 * GPU stand-in for the host, not for the app: Robolectric has no OpenGL ES, so GPUImage's
 * constructor would refuse the device and its render would fail. This shadow lets it be built,
 * and a filter pass hands back a copy of the bitmap, as a pass with no effect would.
 * robolectric.properties registers it for every test and the start.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

@Implements(GPUImage.class)
public class ShadowGPUImage {

    @Implementation
    protected void __constructor__(Context context) {
    }

    /**
     * The filter is dropped here, unlike GPUImage, which applies it, so every pass below gives an
     * unfiltered copy.
     */
    @Implementation
    protected void setFilter(GPUImageFilter filter) {
    }

    @Implementation
    protected Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        return bitmap.copy(bitmap.getConfig(), true);
    }
}
