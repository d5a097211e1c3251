/*
 * Runs one weather fetch per start on a new thread. It then hops back to the main thread, where a
 * stored reading redraws the widgets and asks RefreshService to "Sync" the watch. Each start then
 * stops itself by its own start id. The fetch gives up and returns false when there is no location
 * permission, no cached fix, a non-200 answer, an I/O failure or a body without the expected
 * fields.
 */
package com.peltera.watchface.meshreveal.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.peltera.watchface.meshreveal.R;
import com.peltera.watchface.meshreveal.utils.PelteraData;
import com.peltera.watchface.meshreveal.utils.Utils;
import com.peltera.watchface.meshreveal.weather.OpenWeather.ConvertCondition;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the current weather for the phone's last known location from OpenWeatherMap and stores
 * it for the face: "currentTemp" in °F, "weatherCondition" as ConvertCondition's code and
 * "weatherLastChecked". Then the widgets are redrawn and the watch is sent the update.
 */
public class WeatherService extends Service {

    private final String TAG = "WeatherService";

    private final String SHARED_PREF_NAME = "MeshReVeal_Prefs";

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        Log.d(TAG, "onStartCommand()");
        // Created on the main thread, where onStartCommand runs, so the posted block below runs on
        // the main looper.
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean isStored = fetchWeather();
                // The widgets and the watch are updated back on the main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isStored) {
                            Utils.updateWidgets(getApplicationContext(),
                                    getSharedPreferences(SHARED_PREF_NAME, MODE_PRIVATE));
                            Utils.refreshServiceAction(getApplicationContext(), "Sync");
                        }
                        // stopSelf(startId) stops the service only if no newer start has arrived,
                        // so an earlier fetch finishing does not cut short a later one; it runs
                        // whether or not anything was stored.
                        stopSelf(startId);
                    }
                });
            }
        }).start();
        // If the process is killed mid-fetch, the service is not restarted with this start.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Returns whether a reading was stored; with no location or a failed answer nothing is.
     */
    private boolean fetchWeather() {
        Location location;
        try {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // Only the network provider's cached fix is read and no new location is requested, so
            // with no earlier fix there is no weather.
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException e) {
            Log.d(TAG, "No location permission: " + e.getMessage());
            return false;
        }
        if (location == null) {
            Log.d(TAG, "No last known location");
            return false;
        }

        SharedPreferences sharedPrefs = getSharedPreferences(SHARED_PREF_NAME, MODE_PRIVATE);
        // The base address comes from the "weatherUrl" preference, falling back to the string
        // resource; units=imperial makes "temp" Fahrenheit, e.g. lat 51.5 and lon -0.12 append
        // "?lat=51.5&lon=-0.12&units=imperial&appid=" and the app id.
        String weatherUrl = sharedPrefs.getString("weatherUrl", getString(R.string.weather_url))
                + "?lat=" + location.getLatitude()
                + "&lon=" + location.getLongitude()
                + "&units=imperial"
                + "&appid=" + getString(R.string.weather_app_id);

        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(weatherUrl).openConnection();
            // With 15-second connect and read limits, a stalled server ends the thread with an
            // IOException instead of holding it.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Any status other than 200 stores nothing; the finally block still disconnects.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.d(TAG, "Weather request answered " + connection.getResponseCode());
                return false;
            }
            StringBuilder body = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String line;
            // readLine drops the line breaks, which the JSON parser does not need.
            while ((line = reader.readLine()) != null) {
                body.append(line);
            }
            reader.close();

            JSONObject weather = new JSONObject(body.toString());
            // The decimal temperature is rounded to the nearest degree, e.g. 71.6 becomes 72.
            int currentTemp = (int) Math.round(weather.getJSONObject("main").getDouble("temp"));
            // Only the first entry of "weather" is used; an empty array or missing key throws
            // JSONException, caught below.
            int conditionId = weather.getJSONArray("weather").getJSONObject(0).getInt("id");

            PelteraData pelteraData = new PelteraData(getApplicationContext(), "data", "PELTERA_DATA_KEY_PLACEHOLDER");
            pelteraData.putInt("currentTemp", currentTemp);
            // The stored code is ConvertCondition's, not the raw id; RulesTest shows 800 stored as
            // 32.
            pelteraData.putInt("weatherCondition", ConvertCondition.ConvertConditionResult(conditionId));
            pelteraData.putLong("weatherLastChecked", System.currentTimeMillis());
            Log.d(TAG, "Weather stored: " + currentTemp + "°F, condition " + conditionId);
            return true;
        } catch (IOException | JSONException e) {
            Log.d(TAG, "Weather request failed: " + e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
