package com.peltera.watchface.meshreveal.watchface;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeatherIconsTest {

    private static int iconColour(int weatherCondition) {
        Bitmap icon = WeatherIcons.getWeatherIcon(weatherCondition, RuntimeEnvironment.getApplication());
        return icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
    }

    @Test
    public void eachGroupOfCodesHasItsIcon() {
        // ConvertCondition's codes, a group a row, with the colour of the group's placeholder icon.
        Object[][] groups = {
                {new int[] {2, 4, 37}, "#7e57c2"},
                {new int[] {9, 11, 12}, "#1e88e5"},
                {new int[] {5, 8, 10, 17}, "#80deea"},
                {new int[] {14, 16, 25, 41}, "#ffffff"},
                {new int[] {15, 20, 24}, "#9e9e9e"},
                {new int[] {32, 36}, "#fdd835"},
                {new int[] {44}, "#b0bec5"},
        };
        for (Object[] group : groups) {
            for (int code : (int[]) group[0]) {
                assertEquals("code " + code, Color.parseColor((String) group[1]), iconColour(code));
            }
        }
    }

    @Test
    public void unknownAndMissingConditionsGetTheUnknownIcon() {
        int unknown = Color.parseColor("#8d6e63");
        assertEquals(unknown, iconColour(3200));
        assertEquals(unknown, iconColour(-1));
        assertEquals(unknown, iconColour(3));
    }
}
