/*
 * Builds MainActivity under Robolectric, waits for the face to be drawn into the preview ImageView
 * and lets the main looper run another 200 ms of frames. It then writes that bitmap as a PNG and
 * prints its absolute path.
 */
package com.peltera.watchface.meshreveal;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ImageView;

import com.peltera.watchface.meshreveal.watchface.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Opens the app as the phone's launcher would, lets the face draw a few frames and writes what
 * the screen shows to target/preview.png.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewRun {

    @Test
    public void showPreview() throws Exception {
        // setup() takes the activity through create, start and resume, which starts the face
        // drawing.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageView imageView = activity.findViewById(R.id.watch_face_preview);
        Bitmap face = FaceWaiter.waitForFace(imageView);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The path is relative to the working directory, and the target folder has to exist or the
        // stream throws.
        File out = new File("target/preview.png").getAbsoluteFile();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value has no effect.
            face.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println(out.getPath());
    }
}
