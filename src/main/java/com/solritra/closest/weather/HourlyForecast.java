/*
 * Holds one hour of forecast as a mutable bean. Each field has a setter, and the fields the list
 * rows and scrolling read also have getters. Measurements such as temperature, pressure, humidity,
 * UV index, cloud cover, precipitation, wind speed, visibility, dew point and apparent temperature
 * are kept as short values. Text fields hold ready-made display strings: date, time, description,
 * summary, wind and note. Nothing is checked or converted on the way in, so each value stays
 * exactly as the caller set it. A field that is never set stays 0 or null.
 */
package com.solritra.closest.weather;

import org.joda.time.DateTime;

public class HourlyForecast
{
    /**
     * HourlyForecastFragment.scrollToHour reads this from the first listed item to work out which
     * row starts each following day.
     */
    private short hour;
    private short dayIndex;
    private String icon;
    private String dateText;
    private String time;
    private String description;
    /**
     * A short holds -32768 to 32767, so a wider or fractional reading must be narrowed by the
     * caller before it is set.
     */
    private short temperature;
    private short pressure;
    private short humidity;
    private String summary;
    private short uvIndex;
    private short cloudCover;
    private short precipitation;
    private String windText;
    private short windSpeed;
    private short visibility;
    private short dewPoint;
    private short apparentTemp;
    /**
     * Joda-Time value. Unlike the date and time strings, it carries an exact instant.
     */
    private DateTime timestamp;
    private String note;

    public void setHour(short hour) {
        this.hour = hour;
    }

    public void setPrecipitation(short precipitation) {
        this.precipitation = precipitation;
    }

    public void setTimestamp(DateTime timestamp) {
        this.timestamp = timestamp;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setDewPoint(short dewPoint) {
        this.dewPoint = dewPoint;
    }

    public void setWindSpeed(short windSpeed) {
        this.windSpeed = windSpeed;
    }

    public void setHumidity(short humidity) {
        this.humidity = humidity;
    }

    public String getIcon() {
        return icon;
    }

    public short getTemperature() {
        return temperature;
    }

    public String getDateText() {
        return dateText;
    }

    public String getTime() {
        return time;
    }

    public short getPressure() {
        return pressure;
    }

    public String getSummary() {
        return summary;
    }

    public short getUvIndex() {
        return uvIndex;
    }

    public short getCloudCover() {
        return cloudCover;
    }

    public String getWindText() {
        return windText;
    }

    public short getVisibility() {
        return visibility;
    }

    public short getHour() {
        return hour;
    }

    public short getPrecipitation() {
        return precipitation;
    }

    public short getWindSpeed() {
        return windSpeed;
    }

    public void setApparentTemp(short apparentTemp) {
        this.apparentTemp = apparentTemp;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setTemperature(short temperature) {
        this.temperature = temperature;
    }

    public void setDayIndex(short dayIndex) {
        this.dayIndex = dayIndex;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDateText(String dateText) {
        this.dateText = dateText;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setPressure(short pressure) {
        this.pressure = pressure;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setUvIndex(short uvIndex) {
        this.uvIndex = uvIndex;
    }

    public void setCloudCover(short cloudCover) {
        this.cloudCover = cloudCover;
    }

    public void setWindText(String windText) {
        this.windText = windText;
    }

    public void setVisibility(short visibility) {
        this.visibility = visibility;
    }
}
