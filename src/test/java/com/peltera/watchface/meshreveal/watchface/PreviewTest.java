/*
 * Tests MainActivity's watch face preview. The face is a 600 px round bitmap whose corners are
 * masked off and whose second hand follows the wall clock, located by the angle of its red pixels.
 * A time-zone broadcast moves the calendar that follows the device, while the analog calendar
 * keeps the zone picked in the preferences. Destroying the activity unregisters its time-zone
 * receiver.
 */
package com.peltera.watchface.meshreveal.watchface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.ImageView;

import com.peltera.watchface.meshreveal.FaceWaiter;
import com.peltera.watchface.meshreveal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class PreviewTest {

    /** The mean angle, clockwise from 12, of the second hand's red pixels 250 px from the centre. */
    static double secondHandAngle(Bitmap face) {
        double sumSin = 0, sumCos = 0;
        // 3600 samples, one every tenth of a degree, on a radius of 250 around (300, 300). x uses
        // sin and y uses -cos, so angles run clockwise from 12.
        for (int tenth = 0; tenth < 3600; tenth++) {
            double angle = Math.toRadians(tenth / 10.0);
            int pixel = face.getPixel((int) (300 + 250 * Math.sin(angle)), (int) (300 - 250 * Math.cos(angle)));
            // A loose test for red, so that the hand's blended edge pixels count too.
            if (Color.red(pixel) > 200 && Color.green(pixel) < 120 && Color.blue(pixel) < 120) {
                sumSin += Math.sin(angle);
                sumCos += Math.cos(angle);
            }
        }
        assertTrue("no second hand", sumSin != 0 || sumCos != 0);
        // Averaging sines and cosines handles the wrap at 12: samples at 359.9 and 0.1 average to
        // 0, not 180. The result is mapped into 0..360.
        return (Math.toDegrees(Math.atan2(sumSin, sumCos)) + 360) % 360;
    }

    @Test
    public void launcherShowsTheFaceAndTheSecondHandMoves() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Bitmap face = FaceWaiter.waitForFace((ImageView) activity.findViewById(R.id.watch_face_preview));

        // Round: the mask clears the corners; the background fills the middle.
        assertEquals(600, face.getWidth());
        // The corner pixel (5, 5) is fully transparent, while a point inside the circle is opaque.
        assertEquals(0, Color.alpha(face.getPixel(5, 5)));
        assertEquals(255, Color.alpha(face.getPixel(300, 420)));
        double before = secondHandAngle(face);

        // The hands follow the real clock: the frame after two seconds shows them moved on.
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The wrap keeps the difference positive when the hand passes 12, for example from 355 to
        // 7 gives 12.
        double moved = (secondHandAngle(face) - before + 360) % 360;
        // Two seconds is 12 degrees; the 6 to 24 window allows for frame timing.
        assertTrue("moved " + moved, moved >= 6 && moved <= 24);
    }

    @Test
    public void timeZoneChangeMovesOnlyTheCalendarThatFollowsTheDevice() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("MeshReVeal_Prefs", 0).edit()
                .putString("analogTimeZoneSelectedId", "Europe/Oslo").commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        FaceWaiter.waitForFace((ImageView) controller.get().findViewById(R.id.watch_face_preview));
        // Read by reflection, since the calendars are private to the drawing object.
        DrawWatchFace drawWatchFace = ReflectionHelpers.getField(controller.get(), "drawWatchFace");

        TimeZone deviceZone = TimeZone.getDefault();
        try {
            // The default zone and the broadcast are changed together, and the old zone is
            // restored in finally so later tests run in the device's zone.
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
            context.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED).putExtra("time-zone", "Asia/Tokyo"));
            // Idling the main looper delivers the broadcast before the calendars are read.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            TimeZone.setDefault(deviceZone);
        }
        Calendar digitalCalendar = ReflectionHelpers.getField(drawWatchFace, "digitalCalendar");
        Calendar analogCalendar = ReflectionHelpers.getField(drawWatchFace, "analogCalendar");
        assertEquals("Asia/Tokyo", digitalCalendar.getTimeZone().getID());
        assertEquals("Europe/Oslo", analogCalendar.getTimeZone().getID());

        // Closing the screen unregisters the receiver.
        controller.destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(
                new Intent(Intent.ACTION_TIMEZONE_CHANGED)).isEmpty());
    }
}
