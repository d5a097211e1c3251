/*
 * Tracks whether the small clock widget is placed, writing isSmallWidgetActive into the same
 * preferences file the large widget uses. When the first instance is enabled, it starts the
 * refresh service and, if isWeatherSwitch is on, the weather service, then redraws every widget.
 * When the last instance is removed, it sends an empty action to the refresh service and stops
 * weather work and its alarm only if Utils.isFaceActive reports false.
 */
package com.peltera.watchface.meshreveal.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.peltera.watchface.meshreveal.utils.PelteraData;
import com.peltera.watchface.meshreveal.utils.Utils;

/**
 * Implementation of App Widget functionality.
 */
public class ClockWidgetSmall extends AppWidgetProvider {
    private final String TAG = "ClockWidgetSmall";
    static final String UPDATE_TIME = "com.peltera.watchface.meshreveal.WIDGET_UPDATE";
    private final String SHARED_PREF_NAME = "MeshReVeal_Prefs";
    /**
     * Shared by all instances of this class and reassigned on each callback before it is read.
     */
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor editor;
    private PelteraData pelteraData;

    @Override
    public void onEnabled(Context context){
        Log.d(TAG, "onEnabled()");
        super.onEnabled(context);

        prefs = context.getSharedPreferences(SHARED_PREF_NAME, 0);
        editor = prefs.edit();
        editor.putBoolean("isSmallWidgetActive", true).commit();
        // Rebuilt on every callback because the instance field is set only here and in onDisabled,
        // not in onUpdate.
        pelteraData = new PelteraData(context,"data", "PELTERA_DATA_KEY_PLACEHOLDER");

        Utils.refreshServiceAction(context, "Start");

        if (prefs.getBoolean("isWeatherSwitch", false)){
            // The interval is 45 * 60000 = 2,700,000 ms, that is 45 minutes.
            long timeToCheck = Utils.timeToCheck(pelteraData, "weatherLastChecked", 45 * 60000);
            Utils.weatherServiceAction(context, "Start", timeToCheck);
        }

        Utils.updateWidgets(context, prefs);
    }

    @Override
    public void onDisabled(Context context) {
        Log.d(TAG, "onDisabled()");
        super.onDisabled(context);

        prefs = context.getSharedPreferences(SHARED_PREF_NAME, 0);
        editor = prefs.edit();
        editor.putBoolean("isSmallWidgetActive", false).commit();
        pelteraData = new PelteraData(context,"data", "PELTERA_DATA_KEY_PLACEHOLDER");

        Utils.refreshServiceAction(context.getApplicationContext(), "");

        // This runs after the false flag is committed, so the check sees this widget as removed.
        if (!Utils.isFaceActive(prefs)){
            long timeToCheck = Utils.timeToCheck(pelteraData, "weatherLastChecked", 45 * 60000);
            Utils.weatherServiceAction(context.getApplicationContext(), "Stop", timeToCheck);
            Utils.cancelWeatherAlarm(context.getApplicationContext());
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        Log.d(TAG, "onUpdate()");

        prefs = context.getSharedPreferences(SHARED_PREF_NAME, 0);
        editor = prefs.edit();
        // Every update writes true again before the redraw.
        editor.putBoolean("isSmallWidgetActive", true).commit();

        Utils.updateWidgets(context, prefs);
    }
}
