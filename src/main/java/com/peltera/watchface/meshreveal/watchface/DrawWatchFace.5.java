package com.peltera.watchface.meshreveal.watchface;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;
import android.util.SparseArray;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Complex Class to draw watchface-face
 */

public class DrawWatchFace implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    // Colour tint paint for ambient mode
    private Paint ambientColorTintPaint;

    private Bitmap digitalWingBitmap, digitalWingAmbientBitmap, digitalWingShadowBitmap,
            dateWingBitmap, dateWingAmbientBitmap, dateWingShadowBitmap,
            stepWingBitmap, stepWingAmbientBitmap, stepWingShadowBitmap,
            batteryWingBitmap, batteryWingAmbientBitmap, batteryWingShadowBitmap;

    // Arrays for animation states
    private SparseArray<Boolean> isAnimatingArray;
    private SparseArray<Boolean> isArrivingArray;
    private SparseArray<Boolean> isCompActiveArray;
    private SparseArray<Boolean> showWingArray;
    private SparseArray<Float> compXCenterArray;
    private SparseArray<Float> compYCenterArray;
    private SparseArray<Float> tempAnimateArray;

    private boolean isDigitalSwitchTemp, isDateSwitchTemp, isStepSwitchTemp, isPhoneSwitchTemp,
            isWeatherSwitchTemp, isWatchSwitchTemp,
            isDigitalCompSwitch, isDateCompSwitch, isStepCompSwitch, isWatchCompSwitch;

    private int screenWidth, screenHeight;

    private Paint backgroundBitmapPaint;

    /**
     * Complication ids handled by the wing animations. Each id maps to a wing slot in the position
     * and visibility arrays: 0 uses slot 6, 1 uses slot 7, 2 uses slot 8 and 5 uses slot 9.
     */
    public static final int COMPLICATION_IDS[] = {2, 5, 0, 1};

    private SharedPreferences sharedPrefs;
    private SharedPreferences.Editor prefEditor;

    private boolean drawAmbient, isWidget;

    /**
     * Snaps a wing to its final position and sets its visibility. After an arriving animation the
     * wing sits fully off screen, half its size past the edge, and is hidden. Otherwise it returns
     * to the rest position saved in tempAnimateArray, is shown, and the matching switch
     * preferences are cleared.
     */
    private void endAnimation(int compId, boolean isArriving) {
        Log.d("DrawWatchFace", "endAnimation: ");
        if (isArriving) {
            switch (compId) {
                case 0:
                    // Half the wing height above the top edge puts the whole wing just out of
                    // view, because wings are drawn centred on these coordinates.
                    compYCenterArray.put(6, 0 - digitalWingBitmap.getHeight() * .5f);
                    showWingArray.put(6, false);
                    break;
                case 1:
                    compYCenterArray.put(7, (float) screenHeight + dateWingBitmap.getHeight() * .5f);
                    showWingArray.put(7, false);
                    break;
                case 2:
                    compXCenterArray.put(8, 0 - batteryWingBitmap.getWidth() * 0.5f);
                    showWingArray.put(8, false);
                    break;
                case 5:
                    compXCenterArray.put(9, (float) screenWidth + stepWingBitmap.getWidth() * .5f);
                    showWingArray.put(9, false);
                    break;
            }
        } else {
            switch (compId) {
                case 0:
                    compYCenterArray.put(6, tempAnimateArray.get(6));
                    showWingArray.put(6, true);
                    // commit() writes the preference synchronously. Each key is committed
                    // separately, one write per line.
                    prefEditor.putBoolean("isDigitalSwitch", false).commit();
                    prefEditor.putBoolean("isThirdPartyCompDigital", false).commit();
                    break;
                case 1:
                    compYCenterArray.put(7, tempAnimateArray.get(7));
                    showWingArray.put(7, true);
                    prefEditor.putBoolean("isDateSwitch", false).commit();
                    prefEditor.putBoolean("isThirdPartyCompDate", false).commit();
                    break;
                case 2:
                    compXCenterArray.put(8, tempAnimateArray.get(8));
                    showWingArray.put(8, true);
                    prefEditor.putBoolean("isWatchSwitch", false).commit();
                    prefEditor.putBoolean("isPhoneSwitch", false).commit();
                    prefEditor.putBoolean("isThirdPartyCompWatch", false).commit();
                    break;
                case 5:
                    compXCenterArray.put(9, tempAnimateArray.get(9));
                    showWingArray.put(9, true);
                    prefEditor.putBoolean("isWeatherSwitch", false).commit();
                    prefEditor.putBoolean("isStepSwitch", false).commit();
                    prefEditor.putBoolean("isThirdPartyCompStep", false).commit();
                    break;
            }
        }
        // Clearing this flag reopens the id to animationCheck and stops isAnimatingPlate from
        // counting it.
        isAnimatingArray.put(compId, false);
        // The stored direction is flipped, so the next animation for this id runs the opposite way
        // from the one that just finished.
        isArrivingArray.put(compId, !isArriving);
        isCompActiveArray.put(compId, isCompActive(compId));
    }

    /**
     * Reports whether any of the four wing complications is still moving. isAnimatingArray must
     * hold an entry for every id in COMPLICATION_IDS, because unboxing a missing entry throws.
     */
    private boolean isAnimatingPlate() {
        for (int compId : COMPLICATION_IDS)
            if (isAnimatingArray.get(compId))
                return true;
        return false;
    }

    /**
     * Advances one wing animation by a single step. When animation is disabled, on a widget, or in
     * always-ambient mode, it jumps straight to the end state through endAnimation.
     */
    private void animateComp(int compId, boolean isArriving) {
        // Integer division makes the step depend on width in 300 px bands. For example, a 400 px
        // screen gives (400 / 300) * 3 = 3 px per step, and a 600 px screen gives 6 px. Screens
        // narrower than 300 px give a step of 0, so the position never changes until animation is
        // switched off.
        int animationSpeed = (screenWidth / 300) * 3;
        if (sharedPrefs.getBoolean("isAnimated", false) && !isWidget && !sharedPrefs.getBoolean("isAlwaysAmbient", false)) {
            if (isArriving) {
                switch (compId) {
                    case 0:
                        // A move that would pass the off-screen limit ends the animation at the
                        // limit instead of overshooting it.
                        if (compYCenterArray.get(6) - animationSpeed > 0 - digitalWingBitmap.getHeight() * .5f) {
                            compYCenterArray.put(6, compYCenterArray.get(6) - animationSpeed);
                        } else {
                            endAnimation(compId, isArriving);
                        }
                        break;
                    case 1:
                        if (compYCenterArray.get(7) + animationSpeed < (float) screenHeight + dateWingBitmap.getHeight() * .5f) {
                            compYCenterArray.put(7,compYCenterArray.get(7) + animationSpeed);
                        } else {
                            endAnimation(compId, isArriving);
                        }
                        break;
                    case 2:
                        if (compXCenterArray.get(8) - animationSpeed > 0 - batteryWingBitmap.getWidth() * 0.5f){
                            compXCenterArray.put(8, compXCenterArray.get(8) - animationSpeed);
                        } else {
                            endAnimation(compId, isArriving);
                        }
                        break;
                    case 5:
                        if (compXCenterArray.get(9) + animationSpeed < (float) screenWidth + stepWingBitmap.getWidth() * .5f) {
                            compXCenterArray.put(9,compXCenterArray.get(9) + animationSpeed);
                        } else {
                            endAnimation(compId, isArriving);
                        }
                        break;
                }
            } else {
                switch (compId) {
                    case 0:
                        // On the return trip the wing moves back toward its saved rest position.
                        // The last step that would reach or pass that position is replaced by
                        // endAnimation, which places the wing exactly there.
                        if (compYCenterArray.get(6) + animationSpeed < tempAnimateArray.get(6)) {
                            compYCenterArray.put(6, compYCenterArray.get(6) + animationSpeed);
                        } else {
                            endAnimation(compId, isArriving);
                        }
                        break;
                    case 1:
                        if (compYCenterArray.get(7) - animationSpeed > tempAnimateArray.get(7)) {
                            compYCenterArray.put(7, compYCenterArray.get(7) - animationSpeed);
                        } else {
                            endAnimation(compId, isArriving);
                        }
                        break;
                    case 2:
                        if (compXCenterArray.get(8) + animationSpeed < tempAnimateArray.get(8)) {
                            compXCenterArray.put(8, compXCenterArray.get(8) + animationSpeed);
                        } else {
                            endAnimation(compId, isArriving);
                        }
                        break;
                    case 5:
                        if (compXCenterArray.get(9) - animationSpeed > tempAnimateArray.get(9)) {
                            compXCenterArray.put(9, compXCenterArray.get(9) - animationSpeed);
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
     * Entry point for re-checking a complication after its switch values change. Any exception,
     * including a NullPointerException from unboxing a missing SparseArray entry, is caught and
     * printed, so a bad state skips the update instead of crashing the draw path.
     */
    public void updateAnimations(int compId) {
        Log.d("DrawWatchFace", "updateAnimations: ");
        try {
            switch (compId) {
                case 0:
                    animationCheck(0, isDigitalSwitchTemp);
                    break;
                case 1:
                    animationCheck(1, isDateSwitchTemp);
                    break;
                case 2:
                    // Ids 2 and 5 each have two switches. Both checks run only when nothing is
                    // animating, but the first check can start an animation and so block the
                    // second.
                    if (!isAnimatingArray.get(2)) {
                        animationCheck(2, isWatchSwitchTemp);
                        animationCheck(2, isPhoneSwitchTemp);
                    }
                    break;
                case 5:
                    if (!isAnimatingArray.get(5)) {
                        animationCheck(5, isStepSwitchTemp);
                        animationCheck(5, isWeatherSwitchTemp);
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
     * Starts an animation only when the wanted state differs from the current one. A true switch
     * starts one only if the complication is inactive. A false switch starts one only if the
     * complication is active and every related switch, including the complication switch, is off.
     */
    private void animationCheck(int compId, boolean isSwitchTemp) {
        Log.d("DrawWatchFace", "animationCheck: ");
            // Only the four wing complications are animated
            if ((compId == 0 || compId == 1 || compId == 2 || compId == 5) && !isAnimatingArray.get(compId)) {
                if (isSwitchTemp) {
                    if (!isCompActiveArray.get(compId)) {
                        switch (compId) {
                            case 0:
                                if (isDigitalSwitchTemp || isDigitalCompSwitch) {
                                    startAnimation(compId, isSwitchTemp);
                                }
                                break;
                            case 1:
                                if (isDateSwitchTemp || isDateCompSwitch) {
                                    startAnimation(compId, isSwitchTemp);
                                }
                                break;
                            case 2:
                                // The combined condition also counts the other switch that shares
                                // this wing, so it can hold even when this call's own switch value
                                // differs.
                                if (isWatchSwitchTemp || isPhoneSwitchTemp || isWatchCompSwitch) {
                                    startAnimation(compId, isSwitchTemp);
                                }
                                break;
                            case 5:
                                if (isWeatherSwitchTemp || isStepSwitchTemp || isStepCompSwitch) {
                                    startAnimation(compId, isSwitchTemp);
                                }
                                break;
                        }
                    }
                } else {
                    if (isCompActiveArray.get(compId)) {
                        switch (compId) {
                            case 0:
                                if (!isDigitalSwitchTemp && !isDigitalCompSwitch) {
                                    startAnimation(compId, isSwitchTemp);
                                }
                                break;
                            case 1:
                                if (!isDateSwitchTemp && !isDateCompSwitch) {
                                    startAnimation(compId, isSwitchTemp);
                                }
                                break;
                            case 2:
                                // A wing with two switches starts this animation only once both of
                                // them and the complication switch are off.
                                if (!isWatchSwitchTemp && !isPhoneSwitchTemp && !isWatchCompSwitch) {
                                    startAnimation(compId, isSwitchTemp);
                                }
                                break;
                            case 5:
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
     * Shadows are drawn only in interactive mode, and only while the wing is shown. This is meant
     * to be called before drawCompWings so the shadow sits underneath.
     */
    private void drawCompWingShadows(Canvas canvas, int compId) {
        switch (compId) {
            case 0:
                if (showWingArray.get(6) && !drawAmbient) {
                canvas.drawBitmap(digitalWingShadowBitmap,
                        compXCenterArray.get(6) - digitalWingShadowBitmap.getWidth() / 2,
                        compYCenterArray.get(6) - digitalWingShadowBitmap.getHeight() / 2, backgroundBitmapPaint);
                }
                break;
            case 1:
                if (showWingArray.get(7) && !drawAmbient) {
                canvas.drawBitmap(dateWingShadowBitmap,
                        compXCenterArray.get(7) - dateWingShadowBitmap.getWidth() / 2,
                        compYCenterArray.get(7) - dateWingShadowBitmap.getHeight() / 2, backgroundBitmapPaint);
                }
                break;
            case 2:
                if (showWingArray.get(8) && !drawAmbient) {
                canvas.drawBitmap(batteryWingShadowBitmap,
                        compXCenterArray.get(8) - batteryWingShadowBitmap.getWidth() / 2,
                        compYCenterArray.get(8) - batteryWingShadowBitmap.getHeight() / 2, backgroundBitmapPaint);
                }
                break;
            case 5:
                if (showWingArray.get(9) && !drawAmbient) {
                canvas.drawBitmap(stepWingShadowBitmap,
                        compXCenterArray.get(9) - stepWingShadowBitmap.getWidth() / 2,
                        compYCenterArray.get(9) - stepWingShadowBitmap.getHeight() / 2, backgroundBitmapPaint);
                }
                break;
        }
    }

    /**
     * Draws the wing centred on its current animated position. In ambient mode the ambient bitmap
     * is drawn with the tint paint; otherwise the full-colour bitmap is drawn.
     */
    private void drawCompWings(Canvas canvas, int compId) {
        switch(compId) {
            case 0:
                // A hidden wing draws nothing, which is the state after an arriving animation
                // ends.
                if (showWingArray.get(6)) {
                    if (drawAmbient)
                        canvas.drawBitmap(digitalWingAmbientBitmap,
                                compXCenterArray.get(6) - digitalWingAmbientBitmap.getWidth() / 2,
                                compYCenterArray.get(6) - digitalWingAmbientBitmap.getHeight() / 2, ambientColorTintPaint);
                    else
                        canvas.drawBitmap(digitalWingBitmap,
                                compXCenterArray.get(6) - digitalWingBitmap.getWidth() / 2,
                                compYCenterArray.get(6) - digitalWingBitmap.getHeight() / 2, backgroundBitmapPaint);
                }
                break;
            case 1:
                if (showWingArray.get(7)) {
                    if (drawAmbient)
                        canvas.drawBitmap(dateWingAmbientBitmap,
                                compXCenterArray.get(7) - dateWingAmbientBitmap.getWidth() / 2,
                                compYCenterArray.get(7) - dateWingAmbientBitmap.getHeight() / 2, ambientColorTintPaint);
                    else
                        canvas.drawBitmap(dateWingBitmap,
                                compXCenterArray.get(7) - dateWingBitmap.getWidth() / 2,
                                compYCenterArray.get(7) - dateWingBitmap.getHeight() / 2, backgroundBitmapPaint);
                }
                break;
            case 2:
                if (showWingArray.get(8)) {
                    if (drawAmbient)
                        canvas.drawBitmap(batteryWingAmbientBitmap,
                                compXCenterArray.get(8) - batteryWingAmbientBitmap.getWidth() / 2,
                                compYCenterArray.get(8) - batteryWingAmbientBitmap.getHeight() / 2, ambientColorTintPaint);
                    else
                        canvas.drawBitmap(batteryWingBitmap,
                                compXCenterArray.get(8) - batteryWingBitmap.getWidth() / 2,
                                compYCenterArray.get(8) - batteryWingBitmap.getHeight() / 2, backgroundBitmapPaint);
                }
                break;
            case 5:
                if (showWingArray.get(9)) {
                    if (drawAmbient)
                        canvas.drawBitmap(stepWingAmbientBitmap,
                                compXCenterArray.get(9) - stepWingAmbientBitmap.getWidth() / 2,
                                compYCenterArray.get(9) - stepWingAmbientBitmap.getHeight() / 2, ambientColorTintPaint);
                    else
                        canvas.drawBitmap(stepWingBitmap,
                                compXCenterArray.get(9) - stepWingBitmap.getWidth() / 2,
                                compYCenterArray.get(9) - stepWingBitmap.getHeight() / 2, backgroundBitmapPaint);
                }
                break;
        }
    }

}
