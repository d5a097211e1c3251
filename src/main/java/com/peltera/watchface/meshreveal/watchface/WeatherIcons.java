package com.peltera.watchface.meshreveal.watchface;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.peltera.watchface.meshreveal.R;

/**
 * Picks the weather icon for a code from ConvertCondition.
 */
public class WeatherIcons {

    /**
     * Each call decodes a new bitmap.
     */
    public static Bitmap getWeatherIcon(int weatherCondition, Context context) {
        return BitmapFactory.decodeResource(context.getResources(), getWeatherIconId(weatherCondition));
    }

    /**
     * One icon a group of codes; 3200 (unknown), -1 (nothing stored yet) and any other code get
     * the unknown icon.
     */
    private static int getWeatherIconId(int weatherCondition) {
        // Codes come from ConvertCondition. For example, 200 gives 4 (storm), 511 gives 10
        // (sleet), 800 gives 32 (sun) and 804 gives 44 (cloud).
        switch (weatherCondition) {
            case 2: case 4: case 37:
                return R.drawable.weather_storm;
            case 9: case 11: case 12:
                return R.drawable.weather_rain;
            case 5: case 8: case 10: case 17:
                return R.drawable.weather_sleet;
            case 14: case 16: case 25: case 41:
                return R.drawable.weather_snow;
            case 15: case 20: case 24:
                return R.drawable.weather_wind;
            case 32: case 36:
                return R.drawable.weather_sun;
            case 44:
                return R.drawable.weather_cloud;
            default:
                return R.drawable.weather_unknown;
        }
    }
}
