package com.peltera.watchface.meshreveal.watchface;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.text.format.Time;

import com.peltera.watchface.meshreveal.R;
import com.peltera.watchface.meshreveal.utils.PelteraData;
import com.google.android.gms.common.api.GoogleApiClient;
import java.util.Calendar;
import java.util.Date;

@SuppressWarnings("deprecation")
public class DrawWatchFace implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	protected Time time;

	private Paint backgroundPaint;
	private Paint maskPaint;
	private Paint datePaint;
	private Paint digitalHourPaint;
	private Paint digitalMinutePaint;
	private Paint digitalAmPmPaint;
	private Paint digitalSecondsPaint;
	private Paint digitalColonPaint;
	private Paint phoneBatteryTextPaint;
	private Paint watchBatteryTextPaint;
	private Paint watchBitmapPaint;
	private Paint phoneBitmapPaint;
	private Paint weatherTextPaint;
	private Paint weatherBitmapPaint;
	private Paint clockHandBitmapPaint;
	private Paint backgroundBitmapPaint;
	private Paint colorHighlight2TintBitmapPaint;
	private Paint colorGlowTintBitmapPaint;
	private Paint colorHoursTintBitmapPaint;
	private Paint colorMinutesTintBitmapPaint;
	private Paint colorSecondsTintBitmapPaint;
	private Paint clockHandTintBitmapPaint;
	private Paint shortcutPaint;
	private Paint shortcutBWPaint;
	private Paint complicationLongTextPaint;
	private Paint complicationTextPaint;
	private Paint compRangedValue1Paint;
	private Paint compRangedValue2Paint;
	private Paint mHandCenterPaintBitmap;
	private Paint canvasMaskPaint;
	private Paint numbersBitmapPaint;
	private Paint backgroundColorTintPaint;
	private Paint ambientColorTintPaint;
	private Paint ambientCircleCenterPaint;
	private Paint stepTextPaint;
	private Paint tickPaint;

	private Typeface DIGITAL_NORMAL_TYPEFACE;

	private Calendar analogCalendar;
	private Calendar digitalCalendar;
	private Date date;

	private Canvas canvas;
	private Bitmap palletBitmap;

	private String digital_mAmString;
	private String digital_mPmString;
	private float digital_mLineHeight;

	private SharedPreferences sharedPrefs;
	private SharedPreferences.Editor prefEditor;

	private int weatherCondition;
	private String currentTemp;

	private Context context;
	private boolean isWidget;

	private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;

	private int backgroundColor;
	private int glowColor;
	private int numbersColor;
	private int secondsColor;
	private int minutesColor;
	private int hoursColor;
	private int textColor;
	private int ambientColor;

	private boolean isDigitalSwitchTemp;
	private boolean isDateSwitchTemp;
	private boolean isWatchSwitchTemp;
	private boolean isPhoneSwitchTemp;
	private boolean isWeatherSwitchTemp;
	private boolean isStepSwitchTemp;

	private boolean isDigitalCompSwitch;
	private boolean isDateCompSwitch;
	private boolean isWatchCompSwitch;
	private boolean isStepCompSwitch;

	private PelteraData pelteraData;

	private int screenSize;

	/**
	 * Builds every paint, the offscreen canvas and the cached settings. context, screenSize,
	 * isWidget and preferenceListener must already be set before this runs, since they are read
	 * here. screenSize must be positive or Bitmap.createBitmap throws.
	 */
	private void setupEverything() {

		Resources resources = context.getResources();

		sharedPrefs = context.getSharedPreferences("MeshReVeal_Prefs", Context.MODE_PRIVATE);
		prefEditor = sharedPrefs.edit();

		pelteraData = new PelteraData(context, "data", "PLACEHOLDER_KEY");

		// The listener is registered on this instance. SharedPreferences holds listeners weakly,
		// so preferenceListener has to stay referenced by this field or it can be collected and
		// stop firing.
		sharedPrefs.registerOnSharedPreferenceChangeListener(preferenceListener);

		// commit() writes synchronously on the calling thread, so the flag is on disk before setup
		// goes on. Any reader sees false until something sets it again.
		prefEditor.putBoolean("drawWatchfaceSetup", false).commit();

		time = new Time();

		DIGITAL_NORMAL_TYPEFACE = Typeface.createFromAsset(context.getAssets(), "fonts/Cabin-Regular-TTF.ttf");

		// Square ARGB_8888 buffer of screenSize by screenSize pixels: 4 bytes each, so a 400 px
		// face uses about 640 KB. Every later draw on canvas lands in this bitmap.
		palletBitmap = Bitmap.createBitmap(screenSize, screenSize, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(palletBitmap);

		backgroundBitmapPaint = new Paint();
		backgroundBitmapPaint.setColor(Color.BLACK);
		backgroundBitmapPaint.setFilterBitmap(true);

		backgroundColorTintPaint = new Paint();
		backgroundColorTintPaint.setColor(context.getResources().getColor(R.color.holo_blue_dark));
		backgroundColorTintPaint.setAntiAlias(true);
		backgroundColorTintPaint.setStyle(Paint.Style.FILL);
		backgroundColorTintPaint.setTextAlign(Paint.Align.CENTER);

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

		datePaint = new Paint();
		// The Paint created just above is thrown away; createTextPaint returns the object actually
		// used. The same pattern repeats for every text paint below.
		datePaint = createTextPaint(resources.getColor(R.color.digital_date));
		datePaint.setColor(resources.getColor(R.color.digital_date));
		datePaint.setTextAlign(Paint.Align.CENTER);

		digitalHourPaint = new Paint();
		digitalHourPaint = createTextPaint(resources.getColor(R.color.digital_hour));
		digitalHourPaint.setColor(resources.getColor(R.color.digital_hour));
		digitalHourPaint.setTextAlign(Paint.Align.CENTER);

		digitalMinutePaint = new Paint();
		digitalMinutePaint = createTextPaint(resources.getColor(R.color.digital_minute));
		digitalMinutePaint.setColor(resources.getColor(R.color.white));

		digitalAmPmPaint = new Paint();
		digitalAmPmPaint = createTextPaint(resources.getColor(R.color.digital_am_pm));
		digitalAmPmPaint.setColor(resources.getColor(R.color.digital_am_pm));
		digitalAmPmPaint.setTextAlign(Paint.Align.CENTER);

		digitalSecondsPaint = new Paint();
		digitalSecondsPaint = createTextPaint(resources.getColor(R.color.digital_am_pm));
		digitalSecondsPaint.setColor(resources.getColor(R.color.digital_am_pm));
		digitalSecondsPaint.setTextAlign(Paint.Align.CENTER);

		digitalColonPaint = new Paint();
		digitalColonPaint = createTextPaint(resources.getColor(R.color.digital_colons));
		digitalColonPaint.setColor(resources.getColor(R.color.white));

		watchBatteryTextPaint = new Paint();
		watchBatteryTextPaint = createTextPaint(resources.getColor(R.color.digital_watch));
		watchBatteryTextPaint.setColor(resources.getColor(R.color.digital_watch));
		watchBatteryTextPaint.setTextAlign(Paint.Align.CENTER);

		watchBitmapPaint = new Paint();
		watchBitmapPaint.setColor(resources.getColor(R.color.white));
		watchBitmapPaint.setFilterBitmap(true);
		watchBitmapPaint.setTextAlign(Paint.Align.CENTER);
		// One filter object is shared by the watch, phone and weather icon paints until option 11
		// gives all three a new shared filter.
		PorterDuffColorFilter watchColor = new PorterDuffColorFilter(resources.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
		watchBitmapPaint.setColorFilter(watchColor);

		stepTextPaint = new Paint();
		stepTextPaint = createTextPaint(resources.getColor(R.color.digital_weather));
		stepTextPaint.setTextAlign(Paint.Align.CENTER);

		phoneBatteryTextPaint = new Paint();
		phoneBatteryTextPaint = createTextPaint(resources.getColor(R.color.digital_phone));
		phoneBatteryTextPaint.setColor(resources.getColor(R.color.digital_phone));
		phoneBatteryTextPaint.setTextAlign(Paint.Align.CENTER);

		phoneBitmapPaint = new Paint();
		phoneBitmapPaint.setColor(resources.getColor(R.color.white));
		phoneBitmapPaint.setFilterBitmap(true);
		phoneBitmapPaint.setTextAlign(Paint.Align.CENTER);
		phoneBitmapPaint.setColorFilter(watchColor);

		weatherTextPaint = new Paint();
		weatherTextPaint = createTextPaint(resources.getColor(R.color.digital_weather));
		weatherTextPaint.setTextAlign(Paint.Align.CENTER);

		weatherBitmapPaint = new Paint();
		weatherBitmapPaint.setColor(resources.getColor(R.color.white));
		weatherBitmapPaint.setFilterBitmap(true);
		weatherBitmapPaint.setTextAlign(Paint.Align.CENTER);
		weatherBitmapPaint.setColorFilter(watchColor);

		clockHandBitmapPaint = new Paint();
		clockHandBitmapPaint.setColor(resources.getColor(R.color.white));
		clockHandBitmapPaint.setFilterBitmap(true);

		clockHandTintBitmapPaint = new Paint();
		clockHandTintBitmapPaint.setColor(resources.getColor(R.color.white));
		clockHandTintBitmapPaint.setFilterBitmap(true);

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
		// The blur radius of 10 px spreads the glow artwork into a soft halo. Blur mask filters
		// are not drawn on hardware-accelerated canvases on older API levels.
		colorGlowTintBitmapPaint.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL));

		colorHighlight2TintBitmapPaint = new Paint();
		colorHighlight2TintBitmapPaint.setColor(resources.getColor(R.color.white));
		colorHighlight2TintBitmapPaint.setFilterBitmap(true);

		numbersBitmapPaint = new Paint();
		numbersBitmapPaint.setStyle(Paint.Style.FILL);
		numbersBitmapPaint.setColor(resources.getColor(R.color.white));
		numbersBitmapPaint.setFilterBitmap(true);

		canvasMaskPaint = new Paint();
		canvasMaskPaint.setColor(Color.BLACK);
		canvasMaskPaint.setFilterBitmap(true);
		// DST_IN keeps the existing canvas pixels only where the mask drawn with this paint is
		// opaque, which cuts the face to the mask shape.
		canvasMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

		shortcutPaint = new Paint();
		shortcutPaint.setFilterBitmap(true);

		shortcutBWPaint = new Paint();
		shortcutBWPaint.setFilterBitmap(true);
		ColorMatrix matrix = new ColorMatrix();
		// Saturation 0 turns shortcut icons greyscale while keeping their brightness and alpha.
		matrix.setSaturation(0);
		ColorMatrixColorFilter filterBW = new ColorMatrixColorFilter(matrix);
		shortcutBWPaint.setColorFilter(filterBW);

		mHandCenterPaintBitmap = new Paint();
		mHandCenterPaintBitmap.setTextAlign(Paint.Align.CENTER);
		mHandCenterPaintBitmap.setFilterBitmap(true);

		complicationTextPaint = new Paint();
		complicationTextPaint = createTextPaint(resources.getColor(R.color.digital_weather));
		complicationTextPaint.setTextAlign(Paint.Align.CENTER);

		complicationLongTextPaint = new Paint();
		complicationLongTextPaint = createTextPaint(resources.getColor(R.color.digital_weather));
		complicationLongTextPaint.setTextAlign(Paint.Align.CENTER);

		compRangedValue1Paint = new Paint();
		compRangedValue1Paint = createTextPaint(resources.getColor(R.color.white));
		compRangedValue1Paint.setStyle(Paint.Style.STROKE);
		// Widgets are drawn at a larger scale, so their arcs get a 15 px stroke instead of 4 px to
		// look the same width.
		if(isWidget) compRangedValue1Paint.setStrokeWidth(15f); else compRangedValue1Paint.setStrokeWidth(4f);
		compRangedValue1Paint.setStrokeCap(Paint.Cap.ROUND);
		compRangedValue1Paint.setAntiAlias(true);

		compRangedValue2Paint = new Paint();
		compRangedValue2Paint = createTextPaint(resources.getColor(R.color.white));
		compRangedValue2Paint.setStyle(Paint.Style.STROKE);
		if(isWidget) compRangedValue2Paint.setStrokeWidth(15f); else compRangedValue2Paint.setStrokeWidth(4f);
		compRangedValue2Paint.setStrokeCap(Paint.Cap.ROUND);
		compRangedValue2Paint.setAntiAlias(true);

		maskPaint = new Paint();
		maskPaint.setColor(Color.BLACK);
		maskPaint.setFilterBitmap(true);

		//set theme colours
		setThemeColors();

		digitalCalendar = Calendar.getInstance();
		date = new Date();

		// -1 means no weather condition has been stored yet.
		weatherCondition = pelteraData.getInt("weatherCondition", -1);
		// Starting temperature text shown until weather data replaces it.
		currentTemp = "13\u00B0";

		// Layout switches are copied once here. Later preference changes reach them only if the
		// listener updates these fields.
		isDigitalSwitchTemp = sharedPrefs.getBoolean("isDigitalSwitch", true);
		isDateSwitchTemp = sharedPrefs.getBoolean("isDateSwitch", true);
		isWatchSwitchTemp = sharedPrefs.getBoolean("isWatchSwitch", false);
		isPhoneSwitchTemp = sharedPrefs.getBoolean("isPhoneSwitch", false);
		isWeatherSwitchTemp = sharedPrefs.getBoolean("isWeatherSwitch", false);
		isStepSwitchTemp = sharedPrefs.getBoolean("isStepSwitch", false);

		isDigitalCompSwitch = sharedPrefs.getBoolean("isThirdPartyCompDigital", false);
		isDateCompSwitch = sharedPrefs.getBoolean("isThirdPartyCompDate", false);
		isWatchCompSwitch = sharedPrefs.getBoolean("isThirdPartyCompWatch", false);
		isStepCompSwitch = sharedPrefs.getBoolean("isThirdPartyCompStep", false);
	}

	private Resources getResources() {
		return context.getResources();
	}

	/**
	 * Each colour falls back to its resource default when the key has never been saved. The values
	 * are only stored here; they reach the paints through setThemeOptionsColor.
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
	 * Applies one colour to the paints grouped under a numeric option code; codes not listed here
	 * do nothing. Bitmap groups get a MULTIPLY filter, so white artwork takes the exact colour and
	 * darker pixels stay darker, e.g. a mid-grey hand pixel under pure red comes out dark red.
	 * Calling a code again replaces the earlier filter instead of stacking on it.
	 */
	public void setupOptions(int option, int color) {

		if(option==0){
			// setColor also carries the colour's own alpha, so the fixed alpha of 100 must come
			// after it or it would be overwritten. Any picked colour ends up about 39% opaque
			// (100/255).
			backgroundColorTintPaint.setColor(color);
			backgroundColorTintPaint.setAlpha(100);
		}else if(option==10){
			PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
			numbersBitmapPaint.setColorFilter(colorFilter);
		}else if(option==14) {
			PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
			clockHandTintBitmapPaint.setColorFilter(colorFilter);
		}else if(option==15){
			PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
			colorSecondsTintBitmapPaint.setColorFilter(colorFilter);
			// Option 15 also colours the second ranged-value arc and the digital seconds, so
			// seconds stay one colour across analog, digital and complication drawing.
			compRangedValue2Paint.setColor(color);
			digitalSecondsPaint.setColor(color);
		}else if(option==16){
			PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
			colorMinutesTintBitmapPaint.setColorFilter(colorFilter);
		}else if(option==17){
			PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
			colorHoursTintBitmapPaint.setColorFilter(colorFilter);
		}else if(option==6){
			PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
			colorGlowTintBitmapPaint.setColorFilter(colorFilter);
		}else if(option==5){
			PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
			colorHighlight2TintBitmapPaint.setColorFilter(colorFilter);
		}else if(option==11){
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

			// Text icons use SRC_ATOP rather than MULTIPLY, so every opaque icon pixel becomes the
			// flat text colour whatever its original shade, while transparent pixels stay clear.
			PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
			watchBitmapPaint.setColorFilter(colorFilter);
			phoneBitmapPaint.setColorFilter(colorFilter);
			weatherBitmapPaint.setColorFilter(colorFilter);
			// This sets a colour filter on a text paint as well, so step text is filtered to the
			// same colour as the icons.
			stepTextPaint.setColorFilter(colorFilter);

		}else if(option==9){

			PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
			ambientColorTintPaint.setColorFilter(colorFilter);

			tickPaint.setColor(color);

			PorterDuffColorFilter clockHandColorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
			clockHandBitmapPaint.setColorFilter(clockHandColorFilter);
		}

	}

	/**
	 * Clears every filter and setting on the hand paint, then swaps in a fresh white,
	 * bitmap-filtered Paint so a later setupOptions(9, ...) tint starts from plain white. Code
	 * holding the old Paint reference keeps the reset object, not the new one.
	 */
	private void resetHandsFilter(){
		clockHandBitmapPaint.reset();
		clockHandBitmapPaint = new Paint();
		clockHandBitmapPaint.setColor(Color.WHITE);
		clockHandBitmapPaint.setFilterBitmap(true);
	}

	/**
	 * Reloads the picked colours from preferences first, so the setupOptions calls below never use
	 * stale values after a change. Order matters only where codes share a paint; none of these do.
	 */
	public void setThemeOptionsColor(){
		setThemeColors();
		setupOptions(0, backgroundColor);
		setupOptions(6, glowColor);
		setupOptions(10, numbersColor);
		setupOptions(15, secondsColor);
		setupOptions(16, minutesColor);
		setupOptions(17, hoursColor);
		setupOptions(11, textColor);
	}

	/**
	 * Sends plain white for every themed option. MULTIPLY by white leaves bitmaps at their own
	 * colours, and the background tint becomes white at alpha 100.
	 */
	private void setThemeOptionsGrey(){
		setupOptions(0, Color.WHITE);
		setupOptions(6, Color.WHITE);
		setupOptions(10, Color.WHITE);
		setupOptions(15, Color.WHITE);
		setupOptions(16, Color.WHITE);
		setupOptions(17, Color.WHITE);
		setupOptions(11, Color.WHITE);
	}

}
