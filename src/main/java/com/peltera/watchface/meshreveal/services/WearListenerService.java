/*
 * Receives Wearable Data Layer items whose path is /watch_face_config, copies their values into
 * the app's private shared preferences, and starts, stops or refreshes the refresh and weather
 * services through Utils. onDataChanged walks each delivered event and branches on which keys the
 * DataMap holds. The status keys and requestSync are checked on their own, while the command keys
 * form one else-if chain in which only the first match acts. Complication payloads go through
 * saveCompData, which fetches the icon Asset via loadBitmapFromAsset over a blocking
 * GoogleApiClient connection, stores a packed string and writes the icon as a PNG under the app's
 * data directory. Theme lines go through saveThemeFile, which relies on setupThemeFiles to pick
 * the output file. The static preference editor is assigned at the start of each onDataChanged and
 * reused by the helpers, so they only work once that call has run.
 */
package com.peltera.watchface.meshreveal.services;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.peltera.watchface.meshreveal.utils.PelteraData;
import com.peltera.watchface.meshreveal.utils.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * Implements the GoogleApiClient callbacks so the client can be built with this service as its
 * listener. The callbacks do nothing, because connecting is done with blockingConnect and its
 * result is checked inline.
 */
public class WearListenerService extends WearableListenerService implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private final String TAG = "WearListenerService";

    /**
     * Name of the preference file read and written throughout. Its part before the first "_",
     * "MeshReVeal", also prefixes the icon and theme file names.
     */
    private final String SHARED_PREF_NAME = "MeshReVeal_Prefs";
    /**
     * Built in onCreate but left unconnected; loadBitmapFromAsset connects it on demand and
     * disconnects it after each asset fetch.
     */
    private GoogleApiClient googleApiClient;
    private PelteraData pelteraData;

    /**
     * Both are set by setupThemeFiles; colorThemes is the file that saveThemeFile overwrites.
     */
    private File themesFilePath, colorThemes;

    /**
     * Static, so every instance of the service shares them. Both are reassigned at the start of
     * onDataChanged, and saveCompData writes through prefEditor, so it depends on that assignment
     * having happened first.
     */
    private static SharedPreferences sharedPrefs;
    private static SharedPreferences.Editor prefEditor;

    @Override
    public void onCreate() {
        // Only builds the client here; no connection is opened until an asset has to be fetched.
        Log.d(TAG, "onCreate()");
        super.onCreate();
        //Initialize the googleApiClient
        googleApiClient = new GoogleApiClient.Builder( this )
                .addConnectionCallbacks( this )
                .addOnConnectionFailedListener( this )
                .addApi( Wearable.API )
                .build();
    }

    @Override
    public void onDataChanged( DataEventBuffer dataEvents ) {
        // Only events that are valid, of TYPE_CHANGED and whose URI path is exactly
        // /watch_face_config are read; every other event is skipped without logging.
        Log.d( TAG, "onDataChanged()" );
        super.onDataChanged( dataEvents );

        // Preferences and editor are fetched fresh for each delivery. Each put below is followed
        // by its own commit, so every value is written synchronously and on its own rather than in
        // one batch.
        sharedPrefs = getSharedPreferences(SHARED_PREF_NAME, MODE_PRIVATE );
        prefEditor = sharedPrefs.edit();

        // PelteraData is rebuilt on each delivery; it is read only to get the weather last-checked
        // time passed to Utils.timeToCheck.
        pelteraData = new PelteraData( getApplicationContext(), "data", "YOUR_DATA_KEY" );

        Log.d( TAG, "isWatchfaceActive: " + sharedPrefs.getBoolean( "isWatchfaceActive", false ) );

        try{
            for( DataEvent event : dataEvents ) {

                if( event.isDataValid() ) {
                    if( event.getType() == DataEvent.TYPE_CHANGED ) {

                        DataItem item = event.getDataItem();

                        // equals is called on the literal, so a null path simply fails the match
                        // instead of throwing.
                        if ("/watch_face_config".equals( item.getUri().getPath())) {
                            DataMap dataMap = DataMapItem.fromDataItem(item).getDataMap();

                            Log.d(TAG, "dataMap: " + dataMap.toString());

                            // watchBuild and watchBattery are status reports; receiving either one
                            // also marks the face as active.
                            if(dataMap.containsKey("watchBuild")){
                                prefEditor.putString("watchBuild", dataMap.getString("watchBuild")).commit();
                                prefEditor.putBoolean("isWatchfaceActive", true).commit();

                                Log.d(TAG, "WatchBuild: " + dataMap.getString("watchBuild"));
                            }

                            if(dataMap.containsKey("watchBattery")){
                                prefEditor.putString("watchBattery", dataMap.getString("watchBattery")).commit();
                                prefEditor.putBoolean("isWatchfaceActive", true).commit();

                                Log.d(TAG, "watchBattery: " + dataMap.getString("watchBattery"));
                            }

                            // Checked on its own rather than in the chain below, so a sync request
                            // also runs next to any command sent in the same map.
                            if (dataMap.containsKey("requestSync")) {
                                Log.d(TAG, "Requesting sync from WearListenerService");
                                Utils.refreshServiceAction(getApplicationContext(), "Sync");
                            }

                            // From here on the keys form one else-if chain: if a map holds both
                            // requestStart and themeFile, only requestStart is acted on.
                            if (dataMap.containsKey("requestStart")) {
                                Log.d(TAG, "Starting services from WearListenerService");
                                prefEditor.putBoolean("isWatchfaceActive", true).commit();
                                Utils.refreshServiceAction(getApplicationContext(), "Start");

                                // The weather service is started only when the stored weather
                                // switch is on. 45 * 60 * 1000L is 2,700,000 ms, or 45 minutes,
                                // handed to Utils.timeToCheck with the weatherLastChecked key.
                                if(sharedPrefs.getBoolean("isWeatherSwitch", false)){
                                    Utils.weatherServiceAction(
                                            getApplicationContext(),
                                            "Start",
                                            Utils.timeToCheck(pelteraData, "weatherLastChecked", 45 * 60 * 1000L));
                                }
                            } else if (dataMap.containsKey("requestStop")) {
                                Log.d(TAG, "Stopping services from WearListenerService");

                                // The flag is cleared before Utils.isFaceActive is called with the
                                // same preferences; the services and the weather alarm are stopped
                                // only if that check then reports no active face.
                                prefEditor.putBoolean("isWatchfaceActive", false).commit();

                                if(!Utils.isFaceActive(sharedPrefs)) {
                                    Utils.refreshServiceAction(getApplicationContext(), "Stop");
                                    Utils.weatherServiceAction(
                                            getApplicationContext(),
                                            "Stop",
                                            Utils.timeToCheck(pelteraData, "weatherLastChecked", 45 * 60 * 1000L));

                                    Utils.cancelWeatherAlarm(getApplicationContext());
                                }
                            } else if (dataMap.containsKey("themeFile")) {
                                Log.d(TAG, "Request Theme Sync: " + Arrays.deepToString(dataMap.getStringArrayList("themeFile").toArray()));
                                saveThemeFile(dataMap.getStringArrayList("themeFile"));
                            } else if (dataMap.containsKey("refreshWeather")) {
                                Log.d(TAG, "Request Refresh Weather Sync");
                                // Same timeToCheck call as on start, but with 5 * 60 * 1000L,
                                // which is 300,000 ms or 5 minutes.
                                Utils.weatherServiceAction(
                                        getApplicationContext(),
                                        "Refresh",
                                        Utils.timeToCheck(pelteraData, "weatherLastChecked", 5 * 60 * 1000L));
                            } else if (dataMap.containsKey("syncAllToPhone")) {
                                // A full settings snapshot: each key that is present is copied to
                                // a preference of the same name and type, and absent keys leave
                                // the stored values untouched.
                                Log.d(TAG, "Request Sync All To Phone");

                                // A third-party complication flag set to true forces the matching
                                // built-in switch off; false only records the flag. These checks
                                // run before the switch keys further down, so a map that also
                                // carries isDigitalSwitch true ends with isDigitalSwitch true
                                // again.
                                if(dataMap.containsKey("isThirdPartyCompDigital")) {
                                    prefEditor.putBoolean("isThirdPartyCompDigital", dataMap.getBoolean("isThirdPartyCompDigital")).commit();

                                    if(dataMap.getBoolean("isThirdPartyCompDigital")){
                                        prefEditor.putBoolean("isDigitalSwitch", false).commit();
                                    }
                                }

                                if(dataMap.containsKey("isThirdPartyCompDate")) {
                                    prefEditor.putBoolean("isThirdPartyCompDate", dataMap.getBoolean("isThirdPartyCompDate")).commit();

                                    if(dataMap.getBoolean("isThirdPartyCompDate")){
                                        prefEditor.putBoolean("isDateSwitch", false).commit();
                                    }
                                }

                                if(dataMap.containsKey("isThirdPartyCompWatch")) {
                                    prefEditor.putBoolean("isThirdPartyCompWatch", dataMap.getBoolean("isThirdPartyCompWatch")).commit();

                                    if(dataMap.getBoolean("isThirdPartyCompWatch")){
                                        // The watch flag turns off both the watch switch and the
                                        // phone switch.
                                        prefEditor.putBoolean("isWatchSwitch", false).commit();
                                        prefEditor.putBoolean("isPhoneSwitch", false).commit();
                                    }
                                }

                                if(dataMap.containsKey("isThirdPartyCompPhone")){
                                    prefEditor.putBoolean("isThirdPartyCompPhone", dataMap.getBoolean("isThirdPartyCompPhone")).commit();

                                    if(dataMap.getBoolean("isThirdPartyCompPhone")){
                                        prefEditor.putBoolean("isPhoneSwitch", false).commit();
                                    }
                                }

                                if(dataMap.containsKey("isThirdPartyCompWeather")) {
                                    prefEditor.putBoolean("isThirdPartyCompWeather", dataMap.getBoolean("isThirdPartyCompWeather")).commit();

                                    if(dataMap.getBoolean("isThirdPartyCompWeather")){
                                        prefEditor.putBoolean("isWeatherSwitch", false).commit();
                                    }
                                }

                                if(dataMap.containsKey("isThirdPartyCompStep")) {
                                    prefEditor.putBoolean("isThirdPartyCompStep", dataMap.getBoolean("isThirdPartyCompStep")).commit();

                                    if(dataMap.getBoolean("isThirdPartyCompStep")){
                                        // A true step flag turns off the weather switch as well as
                                        // the step switch.
                                        prefEditor.putBoolean("isWeatherSwitch", false).commit();
                                        prefEditor.putBoolean("isStepSwitch", false).commit();
                                    }
                                }

                                // Switch values are split by value: true overwrites isDateSwitch,
                                // while false is kept only in isDateSwitchTemp and leaves
                                // isDateSwitch as it was. Example: stored true and incoming false
                                // give isDateSwitch true and isDateSwitchTemp false. The next five
                                // switches follow the same pattern.
                                if(dataMap.containsKey("isDateSwitch")){
                                    if(dataMap.getBoolean("isDateSwitch")){
                                        prefEditor.putBoolean("isDateSwitch", dataMap.getBoolean("isDateSwitch")).commit();
                                    } else {
                                        prefEditor.putBoolean("isDateSwitchTemp", dataMap.getBoolean("isDateSwitch")).commit();
                                    }
                                }

                                if(dataMap.containsKey("isDigitalSwitch")){
                                    if(dataMap.getBoolean("isDigitalSwitch")){
                                        prefEditor.putBoolean("isDigitalSwitch", dataMap.getBoolean("isDigitalSwitch")).commit();
                                    } else {
                                        prefEditor.putBoolean("isDigitalSwitchTemp", dataMap.getBoolean("isDigitalSwitch")).commit();
                                    }
                                }

                                if(dataMap.containsKey("isWatchSwitch")){
                                    if(dataMap.getBoolean("isWatchSwitch")){
                                        prefEditor.putBoolean("isWatchSwitch", dataMap.getBoolean("isWatchSwitch")).commit();
                                    } else {
                                        prefEditor.putBoolean("isWatchSwitchTemp", dataMap.getBoolean("isWatchSwitch")).commit();
                                    }
                                }

                                if(dataMap.containsKey("isPhoneSwitch")){
                                    if(dataMap.getBoolean("isPhoneSwitch")){
                                        prefEditor.putBoolean("isPhoneSwitch", dataMap.getBoolean("isPhoneSwitch")).commit();
                                    } else {
                                        prefEditor.putBoolean("isPhoneSwitchTemp", dataMap.getBoolean("isPhoneSwitch")).commit();
                                    }
                                }

                                if(dataMap.containsKey("isStepSwitch")){
                                    if(dataMap.getBoolean("isStepSwitch")){
                                        prefEditor.putBoolean("isStepSwitch", dataMap.getBoolean("isStepSwitch")).commit();
                                    } else {
                                        prefEditor.putBoolean("isStepSwitchTemp", dataMap.getBoolean("isStepSwitch")).commit();
                                    }
                                }

                                if(dataMap.containsKey("isWeatherSwitch")){
                                    if(dataMap.getBoolean("isWeatherSwitch")){
                                        prefEditor.putBoolean("isWeatherSwitch", dataMap.getBoolean("isWeatherSwitch")).commit();
                                    } else {
                                        prefEditor.putBoolean("isWeatherSwitchTemp", dataMap.getBoolean("isWeatherSwitch")).commit();
                                    }
                                }

                                // From here on the settings are plain one-to-one copies with no
                                // range or value checks.
                                if(dataMap.containsKey("isArmyTimeSwitch")){
                                    prefEditor.putBoolean("isArmyTimeSwitch", dataMap.getBoolean("isArmyTimeSwitch")).commit();
                                }

                                if(dataMap.containsKey("isAnalogSwitch")){
                                    prefEditor.putBoolean("isAnalogSwitch", dataMap.getBoolean("isAnalogSwitch")).commit();
                                }

                                if(dataMap.containsKey("isHourlyVibrateSwitch")){
                                    prefEditor.putBoolean("isHourlyVibrateSwitch", dataMap.getBoolean("isHourlyVibrateSwitch")).commit();
                                }

                                if(dataMap.containsKey("isUnreadNotificationsSwitch")){
                                    prefEditor.putBoolean("isUnreadNotificationsSwitch", dataMap.getBoolean("isUnreadNotificationsSwitch")).commit();
                                }

                                if(dataMap.containsKey("isSmoothSwitch")){
                                    prefEditor.putBoolean("isSmoothSwitch", dataMap.getBoolean("isSmoothSwitch")).commit();
                                }

                                if(dataMap.containsKey("analogTimeZoneSelectedId")){
                                    prefEditor.putString("analogTimeZoneSelectedId", dataMap.getString("analogTimeZoneSelectedId")).commit();
                                }

                                if(dataMap.containsKey("digitalTimeZoneSelectedId")){
                                    prefEditor.putString("digitalTimeZoneSelectedId", dataMap.getString("digitalTimeZoneSelectedId")).commit();
                                }

                                if(dataMap.containsKey("touchDigitalAction")){
                                    // Int settings such as touchDigitalAction, dateFormat,
                                    // screenMode and awakeTime are stored exactly as received.
                                    prefEditor.putInt("touchDigitalAction", dataMap.getInt("touchDigitalAction")).commit();
                                }

                                if(dataMap.containsKey("dateFormat")){
                                    prefEditor.putInt("dateFormat", dataMap.getInt("dateFormat")).commit();
                                }

                                if(dataMap.containsKey("screenMode")){
                                    prefEditor.putInt("screenMode", dataMap.getInt("screenMode")).commit();
                                }

                                if(dataMap.containsKey("isDrawCompsSwitch")){
                                    prefEditor.putBoolean("isDrawCompsSwitch", dataMap.getBoolean("isDrawCompsSwitch")).commit();
                                }

                                if(dataMap.containsKey("awakeTime")){
                                    prefEditor.putInt("awakeTime", dataMap.getInt("awakeTime")).commit();
                                }

                                if(dataMap.containsKey("isInteractiveOptionsSwitch")){
                                    prefEditor.putBoolean("isInteractiveOptionsSwitch", dataMap.getBoolean("isInteractiveOptionsSwitch")).commit();
                                }

                                if(dataMap.containsKey("isLargePeek")){
                                    prefEditor.putBoolean("isLargePeek", dataMap.getBoolean("isLargePeek")).commit();
                                }

                                if(dataMap.containsKey("isGlowSwitch")){
                                    prefEditor.putBoolean("isGlowSwitch", dataMap.getBoolean("isGlowSwitch")).commit();
                                }

                                if(dataMap.containsKey("isBackgroundSwitch")){
                                    prefEditor.putBoolean("isBackgroundSwitch", dataMap.getBoolean("isBackgroundSwitch")).commit();
                                }

                                if(dataMap.containsKey("isBackground1Switch")){
                                    prefEditor.putBoolean("isBackground1Switch", dataMap.getBoolean("isBackground1Switch")).commit();
                                }

                                if(dataMap.containsKey("isBackground2Switch")){
                                    prefEditor.putBoolean("isBackground2Switch", dataMap.getBoolean("isBackground2Switch")).commit();
                                }

                                if(dataMap.containsKey("isAlwaysAmbient")){
                                    prefEditor.putBoolean("isAlwaysAmbient", dataMap.getBoolean("isAlwaysAmbient")).commit();
                                }

                                if(dataMap.containsKey("isNumbersSwitch")){
                                    prefEditor.putBoolean("isNumbersSwitch", dataMap.getBoolean("isNumbersSwitch")).commit();
                                }

                                if(dataMap.containsKey("isAnimated")){
                                    prefEditor.putBoolean("isAnimated", dataMap.getBoolean("isAnimated")).commit();
                                }

                                if(dataMap.containsKey("isAnalogAnimated")){
                                    prefEditor.putBoolean("isAnalogAnimated", dataMap.getBoolean("isAnalogAnimated")).commit();
                                }

                                if(dataMap.containsKey("backgroundColorPicker")){
                                    // Color picker values are stored as the received ints with no
                                    // conversion.
                                    prefEditor.putInt("backgroundColorPicker", dataMap.getInt("backgroundColorPicker")).commit();
                                }

                                if(dataMap.containsKey("glowColorPicker")){
                                    prefEditor.putInt("glowColorPicker", dataMap.getInt("glowColorPicker")).commit();
                                }

                                if(dataMap.containsKey("highlight2ColorPicker")){
                                    prefEditor.putInt("highlight2ColorPicker", dataMap.getInt("highlight2ColorPicker")).commit();
                                }

                                if(dataMap.containsKey("ambientColorPicker")){
                                    prefEditor.putInt("ambientColorPicker", dataMap.getInt("ambientColorPicker")).commit();
                                }

                                if(dataMap.containsKey("numberColorPicker")){
                                    prefEditor.putInt("numberColorPicker", dataMap.getInt("numberColorPicker")).commit();
                                }

                                if(dataMap.containsKey("secondsColorPicker")){
                                    prefEditor.putInt("secondsColorPicker", dataMap.getInt("secondsColorPicker")).commit();
                                }

                                if(dataMap.containsKey("minutesColorPicker")){
                                    prefEditor.putInt("minutesColorPicker", dataMap.getInt("minutesColorPicker")).commit();
                                }

                                if(dataMap.containsKey("textColorPicker")){
                                    prefEditor.putInt("textColorPicker", dataMap.getInt("textColorPicker")).commit();
                                }

                                if(dataMap.containsKey("hoursColorPicker")){
                                    prefEditor.putInt("hoursColorPicker", dataMap.getInt("hoursColorPicker")).commit();
                                }

                                if(dataMap.containsKey("animationSpeed")){
                                    prefEditor.putInt("animationSpeed", dataMap.getInt("animationSpeed")).commit();
                                }

                                if(dataMap.containsKey("isCelciusRadio")){
                                    prefEditor.putBoolean("isCelciusRadio", dataMap.getBoolean("isCelciusRadio")).commit();
                                }

                                if(dataMap.containsKey("isRomanRadio")){
                                    prefEditor.putBoolean("isRomanRadio", dataMap.getBoolean("isRomanRadio")).commit();
                                }
                            } else if (dataMap.containsKey("syncCompDataToPhone")) {
                                Log.d(TAG, "syncCompDataToPhone");

                                // complicationId picks the preference prefix, and every case
                                // passes the same six fields; an id with no matching case saves
                                // nothing.
                                switch (dataMap.getInt("complicationId")) {
                                    case 0: //Digital
                                        saveCompData("COMPLICATION_DIGITAL",
                                                dataMap.getAsset("iconImage"),
                                                dataMap.getString("string1"),
                                                dataMap.getString("string2"),
                                                dataMap.getFloatArray("rangeArray"),
                                                dataMap.getBoolean("isLongText"));
                                        break;
                                    case 1: //Date
                                        saveCompData("COMPLICATION_DATE",
                                                dataMap.getAsset("iconImage"),
                                                dataMap.getString("string1"),
                                                dataMap.getString("string2"),
                                                dataMap.getFloatArray("rangeArray"),
                                                dataMap.getBoolean("isLongText"));
                                        break;
                                    case 2: //Watch
                                        saveCompData("COMPLICATION_WATCH",
                                                dataMap.getAsset("iconImage"),
                                                dataMap.getString("string1"),
                                                dataMap.getString("string2"),
                                                dataMap.getFloatArray("rangeArray"),
                                                dataMap.getBoolean("isLongText"));
                                        break;
                                    case 4: //Weather
                                        saveCompData("COMPLICATION_WEATHER",
                                                dataMap.getAsset("iconImage"),
                                                dataMap.getString("string1"),
                                                dataMap.getString("string2"),
                                                dataMap.getFloatArray("rangeArray"),
                                                dataMap.getBoolean("isLongText"));
                                        break;
                                    case 5: //Steps
                                        saveCompData("COMPLICATION_STEP",
                                                dataMap.getAsset("iconImage"),
                                                dataMap.getString("string1"),
                                                dataMap.getString("string2"),
                                                dataMap.getFloatArray("rangeArray"),
                                                dataMap.getBoolean("isLongText"));
                                        break;
                                }
                            }
                        }
                    }
                }
            }

            // The buffer is released once every event of the delivery has been handled.
            dataEvents.release();
            Log.d( TAG, "isWatchfaceActive: " + sharedPrefs.getBoolean( "isWatchfaceActive", false ) );

        } catch (IllegalArgumentException e){
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Packs one complication's text and range into the preference named by the prefix plus "_DATA"
     * and, when an icon could be loaded, writes it into the icons directory. The leading true or
     * false of the packed value tells whether an icon was loaded; a failed load stores false and
     * leaves any earlier icon file where it was.
     */
    private void saveCompData(String compPrefName, Asset thirdPartyAsset, String string1, String string2, float[] rangeArray, boolean isLongText){
        Log.d(TAG, "saveCompData: isLongText: " + isLongText);

        // Can block for up to 5 seconds while connecting and returns null on any failure, which
        // leads to the false branch below.
        Bitmap compBitmap = loadBitmapFromAsset(thirdPartyAsset);

        // Null texts become "-", so the packed value keeps its field count.
        String mString1 = convertString(string1);
        String mString2 = convertString(string2);

        // -1 marks absent range data and is used when rangeArray is null or has fewer than three
        // entries; entries past the third are ignored. Floats print with a decimal point, so the
        // default appears as -1.0.
        float rangeValue = -1, rangeMin = -1, rangeMax = -1;
        if(rangeArray != null && rangeArray.length >= 3){
            rangeValue = rangeArray[0];
            rangeMin = rangeArray[1];
            rangeMax = rangeArray[2];
        }

        if(compBitmap != null){
            // The stored value is
            // "true_<string1>_<string2>_<value>_<min>_<max>_<isLongText>", for example
            // "true_72_-_12.0_0.0_100.0_false". Fields are joined with "_" without escaping, so a
            // string that itself holds "_" shifts every later field for anyone splitting on "_".
            prefEditor.putString(compPrefName + "_DATA",
                    "true"
                            + "_" + mString1
                            + "_" + mString2
                            + "_" + rangeValue
                            + "_" + rangeMin
                            + "_" + rangeMax
                            + "_" + isLongText).commit();

            // Environment.getDataDirectory() is /data, which gives /data/data/<package>/icons/.
            File iconsDir = new File(Environment.getDataDirectory() + "/data/"
                    + getApplicationContext().getPackageName() + "/icons/");

            // Splitting "MeshReVeal_Prefs" on "_" gives "MeshReVeal" at index 0, so the digital
            // complication's icon becomes MeshReVeal_COMPLICATION_DIGITAL_icon.png.
            String[] fileName = SHARED_PREF_NAME.split("_");
            if (!iconsDir.exists()) {
                // The result of mkdirs is not checked; if the directory cannot be made, opening
                // the stream throws and is only logged by the catch below, after the _DATA value
                // was already committed with true.
                iconsDir.mkdirs();
            }
            File iconFile = new File(iconsDir + "/" + fileName[0] + "_" + compPrefName + "_icon.png");

            FileOutputStream fOut = null;
            try {
                //Save the icon
                fOut = new FileOutputStream(iconFile);
                // The stream was opened without append, so an earlier icon for this complication
                // is replaced by the new one.
                compBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing happens in finally so the file descriptor is released even when compress
                // throws.
                try {
                    if(fOut != null){
                        fOut.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // No icon: same layout with a leading false, for example
            // "false_-_-_-1.0_-1.0_-1.0_false" when both strings are null and no range was sent.
            prefEditor.putString(compPrefName + "_DATA",
                    "false"
                            + "_" + mString1
                            + "_" + mString2
                            + "_" + rangeValue
                            + "_" + rangeMin
                            + "_" + rangeMax
                            + "_" + isLongText).commit();
        }
    }

    // get the Bitmap resource
    public Bitmap loadBitmapFromAsset( Asset asset ) {
        // Returns null at once for a null asset, so complications sent without an icon never open
        // a connection.
        if ( asset == null ) {
            return null;
        }

        // blockingConnect waits up to 5000 ms; a timeout or an error gives an unsuccessful result
        // and the method returns null without fetching anything.
        ConnectionResult result =
                googleApiClient.blockingConnect(5000, TimeUnit.MILLISECONDS);
        if (!result.isSuccess()) {
            return null;
        }

        // convert asset into a file descriptor and block until it's ready
        InputStream assetInputStream = Wearable.DataApi.getFdForAsset(
                googleApiClient, asset).await().getInputStream();
        // The client is disconnected as soon as the descriptor result has arrived, before the
        // stream is decoded.
        googleApiClient.disconnect();

        // The input stream is null when the asset could not be resolved.
        if (assetInputStream == null) {
            Log.w(TAG, "Requested an unknown Asset.");
            return null;
        }

        // decode the stream into a bitmap, then close it
        Bitmap bitmap = BitmapFactory.decodeStream(assetInputStream);
        // BitmapFactory.decodeStream returns null for data it cannot decode, which saveCompData
        // treats the same as a missing icon.
        try {
            assetInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    //Save Theme file
    private void saveThemeFile(ArrayList<String> themeLines){
        // Must run first: it assigns colorThemes, which is still null on a fresh instance.
        setupThemeFiles();

        try {
            // FileWriter opened without append truncates the file, so it holds exactly the lines
            // of the latest sync; an empty list leaves an empty file.
            FileWriter writer = new FileWriter(colorThemes);
            for (String line : themeLines) {
                // Each line gets a trailing newline, the last one included.
                writer.append(line + "\n");
            }
            writer.flush();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    //Setup Theme files
    private void setupThemeFiles(){
        // As in saveCompData, index 0 of the split is "MeshReVeal", so the theme file becomes
        // MeshReVeal.thm.
        String[] fileName = SHARED_PREF_NAME.split("_");

        // Resolves to /data/data/<package>/Color Themes/; the space is part of the directory name.
        themesFilePath = new File(Environment.getDataDirectory() + "/data/" +
                getApplicationContext().getPackageName() + "/Color Themes/");

        if(!themesFilePath.exists()){
            // The result of mkdirs is not checked; if the directory is missing, the FileWriter in
            // saveThemeFile throws an IOException that is only printed.
            themesFilePath.mkdirs();
        }

        colorThemes = new File(themesFilePath + "/" + fileName[0] + ".thm");
    }

    private String convertString(String string){
        // Only null is replaced; any other string, including one that contains "_", is returned
        // unchanged.
        return string != null ? string : "-";
    }

    @Override
    public void onConnected(Bundle bundle) {}

    @Override
    public void onConnectionSuspended(int i) {}

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult){}
}
