/*
 * Tests the refresh service through the paths that start it in the app, using Robolectric. Placing
 * a large clock widget starts it with "Start", which stores the phone battery and redraws the
 * widget a minute later. Disabling the widget sends an intent with an empty action, which stops
 * the service unless the watch face is marked active. A sync request from the watch goes through
 * the wear listener and starts it with "Sync", which writes battery and weather to "/phone_data".
 * The tests seed the "MeshReVeal_Prefs" preferences and read results back from them.
 */
package com.peltera.watchface.meshreveal.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.ImageView;

import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.peltera.watchface.meshreveal.R;
import com.peltera.watchface.meshreveal.Services;
import com.peltera.watchface.meshreveal.Watch;
import com.peltera.watchface.meshreveal.utils.PelteraData;
import com.peltera.watchface.meshreveal.widgets.ClockWidgetLarge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RefreshServiceTest {

    private Context context;
    private SharedPreferences prefs;
    private ShadowAppWidgetManager widgetHost;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Mode 0 is Context.MODE_PRIVATE; every test in this package opens this same preferences
        // file.
        prefs = context.getSharedPreferences("MeshReVeal_Prefs", 0);
        widgetHost = shadowOf(AppWidgetManager.getInstance(context));
    }

    /**
     * The broadcast is sticky, so a later read of ACTION_BATTERY_CHANGED gets the last level sent.
     * The scale is 100, so the level is already a percentage: 42 is expected back as "42%".
     */
    private void batteryAt(int level) {
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    private Drawable widgetImage(int widgetId) {
        // Reads the drawable from the view the shadow widget manager built for this widget, so it
        // reflects the widget's latest update.
        return ((ImageView) widgetHost.getViewFor(widgetId).findViewById(R.id.widget_image)).getDrawable();
    }

    @Test
    public void placedWidgetStartsTheBatteryRefreshEveryMinute() {
        batteryAt(42);
        int widgetId = widgetHost.createWidget(ClockWidgetLarge.class, R.layout.widget_clock_large);
        // The test expects placing the widget to have started the service. The recorded intent is
        // then run by hand so that its "Start" handling happens inside the test.
        Intent start = Services.lastStarted(RefreshService.class);
        assertEquals("Start", start.getAction());
        Services.run(RefreshService.class, start);
        assertEquals("42%", prefs.getString("phoneBattery", null));

        // Holds on to this drawable so the test can check that the refresh replaced it.
        Drawable shown = widgetImage(widgetId);
        batteryAt(41);
        // Advancing the main looper's clock by one minute is what the test counts on to fire the
        // next refresh, which should read the new 41 level.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals("41%", prefs.getString("phoneBattery", null));
        // Identity only: a new drawable object proves the widget was updated, not that its pixels
        // differ.
        assertNotSame(shown, widgetImage(widgetId));
    }

    @Test
    public void removedWidgetStopsTheServiceOnlyWhenNothingIsActive() {
        int widgetId = widgetHost.createWidget(ClockWidgetLarge.class, R.layout.widget_clock_large);
        widgetHost.getAppWidgetProviderFor(widgetId).onReceive(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        Intent removed = Services.lastStarted(RefreshService.class);
        assertEquals("", removed.getAction());
        assertTrue(shadowOf(Services.run(RefreshService.class, removed)).isStoppedBySelf());

        // commit() writes at once, so the flag is already set when the same removal intent runs
        // again.
        prefs.edit().putBoolean("isWatchfaceActive", true).commit();
        assertFalse(shadowOf(Services.run(RefreshService.class, removed)).isStoppedBySelf());
    }

    @Test
    public void watchSyncRequestPutsBatteryAndWeatherOnTheDataLayer() throws Exception {
        prefs.edit().putString("phoneBattery", "57%").commit();
        // Weather values live in this separate store, not in the shared preferences, so the test
        // seeds them here.
        PelteraData pelteraData = new PelteraData(context, "data", "TEST_KEY");
        pelteraData.putInt("currentTemp", 70);
        pelteraData.putInt("weatherCondition", 32);
        // Keeps the current item so the wait below can tell a newly written "/phone_data" from one
        // already there.
        DataItem before = Watch.item("/phone_data");

        DataMap request = new DataMap();
        request.putBoolean("requestSync", true);
        Robolectric.buildService(WearListenerService.class).create().get().onDataChanged(Watch.send(request));
        Intent sync = Services.lastStarted(RefreshService.class);
        assertEquals("Sync", sync.getAction());
        Services.run(RefreshService.class, sync);

        DataMap phone = Watch.waitForNew("/phone_data", before);
        assertEquals("57%", phone.getString("phoneBattery"));
        assertEquals(70, phone.getInt("currentTemp"));
        assertEquals(32, phone.getInt("weatherCondition"));
    }
}
