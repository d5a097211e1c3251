package com.peltera.watchface.meshreveal.watchface;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.peltera.watchface.meshreveal.R;

/**
 * The launcher screen: the face drawn live into one ImageView.
 */
public class MainActivity extends Activity {

    /**
     * Kept so onDestroy can end the face started in onCreate.
     */
    private DrawWatchFace drawWatchFace;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ImageView imageView = (ImageView) findViewById(R.id.watch_face_preview);
        // 600 px is the width at which the preference listener animates the built-in switches.
        drawWatchFace = new DrawWatchFace(this, imageView, false, 600);
        drawWatchFace.createWatch();
    }

    @Override
    protected void onDestroy() {
        // The face is ended before super.onDestroy, while the activity and its ImageView still
        // exist.
        drawWatchFace.endWatchRefresh();
        drawWatchFace.onVisibilityChanged(false);
        super.onDestroy();
    }
}
