package com.solritra.closest.weather;

import java.util.Date;

/**
 * One row of the onemli_gunler table, as SpecialDayService parses it and WeatherDatabase stores
 * it. The id is set from the service and the table but has no getter.
 */
public class ImportantDay {

    private int id;
    private String dayName;
    private String text;
    private String description;
    private String message;
    private String miniMessage;
    private String imageId;
    private Date startDate;
    private Date endDate;
    private short showCount;
    private short maxShowCount;
    private short versionCode;
    private short type;
    private boolean dateRestricted;

    public String getDayName() {
        return dayName;
    }

    public String getText() {
        return text;
    }

    public String getDescription() {
        return description;
    }

    public String getMessage() {
        return message;
    }

    public String getMiniMessage() {
        return miniMessage;
    }

    public String getImageId() {
        return imageId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public short getShowCount() {
        return showCount;
    }

    public short getMaxShowCount() {
        return maxShowCount;
    }

    public short getVersionCode() {
        return versionCode;
    }

    public short getType() {
        return type;
    }

    public boolean isDateRestricted() {
        return dateRestricted;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setDayName(String dayName) {
        this.dayName = dayName;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMiniMessage(String miniMessage) {
        this.miniMessage = miniMessage;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setShowCount(short showCount) {
        this.showCount = showCount;
    }

    public void setMaxShowCount(short maxShowCount) {
        this.maxShowCount = maxShowCount;
    }

    public void setVersionCode(short versionCode) {
        this.versionCode = versionCode;
    }

    public void setType(short type) {
        this.type = type;
    }

    public void setDateRestricted(boolean dateRestricted) {
        this.dateRestricted = dateRestricted;
    }
}
