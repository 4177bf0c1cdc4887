/*
 * Drives PipActivity through a full launch, drains the main looper, then draws the decor view into
 * an ARGB bitmap and saves it, printing the path.
 */
package com.tordetix.ppe;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, not a test: opens the editor on -Dimage=PATH (or on a picture of its own) as Android
 * starts it, lets the first layout pass run and writes a PNG of the window. The plain test run
 * skips it; run it by name: mvn -B test -Dtest=PipStart -Dimage=PATH
 */
@RunWith(RobolectricTestRunner.class)
public class PipStart {

    @Test
    public void start() throws IOException {
        String image = System.getProperty("image");
        // Uri.fromFile takes the path as given, so a relative -Dimage is first made absolute
        // against the working directory.
        Uri photo = image == null ? PipActivityTest.photo() : Uri.fromFile(new File(image).getAbsoluteFile());
        // setup() runs create, start, postCreate, resume and visible, as a real launch would.
        PipActivity activity = Robolectric.buildActivity(PipActivity.class, new Intent(Intent.ACTION_EDIT, photo)).setup().get();
        // Posted work runs now, so the window is laid out before its size is read;
        // Bitmap.createBitmap throws on a zero width or height.
        shadowOf(getMainLooper()).idle();
        View window = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        File file = new File("target/pip-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument is ignored.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }
}
