/*
 * Tests WeatherService against a local HTTP server that answers in OpenWeatherMap's style from a
 * CSV of stations. The preference "weatherUrl" points fetches at that server. The phone's position
 * comes from the shadow LocationManager, and watch requests go through WearListenerService. Each
 * fetch runs until the service stops itself. Results are read from PelteraData, from the "temp"
 * preference and from the weather icon of a freshly built face. The cases cover the
 * nearest-station fetch with a five-minute hold-off, the 45-minute repeating alarm set on start
 * and cleared on stop, and keeping old values when there is no location or no answer.
 */
package com.peltera.watchface.meshreveal.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.wearable.DataMap;
import com.peltera.watchface.meshreveal.R;
import com.peltera.watchface.meshreveal.Services;
import com.peltera.watchface.meshreveal.Watch;
import com.peltera.watchface.meshreveal.utils.PelteraData;
import com.peltera.watchface.meshreveal.watchface.DrawWatchFace;
import com.peltera.watchface.meshreveal.widgets.ClockWidgetLarge;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import standin.OpenWeatherMapStandIn;

@RunWith(RobolectricTestRunner.class)
public class WeatherServiceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Context context;
    private SharedPreferences prefs;
    private PelteraData pelteraData;
    private ShadowAlarmManager alarms;
    private OpenWeatherMapStandIn openWeatherMap;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences("MeshReVeal_Prefs", 0);
        pelteraData = new PelteraData(context, "data", "TEST_KEY");
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        File stations = folder.newFile("stations.csv");
        // 300.15 K is 27 °C or 80.6 °F; 268.15 K is -5 °C or 23 °F.
        Files.write(stations.toPath(), Arrays.asList("Harbour,10.0,20.0,300.15,800", "Summit,-30.0,-60.0,268.15,601"));
        openWeatherMap = new OpenWeatherMapStandIn(stations);
        openWeatherMap.start();
        prefs.edit().putString("weatherUrl", openWeatherMap.getUrl()).commit();
    }

    @After
    public void tearDown() {
        // Stops the server after each test; stopping it a second time must also be allowed,
        // because one test stops it itself.
        openWeatherMap.stop();
    }

    private void phoneAt(double latitude, double longitude) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Sets the network provider's last known location, the position the fetch is expected to
        // use.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
    }

    private void watchSends(String key) {
        DataMap dataMap = new DataMap();
        dataMap.putBoolean(key, true);
        Robolectric.buildService(WearListenerService.class).create().get().onDataChanged(Watch.send(dataMap));
    }

    private void fetch(Intent intent) throws InterruptedException {
        // Waits until the service has stopped itself, so the fetch has finished before anything is
        // checked.
        Services.waitUntilStopped(Services.run(WeatherService.class, intent));
    }

    private int faceWeatherIconColour() {
        // A 400 px face is built and its private weatherIconBitmap is read by reflection; the
        // centre pixel stands for the icon's colour.
        DrawWatchFace drawWatchFace = new DrawWatchFace(context, null, true, 400);
        drawWatchFace.createWatchWidget();
        Bitmap icon = ReflectionHelpers.getField(drawWatchFace, "weatherIconBitmap");
        return icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
    }

    @Test
    public void refreshFromTheWatchShowsTheNearestStation() throws Exception {
        // A placed widget gives the fetch something to redraw, which is where the "temp"
        // preference comes from.
        shadowOf(AppWidgetManager.getInstance(context)).createWidget(ClockWidgetLarge.class, R.layout.widget_clock_large);
        // (10.2, 19.9) is nearest Harbour at (10, 20).
        phoneAt(10.2, 19.9);
        watchSends("refreshWeather");
        fetch(Services.lastStarted(WeatherService.class));
        // PelteraData keeps °F: 80.6 rounds to 81. The widget shows 27 °C.
        assertEquals(81, pelteraData.getInt("currentTemp", 0));
        assertEquals(32, pelteraData.getInt("weatherCondition", 0));
        // The widget redrawn after the fetch shows it in °C by default.
        assertEquals("27\u00B0", prefs.getString("temp", null));
        assertEquals(Color.parseColor("#fdd835"), faceWeatherIconColour());

        // A second refresh within 5 minutes waits for an alarm instead of fetching.
        phoneAt(-29.5, -60.5);
        watchSends("refreshWeather");
        assertNull(Services.lastStarted(WeatherService.class));
        ShadowAlarmManager.ScheduledAlarm wait = alarms.peekNextScheduledAlarm();
        long left = wait.getTriggerAtMs() - System.currentTimeMillis();
        // Some time has passed since the first fetch, so the alarm lies between four and five
        // minutes ahead.
        assertTrue("waits " + left, left > 4 * 60 * 1000 && left <= 5 * 60 * 1000);

        // With Celsius off, the widget shows 23 °F, the same value as the stored temperature.
        prefs.edit().putBoolean("isCelciusRadio", false).commit();
        alarms.fireAlarm(wait);
        fetch(Services.lastStarted(WeatherService.class));
        assertEquals(23, pelteraData.getInt("currentTemp", 0));
        assertEquals(16, pelteraData.getInt("weatherCondition", 0));
        assertEquals("23\u00B0", prefs.getString("temp", null));
        assertEquals(Color.WHITE, faceWeatherIconColour());
    }

    @Test
    public void watchStartSetsTheWeatherAlarmAndStopCancelsIt() {
        prefs.edit().putBoolean("isWeatherSwitch", true).commit();
        watchSends("requestStart");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The weather alarm repeats every 45 minutes (2,700,000 ms), and its pending intent
        // targets WeatherService.
        assertEquals(45 * 60 * 1000L, alarm.getIntervalMs());
        assertEquals(WeatherService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        watchSends("requestStop");
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void noLocationOrNoAnswerKeepsTheOldWeather() throws Exception {
        pelteraData.putInt("currentTemp", 50);
        pelteraData.putInt("weatherCondition", 44);
        // A plain explicit intent with no action, and no location has been set yet.
        Intent fetch = new Intent(context, WeatherService.class);
        fetch(fetch);
        assertEquals(50, pelteraData.getInt("currentTemp", 0));

        phoneAt(10.0, 20.0);
        // The server is stopped, so this fetch gets no answer even though a location is set.
        openWeatherMap.stop();
        fetch(fetch);
        assertEquals(50, pelteraData.getInt("currentTemp", 0));
        assertEquals(44, pelteraData.getInt("weatherCondition", 0));
        // A failed fetch leaves weatherLastChecked at 0, so no hold-off time is recorded.
        assertEquals(0, pelteraData.getLong("weatherLastChecked", 0));
    }
}
