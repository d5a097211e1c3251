package com.peltera.watchface.meshreveal.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.RemoteViews;

import com.peltera.watchface.meshreveal.R;
import com.peltera.watchface.meshreveal.services.RefreshService;
import com.peltera.watchface.meshreveal.services.WeatherService;
import com.peltera.watchface.meshreveal.watchface.DrawWatchFace;
import com.peltera.watchface.meshreveal.widgets.ClockWidgetLarge;
import com.peltera.watchface.meshreveal.widgets.ClockWidgetSmall;

/**
 * Static helpers shared by the services, the widgets and the face.
 */
public class Utils {

    private static final String TAG = "Utils";

    // The weather is fetched every 45 minutes while the weather alarm is set.
    private static final long WEATHER_INTERVAL = 45 * 60 * 1000L;

    // Face sizes the widgets are drawn at, in pixels.
    private static final int LARGE_WIDGET_SIZE = 400;
    private static final int SMALL_WIDGET_SIZE = 200;

    /**
     * Something shows the face: the watch face itself or either home-screen widget.
     */
    public static boolean isFaceActive(SharedPreferences prefs) {
        // Missing keys count as false, so nothing is active until one of them is set.
        return prefs.getBoolean("isWatchfaceActive", false)
                || prefs.getBoolean("isLargeWidgetActive", false)
                || prefs.getBoolean("isSmallWidgetActive", false);
    }

    /**
     * Milliseconds left until the time stored under key plus interval, 0 when that time has passed.
     */
    public static long timeToCheck(PelteraData data, String key, long interval) {
        // Example: checked 30 min ago with a 45 min interval gives 900000 ms (15 min). Never
        // checked (0) gives 0.
        return Math.max(0, data.getLong(key, 0) + interval - System.currentTimeMillis());
    }

    /**
     * The bitmap is scaled to a square of size px, ignoring aspect ratio; a fractional size is
     * truncated, e.g. 99.7 gives 99.
     */
    public static Bitmap getBitmapFromResource(Resources resources, int resourceId, float size) {
        return Bitmap.createScaledBitmap(BitmapFactory.decodeResource(resources, resourceId), (int) size, (int) size, true);
    }

    /**
     * Draws the face into every placed widget of each active kind.
     */
    public static void updateWidgets(Context context, SharedPreferences prefs) {
        if (prefs.getBoolean("isLargeWidgetActive", false)) {
            updateWidget(context, ClockWidgetLarge.class, R.layout.widget_clock_large, LARGE_WIDGET_SIZE);
        }
        if (prefs.getBoolean("isSmallWidgetActive", false)) {
            updateWidget(context, ClockWidgetSmall.class, R.layout.widget_clock_small, SMALL_WIDGET_SIZE);
        }
    }

    private static void updateWidget(Context context, Class<?> provider, int layoutId, int size) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, provider));
        // No placed widgets of this kind, so no face is drawn.
        if (appWidgetIds.length == 0) {
            return;
        }
        // One face is drawn for all placed widgets of this kind.
        DrawWatchFace drawWatchFace = new DrawWatchFace(context, null, true, size);
        drawWatchFace.createWatchWidget();
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layoutId);
        remoteViews.setImageViewBitmap(R.id.widget_image, drawWatchFace.getWidgetBitmap());
        appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
    }

    /**
     * Hands "Start", "Stop", "Sync" or "" (a widget removed) to the refresh service.
     */
    public static void refreshServiceAction(Context context, String action) {
        Log.d(TAG, "refreshServiceAction: " + action);
        // Starting a running service only calls onStartCommand again; RefreshService ignores a
        // repeated "Start".
        context.startService(new Intent(context, RefreshService.class).setAction(action));
    }

    /**
     * "Start" sets the repeating weather alarm, the first after delay ms; "Refresh" fetches once
     * after delay ms, at once when it is 0; "Stop" stops the weather service.
     */
    public static void weatherServiceAction(Context context, String action, long delay) {
        Log.d(TAG, "weatherServiceAction: " + action + " in " + delay + " ms");
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, WeatherService.class);
        switch (action) {
            case "Start":
                // An RTC alarm does not wake the device and fires once it is awake. It uses the
                // same PendingIntent that cancelWeatherAlarm cancels.
                alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + delay,
                        WEATHER_INTERVAL, getWeatherAlarmIntent(context));
                break;
            case "Refresh":
                // With no delay, the service is started directly.
                if (delay == 0) {
                    context.startService(intent);
                } else {
                    alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + delay,
                            PendingIntent.getService(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT));
                }
                break;
            case "Stop":
                // Any set alarms stay; cancelWeatherAlarm removes the repeating one.
                context.stopService(intent);
                break;
        }
    }

    public static void cancelWeatherAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(getWeatherAlarmIntent(context));
    }

    private static PendingIntent getWeatherAlarmIntent(Context context) {
        // The same request code and an equal intent give the same PendingIntent on every call,
        // which is what lets cancel find the alarm.
        return PendingIntent.getService(context, 0, new Intent(context, WeatherService.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
