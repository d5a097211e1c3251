package com.peltera.watchface.meshreveal.weather.OpenWeather;

public class StringFormater {

    /**
     * The first letter of each word in a sentence is capitalized, all other letters are converted to lower case.
     * @param string space-separated words
     * @return sentence
     */

    public static String capitalize(String string){
        // A single space is the only separator. Two spaces in a row give an empty word, which is
        // kept as it is, so the spacing stays.
        String[] temp = string.split(" ");
        StringBuilder stringBuilder = new StringBuilder();
        // An empty input splits to one empty word, and this check makes it return "". A leading
        // space also leaves temp[0] empty, so the whole result is "" even if later words exist.
        if (temp[0].length() > 0) {
            stringBuilder.append(Character.toUpperCase(temp[0].charAt(0)));
            stringBuilder.append(temp[0].subSequence(1, temp[0].length()).toString().toLowerCase());
            // Example: "light RAIN" gives "Light Rain".
            for(int i = 1; i < temp.length; ++i){
                stringBuilder.append(" ");
                if (temp[i].length() == 0) {
                    continue;
                }
                stringBuilder.append(Character.toUpperCase(temp[i].charAt(0)));
                stringBuilder.append(temp[i].subSequence(1, temp[i].length()).toString().toLowerCase());
            }
        }

        return stringBuilder.toString();
    }
}
