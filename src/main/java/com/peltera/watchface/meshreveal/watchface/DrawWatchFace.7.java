package com.peltera.watchface.meshreveal.watchface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;

import com.peltera.watchface.meshreveal.R;
import com.google.android.gms.common.api.GoogleApiClient;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

public class DrawWatchFace implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {


    //complications and their arrays
    public static final int[] COMPLICATION_IDS = {
            2,5,0,1,
    };

    public static final int[] ROTATION_IDS = {
            0,1,2
    };
    private Calendar digitalCalendar;
    private Calendar analogCalendar;
    private SimpleDateFormat dayOfWeekFormat;
    private DateFormat dateFormat;
    private int screenWidth;
    private int screenHeight;
    private float mCenterX;
    private float mCenterY;
    private boolean startingWatchFace;
    private boolean stepsRequested;
    private boolean isWidget;
    private Matrix handHourMatrix;
    private Matrix handMinuteMatrix;
    private Matrix handSecondMatrix;
    private Matrix handHourMatrixShadow;
    private Matrix handMinuteMatrixShadow;
    private Matrix handSecondMatrixShadow;
    private boolean isWatchfaceReady;

    /**
     * Splits the text into at most LINELIMIT (3) lines of up to CHARLIMIT characters each, always
     * returning exactly 3 entries (padded with "") when the text is non-empty, and an empty list
     * when it is empty.
     */
    private ArrayList<String> setLongText(int device, String longNotification) {
        int maxChars = 9;
        if (device == 0 || device == 1)
            maxChars = 16;
        // Devices 0 and 1 get 16 characters per line, every other device 9.
        int CHARLIMIT = maxChars;
        int LINELIMIT = 3;

        // make a list of all given words
        ArrayList<String> words = new ArrayList<>(Arrays.asList(longNotification.split(" ")));

        // make a new list for the lines
        ArrayList<String> newLines   = new ArrayList<>();

        //roves through all lines to fill it with words
        if (longNotification.length() >= 1) {
            for (int j = 0; j < LINELIMIT; j++) {

                //make a stringbuilder for the line and an array for the used words
                StringBuilder newlineString = new StringBuilder();
                // Once one word does not fit, checkAll stays false so later shorter words cannot
                // jump ahead, which keeps the original word order across lines.
                boolean checkAll = true;

                //create a ArrayList for the used words
                 ArrayList<Integer> usedids = new ArrayList<>();
                // loops through every word of the text to fill one line
                if (words.size() >= 1) {
                    for (int u = 0; u < words.size(); u++) {
                        //if the line is empty it adds the word
                        if (newlineString.length() == 0) {
                            // The first word of a line is always taken even if it is longer than
                            // CHARLIMIT, so an overlong word still appears instead of stalling the
                            // loop.
                            newlineString.append(words.get(u));
                            usedids.add(u);
                        } else {

                            //check if word would fit in the line
                            if (newlineString.length() + words.get(u).length() <= CHARLIMIT && checkAll) {
                                // add word to line
                                newlineString.append(" ");
                                newlineString.append(words.get(u));
                                // mark id in usedids as used
                                usedids.add(u);
                            } else {
                                checkAll = false;
                            }

                        }
                    }
                    // Indices were collected in ascending order; removing from the highest first
                    // keeps the remaining indices valid, e.g. removing 0 then 1 from [a,b,c] would
                    // wrongly drop c.
                    if (usedids.size() >= 1) {
                        //delete the used words, last index first
                        Collections.reverse(usedids);
                        for (Integer u : usedids) {
                            // The cast to int selects remove(int index); passing the Integer would
                            // call remove(Object) and search for an equal element instead.
                            words.remove((int) u);
                        }
                    }
                }

                //adds the finished line
                if (newlineString.length() >= 1) {
                    newLines.add(newlineString.toString());
                } else {
                    // Empty slots keep the list at a fixed size of 3 so callers can index lines 0
                    // to 2 without checking.
                    newLines.add("");
                }
            }
        }
        // Words beyond three lines are silently dropped.
        return newLines;
    }

    /**
     * Complications are drawn when interactive, and in ambient only if the isDrawCompsSwitch
     * preference is on.
     */
    private boolean drawComps() {
        return !sharedPrefs.getBoolean("inAmbientMode", false) || sharedPrefs.getBoolean("isDrawCompsSwitch", true);
    }

    private void drawDigital(Canvas canvas) {
        drawComplications(0,canvas);
        drawComplications(1,canvas);
        drawComplications(2,canvas);
        drawComplications(5,canvas);
    }

    private SparseArray<Boolean> isCompActiveArray;
    private SparseArray<Boolean> isArrivingArray;
    private SparseArray<Boolean> isAnimatingArray;
    private SparseArray<Boolean> showWingArray;
    private SparseArray<Float> compXCenterArray;
    private SparseArray<Float> compYCenterArray;
    private SparseArray<Float> tempAnimateArray;
    private Paint clockHandBitmapPaint;
    private Paint numbersBitmapPaint;
    private Paint backgroundBitmapPaint;
    private Paint backgroundPaint;
    private Paint colorMinutesTintBitmapPaint;
    private Bitmap minuteHandBitmap;
    private Bitmap secondHandBitmap;
    private Bitmap hourHandBitmap;
    private Bitmap hourHandAmbientBitmap;
    private Bitmap minuteHandAmbientBitmap;
    private Bitmap numbersBitmap;
    private Bitmap numbersColorBitmap;
    private Bitmap minuteHandColorBitmap;
    private Bitmap minuteHandShadowBitmap;
    private Bitmap secondHandShadowBitmap;
    private Bitmap hourHandShadowBitmap;
    private Bitmap secondHandColorBitmap;
    private Bitmap hourHandColorBitmap;
    private Bitmap centerBitmap;
    private SharedPreferences sharedPrefs;
    private Paint ambientColorTintPaint;
    private Paint colorSecondsTintBitmapPaint;
    private Paint colorHoursTintBitmapPaint;

    /**
     * The four wing positions (ids 6 to 9) are fixed fractions of the screen size, and
     * tempAnimateArray is reset to the same values so any wing animation restarts from rest.
     */
    private void resetAnimations() {

        compYCenterArray.put(6,screenHeight*0.2524381f);
        tempAnimateArray.put(6,screenHeight*0.2524381f);
        compYCenterArray.put(7,screenHeight*0.7498124f);
        tempAnimateArray.put(7,screenHeight*0.7498124f);
        compXCenterArray.put(8,screenWidth*0.24793698f);
        tempAnimateArray.put(8,screenWidth*0.24793698f);
        compXCenterArray.put(9, screenWidth*0.75168794f);
        tempAnimateArray.put(9,screenWidth*0.75168794f);

        // Hand rotations restart from 0 degrees so the hands sweep into place; this requires
        // ROTATION_IDS to cover every id that setRotation reads.
        if (sharedPrefs.getBoolean("isAnalogAnimated", false) && !sharedPrefs.getBoolean("isAlwaysAmbient", false) && drawComps()) {
            for (int id : ROTATION_IDS) {
                rotationArray.put(id, 0f);
            }
            for (int id : ROTATION_IDS) {
                startRotationArray.put(id, true);
            }
        }

        // With animation on, every complication is marked as arriving and not animating, and the
        // current active state is captured so changes can be detected later.
        if (sharedPrefs.getBoolean("isAnimated", false) && !sharedPrefs.getBoolean("isAlwaysAmbient", false)) {
            startingWatchFace = true;

            showWingArray.put(6, true);
            showWingArray.put(7, true);
            showWingArray.put(8, true);
            showWingArray.put(9, true);

            for (int id : COMPLICATION_IDS) {
                isAnimatingArray.put(id, false);
            }
            for (int id : COMPLICATION_IDS) {
                isArrivingArray.put(id, true);
            }

            for (int id : COMPLICATION_IDS) {
                isCompActiveArray.put(id, isCompActive(id));
            }
        } else {
            // Without animation, a wing is shown only where its matching complication (0, 1, 2, 5
            // for wings 6, 7, 8, 9) is inactive.
            if (drawComps()) {
                showWingArray.put(6, !isCompActive(0));
                showWingArray.put(7, !isCompActive(1));
                showWingArray.put(8, !isCompActive(2));
                showWingArray.put(9, !isCompActive(5));
            } else {
                startingWatchFace = true;

                showWingArray.put(6, true);
                showWingArray.put(7, true);
                showWingArray.put(8, true);
                showWingArray.put(9, true);

                for (int id : COMPLICATION_IDS) {
                    isAnimatingArray.put(id, false);
                }
                for (int id : COMPLICATION_IDS) {
                    isArrivingArray.put(id, true);
                }

                for (int id : COMPLICATION_IDS) {
                    isCompActiveArray.put(id, isCompActive(id));
                }
            }
        }
    }

    private float hourRotation;
    private float minuteRotation;
    private float secondRotation;
    private SparseArray<Float> rotationArray;
    private SparseArray<Boolean> startRotationArray;


    /**
     * Hour angle is 30 degrees per hour plus 0.5 per minute, truncated to whole degrees, e.g. 3:40
     * gives 90 + 20 = 110. Calendar.HOUR is 0 to 11, so the hour hand stays below 360.
     */
    private void setTime() {
        analogCalendar.setTimeInMillis(System.currentTimeMillis());
        int hour = analogCalendar.get(Calendar.HOUR);
        int minute = analogCalendar.get(Calendar.MINUTE);
        hourRotation = (int) (hour*30+(minute*0.5f));
        minuteRotation = minute*6;
        // Milliseconds are only used in smooth mode, e.g. 12.5 s gives 75 degrees instead of 72.
        float msec = analogCalendar.get(Calendar.MILLISECOND) / 1000.0f;
        if (sharedPrefs.getBoolean("isSmoothSwitch", false)) {
            secondRotation = (msec + (float) (analogCalendar.get(Calendar.SECOND))) * 6.0f;
        } else {
            secondRotation = (float) ((float) (analogCalendar.get(Calendar.SECOND))) * 6.0f;
        }
    }

    /**
     * While the start animation runs, each hand sweeps up from its current angle by getSpeed steps
     * and snaps to the exact target once the next step would reach or pass it, then
     * startRotationArray turns off so later frames follow the clock directly.
     */
    private void setRotation(int id) {
        switch (id) {

            case 0:
                    // The animation is skipped for widgets and always-ambient mode, where the hand
                    // jumps straight to the target.
                    if (startRotationArray.get(id) && sharedPrefs.getBoolean("isAnalogAnimated", false) && !isWidget && !sharedPrefs.getBoolean("isAlwaysAmbient", false)) {
                        if (rotationArray.get(id) + getSpeed(rotationArray.get(id), hourRotation) < hourRotation) {
                            rotationArray.put(id, rotationArray.get(id) + getSpeed(rotationArray.get(id), hourRotation));
                        } else {
                            startRotationArray.put(id, false);
                            rotationArray.put(id, hourRotation);
                        }
                    } else {
                        rotationArray.put(id, hourRotation);
                    }

                break;

            case 1:
                    if (startRotationArray.get(id) && sharedPrefs.getBoolean("isAnalogAnimated", false) && !isWidget && !sharedPrefs.getBoolean("isAlwaysAmbient", false)) {
                        if (rotationArray.get(id) + getSpeed(rotationArray.get(id), minuteRotation) < minuteRotation) {
                            rotationArray.put(id, rotationArray.get(id) + getSpeed(rotationArray.get(id), minuteRotation));
                        } else {
                            startRotationArray.put(id, false);
                            rotationArray.put(id, minuteRotation);
                        }
                    } else {
                        rotationArray.put(id, minuteRotation);
                    }

                break;

            case 2:if (startRotationArray.get(id) && sharedPrefs.getBoolean("isAnalogAnimated", false) && !isWidget && !sharedPrefs.getBoolean("isAlwaysAmbient", false)) {
                if (rotationArray.get(id) + getSpeed(rotationArray.get(id), secondRotation) < secondRotation) {
                    rotationArray.put(id, rotationArray.get(id) + getSpeed(rotationArray.get(id), secondRotation));
                } else {
                    startRotationArray.put(id, false);
                    rotationArray.put(id, secondRotation);
                }
            } else {
                rotationArray.put(id, secondRotation);
            }

            break;
        }
    }

    private void drawAnalog(Canvas canvas) {
        if (sharedPrefs.getBoolean("isAnalogSwitch", true)) {
            for (int id : ROTATION_IDS) {
                setRotation(id);
            }

            // Ambient and always-ambient use the thin hands only when screenMode is 0; any other
            // screenMode draws the full hands, which still hide the second hand in ambient.
            if (sharedPrefs.getBoolean("inAmbientMode", false)) {
                if (sharedPrefs.getInt("screenMode", 0) == 0) {
                    analogAmbient(canvas, rotationArray.get(0), rotationArray.get(1));
                } else {
                    analogNonAmbient(canvas, rotationArray.get(0), rotationArray.get(1), rotationArray.get(2));
                }
            } else {
                if (sharedPrefs.getBoolean("isAlwaysAmbient", false)) {
                    if (sharedPrefs.getInt("screenMode", 0) == 0) {
                        analogAmbient(canvas, rotationArray.get(0), rotationArray.get(1));
                    } else {
                        analogNonAmbient(canvas, rotationArray.get(0), rotationArray.get(1), rotationArray.get(2));
                    }
                } else {
                    analogNonAmbient(canvas, rotationArray.get(0), rotationArray.get(1), rotationArray.get(2));
                }
            }
        }
    }

    private float hourShadowY;
    private float minuteShadowY;
    private float hourShadowX;
    private float minuteShadowX;
    private float secondShadowX;
    private float secondShadowY;

    private void analogAmbient(Canvas canvas, float hhm, float mhm) {

        //Draw hour handBitmap
        handHourMatrix.reset();
        // Rotating about the bottom centre of the bitmap, then translating that point onto the
        // screen centre, makes the hand pivot at its base.
        handHourMatrix.setRotate(hhm,(hourHandBitmap.getWidth()/2),(hourHandBitmap.getHeight()*1));
        handHourMatrix.postTranslate(mCenterX - (hourHandBitmap.getWidth()/2), mCenterY - (hourHandBitmap.getHeight()*1));
        canvas.drawBitmap(hourHandAmbientBitmap,handHourMatrix, clockHandBitmapPaint);

        //Draw minute handBitmap
        handMinuteMatrix.reset();
        handMinuteMatrix.setRotate(mhm,(minuteHandBitmap.getWidth()/2),(minuteHandBitmap.getHeight()*1));
        handMinuteMatrix.postTranslate(mCenterX - (minuteHandBitmap.getWidth()/2), mCenterY - (minuteHandBitmap.getHeight()*1));
        canvas.drawBitmap(minuteHandAmbientBitmap,handMinuteMatrix, clockHandBitmapPaint);

        // The centre cap is drawn as a black filled disc with a white outline of radius 0.45 of
        // centerBitmap's width, covering where the hands meet.
        ambientColorTintPaint.setStyle(Paint.Style.FILL);
        ambientColorTintPaint.setColor(getResources().getColor(R.color.black));
        canvas.drawCircle(canvas.getWidth()/2,canvas.getHeight()/2,(float) centerBitmap.getWidth()*0.45f,ambientColorTintPaint);
        ambientColorTintPaint.setStyle(Paint.Style.STROKE);
        ambientColorTintPaint.setColor(getResources().getColor(R.color.white));
        canvas.drawCircle(canvas.getWidth()/2,canvas.getHeight()/2,(float) centerBitmap.getWidth()*0.45f,ambientColorTintPaint);

    }

    private void analogNonAmbient(Canvas canvas, float hhm, float mhm, float shm) {

        // Each hand is drawn shadow first, then the base bitmap, then the tinted colour layer with
        // the same matrix so the layers line up; the shadow is offset by its X and Y shadow
        // values.
        handHourMatrixShadow.reset();
        handHourMatrix.reset();
        handHourMatrixShadow.setRotate(hhm,(hourHandShadowBitmap.getWidth()/2),(hourHandShadowBitmap.getHeight()*1));
        handHourMatrix.setRotate(hhm,(hourHandBitmap.getWidth()/2),(hourHandBitmap.getHeight()*1));
        handHourMatrixShadow.postTranslate(mCenterX - (hourHandShadowBitmap.getWidth()/2) + hourShadowX, mCenterY - (hourHandShadowBitmap.getHeight()*1) + hourShadowY);
        handHourMatrix.postTranslate(mCenterX - (hourHandBitmap.getWidth()/2), mCenterY - (hourHandBitmap.getHeight()*1));
        canvas.drawBitmap(hourHandShadowBitmap,handHourMatrixShadow, clockHandBitmapPaint);
        canvas.drawBitmap(hourHandBitmap,handHourMatrix, clockHandBitmapPaint);
        canvas.drawBitmap(hourHandColorBitmap,handHourMatrix, colorHoursTintBitmapPaint);

        handMinuteMatrixShadow.reset();
        handMinuteMatrix.reset();
        handMinuteMatrixShadow.setRotate(mhm,(minuteHandShadowBitmap.getWidth()/2),(minuteHandShadowBitmap.getHeight()*1));
        handMinuteMatrix.setRotate(mhm,(minuteHandBitmap.getWidth()/2),(minuteHandBitmap.getHeight()*1));
        handMinuteMatrixShadow.postTranslate(mCenterX - (minuteHandShadowBitmap.getWidth()/2) + minuteShadowX, mCenterY - (minuteHandShadowBitmap.getHeight()*1) + minuteShadowY);
        handMinuteMatrix.postTranslate(mCenterX - (minuteHandBitmap.getWidth()/2), mCenterY - (minuteHandBitmap.getHeight()*1));
        canvas.drawBitmap(minuteHandShadowBitmap,handMinuteMatrixShadow, clockHandBitmapPaint);
        canvas.drawBitmap(minuteHandBitmap,handMinuteMatrix, clockHandBitmapPaint);
        canvas.drawBitmap(minuteHandColorBitmap,handMinuteMatrix, colorMinutesTintBitmapPaint);

        // The second hand is left out in ambient mode and in widgets.
        if (sharedPrefs.getBoolean("inAmbientMode", false)||isWidget)
        { } else {
            //Draw second handBitmap

            handSecondMatrixShadow.reset();
            handSecondMatrix.reset();

            handSecondMatrixShadow.setRotate(shm,(secondHandShadowBitmap.getWidth()/2),(secondHandShadowBitmap.getHeight()*1));
            handSecondMatrix.setRotate(shm,(secondHandBitmap.getWidth()/2),(secondHandBitmap.getHeight()*1));
            handSecondMatrixShadow.postTranslate(mCenterX - (secondHandShadowBitmap.getWidth()/2) + secondShadowX, mCenterY - (secondHandBitmap.getHeight()*1) + secondShadowY);
            handSecondMatrix.postTranslate(mCenterX - (secondHandShadowBitmap.getWidth()/2), mCenterY - (secondHandBitmap.getHeight()*1));

            canvas.drawBitmap(secondHandShadowBitmap,handSecondMatrixShadow, clockHandBitmapPaint);
            canvas.drawBitmap(secondHandBitmap,handSecondMatrix, clockHandBitmapPaint);
            canvas.drawBitmap(secondHandColorBitmap,handSecondMatrix, colorSecondsTintBitmapPaint);
        }

            // The centre bitmap is drawn last so it covers the pivots of all hands.
            canvas.drawBitmap(centerBitmap, mCenterX - (centerBitmap.getWidth()/2), mCenterY - (centerBitmap.getHeight()/2),backgroundPaint);

    }

    private void drawNumbers(Canvas canvas) {
        if (sharedPrefs.getBoolean("inAmbientMode",false)) {
            // In ambient, numbers appear only when screenMode is not 0, matching the full-hand
            // style.
            if (sharedPrefs.getInt("screenMode",0)!=0) {
                if (sharedPrefs.getBoolean("isNumbersSwitch",true)) {
                    canvas.drawBitmap(numbersBitmap,(canvas.getWidth()/2)-(numbersBitmap.getWidth()/2),(canvas.getHeight()/2)-(numbersBitmap.getHeight()/2),backgroundBitmapPaint);
                    canvas.drawBitmap(numbersColorBitmap,(canvas.getWidth()/2)-(numbersColorBitmap.getWidth()/2),(canvas.getHeight()/2)-(numbersColorBitmap.getHeight()/2),numbersBitmapPaint);
                }
            }
        } else {
            if (sharedPrefs.getBoolean("isNumbersSwitch",true)) {
                canvas.drawBitmap(numbersBitmap,(canvas.getWidth()/2)-(numbersBitmap.getWidth()/2),(canvas.getHeight()/2)-(numbersBitmap.getHeight()/2),backgroundBitmapPaint);
                canvas.drawBitmap(numbersColorBitmap,(canvas.getWidth()/2)-(numbersColorBitmap.getWidth()/2),(canvas.getHeight()/2)-(numbersColorBitmap.getHeight()/2),numbersBitmapPaint);
            }
        }
    }

    /**
     * Widgets never register the receiver, so they must not unregister it either. Formats are
     * rebuilt on each show so a locale change takes effect.
     */
    public void onVisibilityChanged(boolean visible) {
        if (visible) {
            if (!isWidget) {
                registerReceiver();
            }
            initFormats();
        } else {
            if (!isWidget) {
                unregisterReceiver();
            }
        }

        // Set on both show and hide, so after the first visibility change it stays true.
        isWatchfaceReady = true;
    }

    private void initFormats() {
        dayOfWeekFormat = new SimpleDateFormat("EEEE", Locale.getDefault());
        dayOfWeekFormat.setCalendar(digitalCalendar);
        dateFormat = new SimpleDateFormat("MMM, d", Locale.getDefault());
        dateFormat.setCalendar(digitalCalendar);
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d("DrawWatchFace", "connected GoogleAPI");
        // Clearing this lets a new step request go out after each reconnect.
        stepsRequested = false;
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.e("DrawWatchFace", "suspended GoogleAPI");
    }

}
