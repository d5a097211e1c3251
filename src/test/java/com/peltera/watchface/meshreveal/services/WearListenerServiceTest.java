/*
 * Tests how WearListenerService.onDataChanged applies data sent from the watch. The cases cover
 * status values, start and stop requests, a theme file written to disk, settings stored by per-key
 * rules, third-party complication data, and a switch turned off mid-animation. Results are read
 * from the shared preferences, from the app's files and from MainActivity's preview bitmap. Later
 * frames draw into that same bitmap, so a count taken after idling the looper sees changes. The
 * helpers build settings maps, count pixels of one colour in a box, and sample the date slot's
 * arc.
 */
package com.peltera.watchface.meshreveal.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataMap;
import com.peltera.watchface.meshreveal.FaceWaiter;
import com.peltera.watchface.meshreveal.R;
import com.peltera.watchface.meshreveal.Services;
import com.peltera.watchface.meshreveal.Watch;
import com.peltera.watchface.meshreveal.watchface.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WearListenerServiceTest {

    private Context context;
    private SharedPreferences prefs;
    private WearListenerService listener;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences("MeshReVeal_Prefs", 0);
        // A fresh listener per test; all of them share one preferences file, which the tests seed
        // and read.
        listener = Robolectric.buildService(WearListenerService.class).create().get();
    }

    private File appFile(String name) {
        // Resolves a name inside the app's private data folder, built from the data directory and
        // the package name.
        return new File(Environment.getDataDirectory(), "data/" + context.getPackageName() + "/" + name);
    }

    private Bitmap launchPreview() throws InterruptedException {
        // The hands are set near 12:00, so they cross neither the date nor the step slot.
        int offset = (int) ((720 - System.currentTimeMillis() / 60000 % 1440 + 1440) % 1440);
        // Folds the offset into -720..720: 1230 becomes -210.
        offset = offset > 720 ? offset - 1440 : offset;
        // Formats -210 as "GMT-03:30". The hands then sit near 12:00 for as long as the test runs.
        prefs.edit().putString("analogTimeZoneSelectedId", String.format("GMT%s%02d:%02d",
                offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return FaceWaiter.waitForFace((ImageView) activity.findViewById(R.id.watch_face_preview));
    }

    /**
     * Every settings delivery in these tests carries syncAllToPhone true next to the key being
     * changed.
     */
    private static DataMap settings(String key, boolean value) {
        DataMap dataMap = new DataMap();
        dataMap.putBoolean("syncAllToPhone", true);
        dataMap.putBoolean(key, value);
        return dataMap;
    }

    /** Pixels of the given colour in the box of half-size rx by ry around (x, y). */
    static int count(Bitmap face, int x, int y, int rx, int ry, int colour) {
        int found = 0;
        // Both bounds are inclusive, so the box holds (2rx+1)(2ry+1) pixels. For example, 50 by 60
        // gives 101 × 121 = 12221. The box must lie inside the bitmap, or getPixel throws.
        for (int i = x - rx; i <= x + rx; i++) {
            for (int j = y - ry; j <= y + ry; j++) {
                if (face.getPixel(i, j) == colour) {
                    found++;
                }
            }
        }
        return found;
    }

    /** Samples, one a degree, on the date slot's circle in the seconds colour, where a ranged value draws its arc. */
    private static int dateArcPixels(Bitmap face) {
        int found = 0;
        for (int degree = 0; degree < 360; degree++) {
            double a = Math.toRadians(degree);
            // Samples a circle of radius 52.7 around (300, 440.2) on the 600 px face. The cast
            // truncates, and only an exact colour match counts.
            if (face.getPixel((int) (300 + 52.7 * Math.cos(a)), (int) (440.2 + 52.7 * Math.sin(a))) == Color.parseColor("#ff5252")) {
                found++;
            }
        }
        return found;
    }

    @Test
    public void statusAndRequestsFromTheWatch() {
        DataMap status = new DataMap();
        status.putString("watchBuild", "2.1");
        status.putString("watchBattery", "64%");
        // A delivery that goes well prints no stack trace.
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Captures standard error so that any stack trace printed while handling the status can be
        // found in the output.
        System.setErr(new PrintStream(printed));
        try {
            listener.onDataChanged(Watch.send(status));
        } finally {
            // Restores the real stream even if the delivery throws, so later tests still print
            // normally.
            System.setErr(err);
        }
        assertFalse(printed.toString(), printed.toString().contains("Exception"));
        assertEquals("2.1", prefs.getString("watchBuild", null));
        assertEquals("64%", prefs.getString("watchBattery", null));
        // Status from the watch also marks the watch face as active.
        assertTrue(prefs.getBoolean("isWatchfaceActive", false));

        listener.onDataChanged(Watch.send(settings("requestStart", true)));
        assertEquals("Start", Services.lastStarted(RefreshService.class).getAction());

        // A placed widget keeps the services running.
        prefs.edit().putBoolean("isSmallWidgetActive", true).commit();
        listener.onDataChanged(Watch.send(settings("requestStop", true)));
        assertFalse(prefs.getBoolean("isWatchfaceActive", true));
        // With a widget placed, no stop intent reaches the refresh service at all.
        assertNull(Services.lastStarted(RefreshService.class));

        prefs.edit().putBoolean("isSmallWidgetActive", false).commit();
        listener.onDataChanged(Watch.send(settings("requestStop", true)));
        assertEquals("Stop", Services.lastStarted(RefreshService.class).getAction());
        // A full stop also stops the weather service.
        assertEquals(WeatherService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void themeFileIsWrittenLineByLine() throws Exception {
        DataMap theme = new DataMap();
        // The theme's name comes first, followed by key=value lines. The file must hold exactly
        // these lines, in order.
        theme.putStringArrayList("themeFile", new ArrayList<>(Arrays.asList("Ocean", "backgroundColorPicker=-16777088")));
        listener.onDataChanged(Watch.send(theme));
        assertEquals(Arrays.asList("Ocean", "backgroundColorPicker=-16777088"),
                Files.readAllLines(appFile("Color Themes/MeshReVeal.thm").toPath()));
    }

    @Test
    public void everyEventOfOneDeliveryIsHandled() {
        DataMap status = new DataMap();
        status.putString("watchBuild", "2.2");
        // One delivery carries three events. All of them must be applied, not just the first.
        listener.onDataChanged(Watch.send(status, settings("isRomanRadio", true), settings("isGlowSwitch", false)));
        assertEquals("2.2", prefs.getString("watchBuild", null));
        assertTrue(prefs.getBoolean("isRomanRadio", false));
        assertFalse(prefs.getBoolean("isGlowSwitch", true));
    }

    @Test
    public void settingsAreStoredByTheirRules() {
        // Seeding these as true makes it visible when the delivery turns them off.
        prefs.edit().putBoolean("isWatchSwitch", true).putBoolean("isPhoneSwitch", true)
                .putBoolean("isDateSwitch", true).commit();
        DataMap dataMap = settings("isThirdPartyCompWatch", true);
        dataMap.putBoolean("isDateSwitch", false);
        dataMap.putBoolean("isStepSwitch", true);
        dataMap.putInt("screenMode", 2);
        dataMap.putString("digitalTimeZoneSelectedId", "Asia/Tokyo");
        listener.onDataChanged(Watch.send(dataMap));

        // A third-party complication turns the built-in switches of its slot off.
        assertTrue(prefs.getBoolean("isThirdPartyCompWatch", false));
        assertFalse(prefs.getBoolean("isWatchSwitch", true));
        assertFalse(prefs.getBoolean("isPhoneSwitch", true));
        // A false switch goes only to its "...Temp" key; a true one to the switch.
        assertTrue(prefs.getBoolean("isDateSwitch", false));
        // The false value lands only in the "Temp" key; the switch itself keeps its earlier true.
        assertFalse(prefs.getBoolean("isDateSwitchTemp", true));
        assertTrue(prefs.getBoolean("isStepSwitch", false));
        assertEquals(2, prefs.getInt("screenMode", 0));
        assertEquals("Asia/Tokyo", prefs.getString("digitalTimeZoneSelectedId", null));
    }

    @Test
    public void thirdPartyComplicationsAreStoredAndDrawnInTheirSlots() throws Exception {
        // The arc count before any complication data covers whatever the hands already put on that
        // circle. It is subtracted later.
        Bitmap face = launchPreview();
        int before = dateArcPixels(face);

        Bitmap sent = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        sent.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        sent.compress(Bitmap.CompressFormat.PNG, 100, png);
        DataMap ranged = new DataMap();
        ranged.putBoolean("syncCompDataToPhone", true);
        ranged.putInt("complicationId", 1);
        ranged.putAsset("iconImage", Asset.createFromBytes(png.toByteArray()));
        ranged.putString("string1", "35");
        ranged.putString("string2", "%");
        // 35 between 10 and 60: half the range.
        ranged.putFloatArray("rangeArray", new float[] {35f, 10f, 60f});
        ranged.putBoolean("isLongText", false);
        listener.onDataChanged(Watch.send(ranged));
        // Stored as underscore-joined fields: range flag, the two strings, value, minimum, maximum
        // and long-text flag. Id 1 goes to the date slot.
        assertEquals("true_35_%_35.0_10.0_60.0_false", prefs.getString("COMPLICATION_DATE_DATA", null));
        Bitmap icon = BitmapFactory.decodeFile(appFile("icons/MeshReVeal_COMPLICATION_DATE_icon.png").getPath());
        assertNotNull(icon);
        assertEquals(Color.BLUE, icon.getPixel(16, 16));

        DataMap longText = new DataMap();
        longText.putBoolean("syncCompDataToPhone", true);
        longText.putInt("complicationId", 5);
        // A "_" in the text is part of it and shifts no later field.
        longText.putString("string1", "Team_meeting at noon");
        longText.putBoolean("isLongText", true);
        listener.onDataChanged(Watch.send(longText));
        // Id 5 goes to the step slot. A missing string2 is stored as "-" and a missing range as
        // -1.0.
        assertEquals("false_Team_meeting at noon_-_-1.0_-1.0_-1.0_true", prefs.getString("COMPLICATION_STEP_DATA", null));
        // The slots are not switched to third party yet, so the text is stored but nothing white
        // is drawn there.
        assertEquals(0, count(face, 433, 300, 45, 45, Color.WHITE));

        DataMap slots = settings("isThirdPartyCompDate", true);
        slots.putBoolean("isThirdPartyCompStep", true);
        listener.onDataChanged(Watch.send(slots));
        // 100 ms of looper time lets the face redraw with both slots now showing third-party data.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        int after = dateArcPixels(face);
        // Half of 340 degrees: about 170 of the 360 samples, well above what a second hand covers.
        assertTrue("arc " + before + " -> " + after, after - before > 120 && after - before < 200);
        assertTrue("long text", count(face, 433, 300, 45, 45, Color.WHITE) > 20);
    }

    @Test
    public void switchTurnedOffOnTheWatchSlidesTheWingBack() throws Exception {
        prefs.edit().putBoolean("isStepSwitch", true).putBoolean("isAnimated", true).commit();
        Bitmap face = launchPreview();
        // The step wing (a 120x150 ellipse resting at 451,305) leaves as the face starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        int wing = Color.parseColor("#9e9e9e");
        // A hand's blended edge may match the wing's grey in a pixel or two; the wing itself is thousands.
        assertTrue(count(face, 451, 305, 50, 60, wing) < 50);

        listener.onDataChanged(Watch.send(settings("isStepSwitch", false)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        int sliding = count(face, 451, 305, 50, 60, wing);
        // The switch still reads true while the wing slides back; the earlier check expects it
        // false only once the animation has ended.
        assertTrue(prefs.getBoolean("isStepSwitch", false));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        int resting = count(face, 451, 305, 50, 60, wing);
        // Most of the box even where a hand crosses it.
        assertTrue("sliding " + sliding + ", resting " + resting, sliding > 0 && sliding < resting && resting > 6000);
        assertFalse(prefs.getBoolean("isStepSwitch", true));
    }
}
