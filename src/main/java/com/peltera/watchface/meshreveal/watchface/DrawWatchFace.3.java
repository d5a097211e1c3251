package com.peltera.watchface.meshreveal.watchface;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.util.Log;
import android.util.SparseArray;

import com.peltera.watchface.meshreveal.R;
import com.google.android.gms.common.api.GoogleApiClient;

public class DrawWatchFace implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    //COMP ID's
    public static final int COMPLICATION_LEFT_ID = 0;
    public static final int COMPLICATION_RIGHT_ID = 1;
    public static final int COMPLICATION_CENTER_ID = 2;
    public static final int COMPLICATION_STEP_ID = 5;

    public static final int COMPLICATION_PHONE_BAT_ID = 6;
    public static final int COMPLICATION_WATCH_BAT_ID = 7;
    public static final int COMPLICATION_STEP_GOAL_ID = 8;
    public static final int COMPLICATION_STEP_NUMBER_ID = 9;

    /**
     * Rotation ids reuse 0 and 1 from the complication ids but key only the rotation arrays, so
     * the shared values do not collide.
     */
    public static final int COMPLICATION_LEFT_ROTATION_ID = 0;
    public static final int COMPLICATION_RIGHT_ROTATION_ID = 1;
    public static final int COMPLICATION_STEP_ROTATION_ID = 2;

    /**
     * Order here is the order loops fill the per-complication arrays; ids 6 to 9 are left out on
     * purpose of these loops.
     */
    public static final int[] COMPLICATION_IDS = new int[] {
            COMPLICATION_CENTER_ID,
            COMPLICATION_STEP_ID,
            COMPLICATION_LEFT_ID,
            COMPLICATION_RIGHT_ID
    };

    public static final int[] ROTATION_IDS = new int[] {
            COMPLICATION_LEFT_ROTATION_ID,
            COMPLICATION_RIGHT_ROTATION_ID,
            COMPLICATION_STEP_ROTATION_ID
    };

    private Context context;
    private SharedPreferences sharedPrefs;

    private int screenSize;

    private Typeface DIGITAL_NORMAL_TYPEFACE;

    private boolean isWidget;

    private int screenWidth;

    private float scale;

    private int screenHeight;

    private boolean isRound;

    private float mCenterX;
    private float mCenterY;

    private Paint digitalHourPaint;
    private Paint digitalColonPaint;
    private Paint digitalMinutePaint;
    private Paint digitalSecondsPaint;
    private Paint digitalAmPmPaint;

    private String digital_mAmString;
    private String digital_mPmString;

    private Paint watchBatteryTextPaint;
    private Paint phoneBatteryTextPaint;

    private Paint weatherTextPaint;
    private Paint stepTextPaint;

    private Paint complicationTextPaint;
    private Paint complicationLongTextPaint;

    private Paint datePaint;

    private Bitmap backgroundBitmap;
    private Bitmap background2Bitmap;
    private Bitmap backgroundAmbientBitmap;

    private Bitmap topBitmap;
    private Bitmap topAmbientBitmap;

    private Bitmap digitalWingBitmap;
    private Bitmap digitalWingShadowBitmap;
    private Bitmap digitalWingAmbientBitmap;

    private Bitmap dateWingBitmap;
    private Bitmap dateWingShadowBitmap;
    private Bitmap dateWingAmbientBitmap;

    private Bitmap stepWingBitmap;
    private Bitmap stepWingShadowBitmap;
    private Bitmap stepWingAmbientBitmap;

    private Bitmap watchIconBitmap;
    private Bitmap phoneIconBitmap;

    private Bitmap batteryWingBitmap;
    private Bitmap batteryWingShadowBitmap;
    private Bitmap batteryWingAmbientBitmap;

    private Bitmap stepCounterBitmap;

    private Bitmap numbersBitmap;
    private Bitmap numbersColorBitmap;

    private Paint phoneBitmapPaint;
    private Paint watchBitmapPaint;
    private Paint weatherBitmapPaint;

    private Bitmap minuteHandBitmap;
    private Bitmap hourHandBitmap;
    private Bitmap secondHandBitmap;
    private Bitmap minuteHandColorBitmap;
    private Bitmap hourHandColorBitmap;
    private Bitmap secondHandColorBitmap;

    private Bitmap minuteHandAmbientBitmap;
    private Bitmap hourHandAmbientBitmap;

    private Bitmap minuteHandShadowBitmap;
    private Bitmap hourHandShadowBitmap;
    private Bitmap secondHandShadowBitmap;

    private Bitmap centerBitmap;

    private float hourShadowX;
    private float hourShadowY;

    private float minuteShadowX;
    private float minuteShadowY;

    private float secondShadowX;
    private float secondShadowY;

    private Bitmap maskBitmap;
    private Bitmap canvasMaskBitmap;

    private boolean drawClock;

    private SparseArray<Float> compXCenterArray;
    private SparseArray<Float> compYCenterArray;
    private SparseArray<Float> compWidthArray;
    private SparseArray<Float> compHeightArray;
    private SparseArray<Boolean> isAnimatingArray;
    private SparseArray<Boolean> isArrivingArray;
    private SparseArray<Boolean> isCompActiveArray;
    private SparseArray<Boolean> showWingArray;
    private SparseArray<Float> rotationArray;
    private SparseArray<Boolean> startRotationArray;

    private SparseArray<Float> tempAnimateArray;

    /**
     * Chooses colors by mode. In ambient or always-ambient with screenMode 0, every text paint and
     * icon filter takes the picked ambient color, white by default; screenMode 2 uses the grey
     * theme; any other mode, or neither flag set, restores the hands filter and the color theme.
     */
    public void setAmbientScreenColors() {

        if(sharedPrefs.getBoolean("inAmbientMode", false)) {
            if(sharedPrefs.getInt("screenMode", 0) == 0) {
                setColor(sharedPrefs.getInt("ambientColorPicker", context.getResources().getColor(R.color.white)));

                // The three setupOptions calls all get the same ambient color so those options
                // match the text.
                setupOptions(15, sharedPrefs.getInt("ambientColorPicker", context.getResources().getColor(R.color.white)));
                setupOptions(11, sharedPrefs.getInt("ambientColorPicker", context.getResources().getColor(R.color.white)));
                setupOptions(9, sharedPrefs.getInt("ambientColorPicker", context.getResources().getColor(R.color.white)));

            } else if(sharedPrefs.getInt("screenMode", 0) == 2) {
                resetHandsFilter();
                setThemeOptionsGrey();
            } else {
                resetHandsFilter();
                setThemeOptionsColor();
            }

        } else if(sharedPrefs.getBoolean("isAlwaysAmbient", false)) {
            if(sharedPrefs.getInt("screenMode", 0) == 0) {
                setColor(sharedPrefs.getInt("ambientColorPicker", context.getResources().getColor(R.color.white)));

                setupOptions(15, sharedPrefs.getInt("ambientColorPicker", context.getResources().getColor(R.color.white)));
                setupOptions(11, sharedPrefs.getInt("ambientColorPicker", context.getResources().getColor(R.color.white)));
                setupOptions(9, sharedPrefs.getInt("ambientColorPicker", context.getResources().getColor(R.color.white)));

            } else if(sharedPrefs.getInt("screenMode", 0) == 2) {
                resetHandsFilter();
                setThemeOptionsGrey();
            } else {
                resetHandsFilter();
                setThemeOptionsColor();
            }

        } else {
            resetHandsFilter();
            setThemeOptionsColor();
        }
    }


    private Paint createTextPaint(int textColor) {
        return createTextPaint(textColor, DIGITAL_NORMAL_TYPEFACE);
    }

    protected Paint createTextPaint(int textColor, Typeface typeface) {
        Paint paint = new Paint();
        paint.setColor(textColor);
        paint.setTypeface(typeface);
        paint.setAntiAlias(true);
        return paint;
    }

    public void setPaintTextSizes() {

        Resources resources = context.getResources();
        // isRound is always set true here, whatever the device shape.
        isRound = true;

        resetTextPaint(datePaint, 18);
        resetTextPaint(digitalHourPaint, 30);
        resetTextPaint(digitalMinutePaint, 23);
        resetTextPaint(digitalSecondsPaint, 15);
        resetTextPaint(digitalAmPmPaint, 14);
        resetTextPaint(watchBatteryTextPaint, 17);
        resetTextPaint(phoneBatteryTextPaint, 17);
        resetTextPaint(weatherTextPaint, 17);
        resetTextPaint(stepTextPaint, 17);
    }

    /**
     * Text size is given for a 300 px wide screen and scaled linearly; size 18 on a 450 px screen
     * becomes 27. screenWidth must be set first, or every size becomes 0.
     */
    private synchronized void resetTextPaint(Paint paint, int fontSize) {
        paint.setTextSize(fontSize * (screenWidth / 300f));
    }

    public void setColor(int color) {
        digitalHourPaint.setColor(color);
        digitalColonPaint.setColor(color);
        digitalMinutePaint.setColor(color);
        digitalAmPmPaint.setColor(color);
        digitalSecondsPaint.setColor(color);
        datePaint.setColor(color);
        watchBatteryTextPaint.setColor(color);
        phoneBatteryTextPaint.setColor(color);
        weatherTextPaint.setColor(color);
        stepTextPaint.setColor(color);
        complicationTextPaint.setColor(color);
        complicationLongTextPaint.setColor(color);

        // SRC_ATOP keeps each icon's alpha and replaces its visible pixels with the color, so
        // icons tint without losing their shape.
        PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        watchBitmapPaint.setColorFilter(porterDuffColorFilter);
        phoneBitmapPaint.setColorFilter(porterDuffColorFilter);
        weatherBitmapPaint.setColorFilter(porterDuffColorFilter);
        // The step text paint gets both a color and this filter.
        stepTextPaint.setColorFilter(porterDuffColorFilter);
    }


    /**
     * Pads to two digits; 7 becomes "07". Negative values are not padded to a width of two digits.
     */
    private String formatTwoDigitNumber(int hour) {
        return String.format("%02d", hour);
    }

    /**
     * Any id other than 0 gives the PM string.
     */
    private String getAmPmString(int amPmId) {
        return (amPmId == 0) ? (digital_mAmString) : (digital_mPmString);
    }

    /**
     * A complication is active when its built-in switch or the third-party option for that slot is
     * on. Left and right default to active, center and step default to inactive. Any id not
     * handled here returns false.
     */
    private boolean isCompActive(int compID) {

        boolean isActive = false;

        switch (compID) {
            case COMPLICATION_LEFT_ID: {
                if(sharedPrefs.getBoolean("isDigitalSwitch", true) || sharedPrefs.getBoolean("isThirdPartyCompDigital", false)) {
                    isActive = true;
                } else {
                    isActive = false;
                }
                break;
            }
            case COMPLICATION_RIGHT_ID: {
                if(sharedPrefs.getBoolean("isDateSwitch", true) || sharedPrefs.getBoolean("isThirdPartyCompDate", false)) {
                    isActive = true;
                } else {
                    isActive = false;
                }
                break;
            }
            case COMPLICATION_CENTER_ID: {
                if(sharedPrefs.getBoolean("isWatchSwitch", false) || sharedPrefs.getBoolean("isPhoneSwitch", false) || sharedPrefs.getBoolean("isThirdPartyCompWatch", false)) {
                    isActive = true;
                } else {
                    isActive = false;
                }
                break;
            }
            case COMPLICATION_STEP_ID: {
                if(sharedPrefs.getBoolean("isWeatherSwitch", false) || sharedPrefs.getBoolean("isStepSwitch", false) || sharedPrefs.getBoolean("isThirdPartyCompStep", false)) {
                    isActive = true;
                } else {
                    isActive = false;
                }
                break;
            }
        }

        return isActive;
    }

    /**
     * Rebuilds all layout state for the current screenSize. drawClock stays false for the whole
     * rebuild and is set true only at the end, so a flag check elsewhere can skip drawing while
     * arrays and bitmaps are half built.
     */
    public void scaleAllImages() {

        drawClock = false;

        // The face is laid out as a square of screenSize on both axes, so every X and Y fraction
        // below is of the same length.
        screenWidth = screenSize;
        screenHeight = screenSize;

        mCenterX = screenWidth / 2f;
        mCenterY = screenHeight / 2f;

        // All per-complication arrays are made fresh here, so any animation or rotation state from
        // a previous size is discarded.
        compXCenterArray = new SparseArray<>(COMPLICATION_IDS.length);
        compYCenterArray = new SparseArray<>(COMPLICATION_IDS.length);
        compWidthArray = new SparseArray<>(COMPLICATION_IDS.length);
        compHeightArray = new SparseArray<>(COMPLICATION_IDS.length);
        tempAnimateArray = new SparseArray<>(COMPLICATION_IDS.length);
        isAnimatingArray = new SparseArray<>(COMPLICATION_IDS.length);
        isArrivingArray = new SparseArray<>(COMPLICATION_IDS.length);
        isCompActiveArray = new SparseArray<>(COMPLICATION_IDS.length);
        showWingArray = new SparseArray<>(COMPLICATION_IDS.length);
        rotationArray = new SparseArray<>(ROTATION_IDS.length);
        startRotationArray = new SparseArray<>(ROTATION_IDS.length);

        for(int id : COMPLICATION_IDS) {
            isAnimatingArray.put(id, false);
        }

        // Every complication starts in the arriving state and not animating.
        for(int compID : COMPLICATION_IDS) {
            isArrivingArray.put(compID, true);
        }

        for(int compID : COMPLICATION_IDS) {
            isCompActiveArray.put(compID, isCompActive(compID));
        }

        // Rotation entries are filled only when drawComps() is true; otherwise rotationArray and
        // startRotationArray stay empty and a get on them returns null.
        if(drawComps()) {
            for (int rotationID : ROTATION_IDS) {
                rotationArray.put(rotationID, 0f);
            }

            for (int rotationID : ROTATION_IDS) {
                startRotationArray.put(rotationID, true);
            }
        }

        // The wing ids 6 to 9 are not in COMPLICATION_IDS, so their entries exist only in
        // showWingArray and the position arrays set here.
        showWingArray.put(COMPLICATION_PHONE_BAT_ID, true);
        showWingArray.put(COMPLICATION_WATCH_BAT_ID, true);
        showWingArray.put(COMPLICATION_STEP_GOAL_ID, true);
        showWingArray.put(COMPLICATION_STEP_NUMBER_ID, true);

        // Positions are fractions of the screen; on a 400 px screen the left complication is
        // centered at (200, 105.6).
        compXCenterArray.put(COMPLICATION_LEFT_ID, screenWidth * 0.5f);
        compXCenterArray.put(COMPLICATION_RIGHT_ID, screenWidth * 0.5f);
        compXCenterArray.put(COMPLICATION_CENTER_ID, screenWidth * 0.27831957f);
        compXCenterArray.put(COMPLICATION_STEP_ID, screenWidth * 0.7224306f);

        compYCenterArray.put(COMPLICATION_LEFT_ID, screenHeight * 0.264066f);
        compYCenterArray.put(COMPLICATION_RIGHT_ID, screenHeight * 0.7336834f);
        compYCenterArray.put(COMPLICATION_CENTER_ID, screenHeight * 0.5f);
        compYCenterArray.put(COMPLICATION_STEP_ID, screenHeight * 0.5f);

        compXCenterArray.put(COMPLICATION_PHONE_BAT_ID, screenWidth * 0.5f);
        compXCenterArray.put(COMPLICATION_WATCH_BAT_ID, screenWidth * 0.5f);
        compXCenterArray.put(COMPLICATION_STEP_GOAL_ID, screenWidth * 0.24793698f);
        compXCenterArray.put(COMPLICATION_STEP_NUMBER_ID, screenWidth * 0.75168794f);

        compYCenterArray.put(COMPLICATION_PHONE_BAT_ID, screenHeight * 0.2524381f);
        compYCenterArray.put(COMPLICATION_WATCH_BAT_ID, screenHeight * 0.7498124f);
        compYCenterArray.put(COMPLICATION_STEP_GOAL_ID, screenHeight * 0.50900227f);
        compYCenterArray.put(COMPLICATION_STEP_NUMBER_ID, screenHeight * 0.5082521f);

        // Widths and heights share one scale per pair, so left and right match, and center and
        // step match.
        compWidthArray.put(COMPLICATION_LEFT_ID, screenWidth * 0.22505626f);
        compWidthArray.put(COMPLICATION_RIGHT_ID, screenWidth * 0.22505626f);
        compWidthArray.put(COMPLICATION_CENTER_ID, screenWidth * 0.17254314f);
        compWidthArray.put(COMPLICATION_STEP_ID, screenWidth * 0.17254314f);

        compHeightArray.put(COMPLICATION_LEFT_ID, screenHeight * 0.077269316f);
        compHeightArray.put(COMPLICATION_RIGHT_ID, screenHeight * 0.077269316f);
        compHeightArray.put(COMPLICATION_CENTER_ID, screenHeight * 0.08627157f);
        compHeightArray.put(COMPLICATION_STEP_ID, screenHeight * 0.08627157f);

        // Scale must be known before any image below is scaled; the mask image sets it for every
        // asset.
        setImageScale(context.getResources(), R.drawable.watch_bg_mask);

        // Color theme is applied first, then setAmbientScreenColors may override it when ambient
        // is on.
        setThemeOptionsColor();

        setAmbientScreenColors();

        backgroundBitmap = scaleImage(
                BitmapFactory.decodeResource(getResources(), R.drawable.watch_bg_background),
                screenWidth, false);

        background2Bitmap = scaleImage(
                BitmapFactory.decodeResource(getResources(), R.drawable.watch_bg_background2),
                screenWidth, false);

        topBitmap = scaleImage(
                BitmapFactory.decodeResource(getResources(), R.drawable.watch_bg_top),
                screenWidth, false);

        topAmbientBitmap = scaleImage(
                BitmapFactory.decodeResource(getResources(), R.drawable.watch_bg_top_ambient),
                screenWidth, false);

        backgroundAmbientBitmap = scaleImage(
                BitmapFactory.decodeResource(getResources(), R.drawable.watch_bg_background_ambient),
                screenWidth, false);

        numbersBitmap = scaleImage(
                BitmapFactory.decodeResource(getResources(), R.drawable.watch_bg_numbers),
                screenWidth, false);

        numbersColorBitmap = scaleImage(
                BitmapFactory.decodeResource(getResources(), R.drawable.watch_bg_numbers_color),
                screenWidth, false);

        batteryWingBitmap = scaleImage(
                BitmapFactory.decodeResource(getResources(), R.drawable.watch_bg_battery_wing),
                screenWidth, false);

        batteryWingShadowBitmap = scaleImage(
                BitmapFactory.decodeResource(getResources(), R.drawable.watch_bg_battery_wing_shadow),
                screenWidth, false);

        batteryWingAmbientBitmap = scaleImage(
                BitmapFactory.decodeResource(getResources(), R.drawable.watch_bg_battery_wing_ambient),
                screenWidth, false);

        stepWingBitmap = scaleImage(
                BitmapFactory.decodeResource(getResources(), R.drawable.watch_bg_step_wing),
                screenWidth, false);

        stepWingShadowBitmap = scaleImage(
                BitmapFactory.decodeResource(getResources(), R.drawable.watch_bg_step_wing_shadow),
                screenWidth, false);

        stepWingAmbientBitmap = scaleImage(
                BitmapFactory.decodeResource(getResources(), R.drawable.watch_bg_step_wing_ambient),
                screenWidth, false);

        digitalWingBitmap = scaleImage(
                BitmapFactory.decodeResource(getResources(), R.drawable.watch_bg_digital_wing),
                screenWidth, false);

        digitalWingShadowBitmap = scaleImage(
                BitmapFactory.decodeResource(getResources(), R.drawable.watch_bg_digital_wing_shadow),
                screenWidth, false);

        digitalWingAmbientBitmap = scaleImage(
                BitmapFactory.decodeResource(getResources(), R.drawable.watch_bg_digital_wing_ambient),
                screenWidth, false);

        dateWingBitmap = scaleImage(
                BitmapFactory.decodeResource(getResources(), R.drawable.watch_bg_date_wing),
                screenWidth, false);

        dateWingShadowBitmap = scaleImage(
                BitmapFactory.decodeResource(getResources(), R.drawable.watch_bg_date_wing_shadow),
                screenWidth, false);

        dateWingAmbientBitmap = scaleImage(
                BitmapFactory.decodeResource(getResources(), R.drawable.watch_bg_date_wing_ambient),
                screenWidth, false);

        centerBitmap = scaleImage(
                BitmapFactory.decodeResource(context.getResources(), R.drawable.watch_hand_center),
                screenWidth, false);

        hourHandBitmap = scaleImage(
                BitmapFactory.decodeResource(context.getResources(), R.drawable.watch_hand_hour),
                screenWidth, false);

        minuteHandBitmap = scaleImage(
                BitmapFactory.decodeResource(context.getResources(), R.drawable.watch_hand_minute),
                screenWidth, false);

        hourHandColorBitmap = scaleImage(
                BitmapFactory.decodeResource(context.getResources(), R.drawable.watch_hand_hour_color),
                screenWidth, false);

        minuteHandColorBitmap = scaleImage(
                BitmapFactory.decodeResource(context.getResources(), R.drawable.watch_hand_minute_color),
                screenWidth, false);

        secondHandBitmap = scaleImage(
                BitmapFactory.decodeResource(context.getResources(), R.drawable.watch_hand_second),
                screenWidth, false);

        secondHandColorBitmap = scaleImage(
                BitmapFactory.decodeResource(context.getResources(), R.drawable.watch_hand_second_color),
                screenWidth, false);

        hourHandAmbientBitmap = scaleImage(
                BitmapFactory.decodeResource(context.getResources(), R.drawable.watch_hand_hour_ambient),
                screenWidth, false);

        minuteHandAmbientBitmap = scaleImage(
                BitmapFactory.decodeResource(context.getResources(), R.drawable.watch_hand_minute_ambient),
                screenWidth, false);

        hourHandShadowBitmap = scaleImage(
                BitmapFactory.decodeResource(context.getResources(), R.drawable.watch_hand_hour_shadow),
                screenWidth, false);

        minuteHandShadowBitmap = scaleImage(
                BitmapFactory.decodeResource(context.getResources(), R.drawable.watch_hand_minute_shadow),
                screenWidth, false);

        secondHandShadowBitmap = scaleImage(
                BitmapFactory.decodeResource(context.getResources(), R.drawable.watch_hand_second_shadow),
                screenWidth, false);

        // The widget image is chosen after the hands and backgrounds are scaled, and only in
        // widget mode.
        if(isWidget) {
            setupWidgetImage(sharedPrefs.getInt("widgetImage", 0));
        }

        // Icons are sized from the complication height, so compHeightArray must already be filled;
        // on a 400 px screen the watch icon target is about 20.7 px.
        watchIconBitmap = scaleBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.watch_ic_watch), compHeightArray.get(COMPLICATION_CENTER_ID) * 0.6f, true);
        phoneIconBitmap = scaleBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.watch_ic_phone), compHeightArray.get(COMPLICATION_CENTER_ID) * 0.6f, true);

        stepCounterBitmap = scaleBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.watch_ic_step_counter), compHeightArray.get(COMPLICATION_STEP_ID) * 0.7f, true);

        maskBitmap = scaleImage(
                BitmapFactory.decodeResource(context.getResources(), R.drawable.watch_bg_mask),
                screenWidth, false);

        setWeather();

        // A second, separate copy of the mask is scaled after setWeather, apart from maskBitmap.
        canvasMaskBitmap = scaleImage(
                BitmapFactory.decodeResource(context.getResources(), R.drawable.watch_bg_mask),
                screenWidth, false);

        // Shadow offsets are given in source-image pixels and multiplied by scale, so at scale
        // 0.75 the hour shadow sits 4.5 px right and 6.75 px down.
        hourShadowX = 6 * scale;
        hourShadowY = 9 * scale;

        minuteShadowX = 6 * scale;
        minuteShadowY = 9 * scale;

        secondShadowX = 8 * scale;
        secondShadowY = 12 * scale;

        drawClock = true;
    }

    /**
     * Derives scale as screen width over the width of the given image, so every later scaleImage
     * call sizes assets relative to this one image. Must run after screenWidth is set and before
     * any scaleImage or shadow offset, or they use a stale scale.
     */
    private void setImageScale(Resources resources, int imageID) {

        Log.d("DrawWatchFace", "setImageScale()");

        backgroundBitmap = BitmapFactory.decodeResource(resources, imageID);

        // A 450 px screen with a 600 px mask gives scale 0.75. A zero screenWidth gives scale 0
        // and later scaled sizes of 0.
        scale = ((float) screenWidth) / (float) backgroundBitmap.getWidth();

        Log.d("DrawWatchFace", "screenWidth:" + screenWidth);
        Log.d("DrawWatchFace", "backgroundBitmap.getWidth():" + backgroundBitmap.getWidth());
        Log.d("DrawWatchFace", "Image Scale:" + scale);

        // The decoded bitmap is used only to read its width; the field is loaded again with the
        // real background further down.
        recycleBitmap(backgroundBitmap);
    }

    /**
     * With isResize false the bitmap is always scaled by the current scale, so each image shrinks
     * or grows by the same factor as the mask; a 900 px asset on a 450 px screen with scale 0.5
     * becomes 450 px. With isResize true the bitmap is scaled only when it is wider than
     * screenWidth + 1, otherwise it is returned as is.
     */
    private Bitmap scaleImage(Bitmap bitmap, int screenWidth, boolean isResize) {

        if(isResize) {

            // The one-pixel slack keeps a bitmap that is already within a pixel of the screen
            // width from being resampled again.
            return bitmap.getWidth() > screenWidth + 1 ? Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale), true) : bitmap;

        } else {

            return Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale), true);

        }

    }
}
