/*
 * Checks the pure rules behind the face's text: DateFormatter's patterns and line layout,
 * Fahrenheit-to-Celsius rounding, ConvertCondition's mapping of weather ids to icon codes, and
 * StringFormater.capitalize. The class sets the default locale to US and restores it afterwards,
 * because DateFormatter formats with the default locale while the expected strings are built in
 * US.
 */
package com.peltera.watchface.meshreveal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.peltera.watchface.meshreveal.utils.DateFormatter;
import com.peltera.watchface.meshreveal.watchface.ConverterUtil;
import com.peltera.watchface.meshreveal.weather.OpenWeather.ConvertCondition;
import com.peltera.watchface.meshreveal.weather.OpenWeather.StringFormater;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The rules the face's text rests on. */
public class RulesTest {

    private static Locale deviceLocale;

    @BeforeClass
    public static void useEnglish() {
        deviceLocale = Locale.getDefault();
        Locale.setDefault(Locale.US);
    }

    @AfterClass
    public static void restoreLocale() {
        Locale.setDefault(deviceLocale);
    }

    /**
     * The expected text is formatted from the current moment with the same pattern, so the checks
     * hold on any day.
     */
    private static String today(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    @Test
    public void dateFormatsOrderTheDateAndAbbreviateTheNames() {
        String[] byDefault = new DateFormatter(2, 2, false).getDateStringArray();
        assertEquals(today("EEEE"), byDefault[0]);
        assertEquals(today("MMM, d"), byDefault[1]);
        assertEquals(today("d MMMM"), new DateFormatter(2, 0, false).getDateStringArray()[1]);
        assertEquals(today("MMMM d"), new DateFormatter(2, 1, false).getDateStringArray()[1]);
        // dateFormat 9 is out of range and falls back to pattern 2, like the default.
        assertEquals(today("MMM, d"), new DateFormatter(2, 9, false).getDateStringArray()[1]);

        String[] abbreviated = new DateFormatter(2, 1, true).getDateStringArray();
        assertEquals(today("EEE"), abbreviated[0]);
        // Abbreviating turns "MMMM d" into "MMM d" and the weekday pattern into "EEE".
        assertEquals(today("MMM d"), abbreviated[1]);
    }

    @Test
    public void oneDateLineHoldsBothAndLeavesTheSecondEmpty() {
        String[] oneLine = new DateFormatter(1, 2, false).getDateStringArray();
        // One line joins the weekday and the date with a single space.
        assertEquals(today("EEEE") + " " + today("MMM, d"), oneLine[0]);
        assertNull(oneLine[1]);
    }

    @Test
    public void fahrenheitConvertsToRoundedCelsius() {
        // Traced: 70 gives (38 * 5) / 9 = 21.1, so 21; 0 gives -160 / 9 = -17.8, so -18.
        assertEquals(0, ConverterUtil.convertFahrenheitToCelsius(32));
        assertEquals(100, ConverterUtil.convertFahrenheitToCelsius(212));
        assertEquals(-40, ConverterUtil.convertFahrenheitToCelsius(-40));
        assertEquals(21, ConverterUtil.convertFahrenheitToCelsius(70));
        assertEquals(-18, ConverterUtil.convertFahrenheitToCelsius(0));
    }

    @Test
    public void conditionRangesMapToIconCodes() {
        // Each range is checked at both edges: 200 and 232 give 4 and 233 gives the unknown code
        // 3200, as 504 and 505 and then 962 and 963 do.
        assertEquals(4, ConvertCondition.ConvertConditionResult(200));
        assertEquals(4, ConvertCondition.ConvertConditionResult(232));
        assertEquals(3200, ConvertCondition.ConvertConditionResult(233));
        assertEquals(12, ConvertCondition.ConvertConditionResult(504));
        assertEquals(3200, ConvertCondition.ConvertConditionResult(505));
        // 511 maps to 10, which WeatherIcons draws as sleet, and 804 to 44, its cloud icon.
        assertEquals(10, ConvertCondition.ConvertConditionResult(511));
        assertEquals(32, ConvertCondition.ConvertConditionResult(800));
        assertEquals(44, ConvertCondition.ConvertConditionResult(804));
        assertEquals(2, ConvertCondition.ConvertConditionResult(962));
        assertEquals(3200, ConvertCondition.ConvertConditionResult(963));
    }

    @Test
    public void conditionsBelow200AreUnknown() {
        // Ids below 200, including 0 and -1, give 3200, which WeatherIcons shows as the unknown
        // icon.
        assertEquals(3200, ConvertCondition.ConvertConditionResult(199));
        assertEquals(3200, ConvertCondition.ConvertConditionResult(0));
        assertEquals(3200, ConvertCondition.ConvertConditionResult(-1));
    }

    @Test
    public void capitalizeStartsEachWordUpperCase() {
        // Each word keeps only its first letter upper case and the rest is lowered; an empty
        // string stays empty.
        assertEquals("Light Rain", StringFormater.capitalize("light RAIN"));
        assertEquals("Clear", StringFormater.capitalize("cLEAR"));
        assertEquals("", StringFormater.capitalize(""));
    }
}
