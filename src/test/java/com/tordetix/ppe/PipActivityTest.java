package com.tordetix.ppe;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.msl.textmodule.TextActivity;
import com.msl.textmodule.TextStickerView;
import com.pipeffect.photolabapp.R;
import com.pipeffect.photolabapp.SaveActivity;
import com.tordetix.StickerView;
import com.tordetix.adapter.FrameAdapter;
import com.tordetix.tutorial.TutorialFragment;
import com.tordetix.util.BitmapUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.ShadowGPUImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class PipActivityTest {
    private PipActivity activity;
    private long time;

    /** A GPU whose every effect paints the picture red, so that an effect can be seen. */
    @Implements(GPUImage.class)
    public static class RedGPUImage extends ShadowGPUImage {
        @Override
        @Implementation
        protected Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
            Bitmap red = super.getBitmapWithFilterApplied(bitmap);
            red.eraseColor(Color.RED);
            return red;
        }
    }

    /** A 300 x 200 picture, blue on the left and yellow on the right, as a file Uri. */
    static Uri photo() throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        Canvas canvas = new Canvas(bitmap);
        canvas.clipRect(150, 0, 300, 200);
        canvas.drawColor(Color.YELLOW);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    private void start(boolean tutorialDone) throws IOException {
        if (tutorialDone) RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putBoolean("needForTut", false).commit();
        activity = Robolectric.buildActivity(PipActivity.class, new Intent(Intent.ACTION_EDIT, photo())).setup().get();
        shadowOf(getMainLooper()).idle();
    }

    private <T extends View> T find(int id) {
        return activity.findViewById(id);
    }

    private void click(int id) {
        find(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private void clickItem(int position) {
        RecyclerView list = find(R.id.res_vault);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private Bitmap bitmap(int id) {
        return ((BitmapDrawable) ((ImageView) find(id)).getDrawable()).getBitmap();
    }

    private boolean shows(Drawable drawable, int resId) {
        return ((BitmapDrawable) drawable).getBitmap().sameAs(((BitmapDrawable) activity.getDrawable(resId)).getBitmap());
    }

    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Sends one touch event to the view, with pointers at the given x, y pairs. */
    private void touch(View view, int action, float... xy) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < properties.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        time += 50;
        view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, properties.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private void drag(View view, float dx, float dy) {
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy);
        touch(view, MotionEvent.ACTION_UP, 100 + dx, 100 + dy);
    }

    /** Drags the blur slider from its start to the given x. */
    private void slideBlur(float x) {
        SeekBar seekBar = find(R.id.seekbar);
        touch(seekBar, MotionEvent.ACTION_DOWN, 0, seekBar.getHeight() / 2f);
        touch(seekBar, MotionEvent.ACTION_MOVE, x, seekBar.getHeight() / 2f);
        touch(seekBar, MotionEvent.ACTION_UP, x, seekBar.getHeight() / 2f);
    }

    @Test
    public void opensPhotoBlurredInsideTheDefaultFrame() throws IOException {
        start(true);
        Bitmap photo = bitmap(R.id.img_main);
        assertEquals(300, photo.getWidth());
        assertTrue(bitmap(R.id.img_bg).sameAs(BitmapUtils.blurBitmap(activity, photo, 50)));
        assertFalse(bitmap(R.id.img_bg).sameAs(photo));
        assertTrue(shows(find(R.id.frame_image).getBackground(), R.drawable.f1));
        // The round mask ff1 hides the corners.
        Bitmap masked = draw(find(R.id.pip_frame));
        assertEquals(0, Color.alpha(masked.getPixel(masked.getWidth() / 5, masked.getHeight() / 5)));
        assertEquals(255, Color.alpha(masked.getPixel(masked.getWidth() / 2, masked.getHeight() / 2)));
        assertTrue(((RecyclerView) find(R.id.res_vault)).getAdapter() instanceof FrameAdapter);
    }
}
