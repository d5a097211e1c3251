package com.peltera.watchface.meshreveal.services;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.peltera.watchface.meshreveal.utils.PelteraData;
import com.peltera.watchface.meshreveal.utils.Utils;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.util.concurrent.TimeUnit;

/**
 * Keeps the phone's battery level in "phoneBattery" and redraws the active widgets every minute
 * while it runs ("Start"), and sends the phone's data to the watch ("Sync").
 */
public class RefreshService extends Service {

    private final String TAG = "RefreshService";

    private final String SHARED_PREF_NAME = "MeshReVeal_Prefs";
    /**
     * 60 × 1000 = 60000 ms, so the battery level and the widgets are refreshed once a minute.
     */
    private static final long REFRESH_INTERVAL = 60 * 1000L;

    private SharedPreferences sharedPrefs;
    private GoogleApiClient googleApiClient;
    private Handler handler;
    private boolean isRefreshing = false;

    /**
     * Each run posts itself again, so one run keeps the loop going until onDestroy removes the
     * pending post.
     */
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // The level is saved before the redraw so the widgets draw the new value.
            saveBatteryLevel();
            Utils.updateWidgets(getApplicationContext(), sharedPrefs);
            handler.postDelayed(this, REFRESH_INTERVAL);
        }
    };

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate()");
        super.onCreate();
        sharedPrefs = getSharedPreferences(SHARED_PREF_NAME, MODE_PRIVATE);
        handler = new Handler();
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .build();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as START_STICKY gives on a restart, or an intent with no action goes to
        // the default case.
        String action = intent != null && intent.getAction() != null ? intent.getAction() : "";
        Log.d(TAG, "onStartCommand: " + action);
        switch (action) {
            case "Start":
                // A "Start" while the loop runs leaves it as it is, so the widget redraw that
                // starts the service does not start it again.
                if (!isRefreshing) {
                    isRefreshing = true;
                    // The first tick runs at once instead of a minute later.
                    refreshRunnable.run();
                }
                break;
            case "Sync":
                syncToWatch();
                break;
            case "Stop":
                stopSelf();
                break;
            default:
                // An empty action comes when a widget is removed. The service stops only once
                // nothing shows the face.
                if (!Utils.isFaceActive(sharedPrefs)) {
                    stopSelf();
                }
                break;
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
        // Without this, the pending tick would keep firing on the handler after the service is
        // gone.
        handler.removeCallbacks(refreshRunnable);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Stores the level of the last battery broadcast as "NN%", the text the battery complication
     * draws. Without a broadcast the stored value stays.
     */
    private void saveBatteryLevel() {
        // With a null receiver nothing is registered. The call only returns the sticky
        // ACTION_BATTERY_CHANGED broadcast.
        Intent batteryStatus = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryStatus == null) {
            Log.d(TAG, "No battery status");
            return;
        }
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // A missing extra gives -1, and a scale of 0 would divide by zero. For example, level 45
        // of scale 50 stores "90%".
        if (level >= 0 && scale > 0) {
            sharedPrefs.edit().putString("phoneBattery", Math.round(level * 100f / scale) + "%").commit();
        }
    }

    /**
     * Puts the phone's battery and weather on the data layer for the watch, off the main thread.
     */
    private void syncToWatch() {
        PelteraData pelteraData = new PelteraData(getApplicationContext(), "data", "PELTERA_DATA_KEY_PLACEHOLDER");
        DataMap dataMap = new DataMap();
        // "100%" is sent until a level is stored. 0 and -1 are the weather defaults, and -1 draws
        // the unknown icon.
        dataMap.putString("phoneBattery", sharedPrefs.getString("phoneBattery", "100%"));
        dataMap.putInt("currentTemp", pelteraData.getInt("currentTemp", 0));
        dataMap.putInt("weatherCondition", pelteraData.getInt("weatherCondition", -1));
        // The values are read now, on the main thread; the thread below only sends them.
        final PutDataRequest request = PutDataRequest.create("/phone_data").setData(dataMap.toByteArray());

        new Thread(new Runnable() {
            @Override
            public void run() {
                // blockingConnect may not run on the main thread. It waits at most 5 s before
                // giving up.
                if (googleApiClient.blockingConnect(5000, TimeUnit.MILLISECONDS).isSuccess()) {
                    Wearable.DataApi.putDataItem(googleApiClient, request).await();
                    googleApiClient.disconnect();
                    Log.d(TAG, "Synced to the watch");
                } else {
                    Log.d(TAG, "No connection to the watch");
                }
            }
        }).start();
    }
}
