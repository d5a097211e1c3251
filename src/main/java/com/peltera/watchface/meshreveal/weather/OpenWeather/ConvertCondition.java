package com.peltera.watchface.meshreveal.weather.OpenWeather;

/**
 * Maps an OpenWeatherMap condition id to the weather icon code used by the app.
 * Ids outside the known ranges give 3200 (unknown).
 */

public class ConvertCondition {

    /**
     * The outer ">= 200" check sends every id below 200, zero and negatives included, straight to
     * 3200. Ids inside the 200 to 962 span that no branch lists, such as 233 or 503 to 510 only
     * where not covered, also stay 3200.
     */
    public static int ConvertConditionResult(int ConditionID){
        int Weather = 3200; // ResourceID for unknown;
        // Branches are tried in order and each range is closed at both ends, so an id matches at
        // most one branch. A new range must not overlap an existing one or the earlier branch
        // wins.
        if(ConditionID>=200) {
            if (ConditionID <= 232) {
                Weather = 4; // Thunderstorm
            }
            else if (ConditionID>=300 && ConditionID<=321) {
                Weather = 9; // Drizzle
            }
            else if (ConditionID>=500 && ConditionID<=501) {
                Weather = 11; // Rain
            }
            else if (ConditionID>=502 && ConditionID<=504) {
                Weather = 12; // Heavy Rain
            }
            else if (ConditionID==511){
                Weather = 10; // Freezing Rain
            }
            else if (ConditionID>=520 && ConditionID<=521) {
                Weather = 11; // Shower Rain
            }
            else if (ConditionID>=522 && ConditionID<=531) {
                Weather = 12; // Heavy Shower Rain
            }
            else if (ConditionID==600) {
                Weather = 14; // Light Snow
            }
            else if (ConditionID==601) {
                Weather = 16; // Snow
            }
            else if (ConditionID==602) {
                Weather = 41; // Heavy Snow
            }
            else if (ConditionID>=611 && ConditionID<=612){
                Weather = 8; // Sleet
            }
            else if (ConditionID>=615 && ConditionID<=616){
                Weather = 5; // Rain And Snow
            }
            else if (ConditionID>=620 && ConditionID<=622){
                Weather = 10; // Shower Snow
            }
            else if (ConditionID>=701 && ConditionID<=771){
                Weather = 15; // Wind
            }
            else if (ConditionID==781){
                Weather = 2; // Tornado
            }
            else if (ConditionID==800){
                Weather = 32; // Sunny
            }
            else if (ConditionID>=801 && ConditionID<=804){
                Weather = 44; // Cloudy
            }
            else if (ConditionID>=900 && ConditionID<=902){
                Weather = 2; // Extreme
            }
            else if (ConditionID==903){
                Weather = 25; // Cold
            }
            else if (ConditionID==904){
                Weather = 36; // Hot
            }
            else if (ConditionID==905){
                Weather = 24; // Windy
            }
            else if (ConditionID==906){
                Weather = 17; // Hail
            }
            else if (ConditionID==951){
                // 951 reuses the cloudy icon 44 rather than the sunny one.
                Weather = 44; // Calm
            }
            else if (ConditionID>=952 && ConditionID<=955){
                Weather = 20; // Light Breeze
            }
            else if (ConditionID==956){
                Weather = 24; // Gentle Breeze
            }
            else if (ConditionID>=957 && ConditionID<=959){
                Weather = 24; // High Wind
            }
            else if (ConditionID==960){
                Weather = 37; // Mild Thunderstorm
            }
            else if (ConditionID==961 || ConditionID==962){
                Weather = 2; // Strong Wind Hurricane
            }
        }
        return Weather;
    }
}
