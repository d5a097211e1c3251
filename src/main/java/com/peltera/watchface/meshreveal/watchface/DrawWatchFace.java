/*
 * Renders an analog face with four complication slots under sliding panels ("wings") into one
 * square bitmap, which is shown in an ImageView, composed into a widget image or drawn on a
 * live-wallpaper canvas. Setup must run in order: setupEverything builds paints and preference
 * handles, scaleAllImages fixes geometry and scales artwork, setPaintTextSizes sizes text, and
 * onVisibilityChanged marks the face ready. Each onDraw reads the clock, advances animations one
 * step, layers background, complications, wings, hands and numbers, then masks the result.
 * Preferences are read at draw time, and a listener turns switch changes into panel animations
 * tracked in SparseArrays.
 */
package com.peltera.watchface.meshreveal.watchface;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RemoteViews;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.PutDataRequest;
import com.peltera.watchface.meshreveal.R;
import com.peltera.watchface.meshreveal.utils.DateFormatter;
import com.peltera.watchface.meshreveal.utils.PelteraData;
import com.peltera.watchface.meshreveal.utils.Utils;
import java.io.File;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * All drawing state lives in instance fields, so one instance drives one face. The Play services
 * connection callbacks only log, and on connect they also clear stepsRequested. The deprecation
 * suppression covers calls such as Time, Resources.getColor(int) and Display.getSize used below.
 */
@SuppressWarnings("deprecation")
public class DrawWatchFace implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Only the preference listener's log line uses this; the other log calls pass the class name
     * as a literal.
     */
    private final String TAG = "DrawWatchFace";

    /**
     * When true, a non-widget onDraw no longer pushes palletBitmap into imageView, so frames reach
     * the screen only through setLiveWallpaper(Canvas, float).
     */
    private boolean isLiveWallpaper = false;

    /**
     * Only the time-zone receiver updates this: it moves the object to the new zone and sets it to
     * now. The hands and digital text read analogCalendar and digitalCalendar instead.
     */
    protected Time time;
    /**
     * These ids are the keys of rotationArray and startRotationArray. ROTATION_IDS fixes the order
     * in which setRotation runs each frame: hour, minute, second.
     */
    public static final int ROTATION_HOUR = 0;
    public static final int ROTATION_MINUTE = 1;
    public static final int ROTATION_SECOND = 2;
    public static final int[] ROTATION_IDS = {ROTATION_HOUR, ROTATION_MINUTE, ROTATION_SECOND};

    /**
     * Slot ids. Only the four listed in COMPLICATION_IDS are drawn and animated, and PHONE and
     * WEATHER serve as getIcon keys. The *_WING ids key panel positions and visibility. Slot ids
     * (0, 1, 2, 5) and wing ids (6 to 9) never coincide, so both can share compXCenterArray,
     * compYCenterArray and tempAnimateArray.
     */
    public static final int COMPLICATION_WATCH = 2;
    public static final int COMPLICATION_DIGITAL = 0;
    public static final int COMPLICATION_PHONE = 3;
    public static final int COMPLICATION_STEP = 5;
    public static final int COMPLICATION_WEATHER = 4;
    public static final int COMPLICATION_DATE = 1;
    public static final int COMPLICATION_WATCH_WING = 8;
    public static final int COMPLICATION_DIGITAL_WING = 6;
    public static final int COMPLICATION_DATE_WING = 7;
    public static final int COMPLICATION_STEP_WING = 9;
    /**
     * Every per-slot loop follows this order (watch, step, digital, date), so startup animations
     * and wing drawing run in it. drawDigital uses its own order.
     */
    public static final int[] COMPLICATION_IDS = {COMPLICATION_WATCH, COMPLICATION_STEP,
                                                COMPLICATION_DIGITAL, COMPLICATION_DATE};
    //COMP ID's
    public static final int COMPLICATION_LEFT_ID = 0;
    public static final int COMPLICATION_RIGHT_ID = 1;
    public static final int COMPLICATION_CENTER_ID = 2;
    public static final int COMPLICATION_STEP_ID = 5;

    public static final int COMPLICATION_PHONE_BAT_ID = 6;
    public static final int COMPLICATION_WATCH_BAT_ID = 7;
    public static final int COMPLICATION_STEP_GOAL_ID = 8;
    public static final int COMPLICATION_STEP_NUMBER_ID = 9;

    public static final int COMPLICATION_LEFT_ROTATION_ID = 0;
    public static final int COMPLICATION_RIGHT_ROTATION_ID = 1;
    public static final int COMPLICATION_STEP_ROTATION_ID = 2;
    /**
     * Colour slot numbers passed to setupOptions as its option; each value appears once in this
     * group. Only the slots setupOptions handles change anything, and the others are accepted and
     * ignored.
     */
    public static final int BACKGROUND_COLOR = 0;
    public static final int BACKGROUND1_COLOR = 1;
    public static final int BACKGROUND2_COLOR = 2;
    public static final int HANDS_COLOR = 14;
    public static final int HOURS_COLOR = 17;
    public static final int MINUTES_COLOR = 16;
    public static final int SECONDS_COLOR = 15;
    public static final int NUMBER_COLOR = 10;
    public static final int AMBIENT_COLOR = 9;
    public static final int GLOW_COLOR = 6;
    public static final int HIGHLIGHT_COLOR = 3;
    public static final int HIGHLIGHT1_COLOR = 4;
    public static final int HIGHLIGHT2_COLOR = 5;
    public static final int TEXT_COLOR = 11;
    public static final int TEXT1_COLOR = 12;
    public static final int TEXT2_COLOR = 13;
    public static final int GLOW1_COLOR = 7;
    public static final int GLOW2_COLOR = 8;
    /**
     * Message code that updateSeconds sends to mHandler after the "updateTime" delay.
     */
    private static final int MSG_UPDATE_TIME = 0;
    /**
     * Screen Mode
     */
    private final int OUTLINE_MODE = 0;
    /**
     * Drawing compares the stored "screenMode" preference with the literals 0 and 2, which equal
     * OUTLINE_MODE and GRAYSCALE_MODE; every other value takes the full-colour path.
     */
    private final int FULL_COLOR_MODE = 1;
    private final int GRAYSCALE_MODE = 2;

    private int messageIncrement=0;
    /**
     * setWeather sets both from the stored temperature, and setTemp shows one of them according to
     * the "isCelciusRadio" preference.
     */
    private int tempInCelcius;
    private int tempInFahrenheit;
    private int smallGearRotateDegree;
    private int largeGearRotateDegree;
    private int backgroundRotateDegree;
    private int smallGearAnimationSpeed = 5;
    private int largeGearAnimationSpeed = 1;

    /**
     * Passed to DateFormatter as its line setting; setDateStrings reads entries 0 and 1 of the
     * result.
     */
    private int dateLines = 2;

    private int weatherCondition;
    /**
     * The text drawn beside the weather icon. setupEverything gives it a fixed value, and
     * setWeather, run from scaleAllImages, replaces it through setTemp before the first frame.
     */
    private String currentTemp = "-°";

    /*_* DateFormat Strings */
    private Date date;
    /**
     * Filled by setDateStrings. An index the formatter leaves null keeps the previous string, so
     * these stay null only until the first non-null result.
     */
    private String dateString1;
    private String dateString2;
    private String steps;
    private DateFormat dateFormat;
    /**
     * Created only in SetupTask.onPostExecute and only for non-widget faces. start, updateSeconds
     * and endWatchRefresh check it for null, so before setup or in widget mode they do nothing.
     */
    private Handler mHandler;

   /**
    * Must be loaded before the createTextPaint(int) calls in setupEverything, because each of
    * those calls copies it into the new text paint.
    */
   private Typeface DIGITAL_NORMAL_TYPEFACE;

    /**
     * The starting value of digital_mInteractiveUpdateRateMs, in milliseconds.
     */
    private static final long DIGITAL_NORMAL_UPDATE_RATE_MS = 1000;
    static final String DIGITAL_COLON_STRING = ":";

    static final int DIGITAL_MUTE_ALPHA = 255;
    static final int DIGITAL_NORMAL_ALPHA = 255;
    private long digital_mInteractiveUpdateRateMs = DIGITAL_NORMAL_UPDATE_RATE_MS;
    /**
     * Redraws the face, then reposts itself after "updateTime" ms. start posts it and
     * endWatchRefresh removes pending posts.
     */
    private Runnable refreshWatchRunnable;
    /**
     * While true, the next onDraw starts the reveal animation for each active slot and then clears
     * the flag. resetAnimations sets it again to replay that start.
     */
    private boolean startingWatchFace = true;
    /**
     * drawBackground sets this at the start of each frame. Wings, shadows and complication images
     * read it later in the same frame to pick ambient art and paints.
     */
    private boolean drawAmbient;
    /**
     * Cleared while scaleAllImages or setWeather swap bitmaps; during that time onDraw paints a
     * plain white circle instead of the face.
     */
    private boolean drawClock;
    private String digital_mPmString;
    private boolean digitalMute;
    private Paint digitalHourPaint;
    private Paint digitalMinutePaint;
    private Paint digitalColonPaint;
    private Paint digitalSecondsPaint;
    private Paint digitalAmPmPaint;
    private Paint phoneBatteryTextPaint;
    private Paint watchBatteryTextPaint;
    private float digital_time_xOffset;
    private float digital_mLineHeight;
    private float digital_time_yOffset;
    private float digital_amPm_yOffset;
    private float digital_amPm_xOffset;
    private String digital_mAmString;
    private boolean digital_mLowBitAmbient;
    private SimpleDateFormat dayOfWeekFormat;
    /**
     * analogCalendar drives the hands and digitalCalendar the digital time and the date formats.
     * Keeping them apart lets each follow its own stored time zone in setTimeZones.
     */
    private Calendar analogCalendar;
    private Calendar digitalCalendar;
    private AppWidgetManager appWidgetManager;
    private ComponentName thisWidget;
    private RemoteViews remoteViews;
    /**
     * Rebuilt as a new bitmap on every widget-mode onDraw and read by getWidgetBitmap.
     */
    private Bitmap widgetBitmap;
    /**
     * Most artwork below is decoded from resources and scaled by scale in scaleAllImages;
     * recycleAllBitmaps frees it before a rebuild.
     */
    private Bitmap minuteHandBitmap;
    private Bitmap hourHandBitmap;
    private Bitmap secondHandBitmap;
    private Bitmap hourHandColorBitmap;
    private Bitmap minuteHandColorBitmap;
    private Bitmap secondHandColorBitmap;
    private Bitmap numbersBitmap;
    private Bitmap numbersColorBitmap;
    private Bitmap centerBitmap;
    private Bitmap palletBitmap;
    private Bitmap stepCounterBitmap;
    private Bitmap topBitmap;
    private Bitmap topAmbientBitmap;
    private Bitmap batteryWingShadowBitmap;
    private Bitmap dateWingShadowBitmap;
    private Bitmap batteryWingBitmap;
    private Bitmap batteryWingAmbientBitmap;
    private Bitmap dateWingBitmap;
    private Bitmap dateWingAmbientBitmap;
    private Bitmap digitalWingShadowBitmap;
    private Bitmap digitalWingBitmap;
    private Bitmap digitalWingAmbientBitmap;
    private Bitmap stepWingShadowBitmap;
    private Bitmap stepWingBitmap;
    private Bitmap stepWingAmbientBitmap;
    private Bitmap hourHandShadowBitmap;
    private Bitmap minuteHandShadowBitmap;
    private Bitmap secondHandShadowBitmap;
    private Bitmap hourHandAmbientBitmap;
    private Bitmap minuteHandAmbientBitmap;
    private Bitmap backgroundBitmap;
    private Bitmap background2Bitmap;
    private Bitmap backgroundAmbientBitmap;
    /**
     * The frame image drawn around the face in widget and live-wallpaper output; setupWidgetImage
     * loads it.
     */
    private Bitmap emptyWatch;
    /**
     * Replaced by setWeather, which recycles the previous icon first.
     */
    private Bitmap weatherIconBitmap;
    private Bitmap phoneIconBitmap;
    private Bitmap watchIconBitmap;

    /**
     * Wraps palletBitmap. Every frame is drawn into that one screenSize square bitmap, which is
     * then displayed or copied.
     */
    private Canvas canvas;

    /**
     * These matrices are reused every frame. Each is reset before setRotate, so no earlier
     * rotation or translation carries over.
     */
    private Matrix handHourMatrix = new Matrix();
    private Matrix handMinuteMatrix = new Matrix();
    private Matrix handSecondMatrix = new Matrix();
    private Matrix handSecondAnimationMatrix = new Matrix();
    private Matrix handHourMatrixShadow = new Matrix();
    private Matrix handMinuteMatrixShadow = new Matrix();
    private Matrix handSecondMatrixShadow = new Matrix();

    /**
     * May be null; onDraw checks it before setting the bitmap.
     */
    private ImageView imageView;
    private Context context;

    private Paint mHandCenterPaintBitmap;
    private Paint compRangedValue1Paint;
    private Paint compRangedValue2Paint;
    private Paint weatherTextPaint;
    private Paint stepTextPaint;
    private Paint datePaint;
    private Paint complicationTextPaint;
    private Paint shortcutPaint;
    private Paint shortcutBWPaint;
    private Paint tickPaint;
    private Paint complicationLongTextPaint;

    private Paint ambientCircleCenterPaint;

    /**
     * Used with a DST_IN transfer mode, which keeps the face only where canvasMaskBitmap is opaque
     * and clears the pixels outside it.
     */
    private Paint canvasMaskPaint;
    private Bitmap canvasMaskBitmap;

    private Paint clockHandBitmapPaint;
    /**
     * Holds the HANDS_COLOR filter from setupOptions.
     */
    private Paint clockHandTintBitmapPaint;
    private Paint colorGlowTintBitmapPaint;
    private Paint colorHighlight2TintBitmapPaint;
    private Paint colorHoursTintBitmapPaint;
    private Paint colorMinutesTintBitmapPaint;
    private Paint colorSecondsTintBitmapPaint;
    private Paint backgroundColorTintPaint;
    private Paint backgroundPaint;
    private Paint watchBitmapPaint;
    private Paint phoneBitmapPaint;
    private Paint weatherBitmapPaint;

    private Paint numbersBitmapPaint;
    private Paint backgroundBitmapPaint;
    private Paint maskPaint;
    private Paint ambientColorTintPaint;
    private Bitmap maskBitmap;

    private float date_xOffset;
    private float date_yOffset;
    private float batteryIcon_xOffset;
    private float batteryText_xOffset;
    /**
     * Target angles set by setTime. rotationArray holds the angles actually drawn, which lag
     * behind these during the start sweep.
     */
    private float hourRotation = 0;
    private float minuteRotation = 0;
    private float secondRotation = 0;
    /**
     * Hand shadow offsets in pixels, set in scaleAllImages as fixed multiples of scale.
     */
    private float minuteShadowX;
    private float minuteShadowY;
    private float hourShadowX;
    private float hourShadowY;
    private float secondShadowX;
    private float secondShadowY;
    /**
     * screenWidth divided by the decoded mask width, computed in setImageScale. Every scaleImage
     * call multiplies artwork size by it.
     */
    private float scale;
    private float phoneBatteryText_yOffset;
    private float phoneBatteryIcon_yOffset;
    private float watchBatteryText_yOffset;
    private float watchBatteryIcon_yOffset;
    /**
     * Face centre in palletBitmap coordinates, half of screenSize.
     */
    private float mCenterX;
    private float mCenterY;
    private float mXOffset_weatherText;
    private float mYOffset_weatherText;
    private float mXOffset_weatherIcon;
    private float mYOffset_weatherIcon;

    /**
     * Theme colours read from preferences by setThemeColors and applied through setupOptions.
     */
    private int numbersColor;
    private int ambientColor;
    private int highlight2Color;
    private int glowColor;
    private int textColor;
    private int textColor2;
    private int hoursColor;
    private int minutesColor;
    private int secondsColor;
    private int handsColor;
    private int backgroundColor;
    /**
     * Both equal screenSize after scaleAllImages. Before that they are 0, so any text sizing done
     * earlier gives size 0.
     */
    private int screenWidth;
    private int screenHeight;
    private int screenMode;
    private int screenSize;
    private boolean isRound;

    /**
     * In-memory copies of the built-in slot switches, updated by the preference listener.
     * animationCheck compares them and the third-party flags with isCompActiveArray to decide
     * whether a panel must move.
     */
    private boolean isWatchSwitchTemp;
    private boolean isPhoneSwitchTemp;
    private boolean isWeatherSwitchTemp;
    private boolean isStepSwitchTemp;
    private boolean isDateSwitchTemp;
    private boolean isDigitalSwitchTemp;

    /**
     * Whether each slot shows stored third-party data instead of its built-in content. A built-in
     * switch turning on clears the matching flag here, in memory only.
     */
    private boolean isWatchCompSwitch;
    private boolean isStepCompSwitch;
    private boolean isDateCompSwitch;
    private boolean isDigitalCompSwitch;

    /**
     * Snapshot of isCompActive for each slot, taken at setup, at animation end and in
     * resetAnimations. A change counts as new when the switches disagree with this snapshot.
     */
    private SparseArray<Boolean> isCompActiveArray;
    /**
     * True while a slot's panel is moving. onDraw calls animateComp for that slot once per frame
     * until endAnimation clears it.
     */
    private SparseArray<Boolean> isAnimatingArray;
    /**
     * Direction of the next panel move: true slides the panel off-screen to reveal the slot, and
     * false slides it back to cover it. endAnimation flips the value, so moves alternate.
     */
    private SparseArray<Boolean> isArrivingArray;
    /**
     * Rest position of each wing along its axis: y for the digital and date wings, x for the
     * others. Closing animations stop there.
     */
    private SparseArray<Float> tempAnimateArray;
    /**
     * Hand angles actually drawn, in degrees. During the start sweep they climb from 0 toward the
     * targets that setTime computes.
     */
    private SparseArray<Float> rotationArray;
    /**
     * Whether each wing is drawn. endAnimation hides a wing once it has slid fully off-screen.
     */
    private SparseArray<Boolean> showWingArray;
    /**
     * True while a hand is still sweeping toward its real angle; cleared when it arrives.
     */
    private SparseArray<Boolean> startRotationArray;
    /**
     * Slot centres, widths and heights and wing centres, in pixels. scaleAllImages fills them from
     * fractions of the screen size.
     */
    private SparseArray<Float> compXCenterArray;
    private SparseArray<Float> compYCenterArray;
    private SparseArray<Float> compWidthArray;
    private SparseArray<Float> compHeightArray;
    private boolean isAnimatingPlates;

    /**
     * Widget mode draws no seconds, glow or animation, uses thicker range strokes, and composes
     * widgetBitmap with a frame instead of updating imageView.
     */
    private boolean isWidget = false;
    private PutDataRequest requestToSend;
    /**
     * Created in the constructor; onVisibilityChanged registers it only for non-widget faces.
     */
    final BroadcastReceiver digitalTimeReceiver;
    /**
     * Weather values, the temperature and the condition, come from this store, not from
     * sharedPrefs.
     */
    private PelteraData pelteraData;
    /**
     * Every write through this editor uses commit(), which saves synchronously and may notify
     * preferenceListener for the keys it watches.
     */
    private SharedPreferences.Editor prefEditor;
    private final String SHARED_PREF_NAME = "MeshReVeal_Prefs";
    /**
     * onConnected clears this flag.
     */
    private boolean stepsRequested = false;
    /**
     * Re-read from "stepsTotal" on each frame that draws the steps row.
     */
    private int stepsTotal = 0;
    private SharedPreferences sharedPrefs;
    /**
     * Passed to DateFormatter; nothing in this class changes it from false.
     */
    private boolean isAbrev = false;
    /**
     * Set by onVisibilityChanged. Until then onDraw skips the face, even when drawClock is true.
     */
    private boolean isWatchfaceReady = false;
    /**
     * The last strings and width that datePaint and stepTextPaint were fitted to. A mismatch
     * triggers a refit, and clearing them forces one on the next frame.
     */
    private String tempDate1 = "";
    private String tempDate2 = "";
    private String tempSteps = "";
    private float tempStepsWidth = 0;

    /**
     * Turns preference writes into panel animations. A built-in "…SwitchTemp" key updates its
     * memory copy and, when switched on, clears the matching third-party flag; it animates only
     * when the face is exactly 600 px wide. A third-party key updates its flag and always calls
     * animationCheck. Phone and watch battery share the watch slot, and weather and steps share
     * the step slot. Unknown keys are ignored.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            Log.d(TAG, "onSharedPreferenceChanged: " + key);
            // Exceptions are printed and swallowed, so a preference write never fails here. This
            // includes the NullPointerException raised when a watched key changes after
            // setupEverything registers the listener but before scaleAllImages builds the
            // animation arrays.
            try {
                switch (key) {

                    // The built-in digital switch; defaults to on, matching setupEverything.
                    case "isDigitalSwitchTemp":
                        isDigitalSwitchTemp = sharedPrefs.getBoolean("isDigitalSwitchTemp", true);
                        if (isDigitalSwitchTemp) {
                            isDigitalCompSwitch = false;
                        }
                        if (screenWidth==600) {
                            animationCheck(COMPLICATION_DIGITAL, isDigitalSwitchTemp);
                        }
                        break;
                    case "isThirdPartyCompDigital":
                        isDigitalCompSwitch = sharedPrefs.getBoolean("isThirdPartyCompDigital", false);
                        animationCheck(COMPLICATION_DIGITAL, isDigitalCompSwitch);
                        break;
                    case "isDateSwitchTemp":
                        isDateSwitchTemp = sharedPrefs.getBoolean("isDateSwitchTemp", true);
                        if (isDateSwitchTemp) {
                            isDateCompSwitch = false;
                        }
                        if (screenWidth==600) {
                            animationCheck(COMPLICATION_DATE, isDateSwitchTemp);
                        }
                        break;
                    case "isThirdPartyCompDate":
                        isDateCompSwitch = sharedPrefs.getBoolean("isThirdPartyCompDate", false);
                        animationCheck(COMPLICATION_DATE, isDateCompSwitch);
                        break;
                    case "isWatchSwitchTemp":
                        isWatchSwitchTemp = sharedPrefs.getBoolean("isWatchSwitchTemp", false);
                        if (isWatchSwitchTemp) {
                            isWatchCompSwitch = false;
                        }
                        if (screenWidth==600) {
                            animationCheck(COMPLICATION_WATCH, isWatchSwitchTemp);
                        }
                        break;
                    case "isThirdPartyCompWatch":
                        isWatchCompSwitch = sharedPrefs.getBoolean("isThirdPartyCompWatch", false);
                        animationCheck(COMPLICATION_WATCH, isWatchCompSwitch);
                        break;
                    // The phone battery shares the watch slot, so it clears the watch slot's
                    // third-party flag and drives COMPLICATION_WATCH.
                    case "isPhoneSwitchTemp":
                        isPhoneSwitchTemp = sharedPrefs.getBoolean("isPhoneSwitchTemp", false);
                        if (isPhoneSwitchTemp) {
                            isWatchCompSwitch = false;
                        }
                        if (screenWidth==600) {
                            animationCheck(COMPLICATION_WATCH, isPhoneSwitchTemp);
                        }
                        break;
                    // Weather shares the step slot, so it clears isStepCompSwitch and drives
                    // COMPLICATION_STEP.
                    case "isWeatherSwitchTemp":
                        isWeatherSwitchTemp = sharedPrefs.getBoolean("isWeatherSwitchTemp", false);
                        if (isWeatherSwitchTemp) {
                            isStepCompSwitch = false;
                        }
                        if (screenWidth==600) {
                            animationCheck(COMPLICATION_STEP, isWeatherSwitchTemp);
                        }
                        break;
                    case "isStepSwitchTemp":
                        isStepSwitchTemp = sharedPrefs.getBoolean("isStepSwitchTemp", false);
                        if (isStepSwitchTemp) {
                            isStepCompSwitch = false;
                        }
                        if (screenWidth==600) {
                            animationCheck(COMPLICATION_STEP, isStepSwitchTemp);
                        }
                        break;
                    case "isThirdPartyCompStep":
                        isStepCompSwitch = sharedPrefs.getBoolean("isThirdPartyCompStep", false);
                        animationCheck(COMPLICATION_STEP, isStepCompSwitch);
                        break;
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Stores references only. No preferences, paints or bitmaps exist yet, so createWatch or
     * createWatchWidget must finish before any drawing call. screenSize sets the side of the
     * square frame bitmap.
     */
    public DrawWatchFace(Context context, ImageView imageView, boolean isWidget, int screenSize) {
        // Handles time-zone changes. A calendar with a fixed zone in preferences keeps it, and one
        // left at "default" follows the new device zone. initFormats then rebuilds the date
        // formats on digitalCalendar.
        digitalTimeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean isDigitalTimeZoneDefault = sharedPrefs.getString("digitalTimeZoneSelectedId", "default").equals("default");
                boolean isAnalogTimeZoneDefault = sharedPrefs.getString("analogTimeZoneSelectedId", "default").equals("default");
                if (isDigitalTimeZoneDefault) {
                    digitalCalendar.setTimeZone(TimeZone.getDefault());
                }
                if (isAnalogTimeZoneDefault) {
                    analogCalendar.setTimeZone(TimeZone.getDefault());
                }
                // The broadcast's "time-zone" extra carries the new zone id. Time.clear switches
                // time to that zone before setToNow.
                if (intent.getStringExtra("time-zone") != null) {
                    time.clear(intent.getStringExtra("time-zone"));
                }
                time.setToNow();
                initFormats();
            }
        };

        this.context = context;
        this.imageView = imageView;
        this.isWidget = isWidget;
        this.screenSize = screenSize;
    }

    /**
     * Synchronous setup on the calling thread. Order matters: setupEverything creates prefs and
     * paints; scaleAllImages needs them and sets screenWidth and scale; setPaintTextSizes needs
     * screenWidth; onVisibilityChanged marks the face ready, so the final onDraw paints it.
     */
    public synchronized void createWatchWidget() {
        setupEverything();
        scaleAllImages();
        setPaintTextSizes();
        onVisibilityChanged(true);
        // Calls Utils.refreshServiceAction with "Start" while the stored phone battery text still
        // equals its default "100%".
        if (sharedPrefs.getString("phoneBattery", "100%").equals("100%")) {
            Utils.refreshServiceAction(context, "Start");
        }
        // Marks setup finished for readers of "drawWatchfaceSetup"; setupEverything set it to
        // false.
        prefEditor.putBoolean("drawWatchfaceSetup", true).commit();
        onDraw();
    }

    // Runs the setup in the background instead of on the caller's thread
    public synchronized void createWatch() {
        // Returns at once. Setup runs on the thread pool, and SetupTask.onPostExecute finishes it
        // on the main thread, so callers cannot draw until then. The lock covers only the
        // scheduling.
        new SetupTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Resumes the loop after endWatchRefresh. Each post starts a chain that reposts itself, so a
     * call made while a chain is running adds a second chain.
     */
    public void start() {
        if (mHandler!=null) {
            mHandler.postDelayed(refreshWatchRunnable, sharedPrefs.getInt("updateTime", 30));
        }
    }

    /**
     * First setup stage; everything else reads the paints and preference handles it creates.
     * Calling it again replaces the paints, the frame bitmap and its canvas.
     */
    private void setupEverything() {

        Resources resources = context.getResources();

        // Private preference file shared with the rest of the app under SHARED_PREF_NAME.
        sharedPrefs = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        prefEditor = sharedPrefs.edit();

        // Weather values are read from this store under names such as "currentTemp" and
        // "weatherCondition".
        pelteraData = new PelteraData(context, "data", "PLACEHOLDER_KEY");

        // From here on, preference writes reach the listener, even before scaleAllImages builds
        // the arrays the listener uses.
        sharedPrefs.registerOnSharedPreferenceChangeListener(preferenceListener);

        // Flags setup as in progress until createWatchWidget or SetupTask.onPostExecute writes
        // true.
        prefEditor.putBoolean("drawWatchfaceSetup", false).commit();

        time = new Time();

        // Bundled font shared by every text paint that createTextPaint(int) builds below.
        DIGITAL_NORMAL_TYPEFACE = Typeface.createFromAsset(context.getAssets(), "fonts/Cabin-Regular-TTF.ttf");

        // Each call makes a new square bitmap and canvas of screenSize pixels. An ImageView still
        // showing the old bitmap keeps the old image until the next onDraw.
        palletBitmap = Bitmap.createBitmap(screenSize, screenSize, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(palletBitmap);

        backgroundBitmapPaint = new Paint();
        backgroundBitmapPaint.setColor(Color.BLACK);
        backgroundBitmapPaint.setFilterBitmap(true);

        // Fill paint for the optional background tint circle; setupOptions(BACKGROUND_COLOR) later
        // replaces its colour and alpha.
        backgroundColorTintPaint = new Paint();
        backgroundColorTintPaint.setColor(context.getResources().getColor(R.color.holo_blue_dark));
        backgroundColorTintPaint.setAntiAlias(true);
        backgroundColorTintPaint.setStyle(Paint.Style.FILL);
        backgroundColorTintPaint.setTextAlign(Paint.Align.CENTER);

        // Draws ambient art with the AMBIENT_COLOR filter. analogAmbient also changes its style
        // and colour during a frame to draw the centre dot.
        ambientColorTintPaint = new Paint();
        ambientColorTintPaint.setColor(context.getResources().getColor(R.color.holo_blue_dark));
        ambientColorTintPaint.setAlpha(255);
        ambientColorTintPaint.setAntiAlias(true);
        ambientColorTintPaint.setStyle(Paint.Style.FILL);
        ambientColorTintPaint.setStrokeWidth(4f);
        ambientColorTintPaint.setTextAlign(Paint.Align.CENTER);

        ambientCircleCenterPaint = new Paint();
        ambientCircleCenterPaint.setColor(context.getResources().getColor(R.color.holo_blue_dark));
        ambientCircleCenterPaint.setAlpha(255);
        ambientCircleCenterPaint.setAntiAlias(true);
        ambientCircleCenterPaint.setStyle(Paint.Style.FILL);
        ambientCircleCenterPaint.setStrokeWidth(2f);
        ambientCircleCenterPaint.setTextAlign(Paint.Align.CENTER);

        // Stroke paint for drawTicks; setupOptions(AMBIENT_COLOR) replaces its colour.
        tickPaint = new Paint();
        tickPaint.setColor(context.getResources().getColor(R.color.digital_hour));
        tickPaint.setStrokeWidth(2f);
        tickPaint.setAntiAlias(true);
        tickPaint.setStyle(Paint.Style.STROKE);

        analogCalendar = Calendar.getInstance();

        digital_mLineHeight = resources.getDimension(R.dimen.digital_line_height);
        digital_mAmString = "AM";
        digital_mPmString = "PM";

        backgroundPaint = new Paint();
        backgroundPaint.setColor(resources.getColor(R.color.white));
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setFilterBitmap(true);

        // createTextPaint already sets each colour. Several paints then set it again, and the
        // minute and colon paints switch to white. setupOptions(TEXT_COLOR) or setColor later
        // overrides all of them.
        datePaint = createTextPaint(resources.getColor(R.color.digital_date));
        datePaint.setColor(resources.getColor(R.color.digital_date));
        datePaint.setTextAlign(Paint.Align.CENTER);
        digitalHourPaint = createTextPaint(resources.getColor(R.color.digital_hour));
        digitalHourPaint.setColor(resources.getColor(R.color.digital_hour));
        digitalHourPaint.setTextAlign(Paint.Align.CENTER);
        digitalMinutePaint = createTextPaint(resources.getColor(R.color.digital_minute));
        digitalMinutePaint.setColor(resources.getColor(R.color.white));
        digitalAmPmPaint = createTextPaint(resources.getColor(R.color.digital_am_pm));
        digitalAmPmPaint.setColor(resources.getColor(R.color.digital_am_pm));
        digitalAmPmPaint.setTextAlign(Paint.Align.CENTER);
        digitalSecondsPaint = createTextPaint(resources.getColor(R.color.digital_am_pm));
        digitalSecondsPaint.setColor(resources.getColor(R.color.digital_am_pm));
        digitalSecondsPaint.setTextAlign(Paint.Align.CENTER);
        digitalColonPaint = createTextPaint(resources.getColor(R.color.digital_colons));
        digitalColonPaint.setColor(resources.getColor(R.color.white));
        watchBatteryTextPaint = createTextPaint(resources.getColor(R.color.digital_watch));
        watchBatteryTextPaint.setColor(resources.getColor(R.color.digital_watch));
        watchBatteryTextPaint.setTextAlign(Paint.Align.CENTER);

        // A SRC_ATOP colour filter repaints every non-transparent pixel of an icon in the filter
        // colour and keeps its alpha. Icons therefore become flat silhouettes in the text colour.
        watchBitmapPaint = new Paint();
        watchBitmapPaint.setColor(resources.getColor(R.color.white));
        watchBitmapPaint.setFilterBitmap(true);
        watchBitmapPaint.setTextAlign(Paint.Align.CENTER);
        // One filter object is shared by the watch, phone and weather icon paints until TEXT_COLOR
        // gives all three a new shared filter.
        PorterDuffColorFilter watchColor = new PorterDuffColorFilter(resources.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        watchBitmapPaint.setColorFilter(watchColor);
        stepTextPaint = createTextPaint(resources.getColor(R.color.digital_weather));
        stepTextPaint.setTextAlign(Paint.Align.CENTER);
        phoneBatteryTextPaint = createTextPaint(resources.getColor(R.color.digital_phone));
        phoneBatteryTextPaint.setColor(resources.getColor(R.color.digital_phone));
        phoneBatteryTextPaint.setTextAlign(Paint.Align.CENTER);

        phoneBitmapPaint = new Paint();
        phoneBitmapPaint.setColor(resources.getColor(R.color.white));
        phoneBitmapPaint.setFilterBitmap(true);
        phoneBitmapPaint.setTextAlign(Paint.Align.CENTER);
        phoneBitmapPaint.setColorFilter(watchColor);
        weatherTextPaint = createTextPaint(resources.getColor(R.color.digital_weather));
        weatherTextPaint.setTextAlign(Paint.Align.CENTER);

        weatherBitmapPaint = new Paint();
        weatherBitmapPaint.setColor(resources.getColor(R.color.white));
        weatherBitmapPaint.setFilterBitmap(true);
        weatherBitmapPaint.setTextAlign(Paint.Align.CENTER);
        weatherBitmapPaint.setColorFilter(watchColor);

        // Draws the base hand art and the shadows. Only setupOptions(AMBIENT_COLOR) tints it, and
        // resetHandsFilter replaces it with an untinted paint.
        clockHandBitmapPaint = new Paint();
        clockHandBitmapPaint.setColor(resources.getColor(R.color.white));
        clockHandBitmapPaint.setFilterBitmap(true);

        // Receives the HANDS_COLOR filter in setupOptions.
        clockHandTintBitmapPaint = new Paint();
        clockHandTintBitmapPaint.setColor(resources.getColor(R.color.white));
        clockHandTintBitmapPaint.setFilterBitmap(true);

        // setupOptions gives these paints MULTIPLY filters, which colour the white overlay artwork
        // of each hand.
        colorSecondsTintBitmapPaint = new Paint();
        colorSecondsTintBitmapPaint.setColor(resources.getColor(R.color.white));
        colorSecondsTintBitmapPaint.setFilterBitmap(true);

        colorMinutesTintBitmapPaint = new Paint();
        colorMinutesTintBitmapPaint.setColor(resources.getColor(R.color.white));
        colorMinutesTintBitmapPaint.setFilterBitmap(true);

        colorHoursTintBitmapPaint = new Paint();
        colorHoursTintBitmapPaint.setTextAlign(Paint.Align.CENTER);
        colorHoursTintBitmapPaint.setFilterBitmap(true);

        colorGlowTintBitmapPaint = new Paint();
        colorGlowTintBitmapPaint.setColor(resources.getColor(R.color.white));
        colorGlowTintBitmapPaint.setFilterBitmap(true);
        // A blur radius of 10 px softens the edges of the glow arc drawn with this paint.
        colorGlowTintBitmapPaint.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL));

        colorHighlight2TintBitmapPaint = new Paint();
        colorHighlight2TintBitmapPaint.setColor(resources.getColor(R.color.white));
        colorHighlight2TintBitmapPaint.setFilterBitmap(true);

        // Tints the coloured numeral layer through the NUMBER_COLOR filter.
        numbersBitmapPaint = new Paint();
        numbersBitmapPaint.setStyle(Paint.Style.FILL);
        numbersBitmapPaint.setColor(resources.getColor(R.color.white));
        numbersBitmapPaint.setFilterBitmap(true);

        // onDraw applies this paint near the end, so the finished face keeps only the mask's
        // opaque area.
        canvasMaskPaint = new Paint();
        canvasMaskPaint.setColor(Color.BLACK);
        canvasMaskPaint.setFilterBitmap(true);
        canvasMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        shortcutPaint = new Paint();
        shortcutPaint.setFilterBitmap(true);

        shortcutBWPaint = new Paint();
        shortcutBWPaint.setFilterBitmap(true);
        ColorMatrix matrix = new ColorMatrix();
        // Zero saturation turns images grey; ambient frames draw small images through this paint.
        matrix.setSaturation(0);
        ColorMatrixColorFilter filterBW = new ColorMatrixColorFilter(matrix);
        shortcutBWPaint.setColorFilter(filterBW);

        mHandCenterPaintBitmap = new Paint();
        mHandCenterPaintBitmap.setTextAlign(Paint.Align.CENTER);
        mHandCenterPaintBitmap.setFilterBitmap(true);
        complicationTextPaint = createTextPaint(resources.getColor(R.color.digital_weather));
        complicationTextPaint.setTextAlign(Paint.Align.CENTER);
        complicationLongTextPaint = createTextPaint(resources.getColor(R.color.digital_weather));
        complicationLongTextPaint.setTextAlign(Paint.Align.CENTER);
        // Stroke paints for range arcs: the first draws the full background track, the second the
        // value arc in the SECONDS_COLOR colour.
        compRangedValue1Paint = createTextPaint(resources.getColor(R.color.white));
        compRangedValue1Paint.setStyle(Paint.Style.STROKE);
        // Widgets use 15 px strokes and other faces 4 px.
        if(isWidget) compRangedValue1Paint.setStrokeWidth(15f); else compRangedValue1Paint.setStrokeWidth(4f);
        compRangedValue1Paint.setStrokeCap(Paint.Cap.ROUND);
        compRangedValue1Paint.setAntiAlias(true);
        compRangedValue2Paint = createTextPaint(resources.getColor(R.color.white));
        compRangedValue2Paint.setStyle(Paint.Style.STROKE);
        if(isWidget) compRangedValue2Paint.setStrokeWidth(15f); else compRangedValue2Paint.setStrokeWidth(4f);
        compRangedValue2Paint.setStrokeCap(Paint.Cap.ROUND);
        compRangedValue2Paint.setAntiAlias(true);

        // onDraw sets its transfer mode again just before drawing the mask.
        maskPaint = new Paint();
        maskPaint.setColor(Color.BLACK);
        maskPaint.setFilterBitmap(true);

        //set theme colours
        setThemeColors();

        digitalCalendar = Calendar.getInstance();
        date = new Date();

        // weatherCondition is read here, but the icon drawn comes from the condition that
        // setWeather reads again from the store.
        weatherCondition = pelteraData.getInt("weatherCondition", -1);
        currentTemp = "13\u00B0";

        // The memory copies start from the stored slot switches ("isDigitalSwitch" and so on), not
        // from the "…Temp" keys the listener watches. Digital and date default to on, the others
        // to off.
        isDigitalSwitchTemp = sharedPrefs.getBoolean("isDigitalSwitch", true);
        isDateSwitchTemp = sharedPrefs.getBoolean("isDateSwitch", true);
        isWatchSwitchTemp = sharedPrefs.getBoolean("isWatchSwitch", false);
        isPhoneSwitchTemp = sharedPrefs.getBoolean("isPhoneSwitch", false);
        isWeatherSwitchTemp = sharedPrefs.getBoolean("isWeatherSwitch", false);
        isStepSwitchTemp = sharedPrefs.getBoolean("isStepSwitch", false);

        // Third-party flags all default to off.
        isDigitalCompSwitch = sharedPrefs.getBoolean("isThirdPartyCompDigital", false);
        isDateCompSwitch = sharedPrefs.getBoolean("isThirdPartyCompDate", false);
        isWatchCompSwitch = sharedPrefs.getBoolean("isThirdPartyCompWatch", false);
        isStepCompSwitch = sharedPrefs.getBoolean("isThirdPartyCompStep", false);
    }

    /**
     * Shorthand for context.getResources(), used throughout setup.
     */
    private Resources getResources() {
        return context.getResources();
    }

    /**
     * Reads eight stored colours, falling back to resource colours. It only fills fields;
     * setupOptions applies them to paints.
     */
    private void setThemeColors() {
        backgroundColor = sharedPrefs.getInt("backgroundColorPicker", getResources().getColor(R.color.background));
        glowColor = sharedPrefs.getInt("glowColorPicker", getResources().getColor(R.color.glow));
        numbersColor = sharedPrefs.getInt("numberColorPicker", getResources().getColor(R.color.numbers));
        secondsColor = sharedPrefs.getInt("secondsColorPicker", getResources().getColor(R.color.seconds));
        minutesColor = sharedPrefs.getInt("minutesColorPicker", getResources().getColor(R.color.minutes));
        hoursColor = sharedPrefs.getInt("hoursColorPicker", getResources().getColor(R.color.hours));
        textColor = sharedPrefs.getInt("textColorPicker", getResources().getColor(R.color.text));
        ambientColor = sharedPrefs.getInt("ambientColorPicker", getResources().getColor(R.color.ambient));
    }

    /**
     * Applies one colour to the paints grouped under a colour slot (the *_COLOR constants); slots
     * not listed here do nothing. Bitmap groups get a MULTIPLY filter, so white artwork takes the
     * exact colour and darker pixels stay darker, e.g. a mid-grey hand pixel under pure red comes
     * out dark red. Calling a slot again replaces the earlier filter instead of stacking on it.
     */
    public void setupOptions(int option, int color) {

        // setColor also replaces alpha with the colour's own, so alpha must be set afterwards.
        if(option==BACKGROUND_COLOR){
            backgroundColorTintPaint.setColor(color);
            // 100 of 255 gives roughly 39% opacity over the background art.
            backgroundColorTintPaint.setAlpha(100);
        }else if(option==NUMBER_COLOR){
            PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
            numbersBitmapPaint.setColorFilter(colorFilter);
        }else if(option==HANDS_COLOR) {
            PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
            clockHandTintBitmapPaint.setColorFilter(colorFilter);
        }else if(option==SECONDS_COLOR){
            PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
            colorSecondsTintBitmapPaint.setColorFilter(colorFilter);
            // The seconds colour also colours the range value arc and the digital seconds text.
            compRangedValue2Paint.setColor(color);
            digitalSecondsPaint.setColor(color);
        }else if(option==MINUTES_COLOR){
            PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
            colorMinutesTintBitmapPaint.setColorFilter(colorFilter);
        }else if(option==HOURS_COLOR){
            PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
            colorHoursTintBitmapPaint.setColorFilter(colorFilter);
        }else if(option==GLOW_COLOR){
            PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
            colorGlowTintBitmapPaint.setColorFilter(colorFilter);
        }else if(option==HIGHLIGHT2_COLOR){
            PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
            colorHighlight2TintBitmapPaint.setColorFilter(colorFilter);
        }else if(option==TEXT_COLOR){
            // Text paints take the colour directly. The icon paints below get a SRC_ATOP filter,
            // and stepTextPaint gets both.
            digitalHourPaint.setColor(color);
            digitalMinutePaint.setColor(color);
            digitalAmPmPaint.setColor(color);
            digitalColonPaint.setColor(color);
            watchBatteryTextPaint.setColor(color);
            phoneBatteryTextPaint.setColor(color);
            weatherTextPaint.setColor(color);
            datePaint.setColor(color);
            stepTextPaint.setColor(color);
            complicationTextPaint.setColor(color);
            complicationLongTextPaint.setColor(color);

            // One filter object is shared by the three icon paints and the steps paint.
            PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            watchBitmapPaint.setColorFilter(colorFilter);
            phoneBitmapPaint.setColorFilter(colorFilter);
            weatherBitmapPaint.setColorFilter(colorFilter);
            stepTextPaint.setColorFilter(colorFilter);

        }else if(option==AMBIENT_COLOR){

            // Two separate MULTIPLY filters with the same colour: this one tints ambient art, and
            // the one below tints clockHandBitmapPaint, which draws base hands and shadows.
            PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
            ambientColorTintPaint.setColorFilter(colorFilter);

            // Ticks are plain lines, so they take the colour directly.
            tickPaint.setColor(color);

            PorterDuffColorFilter clockHandColorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
            clockHandBitmapPaint.setColorFilter(clockHandColorFilter);
        }

    }

    /**
     * Clears every filter and setting on the hand paint, then swaps in a fresh white,
     * bitmap-filtered Paint so a later setupOptions(AMBIENT_COLOR, ...) tint starts from plain
     * white. Code holding the old Paint reference keeps the reset object, not the new one.
     */
    private void resetHandsFilter(){
        clockHandBitmapPaint.reset();
        clockHandBitmapPaint = new Paint();
        clockHandBitmapPaint.setColor(Color.WHITE);
        clockHandBitmapPaint.setFilterBitmap(true);
    }

    /**
     * Re-reads stored colours and applies seven slots. HANDS, HIGHLIGHT2 and AMBIENT are not
     * applied here and keep their last filters.
     */
    public void setThemeOptionsColor(){
        setThemeColors();
        setupOptions(BACKGROUND_COLOR, backgroundColor);
        setupOptions(GLOW_COLOR, glowColor);
        setupOptions(NUMBER_COLOR, numbersColor);
        setupOptions(SECONDS_COLOR, secondsColor);
        setupOptions(MINUTES_COLOR, minutesColor);
        setupOptions(HOURS_COLOR, hoursColor);
        setupOptions(TEXT_COLOR, textColor);
    }

    /**
     * White under MULTIPLY leaves artwork unchanged, so hands and numbers show their own greys.
     * Text and icons turn white, and the background tint becomes white at alpha 100.
     */
    private void setThemeOptionsGrey(){
        setupOptions(BACKGROUND_COLOR, Color.WHITE);
        setupOptions(GLOW_COLOR, Color.WHITE);
        setupOptions(NUMBER_COLOR, Color.WHITE);
        setupOptions(SECONDS_COLOR, Color.WHITE);
        setupOptions(MINUTES_COLOR, Color.WHITE);
        setupOptions(HOURS_COLOR, Color.WHITE);
        setupOptions(TEXT_COLOR, Color.WHITE);
    }

    /**
     * Picks colours for the current mode. In ambient or always-ambient mode with screenMode 0, all
     * text, icons, seconds and hands take the stored ambient colour. With screenMode 2 everything
     * goes white. Otherwise, and whenever neither flag is set, the stored theme colours apply.
     * Only the non-outline branches call resetHandsFilter, which drops the ambient hand tint.
     */
    public void setAmbientScreenColors() {

        if(sharedPrefs.getBoolean("inAmbientMode", false)) {
            if(sharedPrefs.getInt("screenMode", 0) == 0) {
                // setColor and the TEXT_COLOR call below set the same paints twice. The
                // SECONDS_COLOR call also colours the range arc and the seconds tint.
                setColor(sharedPrefs.getInt("ambientColorPicker", context.getResources().getColor(R.color.white)));

                setupOptions(SECONDS_COLOR, sharedPrefs.getInt("ambientColorPicker", context.getResources().getColor(R.color.white)));
                setupOptions(TEXT_COLOR, sharedPrefs.getInt("ambientColorPicker", context.getResources().getColor(R.color.white)));
                setupOptions(AMBIENT_COLOR, sharedPrefs.getInt("ambientColorPicker", context.getResources().getColor(R.color.white)));

            } else if(sharedPrefs.getInt("screenMode", 0) == 2) {
                // Hands must lose the outline tint before the grey theme applies, because
                // setThemeOptionsGrey does not touch clockHandBitmapPaint.
                resetHandsFilter();
                setThemeOptionsGrey();
            } else {
                resetHandsFilter();
                setThemeOptionsColor();
            }

        } else if(sharedPrefs.getBoolean("isAlwaysAmbient", false)) {
            if(sharedPrefs.getInt("screenMode", 0) == 0) {
                setColor(sharedPrefs.getInt("ambientColorPicker", context.getResources().getColor(R.color.white)));

                setupOptions(SECONDS_COLOR, sharedPrefs.getInt("ambientColorPicker", context.getResources().getColor(R.color.white)));
                setupOptions(TEXT_COLOR, sharedPrefs.getInt("ambientColorPicker", context.getResources().getColor(R.color.white)));
                setupOptions(AMBIENT_COLOR, sharedPrefs.getInt("ambientColorPicker", context.getResources().getColor(R.color.white)));

            } else if(sharedPrefs.getInt("screenMode", 0) == 2) {
                resetHandsFilter();
                setThemeOptionsGrey();
            } else {
                resetHandsFilter();
                setThemeOptionsColor();
            }

        } else {
            // Outside both ambient flags the theme colours always apply, whatever screenMode
            // holds.
            resetHandsFilter();
            setThemeOptionsColor();
        }
    }


    private Paint createTextPaint(int textColor) {
        return createTextPaint(textColor, DIGITAL_NORMAL_TYPEFACE);
    }

    /**
     * Builds an anti-aliased text paint; subclasses can pass a typeface other than the bundled
     * one.
     */
    protected Paint createTextPaint(int textColor, Typeface typeface) {
        Paint paint = new Paint();
        paint.setColor(textColor);
        paint.setTypeface(typeface);
        paint.setAntiAlias(true);
        return paint;
    }

    /**
     * Sizes the text paints from a 300 px reference, so sizes grow linearly with screen width: on
     * a 450 px face the hour paint gets 30 × 1.5 = 45. Complication paints are sized at draw time
     * instead. Needs screenWidth, which scaleAllImages sets.
     */
    public void setPaintTextSizes() {

        Resources resources = context.getResources();
        // Set to true without any check; nothing here measures the display shape.
        isRound = true;

        // Base sizes for a 300 px face; the date and steps sizes are refitted later when their
        // text changes.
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
     * Example: 18 on a 400 px face gives 18 × 400 / 300 = 24 px. With screenWidth still 0 the size
     * becomes 0.
     */
    private synchronized void resetTextPaint(Paint paint, int fontSize) {
        paint.setTextSize(fontSize * (screenWidth / 300f));
    }

    /**
     * Colours every text paint, including the seconds paint, and gives the icon paints and the
     * steps paint one shared SRC_ATOP filter.
     */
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

        PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        watchBitmapPaint.setColorFilter(porterDuffColorFilter);
        phoneBitmapPaint.setColorFilter(porterDuffColorFilter);
        weatherBitmapPaint.setColorFilter(porterDuffColorFilter);
        stepTextPaint.setColorFilter(porterDuffColorFilter);
    }


    /**
     * Pads to at least two digits: 7 gives "07" and 12 stays "12". String.format uses the default
     * locale.
     */
    private String formatTwoDigitNumber(int hour) {
        return String.format("%02d", hour);
    }

    /**
     * Calendar.AM is 0, so 0 gives the AM label and any other value gives the PM label.
     */
    private String getAmPmString(int amPmId) {
        return (amPmId == 0) ? (digital_mAmString) : (digital_mPmString);
    }

    /**
     * Reads the stored switches, not the in-memory copies, so it reflects what was last committed.
     * A slot is active when any of its sources is on; an id without a case returns false.
     */
    private boolean isCompActive(int compID) {

        boolean isActive = false;

        switch (compID) {
            case COMPLICATION_DIGITAL: {
                // Digital and date default to active, matching their defaults elsewhere.
                if(sharedPrefs.getBoolean("isDigitalSwitch", true) || sharedPrefs.getBoolean("isThirdPartyCompDigital", false)) {
                    isActive = true;
                } else {
                    isActive = false;
                }
                break;
            }
            case COMPLICATION_DATE: {
                if(sharedPrefs.getBoolean("isDateSwitch", true) || sharedPrefs.getBoolean("isThirdPartyCompDate", false)) {
                    isActive = true;
                } else {
                    isActive = false;
                }
                break;
            }
            case COMPLICATION_WATCH: {
                // The watch slot has three sources, and any one of them keeps it active.
                if(sharedPrefs.getBoolean("isWatchSwitch", false) || sharedPrefs.getBoolean("isPhoneSwitch", false) || sharedPrefs.getBoolean("isThirdPartyCompWatch", false)) {
                    isActive = true;
                } else {
                    isActive = false;
                }
                break;
            }
            case COMPLICATION_STEP: {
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
     * Second setup stage, needing setupEverything first. It recreates every state array, so
     * animations and hand sweeps restart. Order matters: setImageScale must come before any
     * scaleImage call, and compHeightArray before icon scaling and setWeather. drawClock stays
     * false throughout, so an onDraw at the same time paints only a blank circle.
     */
    public void scaleAllImages() {

        drawClock = false;

        // The face is square, so width and height both come from screenSize.
        screenWidth = screenSize;
        screenHeight = screenSize;

        mCenterX = screenWidth / 2f;
        mCenterY = screenHeight / 2f;

        // Fresh arrays each call, so no position or flag survives from an earlier setup.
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

        // Every slot starts still, with its next move set to reveal it.
        for(int id : COMPLICATION_IDS) {
            isAnimatingArray.put(id, false);
        }

        for(int compID : COMPLICATION_IDS) {
            isArrivingArray.put(compID, true);
        }

        for(int compID : COMPLICATION_IDS) {
            isCompActiveArray.put(compID, isCompActive(compID));
        }

        // The hand sweep state is seeded only when drawComps() is true. Each hand then starts at 0
        // with its sweep pending.
        if(drawComps()) {
            for (int rotationID : ROTATION_IDS) {
                rotationArray.put(rotationID, 0f);
            }

            for (int rotationID : ROTATION_IDS) {
                startRotationArray.put(rotationID, true);
            }
        }

        // All four wings start visible; the startup animation in onDraw slides away those over
        // active slots.
        showWingArray.put(COMPLICATION_DIGITAL_WING, true);
        showWingArray.put(COMPLICATION_DATE_WING, true);
        showWingArray.put(COMPLICATION_WATCH_WING, true);
        showWingArray.put(COMPLICATION_STEP_WING, true);

        // Positions are fractions of the screen; on a 400 px screen the digital complication is
        // centered at (200, 105.6).
        compXCenterArray.put(COMPLICATION_DIGITAL, screenWidth * 0.5f);
        compXCenterArray.put(COMPLICATION_DATE, screenWidth * 0.5f);
        compXCenterArray.put(COMPLICATION_WATCH, screenWidth * 0.27831957f);
        compXCenterArray.put(COMPLICATION_STEP, screenWidth * 0.7224306f);

        compYCenterArray.put(COMPLICATION_DIGITAL, screenHeight * 0.264066f);
        compYCenterArray.put(COMPLICATION_DATE, screenHeight * 0.7336834f);
        compYCenterArray.put(COMPLICATION_WATCH, screenHeight * 0.5f);
        compYCenterArray.put(COMPLICATION_STEP, screenHeight * 0.5f);

        // Wing rest positions: on a 400 px face the watch wing rests at x ≈ 99.2 and the step wing
        // at x ≈ 300.7. The same fractions appear in startAnimation and resetAnimations, so a
        // change must be made in all three places.
        compXCenterArray.put(COMPLICATION_DIGITAL_WING, screenWidth * 0.5f);
        compXCenterArray.put(COMPLICATION_DATE_WING, screenWidth * 0.5f);
        compXCenterArray.put(COMPLICATION_WATCH_WING, screenWidth * 0.24793698f);
        compXCenterArray.put(COMPLICATION_STEP_WING, screenWidth * 0.75168794f);

        compYCenterArray.put(COMPLICATION_DIGITAL_WING, screenHeight * 0.2524381f);
        compYCenterArray.put(COMPLICATION_DATE_WING, screenHeight * 0.7498124f);
        compYCenterArray.put(COMPLICATION_WATCH_WING, screenHeight * 0.50900227f);
        compYCenterArray.put(COMPLICATION_STEP_WING, screenHeight * 0.5082521f);

        // On a 400 px face the digital and date slots are about 90.0 px wide, and the watch and
        // step slots about 69.0 px.
        compWidthArray.put(COMPLICATION_DIGITAL, screenWidth * 0.22505626f);
        compWidthArray.put(COMPLICATION_DATE, screenWidth * 0.22505626f);
        compWidthArray.put(COMPLICATION_WATCH, screenWidth * 0.17254314f);
        compWidthArray.put(COMPLICATION_STEP, screenWidth * 0.17254314f);

        // On a 400 px face this gives about 30.9 px for digital and date and 34.5 px for watch and
        // step.
        compHeightArray.put(COMPLICATION_DIGITAL, screenHeight * 0.077269316f);
        compHeightArray.put(COMPLICATION_DATE, screenHeight * 0.077269316f);
        compHeightArray.put(COMPLICATION_WATCH, screenHeight * 0.08627157f);
        compHeightArray.put(COMPLICATION_STEP, screenHeight * 0.08627157f);

        // Sets scale, which every scaleImage call below multiplies by, so it must come first.
        setImageScale(context.getResources(), R.drawable.watch_bg_mask);

        // Applies the stored theme before the mode-specific colours below.
        setThemeOptionsColor();

        // Runs after the theme colours, so an ambient or grey mode can override them.
        setAmbientScreenColors();

        // scaleImage with false always makes a new copy at size × scale, so art as wide as the
        // mask ends up exactly screenWidth wide.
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

        // Only widget faces need the frame image around the face at this point.
        if(isWidget) {
            setupWidgetImage(sharedPrefs.getInt("widgetImage", 0));
        }

        // Icons fit within 60% of the watch slot height, about 20.7 px on a 400 px face.
        watchIconBitmap = scaleBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.watch_ic_watch), compHeightArray.get(COMPLICATION_WATCH) * 0.6f, true);
        phoneIconBitmap = scaleBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.watch_ic_phone), compHeightArray.get(COMPLICATION_WATCH) * 0.6f, true);

        // The step icon fits within 70% of the step slot height, about 24.2 px on a 400 px face.
        stepCounterBitmap = scaleBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.watch_ic_step_counter), compHeightArray.get(COMPLICATION_STEP) * 0.7f, true);

        // Both mask bitmaps come from the same drawable; onDraw applies each with its own paint.
        maskBitmap = scaleImage(
                BitmapFactory.decodeResource(context.getResources(), R.drawable.watch_bg_mask),
                screenWidth, false);

        // Needs compHeightArray for the icon size, so it must follow the geometry above.
        setWeather();

        // The mask used by canvasMaskPaint in the first masking pass of onDraw.
        canvasMaskBitmap = scaleImage(
                BitmapFactory.decodeResource(context.getResources(), R.drawable.watch_bg_mask),
                screenWidth, false);

        // Fixed shadow offsets scaled with the art: at scale 0.5 the hour shadow shifts 3 px right
        // and 4.5 px down.
        hourShadowX = 6 * scale;
        hourShadowY = 9 * scale;

        minuteShadowX = 6 * scale;
        minuteShadowY = 9 * scale;

        secondShadowX = 8 * scale;
        secondShadowY = 12 * scale;

        // Face drawing resumes on the next onDraw.
        drawClock = true;
    }

    /**
     * Decodes the image only to read its width, then computes scale = screenWidth / width; for
     * example 400 / 800 = 0.5.
     */
    private void setImageScale(Resources resources, int imageID) {

        Log.d("DrawWatchFace", "setImageScale()");

        backgroundBitmap = BitmapFactory.decodeResource(resources, imageID);

        scale = (float) screenWidth / backgroundBitmap.getWidth();

        Log.d("DrawWatchFace", "screenWidth:" + screenWidth);
        Log.d("DrawWatchFace", "backgroundBitmap.getWidth():" + backgroundBitmap.getWidth());
        Log.d("DrawWatchFace", "Image Scale:" + scale);

        // The measuring bitmap is freed at once; scaleAllImages reassigns the field shortly after.
        recycleBitmap(backgroundBitmap);
    }

    /**
     * With isResize true, a bitmap no wider than screenWidth + 1 comes back as-is and only wider
     * ones are scaled; with false every bitmap is scaled. Sizes truncate, so width 801 at scale
     * 0.5 gives 400. The parameter screenWidth hides the field of the same name.
     */
    private Bitmap scaleImage(Bitmap bitmap, int screenWidth, boolean isResize) {

        if(isResize) {

            return bitmap.getWidth() > screenWidth + 1 ? Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale), true) : bitmap;

        } else {

            return Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale), true);

        }

    }

    //Method for resetting everything
    public void resetEverything(){
        // Frees the artwork, then rebuilds it synchronously in widget mode so the frame image and
        // widget bitmap exist, then leaves widget mode and switches to live-wallpaper output.
        // createWatchWidget must run while isWidget is true.
        recycleAllBitmaps();
        setWidget(true);
        createWatchWidget();
        setWidget(false);
        setLiveWallpaper(true);
        // Puts the wings back at rest and rearms the startup animations for the new face.
        resetAnimations();
        // Empty caches force the date and steps text to be refitted on the next frame.
        tempDate1 = "";
        tempDate2 = "";
        tempSteps = "";
    }
    
    /**
     * Draws the current face and its frame image centred on one point of a wallpaper canvas. Needs
     * emptyWatch, which only the widget path loads, for example through resetEverything. On
     * OutOfMemoryError it frees all artwork and rebuilds through the widget path; this frame is
     * not drawn again.
     */
    public void setLiveWallpaper(Canvas imageCanvas, float widthBitmap) {
        if(imageCanvas != null){
            try{
                float xBound;
                float yBound;
                float centerX;
                float centerY;
                //Sets horizontal center of watch picture on screen based on settings
                if(sharedPrefs.getInt("wallpaperSize", 1) != 0){
                    // A "wallpaperSize" other than 0 centres the face horizontally; integer
                    // division makes a 1081 px canvas centre at 540. With 0, widthBitmap is used
                    // as the x centre.
                    centerX = imageCanvas.getWidth()/2;
                }else{
                    centerX = widthBitmap;
                }
                //Places image at top, middle, or bottom of screen
                if(sharedPrefs.getInt("wallpaperPlacement", 2) == 2){
                    // Placement 2, the default, puts the frame near the top: a 2000 px canvas with
                    // a 600 px frame gives centreY = 50 + 300 = 350.
                    centerY = 0+ (imageCanvas.getHeight() * 0.025F) + (emptyWatch.getHeight()/2);
                }else if(sharedPrefs.getInt("wallpaperPlacement", 2) == 3){
                    // Placement 3: the same canvas and frame give 1320 − 300 = 1020.
                    centerY = (imageCanvas.getHeight() * 0.66F) - (emptyWatch.getHeight()/2);
                }else{
                    // Any other placement puts the frame near the bottom: 2000 − 280 − 300 = 1420.
                    centerY = (
                        (imageCanvas.getHeight() -
                            (imageCanvas.getHeight() * 0.14F))
                            -(emptyWatch.getHeight()/2)
                    );
                }
                // The face is drawn first and the frame on top, so the frame covers the face's
                // edges.
                xBound = centerX - (palletBitmap.getWidth()/2);
                yBound = centerY - (palletBitmap.getHeight()/2);
                imageCanvas.drawBitmap(
                        palletBitmap,
                        xBound,
                        yBound,
                        backgroundBitmapPaint
                );
                // Both images share the centre point, so the face sits inside the frame's opening.
                imageCanvas.drawBitmap(
                        emptyWatch,
                        centerX - (emptyWatch.getWidth()/2),
                        centerY - (emptyWatch.getHeight()/2),
                        backgroundBitmapPaint
                );
            }catch (OutOfMemoryError oom){
                oom.printStackTrace();
                //Empties out image memory
                recycleAllBitmaps();
                //Rebuilds the thumbnail
                setWidget(true);
                // Widget mode stays on only for the rebuild, which leaves the instance in
                // live-wallpaper output.
                createWatchWidget();
                setWidget(false);
                setLiveWallpaper(true);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the stored widget bitmap when the display's smaller side exceeds its width. Otherwise
     * it returns a square copy scaled to that side, or null if scaling fails.
     */
    public Bitmap getWidgetBitmap(){
        //Create Point;
        Point displaySize = new Point();
        // Needs widgetBitmap, which only a widget-mode onDraw builds.
        Display display = (
                (WindowManager)context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        //Use new api to get Display size
        display.getSize(displaySize);
        //And Save
        int width = displaySize.x;
        int height = displaySize.y;
        int widgetBitmapWidth = widgetBitmap.getWidth();
        // On a 1080 × 2340 display a 560 px widget bitmap comes back as-is, since 1080 > 560. On a
        // 480 × 800 display it is scaled to 480 × 480.
        if(smaller(width, height) > widgetBitmapWidth) return widgetBitmap;
        try{
            return Bitmap.createScaledBitmap(
                    widgetBitmap, smaller(width, height), smaller(width, height), true
            );
        }catch (OutOfMemoryError oom){
            oom.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Picks one of eight frame drawables for indices 0 to 7, each requested at 1.48 × screenSize
     * through Utils.getBitmapFromResource. Any other index leaves emptyWatch as it was.
     * Widget-mode onDraw calls this every frame, so each widget frame loads the frame image again.
     */
    public void setupWidgetImage(int choice) {
        //Sets resources
        switch(choice) {
            case 0:
                emptyWatch = Utils.getBitmapFromResource(
                        getResources(),
                        R.drawable.widget_huawei,
                        screenSize * 1.48F
                );
                break;
            case 1:
                emptyWatch = Utils.getBitmapFromResource(
                        getResources(),
                        R.drawable.widget_diesel,
                        screenSize * 1.48F
                );
                break;
            case 2:
                emptyWatch = Utils.getBitmapFromResource(
                        getResources(),
                        R.drawable.widget_armani_2,
                        screenSize * 1.48F
                );
                break;
            case 3:
                emptyWatch = Utils.getBitmapFromResource(
                        getResources(),
                        R.drawable.widget_armani_1,
                        screenSize * 1.48F
                );
                break;
            case 4:
                emptyWatch = Utils.getBitmapFromResource(
                        getResources(),
                        R.drawable.widget_grayson,
                        screenSize * 1.48F
                );
                break;
            case 5:
                emptyWatch = Utils.getBitmapFromResource(
                        getResources(),
                        R.drawable.widget_sophie,
                        screenSize * 1.48F
                );
                break;
            case 6:
                emptyWatch = Utils.getBitmapFromResource(
                        getResources(),
                        R.drawable.widget_mavado,
                        screenSize * 1.48F
                );
                break;
            case 7:
                emptyWatch = Utils.getBitmapFromResource(
                        getResources(),
                        R.drawable.widget_huawei_2,
                        screenSize * 1.48F
                );
                break;
        }
    }

    /**
     * Returns null when scaling fails.
     */
    private Bitmap resizeBitmap(Bitmap bitmap, int desiredWidth, int desiredHeight){
        try{
            return Bitmap.createScaledBitmap(bitmap, desiredWidth, desiredHeight, true);
        }catch (OutOfMemoryError oom){
            oom.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Draws twelve hour ticks from an inner radius out to the face edge. On a 400 px face the 3
     * o'clock tick runs from (350, 200) to (400, 200).
     */
    private void drawTicks(Canvas canvas) {
        float tickLength;
        // Faces over 300 px start the ticks 50 px in from the edge, smaller faces 10 px.
        if (screenSize > 300){
            tickLength = mCenterX - 50;
        }else{
            tickLength = mCenterX - 10;
        }

        float secondsTickLength = mCenterX;
        for (int i = 0; i < 12; i++) {
            // Each step is 30 degrees. Using sin for x and −cos for y puts 0 at 12 o'clock and
            // turns clockwise in screen coordinates.
            float tickRot = (float) (i * Math.PI * 2 / 12);
            float innerX = (float) Math.sin(tickRot) * tickLength;
            float innerY = (float) -Math.cos(tickRot) * tickLength;
            float outerX = (float) Math.sin(tickRot) * secondsTickLength;
            float outerY = (float) -Math.cos(tickRot) * secondsTickLength;
            canvas.drawLine(
                    mCenterX + innerX,
                    mCenterY + innerY,
                    mCenterX + outerX,
                    mCenterY + outerY,
                    tickPaint
            );
        }
    }

    /**
     * Renders one frame into palletBitmap and publishes it. Order matters: time first, then
     * animation steps, then layers, then masks. It must run on the thread that owns imageView; for
     * non-widget faces the main-thread Handler loop calls it.
     */
    public void onDraw() {
        if (Log.isLoggable("DrawWatchFace", Log.VERBOSE)) {
            Log.v("DrawWatchFace", "onDraw");
        }
        // Hand target angles are computed before anything is drawn.
        setTime();
        // Widget frames re-read weather, frame image, colours and time zones on every draw.
        if(isWidget){
            setWeather();
            setupWidgetImage(sharedPrefs.getInt("widgetImage", 0));
            setAmbientScreenColors();
            setTimeZones();
        }
        // Runs once after setup or resetAnimations: each slot active in the stored switches starts
        // its reveal animation.
        if(startingWatchFace){
            for (int complicationId : COMPLICATION_IDS){
                if(isCompActive(complicationId)) startAnimation(complicationId, true);
            }
            startingWatchFace = false;
        }
        //If statements trigger animations
        for(int complicationId : COMPLICATION_IDS){
            // One animation step per frame, so a slide's duration depends on the "updateTime"
            // delay: at 3 px per step and 30 ms per frame, a 100 px slide takes about 34 frames,
            // roughly one second.
            if(isAnimatingArray.get(complicationId)){
                animateComp(complicationId, isArrivingArray.get(complicationId));
            }
        }
        // While bitmaps are rebuilt, only a white circle is drawn. When drawClock is true but the
        // face is not yet ready, nothing is drawn and the canvas keeps whatever it held.
        if (drawClock) {
            if(isWatchfaceReady){
                // Initalize clock face background
                drawBackground(canvas);
                drawAnalog(canvas);
            }
        }else{
            canvas.drawCircle(
                    canvas.getWidth()/2,
                    canvas.getHeight()/2,
                    canvas.getWidth()/2,
                    backgroundPaint
            );
        }
        try{
            // DST_IN keeps existing pixels only where the mask is opaque and clears them
            // elsewhere, which gives the face its outline.
            canvas.drawBitmap(
                    canvasMaskBitmap,
                    0,
                    0,
                    canvasMaskPaint
            );
        }catch (NullPointerException npe){
            npe.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
        try{
            //Set A Special Paint To Mask Off the Image
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            // The second mask pass uses maskBitmap, decoded from the same drawable.
            canvas.drawBitmap(maskBitmap, 0, 0, maskPaint);
        }catch (NullPointerException npe){
            npe.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
        if(isWidget){
            // The widget image is 1.4 × screenSize square, for example 420 px for a 300 px face.
            // The face is centred and the frame drawn over it; a frame larger than this canvas is
            // cropped at its edges.
            widgetBitmap = Bitmap.createBitmap(
                    (int) (screenSize * 1.4), (int) (screenSize * 1.4), Bitmap.Config.ARGB_8888
            );
            Canvas widgetCanvas = new Canvas(widgetBitmap);
            widgetCanvas.drawBitmap(
                    palletBitmap,
                    (widgetCanvas.getWidth() / 2) - (palletBitmap.getWidth()/2),
                    (widgetCanvas.getHeight() / 2) - (palletBitmap.getHeight()/2),
                    backgroundBitmapPaint
            );
            // The frame goes on top, so its opening shows the face beneath.
            widgetCanvas.drawBitmap(
                    emptyWatch,
                    (widgetCanvas.getWidth() / 2) - (emptyWatch.getWidth()/2),
                    (widgetCanvas.getHeight() / 2) - (emptyWatch.getHeight()/2),
                    backgroundBitmapPaint
            );
        }else{
            // In live-wallpaper mode the caller draws palletBitmap itself through
            // setLiveWallpaper(Canvas, float).
            if(!isLiveWallpaper){
                if (imageView!=null) {
                    imageView.setImageBitmap(palletBitmap);
                }
            }
        }
    }
    
    
    /**
     * Chooses ambient or normal background and sets drawAmbient for the rest of the frame. Ambient
     * art is used only when "inAmbientMode" or "isAlwaysAmbient" is on and "screenMode" is 0;
     * every other combination draws the normal face.
     */
    private void drawBackground(Canvas canvas) {
        if(sharedPrefs.getBoolean("inAmbientMode", false)){
            if(sharedPrefs.getInt("screenMode", 0) == 0){
                drawAmbient = true;
                backgroundAmbient(canvas);
            }else{
                drawAmbient = false;
                backgroundNonAmbient(canvas);
            }
        }else if(sharedPrefs.getBoolean("isAlwaysAmbient", false)){
            if(sharedPrefs.getInt("screenMode", 0) == 0){
                drawAmbient = true;
                backgroundAmbient(canvas);
            }else{
                drawAmbient = false;
                backgroundNonAmbient(canvas);
            }
        }else{
            drawAmbient = false;
            backgroundNonAmbient(canvas);
        }
    }

    /**
     * Outline-mode background: a white disc, ambient art tinted by ambientColorTintPaint,
     * complications, wings without shadows, then the ambient top layer.
     */
    private void backgroundAmbient(Canvas canvas) {
        //Background
        canvas.drawCircle(
                canvas.getWidth()/2,
                canvas.getHeight()/2,
                canvas.getWidth()/2,
                backgroundPaint
        );
        // The ambient art is centred on the canvas and tinted by the AMBIENT_COLOR filter.
        canvas.drawBitmap(
                backgroundAmbientBitmap,
                (canvas.getWidth() / 2) - (backgroundAmbientBitmap.getWidth()/2),
                (canvas.getHeight() / 2) - (backgroundAmbientBitmap.getHeight()/2),
                ambientColorTintPaint
        );

        // When complications are hidden in ambient mode, resetAnimations runs on every frame,
        // which keeps the wings at rest and the startup animation armed.
        if (drawComps()) {
            drawDigital(canvas);
        }else{
            resetAnimations();
        }
        // Wings are drawn over the complications, so a wing at rest hides its slot.
        for (int complicationId : COMPLICATION_IDS) drawCompWings(canvas, complicationId);
        // The top layer is drawn last, over the wings.
        canvas.drawBitmap(
                topAmbientBitmap,
                (canvas.getWidth() / 2) - (topAmbientBitmap.getWidth()/2),
                (canvas.getHeight() / 2) - (topAmbientBitmap.getHeight()/2),
                ambientColorTintPaint
        );
    }
    /**
     * Normal background layers, bottom to top: base art, optional tint circle, glow arc, second
     * background layer, complications, all wing shadows, wings, top layer, numbers. Complications
     * come before wings, so a closed wing covers its slot content.
     */
    private void backgroundNonAmbient(Canvas canvas) {
        //Background
        canvas.drawBitmap(
                backgroundBitmap,
                mCenterX - (backgroundBitmap.getWidth()/2),
                mCenterY - (backgroundBitmap.getHeight()/2),
                backgroundBitmapPaint
        );
        // The tint circle's radius is half the background art's width, so it covers the same area.
        if(sharedPrefs.getBoolean("isBackgroundSwitch", false)){
            canvas.drawCircle(
                    mCenterX,
                    mCenterY,
                    backgroundBitmap.getWidth()/2,
                    backgroundColorTintPaint
            );
        }
        // The glow arc needs ambient mode off, the glow switch on, a non-widget face and
        // always-ambient off.
        if (!sharedPrefs.getBoolean("inAmbientMode", false)) {
            if(sharedPrefs.getBoolean("isGlowSwitch", true)){
                if(!isWidget){
                    if(!sharedPrefs.getBoolean("isAlwaysAmbient", false)){
                        // The glow is a pie slice starting at 270 degrees, the top, and sweeping
                        // clockwise by the second hand's angle. It appears only in
                        // interactive, non-widget, non-always-ambient drawing.
                        canvas.drawArc(
                                new RectF(0,0,
                                        canvas.getWidth(),
                                        canvas.getHeight()
                                ),270,
                                rotationArray.get(ROTATION_SECOND),
                                true,
                                colorGlowTintBitmapPaint
                        );
                    }
                }
            }
        }
        //Background2
        canvas.drawBitmap(
                background2Bitmap,
                mCenterX - (background2Bitmap.getWidth()/2),
                mCenterY - (background2Bitmap.getHeight()/2),
                backgroundBitmapPaint
        );
        if (drawComps()) {
            drawDigital(canvas);
        }else{
            resetAnimations();
        }
        // All shadows are drawn before any wing, so no shadow falls on another wing.
        for (int complicationId : COMPLICATION_IDS) drawCompWingShadows(canvas, complicationId);
        for (int complicationId : COMPLICATION_IDS) drawCompWings(canvas, complicationId);
        // The top layer sits over wings and complications alike.
        canvas.drawBitmap(
                topBitmap,
                mCenterX - (topBitmap.getWidth()/2),
                mCenterY - (topBitmap.getHeight()/2),
                backgroundBitmapPaint
        );
        // Numbers are drawn last and so sit over the top layer.
        drawNumbers(canvas);
    }

    /**
     * Loads the stored icon for a slot from the icons folder under the app's data path. The file
     * name is the part of SHARED_PREF_NAME before its first underscore plus the slot's suffix.
     * decodeFile returns null for a missing or unreadable file. An id with no case leaves
     * icon_location null; the call on it throws inside the try, and the method returns null.
     */
    private Bitmap getIcon(int complicationId) {
        File complicationIconDir = new File(
                Environment.getDataDirectory()
                        + "/data/"
                        + context.getPackageName()
                        + "/icons/"
        );
        // Only element 0, the text before the first underscore, is used.
        String[] file_name_prefix = SHARED_PREF_NAME.split("_");
        File icon_location = null;
        switch (complicationId){
                case COMPLICATION_DIGITAL:
                    icon_location = new File(
                            complicationIconDir
                                    + "/"
                                    + file_name_prefix[0]
                                    + "_COMPLICATION_DIGITAL_icon.png"
                    );
                break;
                case COMPLICATION_DATE:
                    icon_location = new File(
                            complicationIconDir
                                    + "/"
                                    + file_name_prefix[0]
                                    + "_COMPLICATION_DATE_icon.png"
                    );
                break;
                case COMPLICATION_STEP:
                    icon_location = new File(
                            complicationIconDir
                                    + "/"
                                    + file_name_prefix[0]
                                    + "_COMPLICATION_STEP_icon.png"
                    );
                break;
                case COMPLICATION_PHONE:
                    icon_location = new File(
                            complicationIconDir
                                    + "/"
                                    + file_name_prefix[0]
                                    + "_COMPLICATION_PHONE_icon.png"
                    );
                break;
                case COMPLICATION_WATCH:
                    icon_location = new File(
                            complicationIconDir
                                    + "/"
                                    + file_name_prefix[0]
                                    + "_COMPLICATION_WATCH_icon.png"
                    );
                break;
                case COMPLICATION_WEATHER:
                    icon_location = new File(
                            complicationIconDir
                                    + "/"
                                    + file_name_prefix[0]
                                    + "_COMPLICATION_WEATHER_icon.png"
                    );
                break;
        }
        Bitmap icon = null;
            try {
                BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // ARGB_8888 keeps the icon's alpha for the tint filters used when drawing it.
                icon = BitmapFactory.decodeFile(icon_location.getAbsolutePath(), bitmapOptions);
            }catch(Exception e){
                e.printStackTrace();
            }
        return icon;
    }

    /**
     * Fits a bitmap inside a square of maximumSideLength, keeping its shape; it scales up as well
     * as down. Example: 100 × 50 into 40 gives min(0.4, 0.8) = 0.4, so 40 × 20. On failure the
     * original comes back, which for null input is null.
     */
    public Bitmap scaleBitmap(Bitmap bitmapOriginal, float maximumSideLength, boolean filterEnabled) {
        Bitmap scaledBitmap = null;
        try{
            //Fits the larger side into maximumSideLength
            float scaleRatio = Math.min(
                    maximumSideLength / bitmapOriginal.getWidth(),
                    maximumSideLength / bitmapOriginal.getHeight());
            // Rounding, not truncation, sets the final size.
            int scaledWidth = Math.round(bitmapOriginal.getWidth() * scaleRatio);
            int scaledHeight = Math.round(bitmapOriginal.getHeight() * scaleRatio);
            scaledBitmap = Bitmap.createScaledBitmap(bitmapOriginal, scaledWidth, scaledHeight,filterEnabled);
        }catch (NullPointerException npe){
            npe.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
        if(scaledBitmap != null) return scaledBitmap;
        return bitmapOriginal;
    }

    /**
     * Returns a window of animTime characters starting at charAt: "HELLOWORLD" with charAt 2 and
     * animTime 4 gives "LLOW". A window past the end gives the tail, and text no longer than
     * animTime comes back unchanged. A charAt beyond the text throws inside the try, and the whole
     * text is returned.
     */
    private String getTickerText(String text, int charAt, int animTime){
        if(text.length() > animTime){
            try{
                int lengthText = text.length();
                // Clamps the window's end to the text length.
                if(charAt + animTime < lengthText){
                    lengthText = charAt + animTime;
                }
                text = text.substring(charAt, lengthText);
            }catch (ArrayIndexOutOfBoundsException aioobe){
                aioobe.printStackTrace();
            }catch (StringIndexOutOfBoundsException sioobe){
                sioobe.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    return text;
    }

    /**
     * Advances the window start by one only when animTime is 0, wrapping to 0 at the last index:
     * for a 5-character string, 3 becomes 4 and 4 becomes 0.
     */
    private int setStartCharacter(String string, int charAt, int animTime){
        int temp = charAt;
        if(animTime == 0){
            if(temp < string.length()-1){
                temp = temp +1;
            }else{
                temp = 0;
            }
        }
        return temp;
    }

    /**
     * Lowers the paint's text size one unit at a time until the text fits within maxWidth. The
     * paint itself keeps the new size, which is also returned.
     */
    private float resizePaintTextSize(String text, float maxWidth, Paint paint){
        float textWidth;
        float textSize;
        //Resize text to fit planned width of each complication
        textSize = paint.getTextSize();
        boolean doneResizing = false;
        while(!doneResizing){
            textWidth = paint.measureText(text);
            if(textWidth > maxWidth){
                // Each step costs one measureText call; a paint that starts at 24 and needs 18
                // takes six steps. Text that fits at the start size leaves the paint unchanged.
                textSize--;
                paint.setTextSize(textSize);
            }else{
                doneResizing = true;
            }
        }
        return textSize;
    }

    /**
     * Marks a slot as moving, shows its wing and places it where the slide starts. With animation
     * on, a switch turned on parks the wing at rest and records that rest point; a switch turned
     * off parks it off-screen (digital above, date below, watch left, step right) to slide back
     * in. With animation off, the wing goes to rest and animateComp ends the move on the next
     * frame.
     */
    private void startAnimation(int compId, boolean isStarting){
        Log.d("DrawWatchFace", "startAnimation: " + isStarting);
        // isAnimatingPlate() works out whether any slot is moving from isAnimatingArray.
        isAnimatingPlates = true;
        isAnimatingArray.put(compId, true);
        switch(compId){
            case COMPLICATION_DIGITAL:
                showWingArray.put(COMPLICATION_DIGITAL_WING, true);
                break;
            case COMPLICATION_DATE:
                showWingArray.put(COMPLICATION_DATE_WING, true);
                break;
            case COMPLICATION_WATCH:
                showWingArray.put(COMPLICATION_WATCH_WING,true);
                break;
            case COMPLICATION_STEP:
                showWingArray.put(COMPLICATION_STEP_WING,true);
                break;
            default:
                break;
        }
        // Animation runs only with "isAnimated" on, outside widget mode and outside
        // always-ambient.
        if(sharedPrefs.getBoolean("isAnimated", false) &&
                !isWidget &&
                !sharedPrefs.getBoolean("isAlwaysAmbient", false)){
            // isStarting is the switch's new state; the direction of the move itself comes from
            // isArrivingArray in onDraw.
            if(isStarting){
                switch(compId){
                    case COMPLICATION_DIGITAL:
                        compYCenterArray.put(
                                COMPLICATION_DIGITAL_WING, screenHeight * 0.2524381F);
                        tempAnimateArray.put(
                                COMPLICATION_DIGITAL_WING, screenHeight * 0.2524381F);
                        break;
                    case COMPLICATION_DATE:
                        compYCenterArray.put(
                                COMPLICATION_DATE_WING, screenHeight * 0.7498124F);
                        tempAnimateArray.put(
                                COMPLICATION_DATE_WING, screenHeight * 0.7498124F);
                        break;
                    case COMPLICATION_WATCH:
                        compXCenterArray.put(
                                COMPLICATION_WATCH_WING, screenWidth * 0.24793698F);
                        tempAnimateArray.put(
                                COMPLICATION_WATCH_WING, screenWidth * 0.24793698F);
                        break;
                    case COMPLICATION_STEP:
                        compXCenterArray.put(
                                COMPLICATION_STEP_WING, screenWidth * 0.75168794F);
                        tempAnimateArray.put(
                                COMPLICATION_STEP_WING, screenWidth * 0.75168794F);
                        break;
                    default:
                        break;
                }
            }else{
                // These off-screen points match the end positions endAnimation sets and the bounds
                // animateComp checks.
                switch(compId){
                    case COMPLICATION_DIGITAL:
                        compYCenterArray.put(
                                COMPLICATION_DIGITAL_WING, 0 -
                                        (digitalWingBitmap.getHeight() * 0.5F));
                        break;
                    case COMPLICATION_DATE:
                        compYCenterArray.put(
                                COMPLICATION_DATE_WING, screenHeight +
                                        (dateWingBitmap.getHeight() * 0.5F));
                        break;
                    case COMPLICATION_WATCH:
                        compXCenterArray.put(
                                COMPLICATION_WATCH_WING, 0 -
                                        (batteryWingBitmap.getWidth() * 0.5F));
                        break;
                    case COMPLICATION_STEP:
                        compXCenterArray.put(
                                COMPLICATION_STEP_WING, screenWidth +
                                        (stepWingBitmap.getWidth() * 0.5F));
                        break;
                    default:
                        break;
                }
            }
        }else{
            // Without animation the wing is simply placed at rest and its rest point recorded.
            switch(compId){
                case COMPLICATION_DIGITAL:
                    compYCenterArray.put(
                            COMPLICATION_DIGITAL_WING, screenHeight * 0.2524381F);
                    tempAnimateArray.put(
                            COMPLICATION_DIGITAL_WING, screenHeight * 0.2524381F);
                    break;
                case COMPLICATION_DATE:
                    compYCenterArray.put(
                            COMPLICATION_DATE_WING, screenHeight * 0.7498124F);
                    tempAnimateArray.put(
                            COMPLICATION_DATE_WING, screenHeight * 0.7498124F);
                    break;
                case COMPLICATION_WATCH:
                    compXCenterArray.put(
                            COMPLICATION_WATCH_WING, screenWidth * 0.24793698F);
                    tempAnimateArray.put(
                            COMPLICATION_WATCH_WING, screenWidth * 0.24793698F);
                    break;
                case COMPLICATION_STEP:
                    compXCenterArray.put(
                            COMPLICATION_STEP_WING, screenWidth * 0.75168794F);
                    tempAnimateArray.put(
                            COMPLICATION_STEP_WING, screenWidth * 0.75168794F);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Finishes a slide. A reveal parks the wing off-screen and hides it, so the slot shows. A
     * close puts the wing back at its rest point and commits every stored switch of that slot as
     * false; for the watch slot these are the watch, phone and third-party keys. The slot then
     * stops moving, its next direction flips and its active snapshot is re-read.
     */
    private void endAnimation(int compId, boolean isArriving) {
        Log.d("DrawWatchFace", "endAnimation: ");
        // isArriving is the direction of the move that just ended.
        if (isArriving) {
            switch (compId) {
                case COMPLICATION_DIGITAL:
                    compYCenterArray.put(COMPLICATION_DIGITAL_WING, 0 - digitalWingBitmap.getHeight() * .5f);
                    showWingArray.put(COMPLICATION_DIGITAL_WING, false);
                    break;
                case COMPLICATION_DATE:
                    compYCenterArray.put(COMPLICATION_DATE_WING, screenHeight + dateWingBitmap.getHeight() * .5f);
                    showWingArray.put(COMPLICATION_DATE_WING, false);
                    break;
                case COMPLICATION_WATCH:
                    compXCenterArray.put(COMPLICATION_WATCH_WING, 0 - batteryWingBitmap.getWidth() * 0.5f);
                    showWingArray.put(COMPLICATION_WATCH_WING, false);
                    break;
                case COMPLICATION_STEP:
                    compXCenterArray.put(COMPLICATION_STEP_WING, screenWidth + stepWingBitmap.getWidth() * .5f);
                    showWingArray.put(COMPLICATION_STEP_WING, false);
                    break;
            }
        } else {
            // Closing means the slot was turned off, so its stored switches are cleared to match.
            switch (compId) {
                case COMPLICATION_DIGITAL:
                    compYCenterArray.put(COMPLICATION_DIGITAL_WING, tempAnimateArray.get(COMPLICATION_DIGITAL_WING));
                    showWingArray.put(COMPLICATION_DIGITAL_WING, true);
                    // Each commit writes at once and may notify preferenceListener when it watches
                    // the key.
                    prefEditor.putBoolean("isDigitalSwitch", false).commit();
                    prefEditor.putBoolean("isThirdPartyCompDigital", false).commit();
                    break;
                case COMPLICATION_DATE:
                    compYCenterArray.put(COMPLICATION_DATE_WING, tempAnimateArray.get(COMPLICATION_DATE_WING));
                    showWingArray.put(COMPLICATION_DATE_WING, true);
                    prefEditor.putBoolean("isDateSwitch", false).commit();
                    prefEditor.putBoolean("isThirdPartyCompDate", false).commit();
                    break;
                case COMPLICATION_WATCH:
                    compXCenterArray.put(COMPLICATION_WATCH_WING, tempAnimateArray.get(COMPLICATION_WATCH_WING));
                    showWingArray.put(COMPLICATION_WATCH_WING, true);
                    prefEditor.putBoolean("isWatchSwitch", false).commit();
                    prefEditor.putBoolean("isPhoneSwitch", false).commit();
                    prefEditor.putBoolean("isThirdPartyCompWatch", false).commit();
                    break;
                case COMPLICATION_STEP:
                    compXCenterArray.put(COMPLICATION_STEP_WING, tempAnimateArray.get(COMPLICATION_STEP_WING));
                    showWingArray.put(COMPLICATION_STEP_WING, true);
                    prefEditor.putBoolean("isWeatherSwitch", false).commit();
                    prefEditor.putBoolean("isStepSwitch", false).commit();
                    prefEditor.putBoolean("isThirdPartyCompStep", false).commit();
                    break;
            }
        }
        // These updates come after the commits, so isCompActive sees the switches just cleared.
        isAnimatingArray.put(compId, false);
        // The next move of this slot goes the other way.
        isArrivingArray.put(compId, !isArriving);
        isCompActiveArray.put(compId, isCompActive(compId));
    }

    /**
     * True when any of the four slots is moving.
     */
    private boolean isAnimatingPlate() {
        for (int compId : COMPLICATION_IDS)
            if (isAnimatingArray.get(compId))
                return true;
        return false;
    }

    private void animateComp(int compId, boolean isArriving) {
        // Integer division makes the step depend on width in 300 px bands. For example, a 400 px
        // screen gives (400 / 300) * 3 = 3 px per step, and a 600 px screen gives 6 px. Screens
        // narrower than 300 px also move 3 px per step.
        int animationSpeed = Math.max(screenWidth / 300, 1) * 3;
        // Without animation the move ends on this frame, so the change appears without motion.
        if (sharedPrefs.getBoolean("isAnimated", false) && !isWidget && !sharedPrefs.getBoolean("isAlwaysAmbient", false)) {
            if (isArriving) {
                switch (compId) {
                    case COMPLICATION_DIGITAL:
                        // Reveal: the wing keeps moving while the next step stays inside the
                        // bound. When a step would cross it, endAnimation snaps the wing exactly
                        // onto the bound: with the bound at −40 and a 3 px step, a wing at −38
                        // stops and is placed at −40.
                        if (compYCenterArray.get(COMPLICATION_DIGITAL_WING) - animationSpeed > 0 - digitalWingBitmap.getHeight() * .5f) {
                            compYCenterArray.put(COMPLICATION_DIGITAL_WING, compYCenterArray.get(COMPLICATION_DIGITAL_WING) - animationSpeed);
                        } else {
                            endAnimation(compId, isArriving);
                        }
                        break;
                    case COMPLICATION_DATE:
                        if (compYCenterArray.get(COMPLICATION_DATE_WING) + animationSpeed < screenHeight + dateWingBitmap.getHeight() * .5f) {
                            compYCenterArray.put(COMPLICATION_DATE_WING,compYCenterArray.get(COMPLICATION_DATE_WING) + animationSpeed);
                        } else {
                            endAnimation(compId, isArriving);
                        }
                        break;
                    case COMPLICATION_WATCH:
                        if (compXCenterArray.get(COMPLICATION_WATCH_WING) - animationSpeed > 0 - batteryWingBitmap.getWidth() * 0.5f){
                            compXCenterArray.put(COMPLICATION_WATCH_WING, compXCenterArray.get(COMPLICATION_WATCH_WING) - animationSpeed);
                        } else {
                            endAnimation(compId, isArriving);
                        }
                        break;
                    case COMPLICATION_STEP:
                        if (compXCenterArray.get(COMPLICATION_STEP_WING) + animationSpeed < screenWidth + stepWingBitmap.getWidth() * .5f) {
                            compXCenterArray.put(COMPLICATION_STEP_WING,compXCenterArray.get(COMPLICATION_STEP_WING) + animationSpeed);
                        } else {
                            endAnimation(compId, isArriving);
                        }
                        break;
                }
            } else {
                switch (compId) {
                    case COMPLICATION_DIGITAL:
                        // Close: the wing moves toward its rest point until the next step would
                        // reach or pass it, then endAnimation snaps it onto the rest point.
                        if (compYCenterArray.get(COMPLICATION_DIGITAL_WING) + animationSpeed < tempAnimateArray.get(COMPLICATION_DIGITAL_WING)) {
                            compYCenterArray.put(COMPLICATION_DIGITAL_WING, compYCenterArray.get(COMPLICATION_DIGITAL_WING) + animationSpeed);
                        } else {
                            endAnimation(compId, isArriving);
                        }
                        break;
                    case COMPLICATION_DATE:
                        if (compYCenterArray.get(COMPLICATION_DATE_WING) - animationSpeed > tempAnimateArray.get(COMPLICATION_DATE_WING)) {
                            compYCenterArray.put(COMPLICATION_DATE_WING, compYCenterArray.get(COMPLICATION_DATE_WING) - animationSpeed);
                        } else {
                            endAnimation(compId, isArriving);
                        }
                        break;
                    case COMPLICATION_WATCH:
                        if (compXCenterArray.get(COMPLICATION_WATCH_WING) + animationSpeed < tempAnimateArray.get(COMPLICATION_WATCH_WING)) {
                            compXCenterArray.put(COMPLICATION_WATCH_WING, compXCenterArray.get(COMPLICATION_WATCH_WING) + animationSpeed);
                        } else {
                            endAnimation(compId, isArriving);
                        }
                        break;
                    case COMPLICATION_STEP:
                        if (compXCenterArray.get(COMPLICATION_STEP_WING) - animationSpeed > tempAnimateArray.get(COMPLICATION_STEP_WING)) {
                            compXCenterArray.put(COMPLICATION_STEP_WING, compXCenterArray.get(COMPLICATION_STEP_WING) - animationSpeed);
                        } else {
                            endAnimation(compId, isArriving);
                        }
                        break;
                }
            }
        } else {
            endAnimation(compId, isArriving);
        }
    }

    /**
     * Public entry that re-checks one slot against the memory switches. The watch and step slots
     * have two built-in sources each; they are checked one after the other, and only while the
     * slot is still. Once the first call starts a move, animationCheck ignores the second.
     */
    public void updateAnimations(int compId) {
        Log.d("DrawWatchFace", "updateAnimations: ");
        try {
            switch (compId) {
                case COMPLICATION_DIGITAL:
                    animationCheck(COMPLICATION_DIGITAL, isDigitalSwitchTemp);
                    break;
                case COMPLICATION_DATE:
                    animationCheck(COMPLICATION_DATE, isDateSwitchTemp);
                    break;
                case COMPLICATION_WATCH:
                    // The test against isAnimatingArray keeps a running slide from being restarted
                    // by the second check.
                    if (!isAnimatingArray.get(COMPLICATION_WATCH)) {
                        animationCheck(COMPLICATION_WATCH, isWatchSwitchTemp);
                        animationCheck(COMPLICATION_WATCH, isPhoneSwitchTemp);
                    }
                    break;
                case COMPLICATION_STEP:
                    if (!isAnimatingArray.get(COMPLICATION_STEP)) {
                        animationCheck(COMPLICATION_STEP, isStepSwitchTemp);
                        animationCheck(COMPLICATION_STEP, isWeatherSwitchTemp);
                    }
                    break;
                default:
                    break;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a slide only when the switches disagree with the active snapshot. Turning a source on
     * opens a slot recorded as inactive if any of its sources is on. Turning one off closes a slot
     * recorded as active only when all its sources are off. Example: with the phone battery still
     * on, turning off the watch battery leaves the watch slot open.
     */
    private void animationCheck(int compId, boolean isSwitchTemp) {
        Log.d("DrawWatchFace", "animationCheck: ");
            // Only the four wing complications are animated
            if ((compId == COMPLICATION_DIGITAL || compId == COMPLICATION_DATE || compId == COMPLICATION_WATCH || compId == COMPLICATION_STEP) && !isAnimatingArray.get(compId)) {
                if (isSwitchTemp) {
                    // Opening only applies to a slot recorded as inactive; a slot that is already
                    // open is left alone.
                    if (!isCompActiveArray.get(compId)) {
                        switch (compId) {
                            case COMPLICATION_DIGITAL:
                                if (isDigitalSwitchTemp || isDigitalCompSwitch) {
                                    startAnimation(compId, isSwitchTemp);
                                }
                                break;
                            case COMPLICATION_DATE:
                                if (isDateSwitchTemp || isDateCompSwitch) {
                                    startAnimation(compId, isSwitchTemp);
                                }
                                break;
                            case COMPLICATION_WATCH:
                                if (isWatchSwitchTemp || isPhoneSwitchTemp || isWatchCompSwitch) {
                                    startAnimation(compId, isSwitchTemp);
                                }
                                break;
                            case COMPLICATION_STEP:
                                if (isWeatherSwitchTemp || isStepSwitchTemp || isStepCompSwitch) {
                                    startAnimation(compId, isSwitchTemp);
                                }
                                break;
                        }
                    }
                } else {
                    // Closing only applies to a slot recorded as active.
                    if (isCompActiveArray.get(compId)) {
                        switch (compId) {
                            case COMPLICATION_DIGITAL:
                                if (!isDigitalSwitchTemp && !isDigitalCompSwitch) {
                                    startAnimation(compId, isSwitchTemp);
                                }
                                break;
                            case COMPLICATION_DATE:
                                if (!isDateSwitchTemp && !isDateCompSwitch) {
                                    startAnimation(compId, isSwitchTemp);
                                }
                                break;
                            case COMPLICATION_WATCH:
                                if (!isWatchSwitchTemp && !isPhoneSwitchTemp && !isWatchCompSwitch) {
                                    startAnimation(compId, isSwitchTemp);
                                }
                                break;
                            case COMPLICATION_STEP:
                                if (!isWeatherSwitchTemp && !isStepSwitchTemp && !isStepCompSwitch) {
                                    startAnimation(compId, isSwitchTemp);
                                }
                                break;
                        }
                    }
                }
        }
    }

    /**
     * Shadows are skipped in ambient frames and for hidden wings; each is centred on its wing's
     * current position. Integer halving of widths shifts odd-sized bitmaps by half a pixel, so a
     * width of 101 gives 50.
     */
    private void drawCompWingShadows(Canvas canvas, int compId) {
        switch (compId) {
            case COMPLICATION_DIGITAL:
                if (showWingArray.get(COMPLICATION_DIGITAL_WING) && !drawAmbient) {
                canvas.drawBitmap(digitalWingShadowBitmap,
                        compXCenterArray.get(COMPLICATION_DIGITAL_WING) - digitalWingShadowBitmap.getWidth() / 2,
                        compYCenterArray.get(COMPLICATION_DIGITAL_WING) - digitalWingShadowBitmap.getHeight() / 2, backgroundBitmapPaint);
                }
                break;
            case COMPLICATION_DATE:
                if (showWingArray.get(COMPLICATION_DATE_WING) && !drawAmbient) {
                canvas.drawBitmap(dateWingShadowBitmap,
                        compXCenterArray.get(COMPLICATION_DATE_WING) - dateWingShadowBitmap.getWidth() / 2,
                        compYCenterArray.get(COMPLICATION_DATE_WING) - dateWingShadowBitmap.getHeight() / 2, backgroundBitmapPaint);
                }
                break;
            case COMPLICATION_WATCH:
                if (showWingArray.get(COMPLICATION_WATCH_WING) && !drawAmbient) {
                canvas.drawBitmap(batteryWingShadowBitmap,
                        compXCenterArray.get(COMPLICATION_WATCH_WING) - batteryWingShadowBitmap.getWidth() / 2,
                        compYCenterArray.get(COMPLICATION_WATCH_WING) - batteryWingShadowBitmap.getHeight() / 2, backgroundBitmapPaint);
                }
                break;
            case COMPLICATION_STEP:
                if (showWingArray.get(COMPLICATION_STEP_WING) && !drawAmbient) {
                canvas.drawBitmap(stepWingShadowBitmap,
                        compXCenterArray.get(COMPLICATION_STEP_WING) - stepWingShadowBitmap.getWidth() / 2,
                        compYCenterArray.get(COMPLICATION_STEP_WING) - stepWingShadowBitmap.getHeight() / 2, backgroundBitmapPaint);
                }
                break;
        }
    }

    /**
     * Ambient frames use the ambient wing art with the ambient tint; other frames use the normal
     * art untinted.
     */
    private void drawCompWings(Canvas canvas, int compId) {
        switch(compId) {
            case COMPLICATION_DIGITAL:
                if (showWingArray.get(COMPLICATION_DIGITAL_WING)) {
                    if (drawAmbient)
                        canvas.drawBitmap(digitalWingAmbientBitmap,
                                compXCenterArray.get(COMPLICATION_DIGITAL_WING) - digitalWingAmbientBitmap.getWidth() / 2,
                                compYCenterArray.get(COMPLICATION_DIGITAL_WING) - digitalWingAmbientBitmap.getHeight() / 2, ambientColorTintPaint);
                    else
                        canvas.drawBitmap(digitalWingBitmap,
                                compXCenterArray.get(COMPLICATION_DIGITAL_WING) - digitalWingBitmap.getWidth() / 2,
                                compYCenterArray.get(COMPLICATION_DIGITAL_WING) - digitalWingBitmap.getHeight() / 2, backgroundBitmapPaint);
                }
                break;
            case COMPLICATION_DATE:
                if (showWingArray.get(COMPLICATION_DATE_WING)) {
                    if (drawAmbient)
                        canvas.drawBitmap(dateWingAmbientBitmap,
                                compXCenterArray.get(COMPLICATION_DATE_WING) - dateWingAmbientBitmap.getWidth() / 2,
                                compYCenterArray.get(COMPLICATION_DATE_WING) - dateWingAmbientBitmap.getHeight() / 2, ambientColorTintPaint);
                    else
                        canvas.drawBitmap(dateWingBitmap,
                                compXCenterArray.get(COMPLICATION_DATE_WING) - dateWingBitmap.getWidth() / 2,
                                compYCenterArray.get(COMPLICATION_DATE_WING) - dateWingBitmap.getHeight() / 2, backgroundBitmapPaint);
                }
                break;
            case COMPLICATION_WATCH:
                if (showWingArray.get(COMPLICATION_WATCH_WING)) {
                    if (drawAmbient)
                        canvas.drawBitmap(batteryWingAmbientBitmap,
                                compXCenterArray.get(COMPLICATION_WATCH_WING) - batteryWingAmbientBitmap.getWidth() / 2,
                                compYCenterArray.get(COMPLICATION_WATCH_WING) - batteryWingAmbientBitmap.getHeight() / 2, ambientColorTintPaint);
                    else
                        canvas.drawBitmap(batteryWingBitmap,
                                compXCenterArray.get(COMPLICATION_WATCH_WING) - batteryWingBitmap.getWidth() / 2,
                                compYCenterArray.get(COMPLICATION_WATCH_WING) - batteryWingBitmap.getHeight() / 2, backgroundBitmapPaint);
                }
                break;
            case COMPLICATION_STEP:
                if (showWingArray.get(COMPLICATION_STEP_WING)) {
                    if (drawAmbient)
                        canvas.drawBitmap(stepWingAmbientBitmap,
                                compXCenterArray.get(COMPLICATION_STEP_WING) - stepWingAmbientBitmap.getWidth() / 2,
                                compYCenterArray.get(COMPLICATION_STEP_WING) - stepWingAmbientBitmap.getHeight() / 2, ambientColorTintPaint);
                    else
                        canvas.drawBitmap(stepWingBitmap,
                                compXCenterArray.get(COMPLICATION_STEP_WING) - stepWingBitmap.getWidth() / 2,
                                compYCenterArray.get(COMPLICATION_STEP_WING) - stepWingBitmap.getHeight() / 2, backgroundBitmapPaint);
                }
                break;
        }
    }

    /**
     * Draws one slot's content centred at its slot position. With the slot's third-party flag off,
     * it draws built-in content (date, digital time, battery, weather, steps) if the slot's
     * switches are on. With the flag on, it parses a stored record and draws an image, up to three
     * text lines, a range arc or two text lines. Text fits by shrinking paints that keep their
     * size between frames.
     */
    private void drawComplications(int complicationId, Canvas canvas) {
        // Slot sizes come from the arrays filled in scaleAllImages and are the same on every
        // frame.
        float compWidth = compWidthArray.get(complicationId);
        float compHeight = compHeightArray.get(complicationId);
        // this is the centerpoint of the complication
        float centerX =  compXCenterArray.get(complicationId);
        float centerY = compYCenterArray.get(complicationId);

        // Range arcs start 10 degrees right of 12 o'clock and span at most 340 degrees, ending 10
        // degrees left of it, which leaves a 20-degree gap at the top.
        float startAngle = -80;
        float sweepAngle;

        switch (complicationId) {
            case COMPLICATION_DATE:
                if(!sharedPrefs.getBoolean("isThirdPartyCompDate", false)) {
                    // "isDateSwitch" defaults to true, so the date shows when nothing has been
                    // stored.
                    if (sharedPrefs.getBoolean("isDateSwitch", true)) {
                        setDateStrings();

                        // The date paint keeps its size between frames. It is reset to 18 and
                        // both lines are refitted only when one of the strings has changed, so
                        // unchanged text costs no measuring on each frame.
                        if (!dateString1.equals(tempDate1) || !dateString2.equals(tempDate2)) {
                            resetTextPaint(datePaint, 18);
                            resizePaintTextSize(dateString1, compWidth, datePaint);
                            tempDate1 = dateString1;
                            resizePaintTextSize(dateString2, compWidth, datePaint);
                            tempDate2 = dateString2;
                        }

                        float y1 = centerY - (datePaint.getTextSize() * 0.3f);
                        float y2 = centerY + (datePaint.getTextSize() * 0.8f);
                        canvas.drawText(dateString1, centerX, y1, datePaint);
                        canvas.drawText(dateString2, centerX, y2, datePaint);
                    }
                } else {
                    // Draw date complication defined by user
                    String complicationData = sharedPrefs.getString("COMPLICATION_DATE_DATA","");
                    // A stored complication is one underscore-separated record. Field 0 is the
                    // icon flag, 1 the main text or type tag, 2 the bottom text, 3 the value, 4
                    // the minimum, 5 the maximum and 6 the long-text flag. The main text may
                    // itself contain "_", so fields 2 to 6 are counted from the end.
                    String[] complicationDataParts = complicationData.split("_");
                    // These defaults remain when the record is too short, including the −1 range
                    // marker.
                    boolean isIcon = false;
                    boolean isLongText = false;
                    String dataType = "";
                    String bottomText = "";
                    float range = -1;
                    float rangeStart = -1;
                    float rangeEnd = -1;
                    // With fewer than seven fields, every default above is kept. The type is then
                    // empty and range stays -1, so no branch below draws anything.
                    if (complicationDataParts.length >= 7) {
                        // Example record "true_Hello_World_Low_5_0_10_false" splits into 8 parts
                        // with last = 7: icon flag true, main text "Hello_World", bottom text
                        // "Low", value 5, minimum 0, maximum 10, long text false.
                        int last = complicationDataParts.length - 1;
                        isIcon = Boolean.parseBoolean(complicationDataParts[0]);
                        isLongText = Boolean.parseBoolean(complicationDataParts[last]);
                        dataType = TextUtils.join("_", Arrays.copyOfRange(complicationDataParts, 1, last - 4));
                        bottomText = complicationDataParts[last - 4];
                        rangeEnd = Float.parseFloat(complicationDataParts[last - 1]);
                        range = Float.parseFloat(complicationDataParts[last - 3]);
                        rangeStart = Float.parseFloat(complicationDataParts[last - 2]);
                        // Example: minimum −20, maximum 80 and value 30 give a span of 100 and a
                        // shifted value of 50; minimum 10, maximum 60 and value 35 give 50 and 25.
                        // A minimum of exactly −1 counts as none, and nothing shifts.
                        if(rangeStart != -1 ) {
                            if(rangeStart < 0) {
                                rangeEnd += rangeStart * -1;
                            } else {
                                rangeEnd = rangeEnd - rangeStart;
                            }
                            // The value is shifted by the same minimum, so it is measured from
                            // the start of the span.
                            range -= rangeStart;
                        }
                    }

                    // The icon file is read from storage on every frame that draws this slot.
                    Bitmap icon = null;
                    if(isIcon) {
                        icon = getIcon(complicationId);
                    }

                    // A full-slot icon, fitted to 1.5 × the slot height.
                    if((dataType.equals("TYPE-ICON")) && icon != null) {
                        if (icon != null) {
                            float desiredSizeDate = compHeight * 1.5f;
                            icon = scaleBitmap(icon, desiredSizeDate, true);
                            canvas.drawBitmap(icon, centerX - (icon.getWidth() / 2), centerY - (icon.getHeight() / 2), weatherBitmapPaint);
                        }
                    }else if (dataType.equals("TYPE-SMALL-IMAGE") && icon != null){
                        if (icon != null) {

                            Bitmap scaledIcon1;
                            // On a 400 px face the small image fits 76.5 px, or 57.4 px when the
                            // bottom text is not "1".
                            float desiredSizeView = screenWidth * 0.19129783f;

                            if(bottomText.equals("1")) {
                                scaledIcon1 = scaleBitmap(icon, desiredSizeView, true);
                            } else {
                                scaledIcon1 = scaleBitmap(icon, (desiredSizeView * (3f/4f)), true);
                            }
                            // Ambient frames show the image in grey.
                            if(drawAmbient) {
                                canvas.drawBitmap(scaledIcon1, centerX - (scaledIcon1.getWidth() / 2), centerY - (scaledIcon1.getHeight() / 2), shortcutBWPaint);
                            } else {
                                canvas.drawBitmap(scaledIcon1, centerX - (scaledIcon1.getWidth() / 2), centerY - (scaledIcon1.getHeight() / 2), shortcutPaint);
                            }

                        }
                    } else if(isLongText) {
                        // Long text mode
                        if(dataType.length() >= 1) {
                            // For non-empty text, setLongText always returns three entries, with
                            // the literal "" as padding. Literals are interned, so the != ""
                            // checks below match exactly those padding entries, while built lines
                            // are new strings.
                            ArrayList<String> complicationStrings = setLongText(complicationId, dataType);

                            // Digital and date lines may be 1.2 × the slot width; the watch and
                            // step slots use the slot width.
                            float localScreenWidth = compWidth * 1.2f;

                            if(icon != null) {
                                Bitmap scaledIcon1 = scaleBitmap(icon, compHeight, true);
                                // The icon's bottom sits 0.2 × its height above the centre, and
                                // the text goes below the centre.
                                float statusYOffset = scaledIcon1.getHeight() * 1.2f;
                                canvas.drawBitmap(scaledIcon1, centerX - (scaledIcon1.getWidth() / 2), centerY - statusYOffset, weatherBitmapPaint);
                                if (complicationStrings.get(1) != "") {
                                    // The paint shrinks in place, so each later resize starts from
                                    // the size the one before left. The lines end up sharing the
                                    // size that fits the widest.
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
                                // Three lines: baselines at −0.5, +0.3 and +1.3 text sizes from
                                // the centre.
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
                            // Sweep = 340 / span × value; span 100 and value 50 give 170 degrees.
                            // The four-float drawArc overload needs API 21, so older devices draw
                            // only the text.
                            sweepAngle = (340f / rangeEnd) * range;
                            // The background track is left out in ambient frames.
                            if (!drawAmbient) {
                                float radiusBackground = (compWidth * 0.39f);
                                canvas.drawArc(centerX - radiusBackground, centerY - radiusBackground, centerX + radiusBackground, centerY + radiusBackground, startAngle, 340, false, compRangedValue1Paint);
                            }
                            // On a 400 px face the digital slot is 90 px wide, which gives an arc
                            // radius of 35.1 px.
                            float radius = (compWidth * 0.39f);
                            canvas.drawArc(centerX - radius, centerY - radius, centerX + radius, centerY + radius, startAngle, sweepAngle, false, compRangedValue2Paint);
                        }

                        // When the flag is set, the icon was already loaded above, so this reads
                        // the file again.
                        if (isIcon) {
                            icon = getIcon(complicationId);
                        }
                        // With an icon, the icon sits above the centre and the main text below it.
                        // Without one, the main text sits above the centre and the bottom text
                        // below it.
                        if(icon != null) {
                            float desiredSizeDate = compHeight * 0.8f;
                            icon = scaleBitmap(icon, desiredSizeDate, true);
                            canvas.drawBitmap(icon, centerX - (icon.getWidth() / 2), centerY - icon.getHeight(), weatherBitmapPaint);
                            float desiredWidth = compWidth * 0.5f;
                            resetTextPaint(complicationTextPaint,20);
                            resizePaintTextSize(dataType, desiredWidth, complicationTextPaint);
                            float y1 = centerY + complicationTextPaint.getTextSize();
                            canvas.drawText(dataType, centerX, y1, complicationTextPaint);
                        } else {
                            float desiredWidth = compWidth * 0.5f;
                            resetTextPaint(complicationTextPaint,20);
                            resizePaintTextSize(dataType, desiredWidth, complicationTextPaint);
                            float y1 = centerY - (complicationTextPaint.getTextSize() * 0.3f);
                            canvas.drawText(dataType, centerX, y1, complicationTextPaint);

                            // The bottom text is fitted separately, starting from 20, so the two
                            // lines may end at different sizes.
                            resetTextPaint(complicationTextPaint,20);
                            resizePaintTextSize(bottomText, desiredWidth, complicationTextPaint);
                            float y2 = centerY + (complicationTextPaint.getTextSize() * 0.9f);
                            canvas.drawText(bottomText, centerX, y2, complicationTextPaint);
                        }
                    } else if(dataType.length() >= 1) {
                        // Default Complication type

                            if (isIcon) {
                                icon = getIcon(complicationId);
                            }
                            if(icon != null) {
                                // The icon fits the slot height and is raised 5% of the canvas
                                // height: on a 400 px face its centre is 20 px above the slot
                                // centre and the text baseline 20 px below.
                                float desiredSizeDate = compHeight;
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
                                // Both lines share the size that fits the wider one. Baselines sit
                                // 2% of the canvas height above the centre and 6% below: 8 and 24
                                // px on a 400 px face.
                                float offset = canvas.getHeight() * 0.02f;
                                float y1 = centerY - offset;
                                canvas.drawText(dataType, centerX, y1, complicationTextPaint);
                                float y2 = centerY + (canvas.getHeight() * 0.06f);
                                canvas.drawText(bottomText, centerX, y2, complicationTextPaint);
                            }

                    }
                }
                break;
            case COMPLICATION_DIGITAL:
                // The built-in digital clock shows only while no third-party data replaces it.
                if(!sharedPrefs.getBoolean("isThirdPartyCompDigital", false)) {
                    if (sharedPrefs.getBoolean("isDigitalSwitch", true)) {
                        // One timestamp sets both the calendar and date, so all fields in this
                        // frame agree.
                        long now = System.currentTimeMillis();
                        digitalCalendar.setTimeInMillis(now);
                        date.setTime(now);
                        // seconds digits
                        String secondsText = formatTwoDigitNumber(digitalCalendar.get(Calendar.SECOND));
                        // hour digits
                        String hourText = "";
                        // 24-hour mode shows two-digit HOUR_OF_DAY. 12-hour mode shows HOUR with
                        // no leading zero and turns 0 into 12, so 00:05 reads "12:05" and 13:07
                        // reads "1:07".
                        if (sharedPrefs.getBoolean("isArmyTimeSwitch", false)) {
                            hourText = formatTwoDigitNumber(digitalCalendar.get(Calendar.HOUR_OF_DAY));
                        } else {
                            int hour = digitalCalendar.get(Calendar.HOUR);
                            if (hour == 0) {
                                hour = 12;
                            }
                            hourText = String.valueOf(hour);
                        }
                        // hours and minutes
                        String complicationText = hourText + ":" + formatTwoDigitNumber(digitalCalendar.get(Calendar.MINUTE));
                        // Moving the baseline down by 0.3 text sizes centres the digits vertically
                        // on the slot.
                        float y1 = centerY + (digitalHourPaint.getTextSize() * 0.3f);
                        canvas.drawText(complicationText, centerX, y1, digitalHourPaint);

                        // seconds placed left of the time
                        if (!sharedPrefs.getBoolean("inAmbientMode", false) && !isWidget) {
                            // The seconds paint is centre-aligned, so its centre goes half the
                            // time width plus 0.7 of the seconds width left of the slot centre.
                            // With a time 80 px wide and seconds 20 px wide, the seconds span −64
                            // to −44 px, a 4 px gap from the time.
                            float x2 = (centerX - ((digitalHourPaint.measureText(complicationText) / 2) +
                                    (digitalSecondsPaint.measureText(secondsText) * 0.7f)));
                            float y2 = centerY + (digitalSecondsPaint.getTextSize() * 0.2f);
                            canvas.drawText(secondsText, x2, y2, digitalSecondsPaint);
                        }

                        // am/pm placed right of the time
                        if (!sharedPrefs.getBoolean("isArmyTimeSwitch", false)) {
                            // The same placement, mirrored to the right, for AM/PM; it is hidden
                            // in 24-hour mode.
                            float x2 = (centerX + ((digitalHourPaint.measureText(complicationText) / 2) +
                                    (digitalAmPmPaint.measureText(getAmPmString(digitalCalendar.get(Calendar.AM_PM))) * 0.7f)));
                            float y2 = centerY + (digitalAmPmPaint.getTextSize() * 0.2f);
                            canvas.drawText(getAmPmString(digitalCalendar.get(Calendar.AM_PM)), x2, y2, digitalAmPmPaint);
                        }
                    }
                } else {
                    // Draw digital complication defined by user
                    String complicationData = sharedPrefs.getString("COMPLICATION_DIGITAL_DATA","");
                    // Same record layout and drawing branches as the date slot.
                    String[] complicationDataParts = complicationData.split("_");
                    boolean isIcon = false;
                    boolean isLongText = false;
                    String dataType = "";
                    String bottomText = "";
                    float range = -1;
                    float rangeStart = -1;
                    float rangeEnd = -1;
                    if (complicationDataParts.length >= 7) {
                        int last = complicationDataParts.length - 1;
                        isIcon = Boolean.parseBoolean(complicationDataParts[0]);
                        isLongText = Boolean.parseBoolean(complicationDataParts[last]);
                        dataType = TextUtils.join("_", Arrays.copyOfRange(complicationDataParts, 1, last - 4));
                        bottomText = complicationDataParts[last - 4];
                        rangeEnd = Float.parseFloat(complicationDataParts[last - 1]);
                        range = Float.parseFloat(complicationDataParts[last - 3]);
                        rangeStart = Float.parseFloat(complicationDataParts[last - 2]);
                        if(rangeStart != -1 ) {
                            if(rangeStart < 0) {
                                rangeEnd += rangeStart * -1;
                            } else {
                                rangeEnd = rangeEnd - rangeStart;
                            }
                            range -= rangeStart;
                        }
                    }

                    Bitmap icon = null;
                    if(isIcon) {
                        icon = getIcon(complicationId);
                    }

                    if((dataType.equals("TYPE-ICON")) && icon != null) {
                        if (icon != null) {
                            // Full-slot icons here fit 1.75 × the slot height, larger than in the
                            // date slot.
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

                            // Long text in the digital slot may also be 1.2 × the slot width.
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
                            // Same arc rule as the date slot: sweep = 340 / span × value.
                            sweepAngle = (340f / rangeEnd) * range;
                            if (!drawAmbient) {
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
                            canvas.drawBitmap(icon, centerX - (icon.getWidth() / 2), centerY - icon.getHeight(), weatherBitmapPaint);
                            float desiredWidth = compWidth * 0.5f;
                            resetTextPaint(complicationTextPaint,20);
                            resizePaintTextSize(dataType, desiredWidth, complicationTextPaint);
                            float y1 = centerY + complicationTextPaint.getTextSize();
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

                        if (isIcon) {
                            icon = getIcon(complicationId);
                        }
                        if(icon != null) {
                            float desiredSizeDate = compHeight;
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
            case COMPLICATION_WATCH:
                // Built-in content: watch and phone battery text, read as stored strings with
                // "100%" as the default.
                if(!sharedPrefs.getBoolean("isThirdPartyCompWatch", false)) {
                    if ((sharedPrefs.getBoolean("isPhoneSwitch", false)) || (sharedPrefs.getBoolean("isWatchSwitch", false))) {
                        // Both sources: watch on the upper row, phone on the lower. In each row
                        // the text centre is 0.65 icon widths right of the slot centre, and the
                        // icon's left edge is 0.65 icon widths plus half the text width left of
                        // it. With a 20 px icon and 30 px text, the text spans −2 to +28 and the
                        // icon −28 to −8.
                        if ((sharedPrefs.getBoolean("isWatchSwitch", false)) && (sharedPrefs.getBoolean("isPhoneSwitch", false))) {
                            // Upper row: the text baseline is 0.4 text sizes above the centre and
                            // the icon top 1.35 icon heights above it.
                            canvas.drawText(sharedPrefs.getString("watchBattery", "100%"), centerX + (watchIconBitmap.getWidth() * 0.65f), centerY - (watchBatteryTextPaint.getTextSize() * 0.4f), watchBatteryTextPaint);
                            canvas.drawBitmap(watchIconBitmap, (centerX - (watchIconBitmap.getWidth() * 0.65f)) - (watchBatteryTextPaint.measureText(sharedPrefs.getString("watchBattery", "100%")) / 2), centerY - (watchIconBitmap.getHeight() * 1.35f), watchBitmapPaint);

                            // Lower row: the text baseline is one text size below the centre and
                            // the icon top 0.25 icon heights below it.
                            canvas.drawText(sharedPrefs.getString("phoneBattery", "100%"), centerX + (phoneIconBitmap.getWidth() * 0.65f), centerY + phoneBatteryTextPaint.getTextSize(), phoneBatteryTextPaint);
                            canvas.drawBitmap(phoneIconBitmap, (centerX - (phoneIconBitmap.getWidth() * 0.65f)) - (phoneBatteryTextPaint.measureText(sharedPrefs.getString("phoneBattery", "100%")) / 2), centerY + (phoneIconBitmap.getHeight() * 0.25f), phoneBitmapPaint);

                        } else if ((sharedPrefs.getBoolean("isWatchSwitch", false)) && (!sharedPrefs.getBoolean("isPhoneSwitch", false))) {

                            // One source: the icon is centred above the centre with its text
                            // below.
                            canvas.drawText(sharedPrefs.getString("watchBattery", "100%"), centerX, centerY + watchBatteryTextPaint.getTextSize(), watchBatteryTextPaint);
                            canvas.drawBitmap(watchIconBitmap, centerX - (watchIconBitmap.getWidth() / 2), centerY - (watchIconBitmap.getHeight() * 1.4f), watchBitmapPaint);

                        } else if ((!sharedPrefs.getBoolean("isWatchSwitch", false)) && (sharedPrefs.getBoolean("isPhoneSwitch", false))) {

                            canvas.drawText(sharedPrefs.getString("phoneBattery", "100%"), centerX, centerY + phoneBatteryTextPaint.getTextSize(), phoneBatteryTextPaint);
                            canvas.drawBitmap(phoneIconBitmap, centerX - (phoneIconBitmap.getWidth() / 2), centerY - (phoneIconBitmap.getHeight() * 1.4f), phoneBitmapPaint);

                        }
                    }
                } else {
                    // Draw watch complication defined by user
                    String complicationData = sharedPrefs.getString("COMPLICATION_WATCH_DATA","");
                    // Same record layout as the date slot. Icons use watchBitmapPaint, small
                    // images are larger, long text uses the slot width, and arcs use a 0.45 radius
                    // factor.
                    String[] complicationDataParts = complicationData.split("_");
                    boolean isIcon = false;
                    boolean isLongText = false;
                    String dataType = "";
                    String bottomText = "";
                    float range = -1;
                    float rangeStart = -1;
                    float rangeEnd = -1;
                    if (complicationDataParts.length >= 7) {
                        int last = complicationDataParts.length - 1;
                        isIcon = Boolean.parseBoolean(complicationDataParts[0]);
                        isLongText = Boolean.parseBoolean(complicationDataParts[last]);
                        dataType = TextUtils.join("_", Arrays.copyOfRange(complicationDataParts, 1, last - 4));
                        bottomText = complicationDataParts[last - 4];
                        rangeEnd = Float.parseFloat(complicationDataParts[last - 1]);
                        range = Float.parseFloat(complicationDataParts[last - 3]);
                        rangeStart = Float.parseFloat(complicationDataParts[last - 2]);
                        if(rangeStart != -1 ) {
                            if(rangeStart < 0) {
                                rangeEnd += rangeStart * -1;
                            } else {
                                rangeEnd = rangeEnd - rangeStart;
                            }
                            range -= rangeStart;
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
                            // On a 400 px face this is about 89.1 px, or 66.8 px when the bottom
                            // text is not "1".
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

                            // Long text here may use the full slot width and no more.
                            float localScreenWidth = compWidth;

                            if(icon != null) {
                                Bitmap scaledIcon1 = scaleBitmap(icon, compHeight, true);
                                float statusYOffset = scaledIcon1.getHeight() * 1.2f;
                                canvas.drawBitmap(scaledIcon1, centerX - (scaledIcon1.getWidth() / 2), centerY - statusYOffset, watchBitmapPaint);
                                if (complicationStrings.get(1) != "") {
                                    resetTextPaint(complicationLongTextPaint,20);
                                    resizePaintTextSize(complicationStrings.get(0), localScreenWidth, complicationLongTextPaint);
                                    resizePaintTextSize(complicationStrings.get(1), localScreenWidth, complicationLongTextPaint);
                                    // Watch slot spacing differs from the date slot: under the
                                    // icon, baselines sit at +0.5 and +1.5 text sizes.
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
                                // On a 400 px face the watch slot is 69 px wide, which gives an
                                // arc radius of about 31.1 px.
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
                            canvas.drawBitmap(icon, centerX - (icon.getWidth() / 2), centerY - icon.getHeight(), watchBitmapPaint);
                            float desiredWidth = compWidth * 0.5f;
                            resetTextPaint(complicationTextPaint,20);
                            resizePaintTextSize(dataType, desiredWidth, complicationTextPaint);
                            float y1 = centerY + complicationTextPaint.getTextSize();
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

                        if (isIcon) {
                            icon = getIcon(complicationId);
                        }
                        if(icon != null) {
                            float desiredSizeDate = compHeight;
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
            case COMPLICATION_STEP:
                // The built-in step slot shows weather, steps or both, depending on its two
                // switches.
                if(!sharedPrefs.getBoolean("isThirdPartyCompStep", false)) {
                    // With neither built-in source on, nothing is drawn.
                    if ((!sharedPrefs.getBoolean("isStepSwitch", false)) && (!sharedPrefs.getBoolean("isWeatherSwitch", false))) {

                    } else {
                        // Both sources: weather on the upper row and steps on the lower, each with
                        // its icon left of its text.
                        if ((sharedPrefs.getBoolean("isWeatherSwitch", false)) && (sharedPrefs.getBoolean("isStepSwitch", false))) {
                            // The weather baseline sits 0.36 text sizes above the centre; the icon
                            // top sits 1.1 icon heights above the centre.
                            float centreWeatherText = weatherTextPaint.getTextSize() * 0.36f;
                            canvas.drawText(currentTemp, compXCenterArray.get(complicationId) + (weatherIconBitmap.getWidth() * 0.52f), (compYCenterArray.get(complicationId) - centreWeatherText), weatherTextPaint);
                            // The icon's right edge lands 0.52 icon widths plus half the text
                            // width left of the centre, mirroring the text offset.
                            canvas.drawBitmap(weatherIconBitmap, (compXCenterArray.get(complicationId) - (weatherTextPaint.measureText(currentTemp) / 2) - (weatherIconBitmap.getWidth() * 0.52f)), compYCenterArray.get(complicationId) - (weatherIconBitmap.getHeight() * 1.1f), weatherBitmapPaint);

                            stepsTotal = sharedPrefs.getInt("stepsTotal", 0);

                            // Grouping follows the default locale, so 12345 shows as "12,345" in
                            // English locales.
                            String stepsString = NumberFormat.getNumberInstance(Locale.getDefault()).format(stepsTotal);

                            // The steps paint is reset to 17 and refitted only when the formatted
                            // text or the width it is fitted to changes. Otherwise the size from
                            // the last fit is kept.
                            // Next to the weather line, the steps text gets the slot width minus
                            // the step icon's width. For example, a 120 px slot with a 30 px icon
                            // leaves 90 px.
                            float stepsWidth = compWidth - stepCounterBitmap.getWidth();
                            if (!stepsString.equals(tempSteps) || tempStepsWidth != stepsWidth) {
                                resetTextPaint(stepTextPaint, 17);
                                resizePaintTextSize(stepsString, stepsWidth, stepTextPaint);
                                tempSteps = stepsString;
                                tempStepsWidth = stepsWidth;
                            }

                            canvas.drawText(stepsString, compXCenterArray.get(complicationId) + (stepCounterBitmap.getWidth() * 0.52f), (compYCenterArray.get(complicationId) + stepTextPaint.getTextSize()), stepTextPaint);
                            // The step icon's top sits 0.05 icon heights below the centre, beside
                            // the count on the lower row.
                            canvas.drawBitmap(stepCounterBitmap, compXCenterArray.get(complicationId) - (stepTextPaint.measureText(stepsString) / 2) - (stepCounterBitmap.getWidth() * 0.52f), compYCenterArray.get(complicationId) + (stepCounterBitmap.getHeight() * 0.05f), weatherBitmapPaint);

                        } else if ((sharedPrefs.getBoolean("isWeatherSwitch", false)) && (!sharedPrefs.getBoolean("isStepSwitch", false))) {

                            // Weather alone: the text sits one text size below the centre and the
                            // icon above it.
                            canvas.drawText(currentTemp, compXCenterArray.get(complicationId), compYCenterArray.get(complicationId) + weatherTextPaint.getTextSize(), weatherTextPaint);
                            canvas.drawBitmap(weatherIconBitmap, compXCenterArray.get(complicationId) - (weatherIconBitmap.getWidth() / 2), compYCenterArray.get(complicationId) - (weatherIconBitmap.getHeight() * 1.1f), weatherBitmapPaint);

                        } else if ((!sharedPrefs.getBoolean("isWeatherSwitch", false)) && (sharedPrefs.getBoolean("isStepSwitch", false))) {

                            stepsTotal = sharedPrefs.getInt("stepsTotal", 0);

                            String stepsString = NumberFormat.getNumberInstance(Locale.getDefault()).format(stepsTotal);

                            // This layout fits to the full slot width and the two-row layout to a
                            // narrower one, so switching layouts changes tempStepsWidth and forces
                            // a refit.
                            if (!stepsString.equals(tempSteps) || tempStepsWidth != compWidth) {
                                resetTextPaint(stepTextPaint, 17);
                                resizePaintTextSize(stepsString, compWidth, stepTextPaint);
                                tempSteps = stepsString;
                                tempStepsWidth = compWidth;
                            }

                            // Steps alone: the count sits below the centre and its icon above.
                            canvas.drawText(stepsString, compXCenterArray.get(complicationId), compYCenterArray.get(complicationId) + stepTextPaint.getTextSize(), stepTextPaint);
                            canvas.drawBitmap(stepCounterBitmap, compXCenterArray.get(complicationId) - (stepCounterBitmap.getWidth() / 2), compYCenterArray.get(complicationId) - (stepCounterBitmap.getHeight() * 1.4f), weatherBitmapPaint);

                        }
                    }
                } else {
                    // Draw step complication defined by user
                    String complicationData = sharedPrefs.getString("COMPLICATION_STEP_DATA","");
                    // Same record layout as the date slot under other names: text is the main text
                    // or type tag, text2 the bottom text and isTextType2 the long-text flag.
                    String[] complicationDataParts = complicationData.split("_");
                    boolean isIcon = false;
                    boolean isTextType2 = false;
                    String text = "";
                    String text2 = "";
                    float range = -1;
                    float rangeStart = -1;
                    float rangeEnd = -1;
                    if (complicationDataParts.length >= 7) {
                        int last = complicationDataParts.length - 1;
                        isIcon = Boolean.parseBoolean(complicationDataParts[0]);
                        isTextType2 = Boolean.parseBoolean(complicationDataParts[last]);
                        text = TextUtils.join("_", Arrays.copyOfRange(complicationDataParts, 1, last - 4));
                        text2 = complicationDataParts[last - 4];
                        rangeEnd = Float.parseFloat(complicationDataParts[last - 1]);
                        range = Float.parseFloat(complicationDataParts[last - 3]);
                        rangeStart = Float.parseFloat(complicationDataParts[last - 2]);
                        if(rangeStart != -1 ) {
                            if(rangeStart < 0) {
                                rangeEnd += rangeStart * -1;
                            } else {
                                rangeEnd = rangeEnd - rangeStart;
                            }
                            range -= rangeStart;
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
                            // Same small-image size as the watch slot.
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

                            // Long text uses the full slot width here, as in the watch slot.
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
                            sweepAngle = (340f / rangeEnd) * range;
                            if (!drawAmbient) {
                                // Same 0.45 radius factor as the watch slot.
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
                            canvas.drawBitmap(icon, centerX - (icon.getWidth() / 2), centerY - icon.getHeight(), weatherBitmapPaint);
                            float desiredWidth = compWidth * 0.5f;
                            resetTextPaint(complicationTextPaint, 20);
                            resizePaintTextSize(text, desiredWidth, complicationTextPaint);
                            float y1 = centerY + complicationTextPaint.getTextSize();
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

                        if (isIcon) {
                            icon = getIcon(complicationId);
                        }
                        if (icon != null) {
                            float desiredSizeDate = compHeight;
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

    /**
     * Greedy word wrap into at most three lines of CHARLIMIT characters. Example with 9: "Meeting
     * at the park today" gives "Meeting" (adding " at" would make 10), then "at the", then "park";
     * "today" does not fit and is dropped. A word longer than the limit still starts a line whole.
     * Empty input returns an empty list; otherwise there are exactly three entries, with "" for
     * unused lines.
     */
    private ArrayList<String> setLongText(int complicationId, String longNotification) {
        int maxChars = 9;
        if (complicationId == COMPLICATION_DIGITAL || complicationId == COMPLICATION_DATE)
            maxChars = 16;
        // The digital and date slots get 16 characters per line, every other slot 9.
        int CHARLIMIT = maxChars;
        // Three lines, matching the three-line layouts in drawComplications.
        int LINELIMIT = 3;

        // make a list of all given words
        ArrayList<String> words = new ArrayList<>(Arrays.asList(longNotification.split(" ")));

        // make a new list for the lines
        ArrayList<String> newLines   = new ArrayList<>();

        //roves through all lines to fill it with words
        if (longNotification.length() >= 1) {
            // Each pass builds one line from the words still left.
            for (int j = 0; j < LINELIMIT; j++) {

                //make a stringbuilder for the line and an array for the used words
                StringBuilder newlineString = new StringBuilder();
                // After the first word that does not fit, checkAll keeps later words off this
                // line, so a shorter word cannot jump ahead and word order is kept.
                boolean checkAll = true;

                //create a ArrayList for the used words
                 ArrayList<Integer> usedids = new ArrayList<>();
                // loops through every word of the text to fill one line
                if (words.size() >= 1) {
                    for (int u = 0; u < words.size(); u++) {
                        //if the line is empty it adds the word
                        if (newlineString.length() == 0) {
                            newlineString.append(words.get(u));
                            usedids.add(u);
                        } else {

                            //check if word would fit in the line
                            if (newlineString.length() + 1 + words.get(u).length() <= CHARLIMIT && checkAll) {
                                // add word to line
                                newlineString.append(" ");
                                newlineString.append(words.get(u));
                                // mark id in usedids as used
                                usedids.add(u);
                            } else {
                                // The word stays in words and starts the next line.
                                checkAll = false;
                            }

                        }
                    }
                    // Always true when reached, since the first remaining word always goes into
                    // the line.
                    if (usedids.size() >= 1) {
                        //delete the used words, last index first
                        Collections.reverse(usedids);
                        // Indices are removed from highest to lowest, so earlier indices stay
                        // valid; the (int) cast selects remove(int index) rather than
                        // remove(Object).
                        for (Integer u : usedids) {
                            words.remove((int) u);
                        }
                    }
                }

                //adds the finished line
                if (newlineString.length() >= 1) {
                    newLines.add(newlineString.toString());
                } else {
                    // Empty lines are still added, so callers can always read indices 0 to 2.
                    newLines.add("");
                }
            }
        }
        return newLines;
    }

    /**
     * Complications are drawn unless the face is in ambient mode with "isDrawCompsSwitch" off.
     */
    private boolean drawComps() {
        return !sharedPrefs.getBoolean("inAmbientMode", false) || sharedPrefs.getBoolean("isDrawCompsSwitch", true);
    }

    /**
     * Draws the four slots in this fixed order; a later slot overlaps an earlier one where they
     * meet.
     */
    private void drawDigital(Canvas canvas) {
        drawComplications(COMPLICATION_DIGITAL, canvas);
        drawComplications(COMPLICATION_DATE, canvas);
        drawComplications(COMPLICATION_WATCH, canvas);
        drawComplications(COMPLICATION_STEP, canvas);
    }

    /**
     * Returns the wings to rest and rearms the starting state. With "isAnalogAnimated" the hands
     * sweep again, and with "isAnimated" the next onDraw replays the reveal. Without wing
     * animation and with complications drawn, each wing shows only over an inactive slot. With
     * complications hidden, all wings show and the reveal is rearmed.
     */
    private void resetAnimations() {

        // Position and recorded rest point are both reset, so a closing slide ends where the wing
        // now sits.
        compYCenterArray.put(COMPLICATION_DIGITAL_WING,screenHeight*0.2524381f);
        tempAnimateArray.put(COMPLICATION_DIGITAL_WING,screenHeight*0.2524381f);
        compYCenterArray.put(COMPLICATION_DATE_WING,screenHeight*0.7498124f);
        tempAnimateArray.put(COMPLICATION_DATE_WING,screenHeight*0.7498124f);
        compXCenterArray.put(COMPLICATION_WATCH_WING,screenWidth*0.24793698f);
        tempAnimateArray.put(COMPLICATION_WATCH_WING,screenWidth*0.24793698f);
        compXCenterArray.put(COMPLICATION_STEP_WING, screenWidth*0.75168794f);
        tempAnimateArray.put(COMPLICATION_STEP_WING,screenWidth*0.75168794f);

        // Restarts the hand sweep from 0 only when the hands animate and complications are drawn.
        if (sharedPrefs.getBoolean("isAnalogAnimated", false) && !sharedPrefs.getBoolean("isAlwaysAmbient", false) && drawComps()) {
            for (int id : ROTATION_IDS) {
                rotationArray.put(id, 0f);
            }
            for (int id : ROTATION_IDS) {
                startRotationArray.put(id, true);
            }
        }

        // Rearming matches the state scaleAllImages leaves, so the next frame behaves like a fresh
        // start.
        if (sharedPrefs.getBoolean("isAnimated", false) && !sharedPrefs.getBoolean("isAlwaysAmbient", false)) {
            startingWatchFace = true;

            showWingArray.put(COMPLICATION_DIGITAL_WING, true);
            showWingArray.put(COMPLICATION_DATE_WING, true);
            showWingArray.put(COMPLICATION_WATCH_WING, true);
            showWingArray.put(COMPLICATION_STEP_WING, true);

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
            // Without animation a wing's visibility follows the stored switches directly, so an
            // active slot is uncovered at once.
            if (drawComps()) {
                showWingArray.put(COMPLICATION_DIGITAL_WING, !isCompActive(COMPLICATION_DIGITAL));
                showWingArray.put(COMPLICATION_DATE_WING, !isCompActive(COMPLICATION_DATE));
                showWingArray.put(COMPLICATION_WATCH_WING, !isCompActive(COMPLICATION_WATCH));
                showWingArray.put(COMPLICATION_STEP_WING, !isCompActive(COMPLICATION_STEP));
            } else {
                // Hidden complications keep every wing closed and the reveal ready for when they
                // return.
                startingWatchFace = true;

                showWingArray.put(COMPLICATION_DIGITAL_WING, true);
                showWingArray.put(COMPLICATION_DATE_WING, true);
                showWingArray.put(COMPLICATION_WATCH_WING, true);
                showWingArray.put(COMPLICATION_STEP_WING, true);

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


    /**
     * Converts the analog calendar into hand angles. Hour: 30 degrees per hour plus 0.5 per
     * minute, truncated by the int cast, so 3:45 gives 90 + 22.5 = 112. Minute: 6 per minute with
     * no seconds part, so the hand steps once a minute. Second: 6 per second, and with
     * "isSmoothSwitch" the milliseconds add a fraction, so 12.5 s gives 75.
     */
    private void setTime() {
        analogCalendar.setTimeInMillis(System.currentTimeMillis());
        int hour = analogCalendar.get(Calendar.HOUR);
        int minute = analogCalendar.get(Calendar.MINUTE);
        hourRotation = (int) (hour*30+(minute*0.5f));
        minuteRotation = minute*6;
        // Milliseconds as a fraction of a second, from 0 up to just under 1.
        float msec = analogCalendar.get(Calendar.MILLISECOND) / 1000.0f;
        if (sharedPrefs.getBoolean("isSmoothSwitch", false)) {
            secondRotation = (msec + analogCalendar.get(Calendar.SECOND)) * 6.0f;
        } else {
            secondRotation = analogCalendar.get(Calendar.SECOND) * 6.0f;
        }
    }

    /**
     * Moves one hand toward its target angle. During a start sweep it adds a step from getSpeed
     * each frame and snaps to the target when the next step would reach it, ending the sweep;
     * otherwise the hand shows the target directly. Example for target 240: steps of 20 until
     * within 75, then smaller steps down to 2.
     */
    private void setRotation(int id) {
        switch (id) {

            case ROTATION_HOUR:
                    if (startRotationArray.get(id) && sharedPrefs.getBoolean("isAnalogAnimated", false) && !isWidget && !sharedPrefs.getBoolean("isAlwaysAmbient", false)) {
                        // The step is computed from the remaining distance twice, once to test and
                        // once to move; both calls give the same value within a frame.
                        if (rotationArray.get(id) + getSpeed(rotationArray.get(id), hourRotation) < hourRotation) {
                            rotationArray.put(id, rotationArray.get(id) + getSpeed(rotationArray.get(id), hourRotation));
                        } else {
                            startRotationArray.put(id, false);
                            // Snapping ends the sweep for good until resetAnimations or
                            // scaleAllImages rearms it.
                            rotationArray.put(id, hourRotation);
                        }
                    } else {
                        // Outside a sweep the hand follows the live target every frame.
                        rotationArray.put(id, hourRotation);
                    }

                break;

            case ROTATION_MINUTE:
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

            case ROTATION_SECOND:if (startRotationArray.get(id) && sharedPrefs.getBoolean("isAnalogAnimated", false) && !isWidget && !sharedPrefs.getBoolean("isAlwaysAmbient", false)) {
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

    /**
     * With "isAnalogSwitch" off, no hands are drawn and rotationArray keeps its last values, which
     * the glow arc also reads. Otherwise the angles are updated and the hands drawn in the style
     * drawBackground chose.
     */
    private void drawAnalog(Canvas canvas) {
        if (sharedPrefs.getBoolean("isAnalogSwitch", true)) {
            for (int id : ROTATION_IDS) {
                setRotation(id);
            }

            // Outline hands only in outline mode; other screen modes draw the full hands even in
            // ambient.
            if (sharedPrefs.getBoolean("inAmbientMode", false)) {
                if (sharedPrefs.getInt("screenMode", 0) == 0) {
                    analogAmbient(canvas, rotationArray.get(ROTATION_HOUR), rotationArray.get(ROTATION_MINUTE));
                } else {
                    analogNonAmbient(canvas, rotationArray.get(ROTATION_HOUR), rotationArray.get(ROTATION_MINUTE), rotationArray.get(ROTATION_SECOND));
                }
            } else {
                if (sharedPrefs.getBoolean("isAlwaysAmbient", false)) {
                    if (sharedPrefs.getInt("screenMode", 0) == 0) {
                        analogAmbient(canvas, rotationArray.get(ROTATION_HOUR), rotationArray.get(ROTATION_MINUTE));
                    } else {
                        analogNonAmbient(canvas, rotationArray.get(ROTATION_HOUR), rotationArray.get(ROTATION_MINUTE), rotationArray.get(ROTATION_SECOND));
                    }
                } else {
                    analogNonAmbient(canvas, rotationArray.get(ROTATION_HOUR), rotationArray.get(ROTATION_MINUTE), rotationArray.get(ROTATION_SECOND));
                }
            }
        }
    }

    /**
     * Outline hands: each hand rotates about its bottom-centre pivot, then moves so the pivot
     * lands on the face centre. The ambient art uses matrices computed from the normal hand sizes,
     * so both sets need matching dimensions.
     */
    private void analogAmbient(Canvas canvas, float hourAngle, float minuteAngle) {

        //Draw hour handBitmap
        handHourMatrix.reset();
        // The pivot is the bottom middle of the hand art, using integer halves.
        handHourMatrix.setRotate(hourAngle,(hourHandBitmap.getWidth()/2),hourHandBitmap.getHeight());
        handHourMatrix.postTranslate(mCenterX - (hourHandBitmap.getWidth()/2), mCenterY - hourHandBitmap.getHeight());
        canvas.drawBitmap(hourHandAmbientBitmap,handHourMatrix, clockHandBitmapPaint);

        //Draw minute handBitmap
        handMinuteMatrix.reset();
        handMinuteMatrix.setRotate(minuteAngle,(minuteHandBitmap.getWidth()/2),minuteHandBitmap.getHeight());
        handMinuteMatrix.postTranslate(mCenterX - (minuteHandBitmap.getWidth()/2), mCenterY - minuteHandBitmap.getHeight());
        canvas.drawBitmap(minuteHandAmbientBitmap,handMinuteMatrix, clockHandBitmapPaint);

        // The centre dot is a black disc with a white outline, drawn with ambientColorTintPaint.
        // The paint is left in stroke style with a white colour; bitmap draws with it use only its
        // filter and alpha, so the wing and top art are unaffected.
        ambientColorTintPaint.setStyle(Paint.Style.FILL);
        ambientColorTintPaint.setColor(getResources().getColor(R.color.black));
        canvas.drawCircle(canvas.getWidth()/2,canvas.getHeight()/2,centerBitmap.getWidth()*0.45f,ambientColorTintPaint);
        ambientColorTintPaint.setStyle(Paint.Style.STROKE);
        ambientColorTintPaint.setColor(getResources().getColor(R.color.white));
        canvas.drawCircle(canvas.getWidth()/2,canvas.getHeight()/2,centerBitmap.getWidth()*0.45f,ambientColorTintPaint);

    }

    /**
     * Normal hands, drawn hour, then minute, then second, each as shadow, base art and tinted
     * colour overlay, so later hands cover earlier ones. The second hand is skipped in ambient
     * mode and on widgets. The centre cap is drawn last.
     */
    private void analogNonAmbient(Canvas canvas, float hourAngle, float minuteAngle, float secondAngle) {

        handHourMatrixShadow.reset();
        handHourMatrix.reset();
        handHourMatrixShadow.setRotate(hourAngle,(hourHandShadowBitmap.getWidth()/2),hourHandShadowBitmap.getHeight());
        handHourMatrix.setRotate(hourAngle,(hourHandBitmap.getWidth()/2),hourHandBitmap.getHeight());
        // The shadow uses the same rotation as the hand, shifted by the fixed offsets, so it falls
        // down and to the right of the hand at every angle.
        handHourMatrixShadow.postTranslate(mCenterX - (hourHandShadowBitmap.getWidth()/2) + hourShadowX, mCenterY - hourHandShadowBitmap.getHeight() + hourShadowY);
        handHourMatrix.postTranslate(mCenterX - (hourHandBitmap.getWidth()/2), mCenterY - hourHandBitmap.getHeight());
        canvas.drawBitmap(hourHandShadowBitmap,handHourMatrixShadow, clockHandBitmapPaint);
        canvas.drawBitmap(hourHandBitmap,handHourMatrix, clockHandBitmapPaint);
        // The colour overlay reuses the hand's matrix and is tinted by its MULTIPLY filter.
        canvas.drawBitmap(hourHandColorBitmap,handHourMatrix, colorHoursTintBitmapPaint);

        handMinuteMatrixShadow.reset();
        handMinuteMatrix.reset();
        handMinuteMatrixShadow.setRotate(minuteAngle,(minuteHandShadowBitmap.getWidth()/2),minuteHandShadowBitmap.getHeight());
        handMinuteMatrix.setRotate(minuteAngle,(minuteHandBitmap.getWidth()/2),minuteHandBitmap.getHeight());
        handMinuteMatrixShadow.postTranslate(mCenterX - (minuteHandShadowBitmap.getWidth()/2) + minuteShadowX, mCenterY - minuteHandShadowBitmap.getHeight() + minuteShadowY);
        handMinuteMatrix.postTranslate(mCenterX - (minuteHandBitmap.getWidth()/2), mCenterY - minuteHandBitmap.getHeight());
        canvas.drawBitmap(minuteHandShadowBitmap,handMinuteMatrixShadow, clockHandBitmapPaint);
        canvas.drawBitmap(minuteHandBitmap,handMinuteMatrix, clockHandBitmapPaint);
        canvas.drawBitmap(minuteHandColorBitmap,handMinuteMatrix, colorMinutesTintBitmapPaint);

        if (!sharedPrefs.getBoolean("inAmbientMode", false) && !isWidget) {
            //Draw second handBitmap

            handSecondMatrixShadow.reset();
            handSecondMatrix.reset();

            handSecondMatrixShadow.setRotate(secondAngle,(secondHandShadowBitmap.getWidth()/2),secondHandShadowBitmap.getHeight());
            handSecondMatrix.setRotate(secondAngle,(secondHandBitmap.getWidth()/2),secondHandBitmap.getHeight());
            // The shadow position uses the hand bitmap's height and the hand position uses the
            // shadow bitmap's width, so the hand and shadow art need the same dimensions to stay
            // aligned.
            handSecondMatrixShadow.postTranslate(mCenterX - (secondHandShadowBitmap.getWidth()/2) + secondShadowX, mCenterY - secondHandBitmap.getHeight() + secondShadowY);
            handSecondMatrix.postTranslate(mCenterX - (secondHandShadowBitmap.getWidth()/2), mCenterY - secondHandBitmap.getHeight());

            canvas.drawBitmap(secondHandShadowBitmap,handSecondMatrixShadow, clockHandBitmapPaint);
            canvas.drawBitmap(secondHandBitmap,handSecondMatrix, clockHandBitmapPaint);
            canvas.drawBitmap(secondHandColorBitmap,handSecondMatrix, colorSecondsTintBitmapPaint);
        }

            // The centre cap covers the three pivots.
            canvas.drawBitmap(centerBitmap, mCenterX - (centerBitmap.getWidth()/2), mCenterY - (centerBitmap.getHeight()/2),backgroundPaint);

    }

    /**
     * Draws the numeral art and its coloured overlay, tinted by NUMBER_COLOR, when
     * "isNumbersSwitch" is on. In ambient mode this happens only outside outline mode.
     */
    private void drawNumbers(Canvas canvas) {
        if (sharedPrefs.getBoolean("inAmbientMode",false)) {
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
     * Registers the time-zone receiver on show and unregisters it on hide, for non-widget faces
     * only, and rebuilds the date formats on show. Both branches mark the face ready.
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

        isWatchfaceReady = true;
    }

    /**
     * Rebuilds the weekday ("EEEE") and month-day ("MMM, d") formats for the current default
     * locale and binds them to digitalCalendar, so they use its time zone.
     */
    private void initFormats() {
        dayOfWeekFormat = new SimpleDateFormat("EEEE", Locale.getDefault());
        dayOfWeekFormat.setCalendar(digitalCalendar);
        dateFormat = new SimpleDateFormat("MMM, d", Locale.getDefault());
        dateFormat.setCalendar(digitalCalendar);
    }

    /**
     * Clears stepsRequested on each connection.
     */
    @Override
    public void onConnected(Bundle bundle) {
        Log.d("DrawWatchFace", "connected GoogleAPI");
        stepsRequested = false;
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.e("DrawWatchFace", "suspended GoogleAPI");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e("DrawWatchFace", "connectionFailed GoogleAPI");
    }

    public boolean isWatchfaceReady() {return isWatchfaceReady;}

    /**
     * Turns the angle back by rotate degrees and restarts at 0 once it reaches −360 or below, so
     * −355 turned by 10 becomes 0, not −5.
     */
    private void setBackgroundRotateDegree(int rotate) {
        this.backgroundRotateDegree -= rotate;
        if(this.backgroundRotateDegree <= -360) {
            this.backgroundRotateDegree = 0;
        }
    }

    /**
     * Builds the displayed temperature in the chosen unit, so 20 gives "20°", and commits it under
     * "temp".
     */
    public void setTemp() {
        if (sharedPrefs.getBoolean("isCelciusRadio", true)) {
            currentTemp = tempInCelcius + "\u00B0";
            prefEditor.putString("temp", currentTemp).commit();
        } else {
            currentTemp = tempInFahrenheit + "\u00B0";
            prefEditor.putString("temp", currentTemp).commit();
        }
    }

    /**
     * Builds a new formatter from the stored format choice on every call; an entry returned as
     * null keeps the previous string.
     */
    public void setDateStrings() {
        DateFormatter dateFormatter = new DateFormatter(
                dateLines,
                sharedPrefs.getInt("dateFormat", 2),
                isAbrev);
        String[] dateStringArray = dateFormatter.getDateStringArray();
        if (dateStringArray[0] != null)
            dateString1 = dateStringArray[0];
        if (dateStringArray[1] != null)
            dateString2 = dateStringArray[1];
    }

    /**
     * Reloads the temperature and weather icon from pelteraData. The stored "currentTemp" is used
     * as Fahrenheit and converted for Celsius. drawClock is cleared during the swap, so onDraw
     * does not draw the old icon after it is recycled. Needs compHeightArray from scaleAllImages.
     */
    public void setWeather() {
        drawClock = false;
        tempInCelcius = ConverterUtil.convertFahrenheitToCelsius(pelteraData.getInt("currentTemp", 0));
        tempInFahrenheit = pelteraData.getInt("currentTemp", 0);
        setTemp();
        // The old icon is freed before its replacement is loaded.
        recycleBitmap(weatherIconBitmap);
        weatherIconBitmap = WeatherIcons.getWeatherIcon(pelteraData.getInt("weatherCondition", -1), context);
        // The icon is scaled to 80% of the step slot's height; for a height of 50 that gives 40.
        weatherIconBitmap = scaleBitmap(weatherIconBitmap, compHeightArray.get(COMPLICATION_STEP) * 0.8F, true);
        drawClock = true;
    }

    /**
     * Sends MSG_UPDATE_TIME after the "updateTime" delay; does nothing without a Handler.
     */
    public void updateSeconds() {
        if (mHandler != null)
            mHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, sharedPrefs.getInt("updateTime", 30));
    }

    public void setNumbers() {
    }

    /**
     * Listens only for ACTION_TIMEZONE_CHANGED.
     */
    public void registerReceiver() {
        context.registerReceiver(digitalTimeReceiver, new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED));
    }

    /**
     * Applies the stored zone ids; "default" follows the device zone. TimeZone.getTimeZone returns
     * GMT for an id it does not recognise.
     */
    public void setTimeZones() {
        if (!sharedPrefs.getString("analogTimeZoneSelectedId", "default").equals("default"))
            analogCalendar.setTimeZone(TimeZone.getTimeZone(sharedPrefs.getString("analogTimeZoneSelectedId", "default")));
        else
            analogCalendar.setTimeZone(TimeZone.getDefault());
        if (!sharedPrefs.getString("digitalTimeZoneSelectedId", "default").equals("default"))
            digitalCalendar.setTimeZone(TimeZone.getTimeZone(sharedPrefs.getString("digitalTimeZoneSelectedId", "default")));
        else
            digitalCalendar.setTimeZone(TimeZone.getDefault());
    }

    /**
     * Removes pending posts of the refresh loop; start resumes it.
     */
    public void endWatchRefresh() {
        if (mHandler != null) mHandler.removeCallbacks(refreshWatchRunnable);
    }

    /**
     * Must follow a matching registerReceiver; unregistering a receiver that is not registered
     * throws IllegalArgumentException.
     */
    public void unregisterReceiver() {
        context.unregisterReceiver(digitalTimeReceiver);
    }

    public boolean isWidget() {return this.isWidget;}

    public void setWidget(boolean isWidget) {this.isWidget = isWidget;}

    public boolean isLiveWallpaper() {return this.isLiveWallpaper;}

    public void setLiveWallpaper(boolean isLiveWallpaper) {this.isLiveWallpaper = isLiveWallpaper;}

    /**
     * Null-safe. A recycled bitmap can no longer be drawn, so its field must be replaced before
     * the next use.
     */
    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null) bitmap.recycle();
    }

    /**
     * Frees the face artwork before a rebuild; drawing must not run until scaleAllImages replaces
     * it. palletBitmap, canvasMaskBitmap and widgetBitmap are not in this list, so the canvas
     * stays usable.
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
     * Degrees per frame for the start sweep, chosen from the distance left: 100 gives 20, 60 gives
     * 9 and 8 gives 2, so the hand moves fast and slows near its target. A remaining distance of 0
     * or less also gives 2.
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
            // Any distance over 75 degrees moves at the top speed.
            return 20;
        }
    }

    // Returns the smaller of the two values
    private int smaller(int smallNumber, int bigNumber) {
        if(smallNumber > bigNumber) {
            return bigNumber;
        } else {
            return smallNumber;
        }
    }

    /**
     * Counts 0 to 4 and wraps: 3 gives 4, 4 gives 0.
     */
    private int updateLongTextRefresh(int longTextRefresh) {
        if(longTextRefresh <= 3) {
            return longTextRefresh + 1;
        } else {
            return 0;
        }
    }

    /**
     * Runs the three heavy setup steps on a pool thread and finishes on the main thread. Errors,
     * including OutOfMemoryError, are logged and swallowed, and onPostExecute runs either way.
     */
    private class SetupTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Same order as createWatchWidget: prefs and paints, then geometry and artwork, then
            // text sizes.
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
            // Registers the receiver and marks the face ready before the first draw.
            onVisibilityChanged(true);

            // Marks setup finished for readers of "drawWatchfaceSetup".
            prefEditor.putBoolean("drawWatchfaceSetup", true).commit();

            if (!isWidget) {
                // onPostExecute runs on the main thread, so this Handler, the loop and every
                // onDraw it triggers run there.
                mHandler = new Handler();
                refreshWatchRunnable = new Runnable() {
                    @Override
                    public void run() {
                        onDraw();
                        // The delay defaults to 30 ms, at most about 33 frames per second.
                        mHandler.postDelayed(this, sharedPrefs.getInt("updateTime", 30));
                    }
                };
            }

            // Time-zone choices must be on the calendars before the first frame.
            setTimeZones();
            onDraw();
            if (!isWidget) {
                // run() draws once more at once and then schedules the loop, so two frames are
                // drawn back to back at startup.
                refreshWatchRunnable.run();
            }
        }
    }

}
