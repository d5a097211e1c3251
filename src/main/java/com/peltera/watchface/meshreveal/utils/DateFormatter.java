package com.peltera.watchface.meshreveal.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Builds the text of the date complication for the current day.
 */
public class DateFormatter {

    /**
     * The date patterns by dateFormat: 0 puts the day first, 1 the month first, 2 (the default,
     * also used for any other value) is the short month and day the face starts with.
     */
    private static final String[] DATE_PATTERNS = {"d MMMM", "MMMM d", "MMM, d"};

    private final int dateLines;
    private final int dateFormat;
    private final boolean isAbrev;

    public DateFormatter(int dateLines, int dateFormat, boolean isAbrev) {
        this.dateLines = dateLines;
        this.dateFormat = dateFormat;
        this.isAbrev = isAbrev;
    }

    /**
     * Entry 0 is the weekday and entry 1 the date. isAbrev shortens the weekday and month names.
     * With one date line both go on entry 0 and entry 1 is null.
     */
    public String[] getDateStringArray() {
        String dayPattern = "EEEE";
        // An out-of-range dateFormat, such as 9 or -1, uses pattern 2.
        String datePattern = DATE_PATTERNS[dateFormat >= 0 && dateFormat < DATE_PATTERNS.length ? dateFormat : 2];
        if (isAbrev) {
            dayPattern = "EEE";
            // "d MMMM" becomes "d MMM". "MMM, d" has no "MMMM", so it stays as it is.
            datePattern = datePattern.replace("MMMM", "MMM");
        }
        Date date = new Date();
        // Names follow the device locale, so they appear in its language.
        String day = new SimpleDateFormat(dayPattern, Locale.getDefault()).format(date);
        String dateString = new SimpleDateFormat(datePattern, Locale.getDefault()).format(date);
        // Any value other than 1 gives two lines.
        if (dateLines == 1) {
            return new String[] {day + " " + dateString, null};
        }
        return new String[] {day, dateString};
    }
}
