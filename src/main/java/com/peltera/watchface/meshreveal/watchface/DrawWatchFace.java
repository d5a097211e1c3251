package com.peltera.watchface.meshreveal.watchface;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.format.Time;
import android.util.Log;
import android.util.SparseArray;
import android.widget.ImageView;
import android.widget.RemoteViews;
import com.peltera.watchface.meshreveal.utils.PelteraData;
import com.peltera.watchface.meshreveal.utils.Utils;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.PutDataRequest;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * This class draws the watch face either as a widget, through createWatchWidget, or as a face,
 * through createWatch. It keeps complication, colour and animation state in SparseArrays keyed by
 * the constants below.
 */
public class DrawWatchFace implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private final String TAG = "DrawWatchFace";

    private boolean isLiveWallpaper = false;

    protected Time time;
    public static final int ROTATION_HOUR = 0;
    public static final int ROTATION_MINUTE = 1;
    public static final int ROTATION_SECOND = 2;
    /**
     * These values are the keys used for per-hand rotation data, where 0 is hour, 1 is minute and
     * 2 is second.
     */
    public static final int[] ROTATION_IDS = {ROTATION_HOUR, ROTATION_MINUTE, ROTATION_SECOND};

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
     * Only the four slots that a third-party complication can replace are listed. Phone, weather
     * and the *_WING ids are left out.
     */
    public static final int[] COMPLICATION_IDS = {COMPLICATION_WATCH, COMPLICATION_STEP,
                                                COMPLICATION_DIGITAL, COMPLICATION_DATE};
    /**
     * The colour constants are slot indices in the range 0 to 17, not ARGB values.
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
    private static final int MSG_UPDATE_TIME = 0;
    /**
     * Screen Mode
     */
    private final int OUTLINE_MODE = 0;
    private final int FULL_COLOR_MODE = 1;
    private final int GRAYSCALE_MODE = 2;

    private int messageIncrement=0;
    private int tempInCelcius;
    private int tempInFahrenheit;
    private int smallGearRotateDegree;
    private int largeGearRotateDegree;
    private int backgroundRotateDegree;
    private int smallGearAnimationSpeed = 5;
    private int largeGearAnimationSpeed = 1;

    private int dateLines = 2;

    private int weatherCondition;
    private String currentTemp = "-°";

    /*_* DateFormat Strings */
    private Date date;
    private String dateString1;
    private String dateString2;
    private String steps;
    private DateFormat dateFormat;
    private Handler mHandler;

   private Typeface DIGITAL_NORMAL_TYPEFACE;

    /**
     * This is one second, the tick interval for the digital display in interactive mode.
     */
    private static final long DIGITAL_NORMAL_UPDATE_RATE_MS = 1000;
    static final String DIGITAL_COLON_STRING = ":";

    static final int DIGITAL_MUTE_ALPHA = 255;
    static final int DIGITAL_NORMAL_ALPHA = 255;
    private long digital_mInteractiveUpdateRateMs = DIGITAL_NORMAL_UPDATE_RATE_MS;
    private Runnable refreshWatchRunnable;
    private boolean startingWatchFace = true;
    private boolean drawAmbient;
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
    private java.util.Calendar analogCalendar;
    private java.util.Calendar digitalCalendar;
    private AppWidgetManager appWidgetManager;
    private ComponentName thisWidget;
    private RemoteViews remoteViews;
    private Bitmap widgetBitmap;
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
    private Bitmap emptyWatch;
    private Bitmap weatherIconBitmap;
    private Bitmap phoneIconBitmap;
    private Bitmap watchIconBitmap;

    private Canvas canvas;

    private Matrix handHourMatrix = new Matrix();
    private Matrix handMinuteMatrix = new Matrix();
    private Matrix handSecondMatrix = new Matrix();
    private Matrix handSecondAnimationMatrix = new Matrix();
    private Matrix handHourMatrixShadow = new Matrix();
    private Matrix handMinuteMatrixShadow = new Matrix();
    private Matrix handSecondMatrixShadow = new Matrix();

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

    private Paint canvasMaskPaint;
    private Bitmap canvasMaskBitmap;

    private Paint clockHandBitmapPaint;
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
    private float hourRotation = 0;
    private float minuteRotation = 0;
    private float secondRotation = 0;
    private float minuteShadowX;
    private float minuteShadowY;
    private float hourShadowX;
    private float hourShadowY;
    private float secondShadowX;
    private float secondShadowY;
    private float scale;
    private float phoneBatteryText_yOffset;
    private float phoneBatteryIcon_yOffset;
    private float watchBatteryText_yOffset;
    private float watchBatteryIcon_yOffset;
    private float mCenterX;
    private float mCenterY;
    private float mXOffset_weatherText;
    private float mYOffset_weatherText;
    private float mXOffset_weatherIcon;
    private float mYOffset_weatherIcon;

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
    private int screenWidth;
    private int screenHeight;
    private int screenMode;
    private int screenSize;
    private boolean isRound;

    private boolean isWatchSwitchTemp;
    private boolean isPhoneSwitchTemp;
    private boolean isWeatherSwitchTemp;
    private boolean isStepSwitchTemp;
    private boolean isDateSwitchTemp;
    private boolean isDigitalSwitchTemp;

    private boolean isWatchCompSwitch;
    private boolean isStepCompSwitch;
    private boolean isDateCompSwitch;
    private boolean isDigitalCompSwitch;

    private SparseArray<Boolean> isCompActiveArray;
    private SparseArray<Boolean> isAnimatingArray;
    private SparseArray<Boolean> isArrivingArray;
    private SparseArray<Float> tempAnimateArray;
    private SparseArray<Float> rotationArray;
    private SparseArray<Boolean> showWingArray;
    private SparseArray<Boolean> startRotationArray;
    private SparseArray<Float> compXCenterArray;
    private SparseArray<Float> compYCenterArray;
    private SparseArray<Float> compWidthArray;
    private SparseArray<Float> compHeightArray;
    private boolean isAnimatingPlates;

    private boolean isWidget = false;
    private PutDataRequest requestToSend;
    final BroadcastReceiver digitalTimeReceiver;
    private PelteraData pelteraData;
    private SharedPreferences.Editor prefEditor;
    private final String SHARED_PREF_NAME = "MeshReVeal_Prefs";
    private boolean stepsRequested = false;
    private int stepsTotal = 0;
    private SharedPreferences sharedPrefs;
    private boolean isAbrev = false;
    private boolean isWatchfaceReady = false;
    private String tempDate1 = "";
    private String tempDate2 = "";
    private String tempSteps = "";

    /**
     * The listener maps each changed switch key to its flag and may start the plate animation for
     * the affected slot. Keys not listed here are ignored.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            Log.d(TAG, "onSharedPreferenceChanged: " + key);
            try {
                // A null key makes the String switch throw a NullPointerException, which the catch
                // below absorbs. Unknown keys match no case and change nothing.
                switch (key) {

                    case "isDigitalSwitchTemp":
                        isDigitalSwitchTemp = sharedPrefs.getBoolean("isDigitalSwitchTemp", true);
                        // A built-in complication and a third-party complication cannot both own a
                        // slot. Turning the built-in one on clears the third-party flag for the
                        // same slot, but turning it off leaves that flag as it was.
                        if (isDigitalSwitchTemp) {
                            isDigitalCompSwitch = false;
                        }
                        // The slide animation for built-in switches runs only when screenWidth is
                        // exactly 600. On any other width only the flag changes. The third-party
                        // cases below always animate.
                        if (screenWidth==600) {
                            // The first argument is the slot index and matches the COMPLICATION_*
                            // constants. Here 0 is COMPLICATION_DIGITAL, 1 is DATE, 2 is WATCH and
                            // 5 is STEP.
                            animationCheck(0, isDigitalSwitchTemp);
                        }
                        break;
                    case "isThirdPartyCompDigital":
                        isDigitalCompSwitch = sharedPrefs.getBoolean("isThirdPartyCompDigital", false);
                        animationCheck(0, isDigitalCompSwitch);
                        break;
                    case "isDateSwitchTemp":
                        isDateSwitchTemp = sharedPrefs.getBoolean("isDateSwitchTemp", true);
                        if (isDateSwitchTemp) {
                            isDateCompSwitch = false;
                        }
                        if (screenWidth==600) {
                            animationCheck(1, isDateSwitchTemp);
                        }
                        break;
                    case "isThirdPartyCompDate":
                        isDateCompSwitch = sharedPrefs.getBoolean("isThirdPartyCompDate", false);
                        animationCheck(1, isDateCompSwitch);
                        break;
                    case "isWatchSwitchTemp":
                        isWatchSwitchTemp = sharedPrefs.getBoolean("isWatchSwitchTemp", false);
                        if (isWatchSwitchTemp) {
                            isWatchCompSwitch = false;
                        }
                        if (screenWidth==600) {
                            animationCheck(2, isWatchSwitchTemp);
                        }
                        break;
                    case "isThirdPartyCompWatch":
                        isWatchCompSwitch = sharedPrefs.getBoolean("isThirdPartyCompWatch", false);
                        animationCheck(2, isWatchCompSwitch);
                        break;
                    case "isPhoneSwitchTemp":
                        isPhoneSwitchTemp = sharedPrefs.getBoolean("isPhoneSwitchTemp", false);
                        // Phone battery shares slot 2 with watch battery. It therefore clears the
                        // watch slot's third-party flag and animates slot 2, not
                        // COMPLICATION_PHONE (3).
                        if (isPhoneSwitchTemp) {
                            isWatchCompSwitch = false;
                        }
                        if (screenWidth==600) {
                            animationCheck(2, isPhoneSwitchTemp);
                        }
                        break;
                    case "isWeatherSwitchTemp":
                        isWeatherSwitchTemp = sharedPrefs.getBoolean("isWeatherSwitchTemp", false);
                        // Weather shares slot 5 with the step counter. It clears the step slot's
                        // third-party flag and animates slot 5, not COMPLICATION_WEATHER (4).
                        if (isWeatherSwitchTemp) {
                            isStepCompSwitch = false;
                        }
                        if (screenWidth==600) {
                            animationCheck(5, isWeatherSwitchTemp);
                        }
                        break;
                    case "isStepSwitchTemp":
                        isStepSwitchTemp = sharedPrefs.getBoolean("isStepSwitchTemp", false);
                        if (isStepSwitchTemp) {
                            isStepCompSwitch = false;
                        }
                        if (screenWidth==600) {
                            animationCheck(5, isStepSwitchTemp);
                        }
                        break;
                    case "isThirdPartyCompStep":
                        isStepCompSwitch = sharedPrefs.getBoolean("isThirdPartyCompStep", false);
                        animationCheck(5, isStepCompSwitch);
                        break;
                }
            } catch (NullPointerException e) {
                // Failures while reacting to a preference change are only printed. The flags set
                // before the failure keep their new values.
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public DrawWatchFace(Context context, ImageView imageView, boolean isWidget, int screenSize) {
        // The receiver is built here but reads sharedPrefs, digitalCalendar, analogCalendar and
        // time, none of which this constructor sets. It must not receive a broadcast before setup
        // has assigned them, or onReceive throws a NullPointerException.
        digitalTimeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only a calendar whose zone preference is still "default" follows the device
                // zone. A zone the user picked is left untouched when the system zone changes.
                Boolean isDigitalTimeZoneDefault = sharedPrefs.getString("digitalTimeZoneSelectedId", "default").equals("default");
                Boolean isAnalogTimeZoneDefault = sharedPrefs.getString("analogTimeZoneSelectedId", "default").equals("default");
                if (isDigitalTimeZoneDefault) {
                    digitalCalendar.setTimeZone(TimeZone.getDefault());
                }
                if (isAnalogTimeZoneDefault) {
                    analogCalendar.setTimeZone(TimeZone.getDefault());
                }
                // When the broadcast carries a "time-zone" extra, time is switched to that zone
                // before being reset to now. Otherwise it keeps its previous zone.
                if (intent.getStringExtra("time-zone") != null) {
                    time.clear(intent.getStringExtra("time-zone"));
                }
                time.setToNow();
                // The formats are rebuilt after the calendars and time change, so date strings use
                // the new zone.
                initFormats();
            }
        };

        this.context = context;
        this.imageView = imageView;
        this.isWidget = isWidget;
        this.screenSize = screenSize;
    }

    /**
     * This is synchronized with createWatch, so a widget build and a watch setup on the same
     * instance do not interleave. Order matters: setupEverything creates prefs, paints and
     * bitmaps, scaleAllImages sizes the bitmaps, and text sizes follow before the first draw.
     */
    public synchronized void createWatchWidget() {
        setupEverything();
        scaleAllImages();
        setPaintTextSizes();
        onVisibilityChanged(true);
        // The refresh service is started only while the phone battery preference still holds its
        // default "100%". Any stored reading skips the start.
        if (sharedPrefs.getString("phoneBattery", "100%").equals("100%")) {
            Utils.refreshServiceAction(context, "Start");
        }
        // commit() writes synchronously, so the "drawWatchfaceSetup" flag is stored before onDraw
        // runs.
        prefEditor.putBoolean("drawWatchfaceSetup", true).commit();
        onDraw();
    }

    // Runs the setup in the background instead of on the caller's thread
    public synchronized void createWatch() {
        // THREAD_POOL_EXECUTOR lets this setup run in parallel instead of queuing behind other
        // AsyncTasks on the default serial executor. The method returns before setup finishes.
        new SetupTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void start() {
        // mHandler is null until setup has created it. Calling start earlier does nothing rather
        // than scheduling a refresh.
        if (mHandler!=null) {
            // postDelayed takes milliseconds, so the "updateTime" default of 30 means 30 ms before
            // the first refresh.
            mHandler.postDelayed(refreshWatchRunnable, sharedPrefs.getInt("updateTime", 30));
        }
    }

}
