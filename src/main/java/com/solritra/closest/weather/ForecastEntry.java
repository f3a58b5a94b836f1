/*
 * Holds one forecast row as plain fields with getters and setters and no logic; ForecastAdapter
 * reads it to fill a list row. The code value has a setter but no getter, so nothing shown reads
 * it back.
 */
package com.solritra.closest.weather;

import java.util.Date;

public class ForecastEntry {

    private String title;
    private String iconName;
    private String timeZoneId;

    /**
     * Temperatures are floats, but ForecastAdapter shows them cast to int, which drops the
     * fraction toward zero, so 23.8 shows as 23 and -1.5 as -1.
     */
    private float minTemp;
    private float maxTemp;

    private int code;
    private int dayOffset;
    private int windSpeed;
    private int windDirection;
    private int humidity;

    /**
     * ForecastAdapter.getView calls getDate().getTime() for every row, so the date must be set
     * before an entry reaches the adapter.
     */
    private Date date;

    public String getIconName() {
        return iconName;
    }

    public float getMaxTemp() {
        return maxTemp;
    }

    public float getMinTemp() {
        return minTemp;
    }

    public int getHumidity() {
        return humidity;
    }

    public int getDayOffset() {
        return dayOffset;
    }

    public String getTitle() {
        return title;
    }

    public int getWindSpeed() {
        return windSpeed;
    }

    public int getWindDirection() {
        return windDirection;
    }

    public Date getDate() {
        return date;
    }

    public String getTimeZoneId() {
        return timeZoneId;
    }

    public void setIconName(String value) {
        this.iconName = value;
    }

    public void setMaxTemp(float value) {
        this.maxTemp = value;
    }

    public void setMinTemp(float value) {
        this.minTemp = value;
    }

    public void setCode(int value) {
        this.code = value;
    }

    public void setHumidity(int value) {
        this.humidity = value;
    }

    public void setDayOffset(int value) {
        this.dayOffset = value;
    }

    public void setTitle(String value) {
        this.title = value;
    }

    public void setWindSpeed(int value) {
        this.windSpeed = value;
    }

    public void setWindDirection(int value) {
        this.windDirection = value;
    }

    public void setDate(Date value) {
        this.date = value;
    }

    public void setTimeZoneId(String value) {
        this.timeZoneId = value;
    }
}
