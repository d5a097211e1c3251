/*
 * Draws the face onto the home-screen wallpaper surface and keeps redrawing it while the wallpaper
 * is visible. Each engine builds one DrawWatchFace sized to half the screen width. Becoming
 * visible draws a frame at once. Every frame then reposts itself on the main-thread handler after
 * the "updateTime" preference, used as milliseconds and 30 when unset. Hiding or destroying the
 * engine removes the pending frame, so no loop runs while it is hidden.
 */
package com.peltera.watchface.meshreveal.services;

import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.peltera.watchface.meshreveal.watchface.DrawWatchFace;

/**
 * The live wallpaper: the face and its frame placed on the home screen.
 */
public class WatchFaceWallpaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new WatchFaceEngine();
    }

    private class WatchFaceEngine extends Engine {

        private final Handler handler = new Handler();
        private SurfaceHolder surfaceHolder;
        private DrawWatchFace drawWatchFace;
        /**
         * drawFrame reads this flag to decide whether to post the next frame, so it is set before
         * the first draw.
         */
        private boolean isVisible = false;

        private final Runnable drawRunnable = new Runnable() {
            @Override
            public void run() {
                drawFrame();
            }
        };

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            this.surfaceHolder = surfaceHolder;
            // The face takes half the screen width; its frame is about 1.5 times that.
            int size = getResources().getDisplayMetrics().widthPixels / 2;
            drawWatchFace = new DrawWatchFace(WatchFaceWallpaperService.this, null, false, size);
            drawWatchFace.resetEverything();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            isVisible = visible;
            if (visible) {
                drawFrame();
            } else {
                handler.removeCallbacks(drawRunnable);
            }
        }

        @Override
        public void onDestroy() {
            isVisible = false;
            handler.removeCallbacks(drawRunnable);
            super.onDestroy();
        }

        private void drawFrame() {
            Canvas canvas = surfaceHolder.lockCanvas();
            if (canvas != null) {
                try {
                    // The face is updated before the canvas is cleared to black; the second
                    // argument is half the canvas width, e.g. 540 for a 1080-pixel canvas.
                    drawWatchFace.onDraw();
                    canvas.drawColor(Color.BLACK);
                    drawWatchFace.setLiveWallpaper(canvas, canvas.getWidth() / 2f);
                } finally {
                    // Posting in finally hands the locked canvas back even if drawing throws; a
                    // null canvas skips drawing but still reaches the rescheduling below.
                    surfaceHolder.unlockCanvasAndPost(canvas);
                }
            }
            // Removing any pending frame first keeps the calls from onVisibilityChanged and from
            // the runnable from stacking two loops.
            handler.removeCallbacks(drawRunnable);
            if (isVisible) {
                handler.postDelayed(drawRunnable, getSharedPreferences("MeshReVeal_Prefs", MODE_PRIVATE).getInt("updateTime", 30));
            }
        }
    }
}
