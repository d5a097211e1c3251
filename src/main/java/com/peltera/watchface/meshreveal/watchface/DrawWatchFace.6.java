package com.peltera.watchface.meshreveal.watchface;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.SparseArray;
import com.google.android.gms.common.api.GoogleApiClient;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Draws the watch face elements into a Canvas. It is registered for Google API client connection
 * callbacks.
 */
public class DrawWatchFace implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private int screenWidth;

    private boolean drawAmbient;
    private boolean isWidget;

    private SharedPreferences sharedPrefs;

    // Variables for complications.
    private SparseArray<Float> compXCenterArray;
    /**
     * These arrays hold each slot's centre and size, keyed by complication id. Every id drawn must
     * have an entry in each of them.
     */
    private SparseArray<Float> compYCenterArray;
    private SparseArray<Float> compWidthArray;
    private SparseArray<Float> compHeightArray;

    private Calendar digitalCalendar;

    private Date date;


    private Bitmap phoneIconBitmap;
    private Bitmap watchIconBitmap;
    private Bitmap weatherIconBitmap;
    private Bitmap stepCounterBitmap;

    private String dateString1;
    private String dateString2;

    // Variables for complications end


    private Paint datePaint;

    private Paint digitalHourPaint;
    private Paint digitalSecondsPaint;
    private Paint digitalAmPmPaint;
    private Paint shortcutPaint;
    private Paint shortcutBWPaint;

    private Paint phoneBitmapPaint;
    private Paint watchBitmapPaint;
    private Paint weatherBitmapPaint;

    private Paint weatherTextPaint;
    private Paint stepTextPaint;

    private Paint watchBatteryTextPaint;
    private Paint phoneBatteryTextPaint;

    private Paint complicationTextPaint;
    private Paint complicationLongTextPaint;

    private Paint compRangedValue1Paint;
    private Paint compRangedValue2Paint;

    /**
     * These hold the date strings last fitted to the date paint. Text sizes are refitted only when
     * the new strings differ from them.
     */
    private String tempDate1;
    private String tempDate2;

    /**
     * This holds the step text last fitted to the steps paint, and serves as the cache key for
     * refitting.
     */
    private String tempSteps;
    private String currentTemp;

    private int stepsTotal;

    /**
     * Draws one complication slot, chosen by complicationId, at the centre and size stored for
     * that id. Ids 0 (digital time), 1 (date), 2 (watch and phone battery) and 5 (weather and
     * steps) are handled, and any other id draws nothing. Every id passed in must have an entry in
     * all four size and centre arrays, because unboxing a missing Float from a SparseArray throws
     * a NullPointerException.
     */
    private void drawComplications(int complicationId, Canvas canvas) {
        float compWidth = compWidthArray.get(complicationId);
        float compHeight = compHeightArray.get(complicationId);
        // this is the centerpoint of the complication
        float centerX =  compXCenterArray.get(complicationId);
        float centerY = compYCenterArray.get(complicationId);

        // Canvas angles run clockwise from three o'clock, so -80 starts the gauge just right of
        // twelve o'clock. With a 340-degree track, the gap sits from -100 to -80.
        float startAngle = -80;
        float sweepAngle;

        switch (complicationId) {
            case 1: // date
                // When no third-party complication is set for this slot, the built-in date is
                // drawn. It appears only if its switch is on, and the switch defaults to true.
                if(!sharedPrefs.getBoolean("isThirdPartyCompDate", false)) {
                    if (sharedPrefs.getBoolean("isDateSwitch", true)) {
                        // This refreshes dateString1 and dateString2, which the comparisons below
                        // read.
                        setDateStrings();

                        // The date paint keeps its size between frames. It is reset to 18 and
                        // refitted only when one of the strings has changed, so unchanged text
                        // costs no measuring on each frame.
                        if (!dateString1.equals(tempDate1) || !dateString2.equals(tempDate2)) {
                            resetTextPaint(datePaint, 18);
                        }

                        if (!dateString1.equals(tempDate1)) {
                            resizePaintTextSize(dateString1, compWidth, datePaint);
                            tempDate1 = dateString1;
                        }

                        if (!dateString2.equals(tempDate2)) {
                            resizePaintTextSize(dateString2, compWidth, datePaint);
                            tempDate2 = dateString2;
                        }

                        // The two date lines sit just above and just below the centre, spaced by
                        // multiples of the shared text size.
                        float y1 = centerY - (datePaint.getTextSize() * 0.3f);
                        float y2 = centerY + (datePaint.getTextSize() * 0.8f);
                        canvas.drawText(dateString1, centerX, y1, datePaint);
                        canvas.drawText(dateString2, centerX, y2, datePaint);
                    }
                } else {
                    // Draw date complication defined by user
                    String dateString = sharedPrefs.getString("COMPLICATION_DATE_DATA","");
                    // A stored complication is one underscore-separated record. Field 0 is the
                    // icon flag, 1 the main text or type tag, 2 the bottom text, 3 the value, 4
                    // the minimum, 5 the maximum and 6 the long-text flag. A text field that
                    // itself contains "_" shifts every later field.
                    String[] complicationDataParts = dateString.split("_");
                    boolean isIcon = false;
                    boolean isLongText = false;
                    String dataType = "";
                    String bottomText = "";
                    float range = -1;
                    float rangeStart = -1;
                    float rangeEnd = -1;
                    // With fewer than seven fields, every default above is kept. The type is then
                    // empty and range stays -1, so no branch below draws anything. Fields 3 to 5
                    // go through Float.parseFloat, which throws NumberFormatException on
                    // non-numeric text, and nothing here catches it.
                    if (complicationDataParts.length >= 7) {
                        isIcon = Boolean.parseBoolean(complicationDataParts[0]);
                        isLongText = Boolean.parseBoolean(complicationDataParts[6]);
                        dataType = complicationDataParts[1];
                        bottomText = complicationDataParts[2];
                        rangeEnd = Float.parseFloat(complicationDataParts[5]);
                        range = Float.parseFloat(complicationDataParts[3]);
                        rangeStart = Float.parseFloat(complicationDataParts[4]);
                        // A minimum of exactly -1 counts as "no minimum", and the maximum is then
                        // left as it is. Otherwise rangeEnd becomes the span from minimum to
                        // maximum. For example, min -20 and max 80 give 80 + 20 = 100, and min 10
                        // and max 60 give 60 - 10 = 50.
                        if(rangeStart != -1 ) {
                            if(rangeStart < 0) {
                                rangeEnd += rangeStart * -1;
                            } else {
                                rangeEnd = rangeEnd - rangeStart;
                            }
                            // A negative value plus its own negation is 0, so a value below zero
                            // draws as an empty arc.
                            if(range < 0) {
                                range = range + (range * -1);
                            }
                        }
                    }

                    Bitmap icon = null;
                    if(isIcon) {
                        icon = getIcon(complicationId);
                    }

                    // The image types win only when an icon was actually loaded. Without one, the
                    // tag text falls through to the long-text, range or default branches and may
                    // be drawn as literal text.
                    if((dataType.equals("TYPE-ICON")) && icon != null) {
                        if (icon != null) {
                            float desiredSizeDate = compHeight * 1.5f;
                            icon = scaleBitmap(icon, desiredSizeDate, true);
                            canvas.drawBitmap(icon, centerX - (icon.getWidth() / 2), centerY - (icon.getHeight() / 2), weatherBitmapPaint);
                        }
                    }else if (dataType.equals("TYPE-SMALL-IMAGE") && icon != null){
                        if (icon != null) {

                            Bitmap scaledIcon1;
                            // The image size is a fixed fraction of the screen width, so it does
                            // not depend on this slot's stored size. On a 454 px screen it is
                            // about 86.8 px, and the three-quarter size is about 65.1 px.
                            float desiredSizeView = screenWidth * 0.19129783f;

                            // A bottom-text field of "1" selects the full image size. Any other
                            // value selects three quarters of it.
                            if(bottomText.equals("1")) {
                                scaledIcon1 = scaleBitmap(icon, desiredSizeView, true);
                            } else {
                                scaledIcon1 = scaleBitmap(icon, (desiredSizeView * (3f/4f)), true);
                            }
                            // In ambient mode the image goes through the black-and-white shortcut
                            // paint instead of the normal one.
                            if(drawAmbient) {
                                canvas.drawBitmap(scaledIcon1, centerX - (scaledIcon1.getWidth() / 2), centerY - (scaledIcon1.getHeight() / 2), shortcutBWPaint);
                            } else {
                                canvas.drawBitmap(scaledIcon1, centerX - (scaledIcon1.getWidth() / 2), centerY - (scaledIcon1.getHeight() / 2), shortcutPaint);
                            }

                        }
                    } else if(isLongText) {
                        // Long text mode
                        if(dataType.length() >= 1) {
                            // Rows 0 to 2 of the returned list are read below. The number of rows
                            // laid out depends on which later rows are non-empty.
                            ArrayList<String> complicationStrings = setLongText(complicationId, dataType);

                            // For the date and digital slots, long text may spread to 1.2 times
                            // the slot width. For example, a 100 px slot allows 120 px lines.
                            float localScreenWidth = compWidth * 1.2f;

                            // With an icon, the icon sits above the centre, offset by 1.2 times
                            // its scaled height. At most two text lines are laid out below it.
                            if(icon != null) {
                                Bitmap scaledIcon1 = scaleBitmap(icon, compHeight, true);
                                float statusYOffset = scaledIcon1.getHeight() * 1.2f;
                                canvas.drawBitmap(scaledIcon1, centerX - (scaledIcon1.getWidth() / 2), centerY - statusYOffset, weatherBitmapPaint);
                                if (complicationStrings.get(1) != "") {
                                    // The paint is reset to 20 before each fit because the same
                                    // paint is shared by every long-text slot. Without the reset,
                                    // a size shrunk for another slot would carry over. Each line
                                    // is then fitted in turn on the one paint, so all lines share
                                    // one size.
                                    resetTextPaint(complicationLongTextPaint,20);
                                    resizePaintTextSize(complicationStrings.get(0), localScreenWidth, complicationLongTextPaint);
                                    resizePaintTextSize(complicationStrings.get(1), localScreenWidth, complicationLongTextPaint);
                                    float y1 = centerY + (complicationLongTextPaint.getTextSize() * 0.4f);
                                    canvas.drawText(complicationStrings.get(0), centerX, y1, complicationLongTextPaint);
                                    float y2 = centerY + (complicationLongTextPaint.getTextSize() * 1.4f);
                                    canvas.drawText(complicationStrings.get(1), centerX, y2, complicationLongTextPaint);
                                } else {
                                    resetTextPaint(complicationLongTextPaint,20);
                                    resizePaintTextSize(complicationStrings.get(0), localScreenWidth, complicationLongTextPaint);
                                    float y1 = centerY + (complicationLongTextPaint.getTextSize() * 0.3f);
                                    canvas.drawText(complicationStrings.get(0), centerX, y1, complicationLongTextPaint);
                                }
                            } else {
                                // Without an icon, up to three lines are stacked around the
                                // centre. The offsets are multiples of the final text size, so the
                                // block scales with how far the text was shrunk.
                                if(complicationStrings.get(2) != "") {
                                    resetTextPaint(complicationLongTextPaint,20);
                                    resizePaintTextSize(complicationStrings.get(0), localScreenWidth, complicationLongTextPaint);
                                    resizePaintTextSize(complicationStrings.get(1), localScreenWidth, complicationLongTextPaint);
                                    resizePaintTextSize(complicationStrings.get(2), localScreenWidth, complicationLongTextPaint);
                                    float y1 = centerY - (complicationLongTextPaint.getTextSize() * 0.5f);
                                    canvas.drawText(complicationStrings.get(0), centerX, y1, complicationLongTextPaint);
                                    float y2 = centerY + (complicationLongTextPaint.getTextSize() * 0.3f);
                                    canvas.drawText(complicationStrings.get(1), centerX, y2, complicationLongTextPaint);
                                    float y3 = centerY + (complicationLongTextPaint.getTextSize() * 1.3f);
                                    canvas.drawText(complicationStrings.get(2), centerX, y3, complicationLongTextPaint);
                                } else if (complicationStrings.get(1) != "") {
                                    resetTextPaint(complicationLongTextPaint,20);
                                    resizePaintTextSize(complicationStrings.get(0), localScreenWidth, complicationLongTextPaint);
                                    resizePaintTextSize(complicationStrings.get(1), localScreenWidth, complicationLongTextPaint);
                                    float y1 = centerY - (complicationLongTextPaint.getTextSize() * 0.2f);
                                    canvas.drawText(complicationStrings.get(0), centerX, y1, complicationLongTextPaint);
                                    float y2 = centerY + (complicationLongTextPaint.getTextSize() * 0.9f);
                                    canvas.drawText(complicationStrings.get(1), centerX, y2, complicationLongTextPaint);
                                } else {
                                    resetTextPaint(complicationLongTextPaint,20);
                                    resizePaintTextSize(complicationStrings.get(0), localScreenWidth, complicationLongTextPaint);
                                    float y1 = centerY + (complicationLongTextPaint.getTextSize() * 0.3f);
                                    canvas.drawText(complicationStrings.get(0), centerX, y1, complicationLongTextPaint);
                                }
                            }
                        }
                    } else if(range != -1) {
                        // Range type complication
                        if (Build.VERSION.SDK_INT >= 21) {
                            // The gauge spans 340 degrees, leaving a 20-degree gap. The sweep is
                            // the value's share of the span: a value of 25 over a span of 100
                            // gives 340 / 100 * 25 = 85 degrees.
                            sweepAngle = (340f / rangeEnd) * range;
                            // The grey background track is left out in ambient mode. Only the
                            // value arc is drawn then.
                            if (!drawAmbient) {
                                // The arc radius is 0.39 of the slot width. For example, a 100 px
                                // slot gives a 39 px radius and a 78 px wide ring.
                                float radiusBackground = (compWidth * 0.39f);
                                canvas.drawArc(centerX - radiusBackground, centerY - radiusBackground, centerX + radiusBackground, centerY + radiusBackground, startAngle, 340, false, compRangedValue1Paint);
                            }
                            float radius = (compWidth * 0.39f);
                            canvas.drawArc(centerX - radius, centerY - radius, centerX + radius, centerY + radius, startAngle, sweepAngle, false, compRangedValue2Paint);
                        }

                        if (isIcon) {
                            icon = getIcon(complicationId);
                        }
                        // With an icon, the icon sits just above the centre and the main text just
                        // below it. Without one, the main and bottom texts take the two positions.
                        if(icon != null) {
                            float desiredSizeDate = compHeight * 0.8f;
                            icon = scaleBitmap(icon, desiredSizeDate, true);
                            canvas.drawBitmap(icon, centerX - (icon.getWidth() / 2), centerY - (icon.getHeight() * 1f), weatherBitmapPaint);
                            float desiredWidth = compWidth * 0.5f;
                            // Range text is fitted to half the slot width so that it stays inside
                            // the ring.
                            resetTextPaint(complicationTextPaint,20);
                            resizePaintTextSize(dataType, desiredWidth, complicationTextPaint);
                            float y1 = centerY + (complicationTextPaint.getTextSize() * 1f);
                            canvas.drawText(dataType, centerX, y1, complicationTextPaint);
                        } else {
                            float desiredWidth = compWidth * 0.5f;
                            resetTextPaint(complicationTextPaint,20);
                            resizePaintTextSize(dataType, desiredWidth, complicationTextPaint);
                            float y1 = centerY - (complicationTextPaint.getTextSize() * 0.3f);
                            canvas.drawText(dataType, centerX, y1, complicationTextPaint);

                            // The bottom text is fitted separately after another reset, so it may
                            // end up at a different size from the top line.
                            resetTextPaint(complicationTextPaint,20);
                            resizePaintTextSize(bottomText, desiredWidth, complicationTextPaint);
                            float y2 = centerY + (complicationTextPaint.getTextSize() * 0.9f);
                            canvas.drawText(bottomText, centerX, y2, complicationTextPaint);
                        }
                    } else if(dataType.length() >= 1) {
                        // Default Complication type

                            float scale = 1f;

                            if (isIcon) {
                                icon = getIcon(complicationId);
                            }
                            // Offsets here are fractions of the whole canvas height, not of the
                            // slot. On a 400 px canvas, 0.05 is 20 px, 0.02 is 8 px and 0.06 is 24
                            // px.
                            if(icon != null) {
                                float desiredSizeDate = compHeight * scale;
                                icon = scaleBitmap(icon, desiredSizeDate, true);
                                canvas.drawBitmap(icon, centerX - (icon.getWidth() / 2), centerY - (canvas.getHeight() * 0.05f) - (icon.getHeight() / 2), weatherBitmapPaint);
                                float desiredWidth = compWidth;
                                resetTextPaint(complicationTextPaint,20);
                                resizePaintTextSize(dataType,desiredWidth,complicationTextPaint);
                                float offset = canvas.getHeight() * 0.05f;
                                float y2 = centerY + offset;
                                canvas.drawText(dataType, centerX, y2, complicationTextPaint);
                            } else {
                                float desiredWidth = compWidth;
                                resetTextPaint(complicationTextPaint,20);
                                // Both lines are fitted on one paint without a reset between them,
                                // so they share the smaller of the two fitted sizes.
                                resizePaintTextSize(dataType, desiredWidth, complicationTextPaint);
                                resizePaintTextSize(bottomText, desiredWidth, complicationTextPaint);
                                float offset = canvas.getHeight() * 0.02f;
                                float y1 = centerY - offset;
                                canvas.drawText(dataType, centerX, y1, complicationTextPaint);
                                float y2 = centerY + (canvas.getHeight() * 0.06f);
                                canvas.drawText(bottomText, centerX, y2, complicationTextPaint);
                            }

                    }
                }
                break;
            case 0: // digital time
                // When no third-party complication is set for this slot, the built-in clock is
                // drawn. It appears only if its switch is on, and the switch defaults to true.
                if(!sharedPrefs.getBoolean("isThirdPartyCompDigital", false)) {
                    if (sharedPrefs.getBoolean("isDigitalSwitch", true)) {
                        // One timestamp feeds both the calendar and the date, so the two cannot
                        // disagree across a second boundary.
                        long now = System.currentTimeMillis();
                        digitalCalendar.setTimeInMillis(now);
                        date.setTime(now);
                        // seconds digits
                        String timeTextParent = formatTwoDigitNumber(digitalCalendar.get(Calendar.SECOND));
                        // hour digits
                        String textX = "";
                        if (sharedPrefs.getBoolean("isArmyTimeSwitch", false)) {
                            textX = formatTwoDigitNumber(digitalCalendar.get(Calendar.HOUR_OF_DAY));
                        } else {
                            // Calendar.HOUR runs from 0 to 11, so midnight and noon read as 0 and
                            // are shown as 12. In 12-hour mode the hour has no leading zero, while
                            // 24-hour mode pads it to two digits.
                            int hour = digitalCalendar.get(Calendar.HOUR);
                            if (hour == 0) {
                                hour = 12;
                            }
                            textX = String.valueOf(hour);
                        }
                        // hours and minutes
                        String complicationText = textX + ":" + formatTwoDigitNumber(digitalCalendar.get(Calendar.MINUTE));
                        float y1 = centerY + (digitalHourPaint.getTextSize() * 0.3f);
                        canvas.drawText(complicationText, centerX, y1, digitalHourPaint);

                        // seconds placed left of the time
                        if (!sharedPrefs.getBoolean("inAmbientMode", false) && !isWidget) {
                            // The seconds go left of the time: half the time's width plus 0.7 of
                            // the seconds' width, measured from the centre.
                            float x2 = (centerX - ((digitalHourPaint.measureText(complicationText) / 2) +
                                    (digitalSecondsPaint.measureText(timeTextParent) * 0.7f)));
                            float y2 = centerY + (digitalSecondsPaint.getTextSize() * 0.2f);
                            canvas.drawText(timeTextParent, x2, y2, digitalSecondsPaint);
                        }

                        // am/pm placed right of the time
                        if (!sharedPrefs.getBoolean("isArmyTimeSwitch", false)) {
                            float x2 = (centerX + ((digitalHourPaint.measureText(complicationText) / 2) +
                                    (digitalAmPmPaint.measureText(getAmPmString(digitalCalendar.get(Calendar.AM_PM))) * 0.7f)));
                            float y2 = centerY + (digitalAmPmPaint.getTextSize() * 0.2f);
                            canvas.drawText(getAmPmString(digitalCalendar.get(Calendar.AM_PM)), x2, y2, digitalAmPmPaint);
                        }
                    }
                } else {
                    // Draw digital complication defined by user
                    String dateString = sharedPrefs.getString("COMPLICATION_DIGITAL_DATA","");
                    String[] complicationDataParts = dateString.split("_");
                    boolean isIcon = false;
                    boolean isLongText = false;
                    String dataType = "";
                    String bottomText = "";
                    float range = -1;
                    float rangeStart = -1;
                    float rangeEnd = -1;
                    if (complicationDataParts.length >= 7) {
                        isIcon = Boolean.parseBoolean(complicationDataParts[0]);
                        isLongText = Boolean.parseBoolean(complicationDataParts[6]);
                        dataType = complicationDataParts[1];
                        bottomText = complicationDataParts[2];
                        rangeEnd = Float.parseFloat(complicationDataParts[5]);
                        range = Float.parseFloat(complicationDataParts[3]);
                        rangeStart = Float.parseFloat(complicationDataParts[4]);
                        if(rangeStart != -1 ) {
                            if(rangeStart < 0) {
                                rangeEnd += rangeStart * -1;
                            } else {
                                rangeEnd = rangeEnd - rangeStart;
                            }
                            if(range < 0) {
                                range = range + (range * -1);
                            }
                        }
                    }

                    Bitmap icon = null;
                    if(isIcon) {
                        icon = getIcon(complicationId);
                    }

                    if((dataType.equals("TYPE-ICON")) && icon != null) {
                        if (icon != null) {
                            // The digital slot draws a full-slot icon at 1.75 times the slot
                            // height, larger than the 1.5 used by the other slots.
                            float desiredSize = compHeight * 1.75f;
                            icon = scaleBitmap(icon, desiredSize, true);
                            canvas.drawBitmap(icon, centerX - (icon.getWidth() / 2), centerY - (icon.getHeight() / 2), weatherBitmapPaint);
                        }
                    } else if (dataType.equals("TYPE-SMALL-IMAGE") && icon != null){
                        if (icon != null) {

                            Bitmap scaledIcon1;
                            float desiredSizeView = screenWidth * 0.19129783f;

                            if(bottomText.equals("1")) {
                                scaledIcon1 = scaleBitmap(icon, desiredSizeView, true);
                            } else {
                                scaledIcon1 = scaleBitmap(icon, (desiredSizeView * (3f/4f)), true);
                            }
                            if(drawAmbient) {
                                canvas.drawBitmap(scaledIcon1, centerX - (scaledIcon1.getWidth() / 2), centerY - (scaledIcon1.getHeight() / 2), shortcutBWPaint);
                            } else {
                                canvas.drawBitmap(scaledIcon1, centerX - (scaledIcon1.getWidth() / 2), centerY - (scaledIcon1.getHeight() / 2), shortcutPaint);
                            }

                        }
                    } else if(isLongText) {
                        // Long text mode
                        if(dataType.length() >= 1) {
                            ArrayList<String> complicationStrings = setLongText(complicationId, dataType);

                            // This is the same 1.2-times width allowance as the date slot.
                            float localScreenWidth = compWidth * 1.2f;

                            if(icon != null) {
                                Bitmap scaledIcon1 = scaleBitmap(icon, compHeight, true);
                                float statusYOffset = scaledIcon1.getHeight() * 1.2f;
                                canvas.drawBitmap(scaledIcon1, centerX - (scaledIcon1.getWidth() / 2), centerY - statusYOffset, weatherBitmapPaint);
                                if (complicationStrings.get(1) != "") {
                                    resetTextPaint(complicationLongTextPaint,20);
                                    resizePaintTextSize(complicationStrings.get(0), localScreenWidth, complicationLongTextPaint);
                                    resizePaintTextSize(complicationStrings.get(1), localScreenWidth, complicationLongTextPaint);
                                    float y1 = centerY + (complicationLongTextPaint.getTextSize() * 0.4f);
                                    canvas.drawText(complicationStrings.get(0), centerX, y1, complicationLongTextPaint);
                                    float y2 = centerY + (complicationLongTextPaint.getTextSize() * 1.4f);
                                    canvas.drawText(complicationStrings.get(1), centerX, y2, complicationLongTextPaint);
                                } else {
                                    resetTextPaint(complicationLongTextPaint,20);
                                    resizePaintTextSize(complicationStrings.get(0), localScreenWidth, complicationLongTextPaint);
                                    float y1 = centerY + (complicationLongTextPaint.getTextSize() * 0.3f);
                                    canvas.drawText(complicationStrings.get(0), centerX, y1, complicationLongTextPaint);
                                }
                            } else {
                                if(complicationStrings.get(2) != "") {
                                    resetTextPaint(complicationLongTextPaint,20);
                                    resizePaintTextSize(complicationStrings.get(0), localScreenWidth, complicationLongTextPaint);
                                    resizePaintTextSize(complicationStrings.get(1), localScreenWidth, complicationLongTextPaint);
                                    resizePaintTextSize(complicationStrings.get(2), localScreenWidth, complicationLongTextPaint);
                                    float y1 = centerY - (complicationLongTextPaint.getTextSize() * 0.5f);
                                    canvas.drawText(complicationStrings.get(0), centerX, y1, complicationLongTextPaint);
                                    float y2 = centerY + (complicationLongTextPaint.getTextSize() * 0.3f);
                                    canvas.drawText(complicationStrings.get(1), centerX, y2, complicationLongTextPaint);
                                    float y3 = centerY + (complicationLongTextPaint.getTextSize() * 1.3f);
                                    canvas.drawText(complicationStrings.get(2), centerX, y3, complicationLongTextPaint);
                                } else if (complicationStrings.get(1) != "") {
                                    resetTextPaint(complicationLongTextPaint,20);
                                    resizePaintTextSize(complicationStrings.get(0), localScreenWidth, complicationLongTextPaint);
                                    resizePaintTextSize(complicationStrings.get(1), localScreenWidth, complicationLongTextPaint);
                                    float y1 = centerY - (complicationLongTextPaint.getTextSize() * 0.2f);
                                    canvas.drawText(complicationStrings.get(0), centerX, y1, complicationLongTextPaint);
                                    float y2 = centerY + (complicationLongTextPaint.getTextSize() * 0.9f);
                                    canvas.drawText(complicationStrings.get(1), centerX, y2, complicationLongTextPaint);
                                } else {
                                    resetTextPaint(complicationLongTextPaint,20);
                                    resizePaintTextSize(complicationStrings.get(0), localScreenWidth, complicationLongTextPaint);
                                    float y1 = centerY + (complicationLongTextPaint.getTextSize() * 0.3f);
                                    canvas.drawText(complicationStrings.get(0), centerX, y1, complicationLongTextPaint);
                                }
                            }
                        }
                    } else if(range != -1) {
                        // Range type complication
                        if (Build.VERSION.SDK_INT >= 21) {
                            sweepAngle = (340f / rangeEnd) * range;
                            if (!drawAmbient) {
                                // This slot uses the same 0.39 ring radius as the date slot.
                                float radiusBackground = (compWidth * 0.39f);
                                canvas.drawArc(centerX - radiusBackground, centerY - radiusBackground, centerX + radiusBackground, centerY + radiusBackground, startAngle, 340, false, compRangedValue1Paint);
                            }
                            float radius = (compWidth * 0.39f);
                            canvas.drawArc(centerX - radius, centerY - radius, centerX + radius, centerY + radius, startAngle, sweepAngle, false, compRangedValue2Paint);
                        }

                        if (isIcon) {
                            icon = getIcon(complicationId);
                        }
                        if(icon != null) {
                            float desiredSizeDate = compHeight * 0.8f;
                            icon = scaleBitmap(icon, desiredSizeDate, true);
                            canvas.drawBitmap(icon, centerX - (icon.getWidth() / 2), centerY - (icon.getHeight() * 1f), weatherBitmapPaint);
                            float desiredWidth = compWidth * 0.5f;
                            resetTextPaint(complicationTextPaint,20);
                            resizePaintTextSize(dataType, desiredWidth, complicationTextPaint);
                            float y1 = centerY + (complicationTextPaint.getTextSize() * 1f);
                            canvas.drawText(dataType, centerX, y1, complicationTextPaint);
                        } else {
                            float desiredWidth = compWidth * 0.5f;
                            resetTextPaint(complicationTextPaint,20);
                            resizePaintTextSize(dataType, desiredWidth, complicationTextPaint);
                            float y1 = centerY - (complicationTextPaint.getTextSize() * 0.3f);
                            canvas.drawText(dataType, centerX, y1, complicationTextPaint);

                            resetTextPaint(complicationTextPaint,20);
                            resizePaintTextSize(bottomText, desiredWidth, complicationTextPaint);
                            float y2 = centerY + (complicationTextPaint.getTextSize() * 0.9f);
                            canvas.drawText(bottomText, centerX, y2, complicationTextPaint);
                        }
                    } else if(dataType.length() >= 1) {
                        // Default Complication type

                        float scale = 1f;

                        if (isIcon) {
                            icon = getIcon(complicationId);
                        }
                        if(icon != null) {
                            float desiredSizeDate = compHeight * scale;
                            icon = scaleBitmap(icon, desiredSizeDate, true);
                            canvas.drawBitmap(icon, centerX - (icon.getWidth() / 2), centerY - (canvas.getHeight() * 0.05f) - (icon.getHeight() / 2), weatherBitmapPaint);
                            float desiredWidth = compWidth;
                            resetTextPaint(complicationTextPaint,20);
                            resizePaintTextSize(dataType,desiredWidth,complicationTextPaint);
                            float offset = canvas.getHeight() * 0.05f;
                            float y2 = centerY + offset;
                            canvas.drawText(dataType, centerX, y2, complicationTextPaint);
                        } else {
                            float desiredWidth = compWidth;
                            resetTextPaint(complicationTextPaint,20);
                            resizePaintTextSize(dataType, desiredWidth, complicationTextPaint);
                            resizePaintTextSize(bottomText, desiredWidth, complicationTextPaint);
                            float offset = canvas.getHeight() * 0.02f;
                            float y1 = centerY - offset;
                            canvas.drawText(dataType, centerX, y1, complicationTextPaint);
                            float y2 = centerY + (canvas.getHeight() * 0.06f);
                            canvas.drawText(bottomText, centerX, y2, complicationTextPaint);
                        }

                    }
                }
                break;
            case 2: // watch and phone battery
                // When no third-party complication is set for this slot, the built-in battery
                // levels are drawn. Both switches default to off, so nothing is drawn unless at
                // least one is set.
                if(!sharedPrefs.getBoolean("isThirdPartyCompWatch", false)) {
                    if ((sharedPrefs.getBoolean("isPhoneSwitch", false)) || (sharedPrefs.getBoolean("isWatchSwitch", false))) {
                        // With both switches on, the watch line sits above the centre and the
                        // phone line below it. Each icon is pushed left by half its text's width
                        // so that the icon and text stay paired.
                        if ((sharedPrefs.getBoolean("isWatchSwitch", false)) && (sharedPrefs.getBoolean("isPhoneSwitch", false))) {
                            // A missing battery preference reads as "100%".
                            canvas.drawText(sharedPrefs.getString("watchBattery", "100%"), centerX + (watchIconBitmap.getWidth() * 0.65f), centerY - (watchBatteryTextPaint.getTextSize() * 0.4f), watchBatteryTextPaint);
                            canvas.drawBitmap(watchIconBitmap, (centerX - (watchIconBitmap.getWidth() * 0.65f)) - (watchBatteryTextPaint.measureText(sharedPrefs.getString("watchBattery", "100%")) / 2), centerY - (watchIconBitmap.getHeight() * 1.35f), watchBitmapPaint);

                            canvas.drawText(sharedPrefs.getString("phoneBattery", "100%"), centerX + (phoneIconBitmap.getWidth() * 0.65f), centerY + (phoneBatteryTextPaint.getTextSize() * 1), phoneBatteryTextPaint);
                            canvas.drawBitmap(phoneIconBitmap, (centerX - (phoneIconBitmap.getWidth() * 0.65f)) - (phoneBatteryTextPaint.measureText(sharedPrefs.getString("phoneBattery", "100%")) / 2), centerY + (phoneIconBitmap.getHeight() * 0.25f), phoneBitmapPaint);

                        } else if ((sharedPrefs.getBoolean("isWatchSwitch", false)) && (!sharedPrefs.getBoolean("isPhoneSwitch", false))) {

                            // With only one switch on, that battery gets the whole slot: the icon
                            // above the centre and the text below it.
                            canvas.drawText(sharedPrefs.getString("watchBattery", "100%"), centerX, centerY + (watchBatteryTextPaint.getTextSize() * 1), watchBatteryTextPaint);
                            canvas.drawBitmap(watchIconBitmap, centerX - (watchIconBitmap.getWidth() / 2), centerY - (watchIconBitmap.getHeight() * 1.4f), watchBitmapPaint);

                        } else if ((!sharedPrefs.getBoolean("isWatchSwitch", false)) && (sharedPrefs.getBoolean("isPhoneSwitch", false))) {

                            canvas.drawText(sharedPrefs.getString("phoneBattery", "100%"), centerX, centerY + (phoneBatteryTextPaint.getTextSize() * 1), phoneBatteryTextPaint);
                            canvas.drawBitmap(phoneIconBitmap, centerX - (phoneIconBitmap.getWidth() / 2), centerY - (phoneIconBitmap.getHeight() * 1.4f), phoneBitmapPaint);

                        }
                    }
                } else {
                    // Draw watch complication defined by user
                    String dateString = sharedPrefs.getString("COMPLICATION_WATCH_DATA","");
                    String[] complicationDataParts = dateString.split("_");
                    boolean isIcon = false;
                    boolean isLongText = false;
                    String dataType = "";
                    String bottomText = "";
                    float range = -1;
                    float rangeStart = -1;
                    float rangeEnd = -1;
                    if (complicationDataParts.length >= 7) {
                        isIcon = Boolean.parseBoolean(complicationDataParts[0]);
                        isLongText = Boolean.parseBoolean(complicationDataParts[6]);
                        dataType = complicationDataParts[1];
                        bottomText = complicationDataParts[2];
                        rangeEnd = Float.parseFloat(complicationDataParts[5]);
                        range = Float.parseFloat(complicationDataParts[3]);
                        rangeStart = Float.parseFloat(complicationDataParts[4]);
                        if(rangeStart != -1 ) {
                            if(rangeStart < 0) {
                                rangeEnd += rangeStart * -1;
                            } else {
                                rangeEnd = rangeEnd - rangeStart;
                            }
                            if(range < 0) {
                                range = range + (range * -1);
                            }
                        }
                    }

                    Bitmap icon = null;
                    if(isIcon) {
                        icon = getIcon(complicationId);
                    }

                    if((dataType.equals("TYPE-ICON")) && icon != null) {
                        if (icon != null) {
                            float desiredSize = compHeight * 1.5f;
                            icon = scaleBitmap(icon, desiredSize, true);
                            canvas.drawBitmap(icon, centerX - (icon.getWidth() / 2), centerY - (icon.getHeight() / 2), watchBitmapPaint);
                        }
                    } else if (dataType.equals("TYPE-SMALL-IMAGE") && icon != null){
                        if (icon != null) {

                            Bitmap scaledIcon1;
                            // The battery and steps slots use a larger image fraction than the
                            // date and digital slots. On a 454 px screen it is about 101.2 px, and
                            // the three-quarter size is about 75.8 px.
                            float desiredSizeView = screenWidth * 0.22280571f;

                            if(bottomText.equals("1")) {
                                scaledIcon1 = scaleBitmap(icon, desiredSizeView, true);
                            } else {
                                scaledIcon1 = scaleBitmap(icon, (desiredSizeView * (3f/4f)), true);
                            }
                            if(drawAmbient) {
                                canvas.drawBitmap(scaledIcon1, centerX - (scaledIcon1.getWidth() / 2), centerY - (scaledIcon1.getHeight() / 2), shortcutBWPaint);
                            } else {
                                canvas.drawBitmap(scaledIcon1, centerX - (scaledIcon1.getWidth() / 2), centerY - (scaledIcon1.getHeight() / 2), shortcutPaint);
                            }

                        }
                    } else if(isLongText) {
                        // Long text mode
                        if(dataType.length() >= 1) {
                            ArrayList<String> complicationStrings = setLongText(complicationId, dataType);

                            // The battery and steps slots allow long text only the slot width
                            // itself, not 1.2 times it.
                            float localScreenWidth = compWidth;

                            if(icon != null) {
                                Bitmap scaledIcon1 = scaleBitmap(icon, compHeight, true);
                                float statusYOffset = scaledIcon1.getHeight() * 1.2f;
                                canvas.drawBitmap(scaledIcon1, centerX - (scaledIcon1.getWidth() / 2), centerY - statusYOffset, watchBitmapPaint);
                                if (complicationStrings.get(1) != "") {
                                    resetTextPaint(complicationLongTextPaint,20);
                                    resizePaintTextSize(complicationStrings.get(0), localScreenWidth, complicationLongTextPaint);
                                    resizePaintTextSize(complicationStrings.get(1), localScreenWidth, complicationLongTextPaint);
                                    // These offsets are slightly larger than in the date and
                                    // digital slots, to suit this slot's proportions.
                                    float y1 = centerY + (complicationLongTextPaint.getTextSize() * 0.5f);
                                    canvas.drawText(complicationStrings.get(0), centerX, y1, complicationLongTextPaint);
                                    float y2 = centerY + (complicationLongTextPaint.getTextSize() * 1.5f);
                                    canvas.drawText(complicationStrings.get(1), centerX, y2, complicationLongTextPaint);
                                } else {
                                    resetTextPaint(complicationLongTextPaint,20);
                                    resizePaintTextSize(complicationStrings.get(0), localScreenWidth, complicationLongTextPaint);
                                    float y1 = centerY + (complicationLongTextPaint.getTextSize() * 0.35f);
                                    canvas.drawText(complicationStrings.get(0), centerX, y1, complicationLongTextPaint);
                                }
                            } else {
                                if(complicationStrings.get(2) != "") {
                                    resetTextPaint(complicationLongTextPaint,20);
                                    resizePaintTextSize(complicationStrings.get(0), localScreenWidth, complicationLongTextPaint);
                                    resizePaintTextSize(complicationStrings.get(1), localScreenWidth, complicationLongTextPaint);
                                    resizePaintTextSize(complicationStrings.get(2), localScreenWidth, complicationLongTextPaint);
                                    float y1 = centerY - (complicationLongTextPaint.getTextSize() * 0.9f);
                                    canvas.drawText(complicationStrings.get(0), centerX, y1, complicationLongTextPaint);
                                    float y2 = centerY + (complicationLongTextPaint.getTextSize() * 0.35f);
                                    canvas.drawText(complicationStrings.get(1), centerX, y2, complicationLongTextPaint);
                                    float y3 = centerY + (complicationLongTextPaint.getTextSize() * 1.8f);
                                    canvas.drawText(complicationStrings.get(2), centerX, y3, complicationLongTextPaint);
                                } else if (complicationStrings.get(1) != "") {
                                    resetTextPaint(complicationLongTextPaint,20);
                                    resizePaintTextSize(complicationStrings.get(0), localScreenWidth, complicationLongTextPaint);
                                    resizePaintTextSize(complicationStrings.get(1), localScreenWidth, complicationLongTextPaint);
                                    float y1 = centerY - (complicationLongTextPaint.getTextSize() * 0.3f);
                                    canvas.drawText(complicationStrings.get(0), centerX, y1, complicationLongTextPaint);
                                    float y2 = centerY + (complicationLongTextPaint.getTextSize() * 0.9f);
                                    canvas.drawText(complicationStrings.get(1), centerX, y2, complicationLongTextPaint);
                                } else {
                                    resetTextPaint(complicationLongTextPaint,20);
                                    resizePaintTextSize(complicationStrings.get(0), localScreenWidth, complicationLongTextPaint);
                                    float y1 = centerY + (complicationLongTextPaint.getTextSize() * 0.35f);
                                    canvas.drawText(complicationStrings.get(0), centerX, y1, complicationLongTextPaint);
                                }
                            }
                        }
                    } else if(range != -1) {
                        // Range type complication
                        if (Build.VERSION.SDK_INT >= 21) {
                            sweepAngle = (340f / rangeEnd) * range;
                            if (!drawAmbient) {
                                // The ring radius here is 0.45 of the slot width. For example, a
                                // 100 px slot gives a 45 px radius.
                                float radiusBackground = (compWidth * 0.45f);
                                canvas.drawArc(centerX - radiusBackground, centerY - radiusBackground, centerX + radiusBackground, centerY + radiusBackground, startAngle, 340, false, compRangedValue1Paint);
                            }
                            float radius = (compWidth * 0.45f);
                            canvas.drawArc(centerX - radius, centerY - radius, centerX + radius, centerY + radius, startAngle, sweepAngle, false, compRangedValue2Paint);
                        }

                        if (isIcon) {
                            icon = getIcon(complicationId);
                        }
                        if(icon != null) {
                            float desiredSizeDate = compHeight * 0.8f;
                            icon = scaleBitmap(icon, desiredSizeDate, true);
                            canvas.drawBitmap(icon, centerX - (icon.getWidth() / 2), centerY - (icon.getHeight() * 1f), watchBitmapPaint);
                            float desiredWidth = compWidth * 0.5f;
                            resetTextPaint(complicationTextPaint,20);
                            resizePaintTextSize(dataType, desiredWidth, complicationTextPaint);
                            float y1 = centerY + (complicationTextPaint.getTextSize() * 1f);
                            canvas.drawText(dataType, centerX, y1, complicationTextPaint);
                        } else {
                            float desiredWidth = compWidth * 0.5f;
                            resetTextPaint(complicationTextPaint,20);
                            resizePaintTextSize(dataType, desiredWidth, complicationTextPaint);
                            float y1 = centerY - (complicationTextPaint.getTextSize() * 0.3f);
                            canvas.drawText(dataType, centerX, y1, complicationTextPaint);

                            resetTextPaint(complicationTextPaint,20);
                            resizePaintTextSize(bottomText, desiredWidth, complicationTextPaint);
                            float y2 = centerY + (complicationTextPaint.getTextSize() * 0.9f);
                            canvas.drawText(bottomText, centerX, y2, complicationTextPaint);
                        }
                    } else if(dataType.length() >= 1) {
                        // Default Complication type

                        float scale = 1f;

                        if (isIcon) {
                            icon = getIcon(complicationId);
                        }
                        if(icon != null) {
                            float desiredSizeDate = compHeight * scale;
                            icon = scaleBitmap(icon, desiredSizeDate, true);
                            canvas.drawBitmap(icon, centerX - (icon.getWidth() / 2), centerY - (canvas.getHeight() * 0.05f) - (icon.getHeight() / 2), watchBitmapPaint);
                            float desiredWidth = compWidth;
                            resetTextPaint(complicationTextPaint,20);
                            resizePaintTextSize(dataType,desiredWidth,complicationTextPaint);
                            float offset = canvas.getHeight() * 0.05f;
                            float y2 = centerY + offset;
                            canvas.drawText(dataType, centerX, y2, complicationTextPaint);
                        } else {
                            float desiredWidth = compWidth;
                            resetTextPaint(complicationTextPaint,20);
                            resizePaintTextSize(dataType, desiredWidth, complicationTextPaint);
                            resizePaintTextSize(bottomText, desiredWidth, complicationTextPaint);
                            float offset = canvas.getHeight() * 0.02f;
                            float y1 = centerY - offset;
                            canvas.drawText(dataType, centerX, y1, complicationTextPaint);
                            float y2 = centerY + (canvas.getHeight() * 0.06f);
                            canvas.drawText(bottomText, centerX, y2, complicationTextPaint);
                        }

                    }
                }
                break;
            case 5: // weather and steps
                if(!sharedPrefs.getBoolean("isThirdPartyCompStep", false)) {
                    // With both weather and steps off, this slot stays empty.
                    if ((!sharedPrefs.getBoolean("isStepSwitch", false)) && (!sharedPrefs.getBoolean("isWeatherSwitch", false))) {

                    } else {
                        if ((sharedPrefs.getBoolean("isWeatherSwitch", false)) && (sharedPrefs.getBoolean("isStepSwitch", false))) {
                            // When weather and steps share the slot, weather sits above the centre
                            // and steps below it. Each icon is offset left by half its own text's
                            // width.
                            float centreWeatherText = weatherTextPaint.getTextSize() * 0.36f;
                            canvas.drawText(currentTemp, compXCenterArray.get(complicationId) + (weatherIconBitmap.getWidth() * 0.52f), (compYCenterArray.get(complicationId) - centreWeatherText), weatherTextPaint);
                            canvas.drawBitmap(weatherIconBitmap, (compXCenterArray.get(complicationId) - (weatherTextPaint.measureText(currentTemp) / 2) - (weatherIconBitmap.getWidth() * 0.52f)), compYCenterArray.get(complicationId) - (weatherIconBitmap.getHeight() * 1.1f), weatherBitmapPaint);

                            // The step count is re-read from preferences on every frame, and a
                            // missing value shows as 0.
                            stepsTotal = sharedPrefs.getInt("stepsTotal", 0);

                            // The count is formatted with the device locale's digit grouping. For
                            // example, 12345 becomes "12,345" in an English locale and "12.345" in
                            // a German one.
                            String stepsString = NumberFormat.getNumberInstance(Locale.getDefault()).format(stepsTotal);

                            // The steps paint is reset to 17 and refitted only when the formatted
                            // text changes. Otherwise the size from the last fit is kept.
                            if (!stepsString.equals(tempSteps)) {
                                resetTextPaint(stepTextPaint, 17);
                                // Next to the weather line, the steps text gets the slot width
                                // minus the step icon's width. For example, a 120 px slot with a
                                // 30 px icon leaves 90 px.
                                resizePaintTextSize(stepsString, compWidth - stepCounterBitmap.getWidth(), stepTextPaint);
                                tempSteps = stepsString;
                            }

                            canvas.drawText(stepsString, compXCenterArray.get(complicationId) + (stepCounterBitmap.getWidth() * 0.52f), (compYCenterArray.get(complicationId) + (stepTextPaint.getTextSize() * 1)), stepTextPaint);
                            canvas.drawBitmap(stepCounterBitmap, compXCenterArray.get(complicationId) - (stepTextPaint.measureText(stepsString) / 2) - (stepCounterBitmap.getWidth() * 0.52f), compYCenterArray.get(complicationId) + (stepCounterBitmap.getHeight() * 0.05f), weatherBitmapPaint);

                        } else if ((sharedPrefs.getBoolean("isWeatherSwitch", false)) && (!sharedPrefs.getBoolean("isStepSwitch", false))) {

                            // With weather alone, the temperature goes below the centre and the
                            // weather icon above it.
                            canvas.drawText(currentTemp, compXCenterArray.get(complicationId), compYCenterArray.get(complicationId) + (weatherTextPaint.getTextSize() * 1), weatherTextPaint);
                            canvas.drawBitmap(weatherIconBitmap, compXCenterArray.get(complicationId) - (weatherIconBitmap.getWidth() / 2), compYCenterArray.get(complicationId) - (weatherIconBitmap.getHeight() * 1.1f), weatherBitmapPaint);

                        } else if ((!sharedPrefs.getBoolean("isWeatherSwitch", false)) && (sharedPrefs.getBoolean("isStepSwitch", false))) {

                            stepsTotal = sharedPrefs.getInt("stepsTotal", 0);

                            String stepsString = NumberFormat.getNumberInstance(Locale.getDefault()).format(stepsTotal);

                            if (!stepsString.equals(tempSteps)) {
                                resetTextPaint(stepTextPaint, 17);
                                // With steps alone, the text gets the full slot width because the
                                // icon sits above it instead of beside it.
                                resizePaintTextSize(stepsString, compWidth, stepTextPaint);
                                tempSteps = stepsString;
                            }

                            canvas.drawText(stepsString, compXCenterArray.get(complicationId), compYCenterArray.get(complicationId) + (stepTextPaint.getTextSize() * 1), stepTextPaint);
                            canvas.drawBitmap(stepCounterBitmap, compXCenterArray.get(complicationId) - (stepCounterBitmap.getWidth() / 2), compYCenterArray.get(complicationId) - (stepCounterBitmap.getHeight() * 1.4f), weatherBitmapPaint);

                        }
                    }
                } else {
                    // Draw step complication defined by user
                    String stepsString = sharedPrefs.getString("COMPLICATION_STEP_DATA","");
                    String[] complicationDataParts = stepsString.split("_");
                    boolean isIcon = false;
                    boolean isTextType2 = false;
                    String text = "";
                    String text2 = "";
                    float range = -1;
                    float rangeStart = -1;
                    float rangeEnd = -1;
                    if (complicationDataParts.length >= 7) {
                        isIcon = Boolean.parseBoolean(complicationDataParts[0]);
                        isTextType2 = Boolean.parseBoolean(complicationDataParts[6]);
                        text = complicationDataParts[1];
                        text2 = complicationDataParts[2];
                        rangeEnd = Float.parseFloat(complicationDataParts[5]);
                        range = Float.parseFloat(complicationDataParts[3]);
                        rangeStart = Float.parseFloat(complicationDataParts[4]);
                        if(rangeStart != -1 ) {
                            if(rangeStart < 0) {
                                rangeEnd += rangeStart * -1;
                            } else {
                                rangeEnd = rangeEnd - rangeStart;
                            }
                            if(range < 0) {
                                range = range + (range * -1);
                            }
                        }
                    }

                    Bitmap icon = null;
                    if(isIcon) {
                        icon = getIcon(complicationId);
                    }

                    if((text.equals("TYPE-ICON")) && icon != null) {
                        if (icon != null) {
                            float desiredSize = compHeight * 1.5f;
                            icon = scaleBitmap(icon, desiredSize, true);
                            canvas.drawBitmap(icon, centerX - (icon.getWidth() / 2), centerY - (icon.getHeight() / 2), weatherBitmapPaint);
                        }
                    } else if (text.equals("TYPE-SMALL-IMAGE") && icon != null) {
                        if (icon != null) {

                            Bitmap scaledIcon1;
                            // The steps slot uses the same larger image fraction as the battery
                            // slot.
                            float desiredSizeView = screenWidth * 0.22280571f;

                            if (text2.equals("1")) {
                                scaledIcon1 = scaleBitmap(icon, desiredSizeView, true);
                            } else {
                                scaledIcon1 = scaleBitmap(icon, (desiredSizeView * (3f / 4f)), true);
                            }
                            if (drawAmbient) {
                                canvas.drawBitmap(scaledIcon1, centerX - (scaledIcon1.getWidth() / 2), centerY - (scaledIcon1.getHeight() / 2), shortcutBWPaint);
                            } else {
                                canvas.drawBitmap(scaledIcon1, centerX - (scaledIcon1.getWidth() / 2), centerY - (scaledIcon1.getHeight() / 2), shortcutPaint);
                            }

                        }
                    } else if (isTextType2) {
                        // Long text mode
                        if (text.length() >= 1) {
                            ArrayList<String> complicationStrings = setLongText(complicationId, text);

                            float localScreenWidth = compWidth;

                            if (icon != null) {
                                Bitmap scaledIcon1 = scaleBitmap(icon, compHeight, true);
                                float statusYOffset = scaledIcon1.getHeight() * 1.2f;
                                canvas.drawBitmap(scaledIcon1, centerX - (scaledIcon1.getWidth() / 2), centerY - statusYOffset, weatherBitmapPaint);
                                if (complicationStrings.get(1) != "") {
                                    resetTextPaint(complicationLongTextPaint, 20);
                                    resizePaintTextSize(complicationStrings.get(0), localScreenWidth, complicationLongTextPaint);
                                    resizePaintTextSize(complicationStrings.get(1), localScreenWidth, complicationLongTextPaint);
                                    float y1 = centerY + (complicationLongTextPaint.getTextSize() * 0.5f);
                                    canvas.drawText(complicationStrings.get(0), centerX, y1, complicationLongTextPaint);
                                    float y2 = centerY + (complicationLongTextPaint.getTextSize() * 1.5f);
                                    canvas.drawText(complicationStrings.get(1), centerX, y2, complicationLongTextPaint);
                                } else {
                                    resetTextPaint(complicationLongTextPaint, 20);
                                    resizePaintTextSize(complicationStrings.get(0), localScreenWidth, complicationLongTextPaint);
                                    float y1 = centerY + (complicationLongTextPaint.getTextSize() * 0.35f);
                                    canvas.drawText(complicationStrings.get(0), centerX, y1, complicationLongTextPaint);
                                }
                            } else {
                                if (complicationStrings.get(2) != "") {
                                    resetTextPaint(complicationLongTextPaint, 20);
                                    resizePaintTextSize(complicationStrings.get(0), localScreenWidth, complicationLongTextPaint);
                                    resizePaintTextSize(complicationStrings.get(1), localScreenWidth, complicationLongTextPaint);
                                    resizePaintTextSize(complicationStrings.get(2), localScreenWidth, complicationLongTextPaint);
                                    float y1 = centerY - (complicationLongTextPaint.getTextSize() * 0.9f);
                                    canvas.drawText(complicationStrings.get(0), centerX, y1, complicationLongTextPaint);
                                    float y2 = centerY + (complicationLongTextPaint.getTextSize() * 0.35f);
                                    canvas.drawText(complicationStrings.get(1), centerX, y2, complicationLongTextPaint);
                                    float y3 = centerY + (complicationLongTextPaint.getTextSize() * 1.8f);
                                    canvas.drawText(complicationStrings.get(2), centerX, y3, complicationLongTextPaint);
                                } else if (complicationStrings.get(1) != "") {
                                    resetTextPaint(complicationLongTextPaint, 20);
                                    resizePaintTextSize(complicationStrings.get(0), localScreenWidth, complicationLongTextPaint);
                                    resizePaintTextSize(complicationStrings.get(1), localScreenWidth, complicationLongTextPaint);
                                    float y1 = centerY - (complicationLongTextPaint.getTextSize() * 0.3f);
                                    canvas.drawText(complicationStrings.get(0), centerX, y1, complicationLongTextPaint);
                                    float y2 = centerY + (complicationLongTextPaint.getTextSize() * 0.9f);
                                    canvas.drawText(complicationStrings.get(1), centerX, y2, complicationLongTextPaint);
                                } else {
                                    resetTextPaint(complicationLongTextPaint, 20);
                                    resizePaintTextSize(complicationStrings.get(0), localScreenWidth, complicationLongTextPaint);
                                    float y1 = centerY + (complicationLongTextPaint.getTextSize() * 0.35f);
                                    canvas.drawText(complicationStrings.get(0), centerX, y1, complicationLongTextPaint);
                                }
                            }
                        }
                    } else if (range != -1) {
                        // Range type complication
                        if (Build.VERSION.SDK_INT >= 21) {
                            // The sweep follows the same 340-degree scale as the other slots. For
                            // example, a value of 30 over a span of 60 gives 170 degrees.
                            sweepAngle = (340f / rangeEnd) * range;
                            if (!drawAmbient) {
                                float radiusBackground = (compWidth * 0.45f);
                                canvas.drawArc(centerX - radiusBackground, centerY - radiusBackground, centerX + radiusBackground, centerY + radiusBackground, startAngle, 340, false, compRangedValue1Paint);
                            }
                            float radius = (compWidth * 0.45f);
                            canvas.drawArc(centerX - radius, centerY - radius, centerX + radius, centerY + radius, startAngle, sweepAngle, false, compRangedValue2Paint);
                        }

                        if (isIcon) {
                            icon = getIcon(complicationId);
                        }
                        if (icon != null) {
                            float desiredSizeDate = compHeight * 0.8f;
                            icon = scaleBitmap(icon, desiredSizeDate, true);
                            canvas.drawBitmap(icon, centerX - (icon.getWidth() / 2), centerY - (icon.getHeight() * 1f), weatherBitmapPaint);
                            float desiredWidth = compWidth * 0.5f;
                            resetTextPaint(complicationTextPaint, 20);
                            resizePaintTextSize(text, desiredWidth, complicationTextPaint);
                            float y1 = centerY + (complicationTextPaint.getTextSize() * 1f);
                            canvas.drawText(text, centerX, y1, complicationTextPaint);
                        } else {
                            float desiredWidth = compWidth * 0.5f;
                            resetTextPaint(complicationTextPaint, 20);
                            resizePaintTextSize(text, desiredWidth, complicationTextPaint);
                            float y1 = centerY - (complicationTextPaint.getTextSize() * 0.3f);
                            canvas.drawText(text, centerX, y1, complicationTextPaint);

                            resetTextPaint(complicationTextPaint, 20);
                            resizePaintTextSize(text2, desiredWidth, complicationTextPaint);
                            float y2 = centerY + (complicationTextPaint.getTextSize() * 0.9f);
                            canvas.drawText(text2, centerX, y2, complicationTextPaint);
                        }
                    } else if (text.length() >= 1) {
                        // Default Complication type

                        float scale = 1f;

                        if (isIcon) {
                            icon = getIcon(complicationId);
                        }
                        if (icon != null) {
                            float desiredSizeDate = compHeight * scale;
                            icon = scaleBitmap(icon, desiredSizeDate, true);
                            canvas.drawBitmap(icon, centerX - (icon.getWidth() / 2), centerY - (canvas.getHeight() * 0.05f) - (icon.getHeight() / 2), weatherBitmapPaint);
                            float desiredWidth = compWidth;
                            resetTextPaint(complicationTextPaint, 20);
                            resizePaintTextSize(text, desiredWidth, complicationTextPaint);
                            float offset = canvas.getHeight() * 0.05f;
                            float y2 = centerY + offset;
                            canvas.drawText(text, centerX, y2, complicationTextPaint);
                        } else {
                            float desiredWidth = compWidth;
                            resetTextPaint(complicationTextPaint, 20);
                            resizePaintTextSize(text, desiredWidth, complicationTextPaint);
                            resizePaintTextSize(text2, desiredWidth, complicationTextPaint);
                            float offset = canvas.getHeight() * 0.02f;
                            float y1 = centerY - offset;
                            canvas.drawText(text, centerX, y1, complicationTextPaint);
                            float y2 = centerY + (canvas.getHeight() * 0.06f);
                            canvas.drawText(text2, centerX, y2, complicationTextPaint);
                        }

                    }
                }
                break;
        }
    }
}
