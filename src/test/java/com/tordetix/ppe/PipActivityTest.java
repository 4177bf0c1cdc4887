/*
 * Robolectric tests that drive PipActivity as a user would. Each test calls start to open the
 * editor on a generated 300 x 200 photo. It then clicks buttons and list items, sends synthetic
 * touch events and lets the main looper run so posted work completes. Only then does it check
 * views, bitmaps, stored preferences and started activities. The RedGPUImage shadow, switched on
 * per test through Config, paints every filtered result red so an applied effect is easy to spot.
 */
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PipActivityTest {
    private PipActivity activity;
    /**
     * Event time in milliseconds, raised by 50 for every synthetic touch. Events therefore stay in
     * rising order across helpers, and the two taps of doubleTap land close enough together to
     * count as a double tap.
     */
    private long time;

    /** A GPU whose every effect paints the picture red, so that an effect can be seen. */
    @Implements(GPUImage.class)
    public static class RedGPUImage extends ShadowGPUImage {
        @Override
        @Implementation
        protected Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
            // The filtered result is erased entirely, so any pixel of an effect target reads
            // Color.RED whatever filter was chosen.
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
        // The clip limits drawColor to the right half. The two halves then differ, so a blur
        // changes the pixels near the seam.
        canvas.clipRect(150, 0, 300, 200);
        canvas.drawColor(Color.YELLOW);
        // The photo is saved as PNG, so the colours survive exactly and decoded pixels can be
        // compared.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    private void start(boolean tutorialDone) throws IOException {
        // Setting needForTut to false marks the tutorial as done. commit writes synchronously, so
        // the value is in place before the activity is built.
        if (tutorialDone) RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putBoolean("needForTut", false).commit();
        // The photo Uri is the intent's data. setup takes the activity through create, start and
        // resume, and idle then runs whatever that posted to the main thread.
        activity = Robolectric.buildActivity(PipActivity.class, new Intent(Intent.ACTION_EDIT, photo())).setup().get();
        shadowOf(getMainLooper()).idle();
    }

    private <T extends View> T find(int id) {
        return activity.findViewById(id);
    }

    private void click(int id) {
        find(id).performClick();
        // Idling after each click lets any work the click posts finish before the next check.
        shadowOf(getMainLooper()).idle();
    }

    private void clickItem(int position) {
        // res_vault is the bottom list, so position counts within whichever adapter it holds at
        // the time. The row must already be laid out, or the holder lookup returns null.
        RecyclerView list = find(R.id.res_vault);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private Bitmap bitmap(int id) {
        // Assumes the ImageView holds a BitmapDrawable, as it does after setImageBitmap.
        return ((BitmapDrawable) ((ImageView) find(id)).getDrawable()).getBitmap();
    }

    private boolean shows(Drawable drawable, int resId) {
        // sameAs compares size, config and every pixel, so this checks what is shown rather than
        // object identity.
        return ((BitmapDrawable) drawable).getBitmap().sameAs(((BitmapDrawable) activity.getDrawable(resId)).getBitmap());
    }

    private static Bitmap draw(View view) {
        // The view needs a non-zero laid-out size, because createBitmap rejects zero sizes.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Sends one touch event to the view, with pointers at the given x, y pairs. */
    private void touch(View view, int action, float... xy) {
        // Pointer ids run 0, 1 and so on, in the order of the x, y pairs.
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
        // Coordinates are relative to the receiving view. With no offset the raw coordinates equal
        // them, which the sticker drag relies on.
        view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, properties.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private void drag(View view, float dx, float dy) {
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        // A single move goes straight to the target, so a drag is one step of dx, dy.
        touch(view, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy);
        touch(view, MotionEvent.ACTION_UP, 100 + dx, 100 + dy);
    }

    private void doubleTap(View view) {
        for (int i = 0; i < 2; i++) {
            touch(view, MotionEvent.ACTION_DOWN, 10, 10);
            touch(view, MotionEvent.ACTION_UP, 10, 10);
        }
    }

    /** Drags the blur slider from its start to the given x. */
    private void slideBlur(float x) {
        SeekBar seekBar = find(R.id.seekbar);
        // Touches run along the middle of the bar's height, starting from its left edge at x 0.
        touch(seekBar, MotionEvent.ACTION_DOWN, 0, seekBar.getHeight() / 2f);
        touch(seekBar, MotionEvent.ACTION_MOVE, x, seekBar.getHeight() / 2f);
        touch(seekBar, MotionEvent.ACTION_UP, x, seekBar.getHeight() / 2f);
    }

    @Test
    public void opensPhotoBlurredInsideTheDefaultFrame() throws IOException {
        start(true);
        Bitmap photo = bitmap(R.id.img_main);
        assertEquals(300, photo.getWidth());
        // The background must equal a fresh blur of the loaded photo with radius 50.
        assertTrue(bitmap(R.id.img_bg).sameAs(BitmapUtils.blurBitmap(activity, photo, 50)));
        assertFalse(bitmap(R.id.img_bg).sameAs(photo));
        assertTrue(shows(find(R.id.frame_image).getBackground(), R.drawable.f1));
        // The round mask ff1 hides the corners.
        Bitmap masked = draw(find(R.id.pip_frame));
        assertEquals(0, Color.alpha(masked.getPixel(masked.getWidth() / 5, masked.getHeight() / 5)));
        assertEquals(255, Color.alpha(masked.getPixel(masked.getWidth() / 2, masked.getHeight() / 2)));
        // Frame mode is the starting tool, so the bottom list holds frames.
        assertTrue(((RecyclerView) find(R.id.res_vault)).getAdapter() instanceof FrameAdapter);
        // A Uri that can't be read closes the editor with a message.
        activity = Robolectric.buildActivity(PipActivity.class, new Intent(Intent.ACTION_EDIT, Uri.fromFile(new File("missing.jpg")))).setup().get();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.error_on_load), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tutorialWalksThroughItsStepsOnceAndBlocksTheRest() throws IOException {
        // start(false) doesn't mark the tutorial done, and Robolectric starts each test with empty
        // preferences, so the tutorial shows.
        start(false);
        TutorialFragment tutorial = (TutorialFragment) activity.getFragmentManager().findFragmentById(R.id.tutorial_container);
        assertNotNull(tutorial);
        // While the tutorial runs, back and save do nothing: the editor stays open and no activity
        // is started.
        click(R.id.btn_back);
        click(R.id.btn_save);
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Frame choices are blocked as well, so the frame stays f1.
        clickItem(1);
        assertTrue(shows(find(R.id.frame_image).getBackground(), R.drawable.f1));

        // A drag during the frame step advances to the image step, which shows as the image
        // radio's "checked" tag.
        drag(find(R.id.main_frame), 30, 0);
        assertEquals("checked", find(R.id.radio_image).getTag());
        // A drag during the image step advances to the effect step, which makes radio2 visible.
        drag(find(R.id.main_frame), 30, 0);
        assertEquals(View.VISIBLE, find(R.id.radio2).getVisibility());
        ((ViewGroup) tutorial.getView()).getChildAt(1).performClick();
        assertEquals(View.VISIBLE, find(R.id.seekbar).getVisibility());
        // Moving the blur slider completes the last step: the done flag is stored and the fragment
        // is removed.
        slideBlur(100);
        shadowOf(getMainLooper()).idle();
        assertFalse(activity.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getBoolean("needForTut", true));
        assertNull(activity.getFragmentManager().findFragmentById(R.id.tutorial_container));

        // A second start that doesn't force the flag still skips the tutorial, because the stored
        // flag persists within the test. The editor then opens in frame mode.
        start(false);
        assertNull(activity.getFragmentManager().findFragmentById(R.id.tutorial_container));
        assertEquals("checked", find(R.id.radio_frame).getTag());
    }

    @Test
    public void choosingAFrameChangesItsDrawablesAndResetsItsPlace() throws IOException {
        start(true);
        // With image mode on, the frame is moved, scaled and turned by hand. Choosing the second
        // frame must then swap in frame f2, hint fs2 and its mask, and put the frame back at x 0,
        // scale 1 and rotation 0.
        click(R.id.radio_image);
        View frame = find(R.id.pip_frame_layout);
        frame.setX(40);
        frame.setScaleX(2);
        frame.setRotation(30);
        clickItem(1);
        assertTrue(shows(find(R.id.frame_image).getBackground(), R.drawable.f2));
        assertTrue(shows(find(R.id.img_hint).getBackground(), R.drawable.fs2));
        // The square mask ff2 keeps what the round one hid.
        Bitmap masked = draw(find(R.id.pip_frame));
        assertEquals(255, Color.alpha(masked.getPixel(masked.getWidth() / 5, masked.getHeight() / 5)));
        assertEquals(0, frame.getX(), 0);
        assertEquals(1, frame.getScaleX(), 0);
        assertEquals(0, frame.getRotation(), 0);
    }

    @Test
    public void frameModeDragsPinchesAndTurnsTheFrameUntilTappedOff() throws IOException {
        start(true);
        View parent = find(R.id.main_frame), frame = find(R.id.pip_frame_layout);
        // In frame mode, a drag on the editor moves the frame by the same distance.
        drag(parent, 30, 20);
        assertEquals(30, frame.getX(), 0.01);
        assertEquals(20, frame.getY(), 0.01);
        touch(parent, MotionEvent.ACTION_DOWN, 100, 100);
        // The second finger goes down at index 1, which is encoded into the action with
        // ACTION_POINTER_INDEX_SHIFT.
        touch(parent, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 100, 150, 100);
        // The span goes from 50 to 100, so the scale doubles.
        touch(parent, MotionEvent.ACTION_MOVE, 100, 100, 200, 100);
        // The second finger moves from right of the first to below it at the same distance: the
        // scale is unchanged and the rotation gains 90 degrees.
        touch(parent, MotionEvent.ACTION_MOVE, 100, 100, 100, 200);
        touch(parent, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 100, 100, 200);
        touch(parent, MotionEvent.ACTION_UP, 100, 100);
        // After both fingers lift, the frame keeps scale 2 and rotation 90.
        assertEquals(2, frame.getScaleX(), 0.01);
        assertEquals(90, frame.getRotation(), 0.01);

        // Clicking the checked frame radio turns frame mode off, so the next drag leaves the frame
        // at x 30.
        click(R.id.radio_frame);
        assertEquals("unchecked", find(R.id.radio_frame).getTag());
        drag(parent, 30, 20);
        assertEquals(30, frame.getX(), 0.01);
    }

    @Test
    public void imageModeDragsThePhotoAndEndsFrameMode() throws IOException {
        start(true);
        // Choosing image mode unchecks frame mode, and a drag then moves the photo rather than the
        // frame.
        click(R.id.radio_image);
        assertEquals("unchecked", find(R.id.radio_frame).getTag());
        drag(find(R.id.main_frame), 30, 20);
        assertEquals(30, find(R.id.img_main).getX(), 0.01);
        assertEquals(0, find(R.id.pip_frame_layout).getX(), 0);
    }

    @Test
    @Config(shadows = RedGPUImage.class)
    public void effectsChangeTheChosenTargetAndOriginalRestoresIt() throws IOException {
        start(true);
        Bitmap photo = bitmap(R.id.img_main);
        click(R.id.btn_effect);
        // With the background target, the blurred background turns red while the photo keeps the
        // very same bitmap object.
        click(R.id.radio_background);
        clickItem(1);
        assertEquals(Color.RED, bitmap(R.id.img_bg).getPixel(0, 0));
        assertSame(photo, bitmap(R.id.img_main));
        // With the foreground target, the second effect turns the photo red.
        click(R.id.radio_foreground);
        clickItem(2);
        assertEquals(Color.RED, bitmap(R.id.img_main).getPixel(0, 0));
        // With both targets, Original puts back the unfiltered photo object and the radius-50
        // blur.
        click(R.id.radio_both);
        clickItem(0);
        assertSame(photo, bitmap(R.id.img_main));
        assertTrue(bitmap(R.id.img_bg).sameAs(BitmapUtils.blurBitmap(activity, photo, 50)));
    }

    @Test
    @Config(shadows = RedGPUImage.class)
    public void blurSliderReblursTheBackgroundAndKeepsItsEffect() throws IOException {
        start(true);
        Bitmap photo = bitmap(R.id.img_main);
        click(R.id.btn_effect);
        click(R.id.radio_background);
        clickItem(1);
        // btn_bg opens the blur slider. Reblurring keeps the red of the background effect, checked
        // here at the picture's centre.
        click(R.id.btn_bg);
        slideBlur(40);
        assertEquals(Color.RED, bitmap(R.id.img_bg).getPixel(150, 100));
        // After Original, the next blur starts from the photo again.
        click(R.id.btn_effect);
        clickItem(0);
        click(R.id.btn_bg);
        slideBlur(80);
        // The blur radius is the slider's progress. It must differ from 50 so that the comparison
        // proves a reblur happened.
        int radius = ((SeekBar) find(R.id.seekbar)).getProgress();
        assertTrue(radius != 50);
        assertTrue(bitmap(R.id.img_bg).sameAs(BitmapUtils.blurBitmap(activity, photo, radius)));
    }

    @Test
    public void stickersAreAddedSelectedMovedAndResized() throws IOException {
        start(true);
        // btn_smiley switches the list to stickers, and each item click adds that item's sticker
        // to sticker_container in order.
        click(R.id.btn_smiley);
        clickItem(0);
        clickItem(1);
        ViewGroup stickers = find(R.id.sticker_container);
        StickerView first = (StickerView) stickers.getChildAt(0), second = (StickerView) stickers.getChildAt(1);
        // New stickers start at x = 360 / 2 - 70, which is 110, and only the newest keeps its
        // border.
        assertEquals(360 / 2 - 70, second.getX(), 0);
        assertTrue(second.getBorderVisbilty());
        assertFalse(first.getBorderVisbilty());

        // A touch down selects the first sticker: the size slider appears, and bringToFront moves
        // the sticker to the last child index.
        touch(first, MotionEvent.ACTION_DOWN, 10, 10);
        assertEquals(View.VISIBLE, find(R.id.layout_seekbar).getVisibility());
        assertSame(first, stickers.getChildAt(1));
        touch(first, MotionEvent.ACTION_MOVE, 30, 10);
        touch(first, MotionEvent.ACTION_UP, 30, 10);
        // A 20-pixel raw move carries the sticker from 110 to 130.
        assertEquals(360 / 2 - 70 + 20, first.getX(), 0);
        ((SeekBar) find(R.id.seekBar2)).setProgress(80);
        assertEquals(1.5, first.getScaleX(), 0.01);
        assertEquals(1, second.getScaleX(), 0);

        // A touch on the background drops the selection, hiding both the border and the slider.
        touch(find(R.id.img_bg), MotionEvent.ACTION_DOWN, 5, 5);
        assertFalse(first.getBorderVisbilty());
        assertEquals(View.GONE, find(R.id.layout_seekbar).getVisibility());
    }

    @Test
    public void textStickersAreAddedEditedOnDoubleTapAndCancelChangesNothing() throws IOException {
        start(true);
        ViewGroup stickers = find(R.id.sticker_container);
        click(R.id.btn_text);
        // The text tool starts TextActivity for a result with request code 9082.
        IntentForResult add = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(9082, add.requestCode);
        assertEquals(TextActivity.class.getName(), add.intent.getComponent().getClassName());
        // The result copies the request's extras and adds the text. receiveResult finds the
        // request code from the started intent.
        shadowOf(activity).receiveResult(add.intent, Activity.RESULT_OK, new Intent().putExtras(add.intent).putExtra("text", "Hello"));
        TextStickerView text = (TextStickerView) stickers.getChildAt(0);
        assertEquals("Hello", text.getTextInfo().getText());

        // A double tap on the sticker starts the edit request, carrying the sticker's current
        // text.
        doubleTap(text);
        IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("Hello", edit.intent.getStringExtra("text"));
        // An OK edit result changes the existing sticker instead of adding a new one.
        shadowOf(activity).receiveResult(edit.intent, Activity.RESULT_OK, new Intent().putExtras(edit.intent).putExtra("text", "Bye"));
        assertEquals(1, stickers.getChildCount());
        assertEquals("Bye", text.getTextInfo().getText());

        doubleTap(text);
        // A cancelled edit changes nothing. A later result on the add request adds a second
        // sticker and leaves the first one at "Bye".
        shadowOf(activity).receiveResult(edit.intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, stickers.getChildCount());
        shadowOf(activity).receiveResult(add.intent, Activity.RESULT_OK, new Intent().putExtras(add.intent).putExtra("text", "Again"));
        assertEquals(2, stickers.getChildCount());
        assertEquals("Bye", text.getTextInfo().getText());
    }

    @Test
    public void saveWritesTheSquareAsJpegAndHomeClosesBothScreens() throws Exception {
        start(true);
        click(R.id.btn_save);
        // The save screen isn't started at once, so this polls up to 100 rounds of 50 ms, idling
        // the looper each time, until it appears.
        IntentForResult save = null;
        for (int i = 0; i < 100 && save == null; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
            save = shadowOf(activity).getNextStartedActivityForResult();
        }
        // Request 977 starts SaveActivity with the file's path in the "path" extra.
        assertEquals(977, save.requestCode);
        String path = save.intent.getStringExtra("path");
        // The file goes in a folder named after the app under external storage, with a name
        // starting "Image-".
        assertTrue(path.startsWith(new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.app_name)) + "/Image-"));
        BitmapFactory.Options options = new BitmapFactory.Options();
        BitmapFactory.decodeFile(path, options);
        // Decoding fills outMimeType and the size, and the JPEG must match the editor square.
        assertEquals("image/jpeg", options.outMimeType);
        assertEquals(find(R.id.main_frame).getWidth(), options.outWidth);
        assertEquals(find(R.id.main_frame).getHeight(), options.outHeight);

        SaveActivity saved = Robolectric.buildActivity(SaveActivity.class, save.intent).setup().get();
        assertNotNull(((ImageView) saved.findViewById(R.id.img_saved)).getDrawable());
        // Back leaves the result at RESULT_CANCELED, which keeps the editor open. Home sets
        // RESULT_OK, which closes the editor.
        saved.onBackPressed();
        shadowOf(activity).receiveResult(save.intent, shadowOf(saved).getResultCode(), null);
        assertFalse(activity.isFinishing());
        saved = Robolectric.buildActivity(SaveActivity.class, save.intent).setup().get();
        saved.findViewById(R.id.btn_home).performClick();
        assertTrue(saved.isFinishing());
        shadowOf(activity).receiveResult(save.intent, shadowOf(saved).getResultCode(), null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backClosesTheEditor() throws IOException {
        start(true);
        click(R.id.btn_back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bitmapUtilsRefuseUnreadableUrisAndLeaveTheSourceAlone() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        File notAnImage = new File(context.getCacheDir(), "note.txt");
        new FileOutputStream(notAnImage).close();
        // A missing file and an empty one must both throw IOException; fail names whichever file
        // didn't.
        for (File file : new File[]{new File("missing.jpg"), notAnImage}) {
            try {
                BitmapUtils.loadBitmap(Uri.fromFile(file), context, 100);
                fail(file.getName());
            } catch (IOException expected) {
            }
        }
        // before is an immutable snapshot, used to prove that blurBitmap left source unchanged.
        Bitmap source = BitmapFactory.decodeFile(photo().getPath()), before = source.copy(source.getConfig(), false);
        // Radius 0 must return an equal copy, and radius 10 a changed one.
        assertTrue(BitmapUtils.blurBitmap(context, source, 0).sameAs(source));
        assertFalse(BitmapUtils.blurBitmap(context, source, 10).sameAs(source));
        assertTrue(source.sameAs(before));
    }
}
