/*
 * Plain holder for one forecast entry: time label, icon resource name, maximum and minimum
 * temperature, a Joda timestamp and further measurements. The widget grid reads only the label,
 * temperatures and icon; wind speed, humidity, pressure, weather code, summary and description
 * have setters but no getters. The constructor is package-private, so entries are created inside
 * this package.
 */
package com.solritra.closest.weather;

import org.joda.time.DateTime;

public class ForecastItem {
    private String description;
    private int weatherCode;
    private int humidity;
    private String icon;
    private int pressure;
    private String summary;
    private String timeLabel;
    private DateTime timestamp;
    /**
     * Floats; the widget truncates them to whole numbers for display.
     */
    private float maxTemp;
    private float minTemp;
    private int windSpeed;


    ForecastItem() {

    }

    public String getTimeLabel() {
        return timeLabel;
    }

    public String getIcon() {
        return icon;
    }

    public float getMaxTemp() {
        return maxTemp;
    }

    public float getMinTemp() {
        return minTemp;
    }

    public DateTime getTimestamp() {
        return timestamp;
    }

    public void setTimeLabel(String label) {
        timeLabel = label;
    }

    public void setIcon(String icn) {
        icon = icn;
    }

    public void setMaxTemp(float mx) {
        maxTemp = mx;
    }

    public void setMinTemp(float mn) {
        minTemp = mn;
    }

    public void setWindSpeed(int speed) {
        windSpeed = speed;
    }

    public void setHumidity(int hum) {
        humidity = hum;
    }

    public void setPressure(int prs) {
        pressure = prs;
    }

    public void setWeatherCode(int wc) {
        weatherCode = wc;
    }

    public void setSummary(String summ) {
        summary = summ;
    }

    public void setTimestamp(DateTime dt) {
        timestamp = dt;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
