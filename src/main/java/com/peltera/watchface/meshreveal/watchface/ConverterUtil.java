package com.peltera.watchface.meshreveal.watchface;

public class ConverterUtil {

    /**
     * Rounds to the nearest degree, e.g. 70 gives 21.
     */
    public static int convertFahrenheitToCelsius(int fahrenheit) {
        // Dividing by 9f keeps the fraction, so 0 °F gives -17.78 and rounds to -18.
        return Math.round((fahrenheit - 32) * 5 / 9f);
    }
}
