package com.peltera.watchface.meshreveal.watchface;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Environment;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

import com.peltera.watchface.meshreveal.R;
import com.peltera.watchface.meshreveal.utils.Utils;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.File;

public class DrawWatchFace implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * The order sets the loop order for starting, animating, shadowing and drawing complications.
     * startAnimation keys the wing entries of ids 0, 1, 2 and 5 as 6, 7, 8 and 9.
     */
    public static final int[] COMPLICATION_IDS = {2, 5, 0, 1};

    //Temp vars
    private ImageView imageView;
    private SharedPreferences sharedPrefs;
    private boolean isWatchfaceReady = false;
    private boolean isLiveWallpaper = false;
    private boolean drawClock;
    private int screenWidth;
    private int screenHeight;
    private boolean startingWatchFace;
    private boolean isAnimatingPlates;
    private boolean isWidget;

    // Animation vars
    private SparseArray<Float> rotationArray;
    private SparseArray<Boolean> isAnimatingArray;
    private SparseArray<Boolean> isArrivingArray;

    //Base vars
    private Canvas canvas;
    private float mCenterX;
    private float mCenterY;
    private boolean drawAmbient;
    private String tempSteps;
    private String tempDate1;
    private String tempDate2;
    private Bitmap canvasMaskBitmap;
    private Bitmap maskBitmap;
    private Bitmap emptyWatch;
    private Bitmap widgetBitmap;
    private Bitmap backgroundAmbientBitmap;
    private Bitmap backgroundBitmap;
    private Bitmap background2Bitmap;
    private Bitmap topAmbientBitmap;
    private Bitmap topBitmap;
    private Bitmap palletBitmap;
    private Bitmap digitalWingBitmap;
    private Bitmap dateWingBitmap;
    private Bitmap stepWingBitmap;
    private Bitmap batteryWingBitmap;

    // Paints & fonts
    private Paint canvasMaskPaint;
    private Paint maskPaint;
    private Paint backgroundBitmapPaint;
    private Paint backgroundColorTintPaint;
    private Paint ambientColorTintPaint;
    private Paint colorGlowTintBitmapPaint;
    private Paint backgroundPaint;
    private Paint tickPaint;
    // Complications
    private SparseArray<Float> compXCenterArray;
    private SparseArray<Float> compYCenterArray;
    private SparseArray<Float> tempAnimateArray;
    private SparseArray<Boolean> showWingArray;
    //Context
    private Context context;
    private int screenSize;

    //Method for resetting everything
    public void resetEverything(){
        recycleAllBitmaps();
        setWidget(true);
        createWatchWidget();
        setWidget(false);
        setLiveWallpaper(true);
        resetAnimations();
        tempDate1 = "";
        tempDate2 = "";
        tempSteps = "";
    }
    
    /**
     * Places the pallet and watch frame on the given canvas. It draws nothing when imageCanvas is
     * null.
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
                    centerX = imageCanvas.getWidth()/2;
                }else{
                    centerX = widthBitmap;
                }
                //Places image at top, middle, or bottom of screen
                if(sharedPrefs.getInt("wallpaperPlacement", 2) == 2){
                    // Placement 2 puts the top edge 2.5% below the canvas top. For example, a 2000
                    // px canvas and a 600 px frame give 50 + 300 = 350.
                    centerY = 0+ (imageCanvas.getHeight() * 0.025F) + (emptyWatch.getHeight()/2);
                }else if(sharedPrefs.getInt("wallpaperPlacement", 2) == 3){
                    // Placement 3 puts the centre half a frame above 66% of the height. For
                    // example, 1320 - 300 = 1020.
                    centerY = (imageCanvas.getHeight() * 0.66F) - (emptyWatch.getHeight()/2);
                }else{
                    // Any other placement puts the centre half a frame above 86% of the height.
                    // For example, 1720 - 300 = 1420.
                    centerY = (
                        (imageCanvas.getHeight() -
                            (imageCanvas.getHeight() * 0.14F))
                            -(emptyWatch.getHeight()/2)
                    );
                }
                // The pallet shares the frame's centre and is drawn first, so the frame covers it.
                xBound = centerX - (palletBitmap.getWidth()/2);
                yBound = centerY - (palletBitmap.getHeight()/2);
                imageCanvas.drawBitmap(
                        palletBitmap,
                        xBound,
                        yBound,
                        backgroundBitmapPaint
                );
                imageCanvas.drawBitmap(
                        emptyWatch,
                        centerX - (emptyWatch.getWidth()/2),
                        centerY - (emptyWatch.getHeight()/2),
                        backgroundBitmapPaint
                );
            }catch (OutOfMemoryError oom){
                // After running out of memory, all bitmaps are released and the thumbnail is
                // rebuilt, as resetEverything does. Nothing is redrawn on this pass.
                oom.printStackTrace();
                //Empties out image memory
                recycleAllBitmaps();
                //Rebuilds the thumbnail
                setWidget(true);
                createWatchWidget();
                setWidget(false);
                setLiveWallpaper(true);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the stored widget bitmap when the display's larger side exceeds its width. Otherwise
     * it returns a square copy scaled to that side, or null if scaling fails.
     */
    public Bitmap getWidgetBitmap(){
        //Create Point;
        Point displaySize = new Point();
        Display display = (
                (WindowManager)context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        //Use new api to get Display size
        display.getSize(displaySize);
        //And Save
        int width = displaySize.x;
        int height = displaySize.y;
        int widgetBitmapWidth = widgetBitmap.getWidth();
        if(larger(width, height) > widgetBitmapWidth) return widgetBitmap;
        try{
            return Bitmap.createScaledBitmap(
                    widgetBitmap, larger(width, height), larger(width, height), true
            );
        }catch (OutOfMemoryError oom){
            oom.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Any choice outside 0 to 7 leaves emptyWatch as it was. Each frame is requested at 1.48 times
     * screenSize, so 400 gives 592.
     */
    public void setupWidgetImage(int choice) {
        //Sets resources
        switch(choice) {
            case 0:
                emptyWatch = Utils.getBitmapFromResource(
                        getResources(),
                        R.drawable.widget_huawei,
                        ((float)screenSize * 1.48F)
                );
                break;
            case 1:
                emptyWatch = Utils.getBitmapFromResource(
                        getResources(),
                        R.drawable.widget_diesel,
                        ((float)screenSize * 1.48F)
                );
                break;
            case 2:
                emptyWatch = Utils.getBitmapFromResource(
                        getResources(),
                        R.drawable.widget_armani_2,
                        ((float)screenSize * 1.48F)
                );
                break;
            case 3:
                emptyWatch = Utils.getBitmapFromResource(
                        getResources(),
                        R.drawable.widget_armani_1,
                        ((float)screenSize * 1.48F)
                );
                break;
            case 4:
                emptyWatch = Utils.getBitmapFromResource(
                        getResources(),
                        R.drawable.widget_grayson,
                        ((float)screenSize * 1.48F)
                );
                break;
            case 5:
                emptyWatch = Utils.getBitmapFromResource(
                        getResources(),
                        R.drawable.widget_sophie,
                        ((float)screenSize * 1.48F)
                );
                break;
            case 6:
                emptyWatch = Utils.getBitmapFromResource(
                        getResources(),
                        R.drawable.widget_mavado,
                        ((float)screenSize * 1.48F)
                );
                break;
            case 7:
                emptyWatch = Utils.getBitmapFromResource(
                        getResources(),
                        R.drawable.widget_huawei_2,
                        ((float)screenSize * 1.48F)
                );
                break;
        }
    }

    /**
     * Returns null instead of throwing when scaling fails.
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
     * Draws 12 marks, one every 30 degrees, from an inner radius out to mCenterX. The y term is
     * negated cosine, so i = 0 points straight up and i = 3 points right. Screens larger than 300
     * get 50 px marks, smaller ones 10 px.
     */
    private void drawTicks(Canvas canvas) {
        float tickLength;
        if (screenSize > 300){
            tickLength = mCenterX - 50;
        }else{
            tickLength = mCenterX - 10;
        }

        float secondsTickLength = mCenterX;
        for (int i = 0; i < 12; i++) {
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
     * The time is set first because everything drawn after it depends on it. Entry animations are
     * queued next, then advanced, then the face is drawn. The masks come after the face, and the
     * widget copy is built last.
     */
    public void onDraw() {
        if (Log.isLoggable("DrawWatchFace", Log.VERBOSE)) {
            Log.v("DrawWatchFace", "onDraw");
        }
        setTime();
        if(isWidget){
            // Widget mode refreshes weather, frame, ambient colours and time zones on every draw.
            setWeather();
            setupWidgetImage(sharedPrefs.getInt("widgetImage", 0));
            setAmbientScreenColors();
            setTimeZones();
        }
        // The flag is cleared after one pass, so entry animations are queued only once.
        if(startingWatchFace){
            for (int complicationId : COMPLICATION_IDS){
                if(isCompActive(complicationId)) startAnimation(complicationId, true);
            }
            startingWatchFace = false;
        }
        //If statements trigger animations
        for(int complicationId : COMPLICATION_IDS){
            // Each id in COMPLICATION_IDS needs an entry here and in isArrivingArray. A missing
            // key unboxes null.
            if(isAnimatingArray.get(complicationId)){
                animateComp(complicationId, isArrivingArray.get(complicationId));
            }
        }
        if (drawClock) {
            if(isWatchfaceReady){
                // Initalize clock face background
                drawBackground(canvas);
                drawAnalog(canvas);
            }
        }else{
            // When the clock is off, only a disc of half the canvas width is filled.
            canvas.drawCircle(
                    canvas.getWidth()/2,
                    canvas.getHeight()/2,
                    (canvas.getWidth()/2) * 1,
                    backgroundPaint
            );
        }
        try{
            // A null mask bitmap is only logged, so the frame still completes.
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
            canvas.drawBitmap(maskBitmap, 0, 0, maskPaint);
        }catch (NullPointerException npe){
            npe.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
        if(isWidget){
            // A new square of 1.4 times screenSize is allocated on every widget draw. The pallet
            // and frame are centred on it.
            widgetBitmap = Bitmap.createBitmap(
                    (int) ((float) screenSize * 1.4), (int) ((float) screenSize * 1.4), Bitmap.Config.ARGB_8888
            );
            Canvas widgetCanvas = new Canvas(widgetBitmap);
            widgetCanvas.drawBitmap(
                    palletBitmap,
                    (widgetCanvas.getWidth() / 2) - (palletBitmap.getWidth()/2),
                    (widgetCanvas.getHeight() / 2) - (palletBitmap.getHeight()/2),
                    backgroundBitmapPaint
            );
            widgetCanvas.drawBitmap(
                    emptyWatch,
                    (widgetCanvas.getWidth() / 2) - (emptyWatch.getWidth()/2),
                    (widgetCanvas.getHeight() / 2) - (emptyWatch.getHeight()/2),
                    backgroundBitmapPaint
            );
        }else{
            // The image view is updated only outside widget and live wallpaper modes.
            if(!isLiveWallpaper){
                if (imageView!=null) {
                    imageView.setImageBitmap(palletBitmap);
                }
            }
        }
    }
    
    
    /**
     * The ambient look is used when inAmbientMode or isAlwaysAmbient is set and screenMode is 0.
     * Every other case draws the full face. drawAmbient records the choice.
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

    private void backgroundAmbient(Canvas canvas) {
        //Background
        canvas.drawCircle(
                canvas.getWidth()/2,
                canvas.getHeight()/2,
                (canvas.getWidth()/2) * 1,
                backgroundPaint
        );
        canvas.drawBitmap(
                backgroundAmbientBitmap,
                (canvas.getWidth() / 2) - (backgroundAmbientBitmap.getWidth()/2),
                (canvas.getHeight() / 2) - (backgroundAmbientBitmap.getHeight()/2),
                ambientColorTintPaint
        );

        // When complications are hidden, the animation state is reset, so they animate in again
        // when shown.
        if (drawComps()) {
            drawDigital(canvas);
        }else{
            resetAnimations();
        }
        for (int complicationId : COMPLICATION_IDS) drawCompWings(canvas, complicationId);
        canvas.drawBitmap(
                topAmbientBitmap,
                (canvas.getWidth() / 2) - (topAmbientBitmap.getWidth()/2),
                (canvas.getHeight() / 2) - (topAmbientBitmap.getHeight()/2),
                ambientColorTintPaint
        );
    }
    private void backgroundNonAmbient(Canvas canvas) {
        //Background
        canvas.drawBitmap(
                backgroundBitmap,
                mCenterX - (backgroundBitmap.getWidth()/2),
                mCenterY - (backgroundBitmap.getHeight()/2),
                backgroundBitmapPaint
        );
        // The colour tint disc matches the background bitmap's radius and lies over it.
        if(sharedPrefs.getBoolean("isBackgroundSwitch", false)){
            canvas.drawCircle(
                    mCenterX,
                    mCenterY,
                    (backgroundBitmap.getWidth()/2) * 1,
                    backgroundColorTintPaint
            );
        }
        if (!sharedPrefs.getBoolean("inAmbientMode", false)) {
            if(sharedPrefs.getBoolean("isGlowSwitch", true)){
                if(!isWidget){
                    if(!sharedPrefs.getBoolean("isAlwaysAmbient", false)){
                        // The glow is a pie slice starting at 270 degrees, the top, and sweeping
                        // clockwise by the angle stored under key 2. It appears only in
                        // interactive, non-widget, non-always-ambient drawing.
                        canvas.drawArc(
                                new RectF(0,0,
                                        canvas.getWidth(),
                                        canvas.getHeight()
                                ),270,
                                rotationArray.get(2),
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
        // Shadows are drawn in a separate pass before any wing, so no shadow covers another wing.
        for (int complicationId : COMPLICATION_IDS) drawCompWingShadows(canvas, complicationId);
        for (int complicationId : COMPLICATION_IDS) drawCompWings(canvas, complicationId);
        canvas.drawBitmap(
                topBitmap,
                mCenterX - (topBitmap.getWidth()/2),
                mCenterY - (topBitmap.getHeight()/2),
                backgroundBitmapPaint
        );
        // Numbers are drawn last, above the top bitmap.
        drawNumbers(canvas);
    }

    /**
     * Reads a stored icon from the app's data directory under icons. The file name prefix is the
     * part of "MeshReVeal_Prefs" before the underscore. Ids 0 to 5 each map to one file.
     */
    private Bitmap getIcon(int complicationId) {
        File complicationIconDir = new File(
                Environment.getDataDirectory()
                        + "/data/"
                        + context.getPackageName()
                        + "/icons/"
        );
        String[] file_name_prefix = "MeshReVeal_Prefs".split("_");
        File icon_location = null;
        // For any other id icon_location stays null, and the resulting exception is caught, so
        // null is returned. A file that cannot be decoded also gives null.
        switch (complicationId){
                case 0:
                    icon_location = new File(
                            complicationIconDir
                                    + "/"
                                    + file_name_prefix[0]
                                    + "_COMPLICATION_DIGITAL_icon.png"
                    );
                break;
                case 1:
                    icon_location = new File(
                            complicationIconDir
                                    + "/"
                                    + file_name_prefix[0]
                                    + "_COMPLICATION_DATE_icon.png"
                    );
                break;
                case 5:
                    icon_location = new File(
                            complicationIconDir
                                    + "/"
                                    + file_name_prefix[0]
                                    + "_COMPLICATION_STEP_icon.png"
                    );
                break;
                case 3:
                    icon_location = new File(
                            complicationIconDir
                                    + "/"
                                    + file_name_prefix[0]
                                    + "_COMPLICATION_PHONE_icon.png"
                    );
                break;
                case 2:
                    icon_location = new File(
                            complicationIconDir
                                    + "/"
                                    + file_name_prefix[0]
                                    + "_COMPLICATION_WATCH_icon.png"
                    );
                break;
                case 4:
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
                icon = BitmapFactory.decodeFile(icon_location.getAbsolutePath(), bitmapOptions);
            }catch(Exception e){
                e.printStackTrace();
            }
        return icon;
    }

    /**
     * Keeps the aspect ratio and fits the larger side to maximumSideLength. For example, 200x100
     * with a maximum of 50 gives a ratio of 0.25 and a 50x25 result. It returns the original if
     * scaling fails.
     */
    public Bitmap scaleBitmap(Bitmap bitmapOriginal, float maximumSideLength, boolean filterEnabled) {
        Bitmap scaledBitmap = null;
        try{
            //Fits the larger side into maximumSideLength
            float scaleRatio = Math.min(
                    maximumSideLength / bitmapOriginal.getWidth(),
                    maximumSideLength / bitmapOriginal.getHeight());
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
     * Returns a window of up to animTime characters starting at charAt. Text no longer than
     * animTime is returned whole. For example, "STEPS 1234" with charAt 2 and animTime 5 gives
     * "EPS 1". An out-of-range charAt is caught, and the full text is returned.
     */
    private String getTickerText(String string, int charAt, int animTime){
        String text = string;
        if(text.length() > animTime){
            try{
                int heycharAt = charAt;
                int lengthText = text.length();
                if(charAt + animTime < lengthText){
                    lengthText = charAt + animTime;
                }
                String sub = text.substring(heycharAt, lengthText);
                text = sub;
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
     * The start moves one character only when animTime reaches 0. At the last character it wraps
     * back to 0.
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
     * Lowers the paint's text size one unit at a time until the text fits within mainCenterX. The
     * paint itself keeps the new size, which is also returned.
     */
    private float resizePaintTextSize(String string, float mainCenterX, Paint paint){
        float maxWidth = mainCenterX;
        String text = string;
        float textWidth;
        float textSize;
        //Resize text to fit planned width of each complication
        textSize = paint.getTextSize();
        boolean doneResizing = false;
        while(!doneResizing){
            textWidth = paint.measureText(text);
            if(textWidth > maxWidth){
                textSize--;
                paint.setTextSize(textSize);
            }else{
                doneResizing = true;
            }
        }
        return textSize;
    }

    /**
     * Marks the complication as animating and its wing, keys 6 to 9, as shown. Then it sets the
     * wing's start position.
     */
    private void startAnimation(int compId, boolean isStarting){
        Log.d("DrawWatchFace", "startAnimation: " + isStarting);
        isAnimatingPlates = true;
        isAnimatingArray.put(compId, true);
        switch(compId){
            case 0:
                showWingArray.put(6, true);
                break;
            case 1:
                showWingArray.put(7, true);
                break;
            case 2:
                showWingArray.put(8,true);
                break;
            case 5:
                showWingArray.put(9,true);
                break;
            default:
                break;
        }
        if(sharedPrefs.getBoolean("isAnimated", false) &&
                !isWidget &&
                !sharedPrefs.getBoolean("isAlwaysAmbient", false)){
            // An arriving wing is placed straight at its resting spot, and the same value goes
            // into tempAnimateArray. For example, a 400 px height puts wing 6 at y of about
            // 100.98.
            if(isStarting){
                switch(compId){
                    case 0:
                        compYCenterArray.put(
                                6, (float)screenHeight * 0.2524381F);
                        tempAnimateArray.put(
                                6, (float)screenHeight * 0.2524381F);
                        break;
                    case 1:
                        compYCenterArray.put(
                                7, (float)screenHeight * 0.7498124F);
                        tempAnimateArray.put(
                                7, (float)screenHeight * 0.7498124F);
                        break;
                    case 2:
                        compXCenterArray.put(
                                8, (float)screenWidth * 0.24793698F);
                        tempAnimateArray.put(
                                8, (float)screenWidth * 0.24793698F);
                        break;
                    case 5:
                        compXCenterArray.put(
                                9, (float)screenWidth * 0.75168794F);
                        tempAnimateArray.put(
                                9, (float)screenWidth * 0.75168794F);
                        break;
                    default:
                        break;
                }
            }else{
                // A leaving wing starts half its own size beyond the screen edge: above for 6,
                // below for 7, left for 8, right for 9. This keeps it fully off-screen.
                switch(compId){
                    case 0:
                        compYCenterArray.put(
                                6, (float)0 -
                                        (digitalWingBitmap.getHeight() * 0.5F));
                        break;
                    case 1:
                        compYCenterArray.put(
                                7, (float)screenHeight +
                                        (dateWingBitmap.getHeight() * 0.5F));
                        break;
                    case 2:
                        compXCenterArray.put(
                                8, (float)0 -
                                        (batteryWingBitmap.getWidth() * 0.5F));
                        break;
                    case 5:
                        compXCenterArray.put(
                                9, (float)screenWidth +
                                        (stepWingBitmap.getWidth() * 0.5F));
                        break;
                    default:
                        break;
                }
            }
        }else{
            // Without animation, the wing is set at its resting position immediately.
            switch(compId){
                case 0:
                    compYCenterArray.put(
                            6, (float)screenHeight * 0.2524381F);
                    tempAnimateArray.put(
                            6, (float)screenHeight * 0.2524381F);
                    break;
                case 1:
                    compYCenterArray.put(
                            7, (float)screenHeight * 0.7498124F);
                    tempAnimateArray.put(
                            7, (float)screenHeight * 0.7498124F);
                    break;
                case 2:
                    compXCenterArray.put(
                            8, (float)screenWidth * 0.24793698F);
                    tempAnimateArray.put(
                            8, (float)screenWidth * 0.24793698F);
                    break;
                case 5:
                    compXCenterArray.put(
                            9, (float)screenWidth * 0.75168794F);
                    tempAnimateArray.put(
                            9, (float)screenWidth * 0.75168794F);
                    break;
                default:
                    break;
            }
        }
    }

}
