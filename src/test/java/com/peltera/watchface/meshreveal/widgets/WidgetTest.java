package com.peltera.watchface.meshreveal.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.peltera.watchface.meshreveal.R;
import com.peltera.watchface.meshreveal.Services;
import com.peltera.watchface.meshreveal.services.RefreshService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private Context context;
    private SharedPreferences prefs;
    private ShadowAppWidgetManager widgetHost;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences("MeshReVeal_Prefs", 0);
        widgetHost = shadowOf(AppWidgetManager.getInstance(context));
    }

    private Bitmap widgetImage(int widgetId) {
        ImageView imageView = widgetHost.getViewFor(widgetId).findViewById(R.id.widget_image);
        return ((BitmapDrawable) imageView.getDrawable()).getBitmap();
    }

    private int weatherAlarms() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size();
    }

    /** Robolectric tells only the first provider of a test that it is enabled; Android tells each. */
    private int placeSecond(Class<? extends android.appwidget.AppWidgetProvider> provider, int layoutId) {
        int widgetId = widgetHost.createWidget(provider, layoutId);
        widgetHost.getAppWidgetProviderFor(widgetId).onReceive(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        return widgetId;
    }

    private void remove(int widgetId) {
        widgetHost.getAppWidgetProviderFor(widgetId).onReceive(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
    }

    @Test
    public void placedWidgetsShowTheFaceInTheirFrame() {
        int large = widgetHost.createWidget(ClockWidgetLarge.class, R.layout.widget_clock_large);
        assertTrue(prefs.getBoolean("isLargeWidgetActive", false));
        assertEquals("Start", Services.lastStarted(RefreshService.class).getAction());
        // The weather alarm is set only with the weather switch on.
        assertEquals(0, weatherAlarms());

        Bitmap image = widgetImage(large);
        int centre = image.getWidth() / 2;
        // The face in the middle, the default frame (0) around it, nothing outside.
        int frame = Color.parseColor("#37474f");
        assertEquals(255, Color.alpha(image.getPixel(centre, centre + centre / 4)));
        assertNotEquals(frame, image.getPixel(centre, centre + centre / 4));
        assertEquals(frame, image.getPixel(centre + centre * 85 / 100, centre));
        assertEquals(0, Color.alpha(image.getPixel(1, 1)));

        prefs.edit().putInt("widgetImage", 5).putBoolean("isWeatherSwitch", true).commit();
        int small = placeSecond(ClockWidgetSmall.class, R.layout.widget_clock_small);
        assertTrue(prefs.getBoolean("isSmallWidgetActive", false));
        assertEquals(1, weatherAlarms());
        Bitmap smallImage = widgetImage(small);
        assertTrue(smallImage.getWidth() < image.getWidth());
        int smallCentre = smallImage.getWidth() / 2;
        assertEquals(Color.parseColor("#ad1457"), smallImage.getPixel(smallCentre + smallCentre * 85 / 100, smallCentre));
    }

    @Test
    public void removingTheLastWidgetCancelsTheWeatherAlarm() {
        prefs.edit().putBoolean("isWeatherSwitch", true).commit();
        int large = widgetHost.createWidget(ClockWidgetLarge.class, R.layout.widget_clock_large);
        int small = placeSecond(ClockWidgetSmall.class, R.layout.widget_clock_small);
        assertTrue(weatherAlarms() > 0);

        remove(large);
        assertFalse(prefs.getBoolean("isLargeWidgetActive", true));
        assertTrue("the small widget keeps the weather", weatherAlarms() > 0);

        remove(small);
        assertFalse(prefs.getBoolean("isSmallWidgetActive", true));
        assertEquals(0, weatherAlarms());
    }
}
