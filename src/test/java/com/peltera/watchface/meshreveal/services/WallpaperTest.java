/*
 * Drives the wallpaper engine of WatchFaceWallpaperService against a surface backed by a plain
 * bitmap, so drawn frames can be read pixel by pixel. The engine is created, given the holder and
 * made visible, and then the main looper is advanced to let frames draw. One test changes
 * "wallpaperPlacement" and checks the face and frame position for each value, then checks that a
 * hidden engine stops drawing. The other checks that the step wing has animated off the small
 * face.
 */
package com.peltera.watchface.meshreveal.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;
import android.view.SurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

    /** The wallpaper's surface: a 400x800 bitmap. */
    private static class BitmapSurfaceHolder implements SurfaceHolder {
        /**
         * lockCanvas hands out a new Canvas on this one bitmap each time and unlockCanvasAndPost
         * does nothing. Each frame therefore draws straight into `screen`, and the test reads it
         * directly.
         */
        final Bitmap screen = Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888);

        @Override public Canvas lockCanvas() { return new Canvas(screen); }
        @Override public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
        @Override public void unlockCanvasAndPost(Canvas canvas) { }
        @Override public void addCallback(Callback callback) { }
        @Override public void removeCallback(Callback callback) { }
        @Override public boolean isCreating() { return false; }
        @Override public void setType(int type) { }
        @Override public void setFixedSize(int width, int height) { }
        @Override public void setSizeFromLayout() { }
        @Override public void setFormat(int format) { }
        @Override public void setKeepScreenOn(boolean screenOn) { }
        /**
         * Matches the bitmap's size, so the engine lays the face out on a 400x800 screen.
         */
        @Override public Rect getSurfaceFrame() { return new Rect(0, 0, 400, 800); }
        @Override public Surface getSurface() { return null; }
    }

    @Test
    public void faceAndFrameArePlacedWhereTheSettingSays() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MeshReVeal_Prefs", 0);
        WallpaperService service = Robolectric.buildService(WatchFaceWallpaperService.class).create().get();
        WallpaperService.Engine engine = service.onCreateEngine();
        BitmapSurfaceHolder holder = new BitmapSurfaceHolder();
        // The holder has to be attached before visibility is turned on, or there is nothing to
        // draw into.
        engine.onCreate(holder);
        engine.onVisibilityChanged(true);

        // The face is half the 320 px display wide, its frame 1.48 times that (236 px), centred
        // horizontally: placement 2 puts the frame's top 2.5% down the screen, 3 its centre
        // half a frame above 66%, any other half a frame above 86%.
        int[][] placements = {{2, 20 + 118}, {3, 528 - 118}, {1, 688 - 118}};
        // Each placement is written and then given 40 ms of looper time, so the check reads a
        // frame drawn after the change.
        for (int[] placement : placements) {
            prefs.edit().putInt("wallpaperPlacement", placement[0]).commit();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
            int centreY = placement[1];
            assertEquals("face centre", Color.rgb(0xc0, 0xc0, 0xc0), holder.screen.getPixel(200, centreY));
            // x 300 is 100 px from the centre. That is outside the face's radius of 80 (160/2) and
            // inside the frame's radius of 118, so the pixel lies on the frame.
            assertEquals("frame", Color.parseColor("#37474f"), holder.screen.getPixel(200 + 100, centreY));
            // 125 px above the centre is past the frame's 118 px radius. The pixel must be black,
            // which also shows that the previous placement's drawing was cleared.
            assertEquals("cleared", Color.BLACK, holder.screen.getPixel(200, centreY - 125));
        }

        // Hidden, it draws no more frames.
        engine.onVisibilityChanged(false);
        // Red marks the screen. Any frame drawn after hiding would paint over it at the last face
        // centre, 688 - 118 = 570.
        holder.screen.eraseColor(Color.RED);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(Color.RED, holder.screen.getPixel(200, 570));
    }

    @Test
    public void wingsAnimateOnTheSmallWallpaperFace() {
        // Both switches are set before the engine is created, so the first frames already use
        // them.
        RuntimeEnvironment.getApplication().getSharedPreferences("MeshReVeal_Prefs", 0).edit()
                .putBoolean("isStepSwitch", true).putBoolean("isAnimated", true).commit();
        WallpaperService.Engine engine = Robolectric.buildService(WatchFaceWallpaperService.class).create().get().onCreateEngine();
        BitmapSurfaceHolder holder = new BitmapSurfaceHolder();
        engine.onCreate(holder);
        engine.onVisibilityChanged(true);
        // Two seconds of looper time let the wing's exit animation run to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // The 160 px face is centred at (200, 138); the step wing rests at (240, 139) and has left.
        int wing = WearListenerServiceTest.count(holder.screen, 240, 139, 8, 10, Color.parseColor("#9e9e9e"));
        assertTrue("wing " + wing, wing < 20);
    }
}
