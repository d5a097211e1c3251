package com.peltera.watchface.meshreveal;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

/**
 * Waits for the face setup, which runs on a pool thread, and its first frame on the main looper.
 */
public class FaceWaiter {

    public static Bitmap waitForFace(ImageView imageView) throws InterruptedException {
        // 1000 tries 10 ms apart, so at least 10 s pass before the wait fails.
        for (int i = 0; i < 1000; i++) {
            // Running queued main-thread work lets the frame posted after setup be drawn.
            shadowOf(Looper.getMainLooper()).idle();
            // The layout's placeholder is a decoded resource; the face is drawn into a mutable bitmap.
            Bitmap shown = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
            if (shown.isMutable()) {
                return shown;
            }
            // The pause gives the pool thread time to finish the setup.
            Thread.sleep(10);
        }
        throw new AssertionError("the face was not drawn");
    }
}
