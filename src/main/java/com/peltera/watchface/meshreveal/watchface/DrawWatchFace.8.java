package com.peltera.watchface.meshreveal.watchface;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import com.peltera.watchface.meshreveal.utils.DateFormatter;
import com.peltera.watchface.meshreveal.utils.PelteraData;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import java.util.Calendar;
import java.util.TimeZone;

public class DrawWatchFace implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private boolean isWidget;
    private boolean isLiveWallpaper;

    private Bitmap backgroundBitmap;
    private Bitmap background2Bitmap;
    private Bitmap backgroundAmbientBitmap;
    private Bitmap topBitmap;
    private Bitmap numbersBitmap;
    private Bitmap numbersColorBitmap;
    private Bitmap batteryWingBitmap;
    private Bitmap batteryWingShadowBitmap;
    private Bitmap batteryWingAmbientBitmap;
    private Bitmap stepWingBitmap;
    private Bitmap stepWingShadowBitmap;
    private Bitmap stepWingAmbientBitmap;
    private Bitmap digitalWingBitmap;
    private Bitmap digitalWingShadowBitmap;
    private Bitmap digitalWingAmbientBitmap;
    private Bitmap dateWingBitmap;
    private Bitmap dateWingShadowBitmap;
    private Bitmap dateWingAmbientBitmap;
    private Bitmap centerBitmap;
    private Bitmap hourHandBitmap;
    private Bitmap minuteHandBitmap;
    private Bitmap hourHandColorBitmap;
    private Bitmap minuteHandColorBitmap;
    private Bitmap secondHandBitmap;
    private Bitmap secondHandColorBitmap;
    private Bitmap hourHandAmbientBitmap;
    private Bitmap minuteHandAmbientBitmap;
    private Bitmap hourHandShadowBitmap;
    private Bitmap minuteHandShadowBitmap;
    private Bitmap secondHandShadowBitmap;
    private Bitmap maskBitmap;
    private Bitmap emptyWatch;
    private Bitmap watchIconBitmap;
    private Bitmap phoneIconBitmap;

    private Bitmap weatherIconBitmap;
    private Bitmap stepCounterBitmap;
    private int tempInFahrenheit;
    private String currentTemp;

    private SharedPreferences sharedPrefs;
    private SharedPreferences.Editor prefEditor;

    private int backgroundRotateDegree;
    private int tempInCelcius;

    private Runnable refreshWatchRunnable;
    private Handler mHandler;

    private Calendar digitalCalendar;
    private Calendar analogCalendar;
    private String dateString1, dateString2;
    private int dateLines;
    private boolean isAbrev;
    private Context context;
    private boolean drawClock;
    private boolean isWatchfaceReady;
    private SparseArray<Float> compHeightArray;
    private PelteraData pelteraData;

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e("DrawWatchFace", "connectionFailed GoogleAPI");
    }

    public boolean isWatchfaceReady() {return isWatchfaceReady;}

    private void setBackgroundRotateDegree(int rotate) {
        // Each call turns the background further counter-clockwise. When the angle reaches -360 or
        // below it restarts at 0, so it stays within -359..0 provided each step is under 360.
        this.backgroundRotateDegree -= rotate;
        if(this.backgroundRotateDegree <= -360) {
            this.backgroundRotateDegree = 0;
        }
    }

    public void setTemp() {
        // With no saved choice, Celsius is used.
        if (sharedPrefs.getBoolean("isCelciusRadio", true)) {
            currentTemp = tempInCelcius + "\u00B0";
            // The formatted text is also saved under "temp" so it can be read outside this object.
            prefEditor.putString("temp", currentTemp).commit();
        } else {
            currentTemp = tempInFahrenheit + "\u00B0";
            prefEditor.putString("temp", currentTemp).commit();
        }
    }

    public void setDateStrings() {
        DateFormatter dateFormatter = new DateFormatter(
                dateLines,
                sharedPrefs.getInt("dateFormat", 2),
                isAbrev);
        String[] dateStringArray = dateFormatter.getDateStringArray();
        // A null entry keeps the previous string, so a one-line format leaves the old second line
        // in place.
        if (dateStringArray[0] != null)
            dateString1 = dateStringArray[0];
        if (dateStringArray[1] != null)
            dateString2 = dateStringArray[1];
    }

    public void setWeather() {
        // drawClock stays false while the weather bitmap is recycled and replaced, so a draw in
        // between is told not to use it.
        drawClock = false;
        // The stored temperature is in Fahrenheit, and Celsius is derived from it. With no stored
        // value both readings become 0 before conversion.
        tempInCelcius = ConverterUtil.convertFahrenheitToCelsius(pelteraData.getInt("currentTemp", 0));
        tempInFahrenheit = pelteraData.getInt("currentTemp", 0);
        setTemp();
        recycleBitmap(weatherIconBitmap);
        weatherIconBitmap = WeatherIcons.getWeatherIcon(pelteraData.getInt("weatherCondition", -1), context);
        // The icon is scaled to 80% of the height stored at index 5 of compHeightArray; for a
        // height of 50 that gives 40.
        weatherIconBitmap = scaleBitmap(weatherIconBitmap, compHeightArray.get(5) * 0.8F, true);
        drawClock = true;
    }

    public void updateSeconds() {
        // The delay is in milliseconds, with 30 used when no value is saved.
        if (mHandler != null)
            mHandler.sendEmptyMessageDelayed(0, sharedPrefs.getInt("updateTime", 30));
    }

    public void setNumbers() {
    }

    public void registerReceiver() {
    }

    public void setTimeZones() {
        // "default" is the marker for following the device time zone; any other value is passed as
        // a zone ID.
        if (!sharedPrefs.getString("analogTimeZoneSelectedId", "default").equals("default"))
            analogCalendar.setTimeZone(TimeZone.getTimeZone(sharedPrefs.getString("analogTimeZoneSelectedId", "default")));
        else
            analogCalendar.setTimeZone(TimeZone.getDefault());
        if (!sharedPrefs.getString("digitalTimeZoneSelectedId", "default").equals("default"))
            digitalCalendar.setTimeZone(TimeZone.getTimeZone(sharedPrefs.getString("digitalTimeZoneSelectedId", "default")));
        else
            digitalCalendar.setTimeZone(TimeZone.getDefault());
    }

    public void endWatchRefresh() {
        if (mHandler != null) mHandler.removeCallbacks(refreshWatchRunnable);
    }

    public void unregisterReceiver() {
    }

    public boolean isWidget() {return this.isWidget;}

    public void setWidget(boolean isWidget) {this.isWidget = isWidget;}

    public boolean isLiveWallpaper() {return this.isLiveWallpaper;}

    public void setLiveWallpaper(boolean isLiveWallpaper) {this.isLiveWallpaper = isLiveWallpaper;}

    /**
     * Null-tolerant, because many bitmaps are created only for some modes. The field keeps its
     * reference after the bitmap is recycled.
     */
    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null) bitmap.recycle();
    }

    /**
     * Each bitmap may be recycled at most once per load; afterwards it must be reloaded before it
     * is drawn.
     */
    public void recycleAllBitmaps() {
        Log.d("DrawWatchFace", "recycleAllBitmaps()");
        recycleBitmap(backgroundBitmap);
        recycleBitmap(background2Bitmap);
        recycleBitmap(backgroundAmbientBitmap);
        recycleBitmap(topBitmap);
        recycleBitmap(numbersBitmap);
        recycleBitmap(numbersColorBitmap);
        recycleBitmap(batteryWingBitmap);
        recycleBitmap(batteryWingShadowBitmap);
        recycleBitmap(batteryWingAmbientBitmap);
        recycleBitmap(stepWingBitmap);
        recycleBitmap(stepWingShadowBitmap);
        recycleBitmap(stepWingAmbientBitmap);
        recycleBitmap(digitalWingBitmap);
        recycleBitmap(digitalWingShadowBitmap);
        recycleBitmap(digitalWingAmbientBitmap);
        recycleBitmap(dateWingBitmap);
        recycleBitmap(dateWingShadowBitmap);
        recycleBitmap(dateWingAmbientBitmap);
        recycleBitmap(centerBitmap);
        recycleBitmap(hourHandBitmap);
        recycleBitmap(minuteHandBitmap);
        recycleBitmap(hourHandColorBitmap);
        recycleBitmap(minuteHandColorBitmap);
        recycleBitmap(secondHandBitmap);
        recycleBitmap(secondHandColorBitmap);
        recycleBitmap(hourHandAmbientBitmap);
        recycleBitmap(minuteHandAmbientBitmap);
        recycleBitmap(hourHandShadowBitmap);
        recycleBitmap(minuteHandShadowBitmap);
        recycleBitmap(secondHandShadowBitmap);
        recycleBitmap(maskBitmap);
        recycleBitmap(emptyWatch);
        recycleBitmap(watchIconBitmap);
        recycleBitmap(phoneIconBitmap);
        recycleBitmap(weatherIconBitmap);
        recycleBitmap(stepCounterBitmap);
    }

    /**
     * Maps the distance from start to end onto a step size. Longer distances get bigger steps, so
     * a move of 10 or less takes 2 per step and anything over 75 takes 20. A negative distance
     * falls into the first bracket.
     */
    private float getSpeed(float start, float end) {
        float sub = end - start;

        if(sub <= 10) {
            return 2;
        } else if(sub <= 15) {
            return 3;
        } else if(sub <= 20) {
            return 4;
        } else if(sub <= 25) {
            return 5;
        } else if(sub <= 35) {
            return 6;
        } else if(sub <= 45) {
            return 7;
        } else if(sub <= 55) {
            return 8;
        } else if(sub <= 65) {
            return 9;
        } else if(sub <= 75) {
            return 10;
        } else {
            return 20;
        }
    }

    // Returns the smaller of the two values
    private int larger(int smallNumber, int bigNumber) {
        if(smallNumber > bigNumber) {
            return bigNumber;
        } else {
            return smallNumber;
        }
    }

    /**
     * Counts 0,1,2,3,4 and then wraps to 0, so the caller sees one reset every five calls.
     */
    private int updateLongTextRefresh(int longTextRefresh) {
        if(longTextRefresh <= 3) {
            return longTextRefresh + 1;
        } else {
            return 0;
        }
    }

    /**
     * Heavy image loading and scaling run off the UI thread. The Handler and the runnable are
     * created in onPostExecute, on the UI thread, so the refresh posts go to that thread's looper.
     */
    private class SetupTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // OutOfMemoryError is caught as well as Exception, so a failed bitmap load still
            // reaches onPostExecute and the refresh loop starts with whatever images were loaded.
            try {
                setupEverything();
                scaleAllImages();
                setPaintTextSizes();
            } catch(OutOfMemoryError e) {
                Log.d("DrawWatchFace", "OutOfMemoryError");
                e.printStackTrace();
            } catch (Exception e) {
                Log.d("DrawWatchFace", "Exception");
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onVisibilityChanged(true);

            // The flag is stored only after setup has finished and the face has been made visible,
            // so other readers see it only once setup has run.
            prefEditor.putBoolean("drawWatchfaceSetup", true).commit();

            if (!isWidget) {
                // Widgets get no Handler, so updateSeconds and endWatchRefresh do nothing for
                // them.
                mHandler = new Handler();
                refreshWatchRunnable = new Runnable() {
                    @Override
                    public void run() {
                        onDraw();
                        // The loop continues only by this re-post; removeCallbacks in
                        // endWatchRefresh is what stops it.
                        mHandler.postDelayed(this, sharedPrefs.getInt("updateTime", 30));
                    }
                };
            }

            setTimeZones();
            onDraw();
            // Runs the first refresh at once; from then on the runnable re-posts itself every
            // "updateTime" milliseconds until endWatchRefresh removes it.
            refreshWatchRunnable.run();
        }
    }
}
