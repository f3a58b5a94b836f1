/*
 * Holds the fields of one warning, set through its setters. Only text and priority can be read
 * back, so active, the hours, duration, source and date are written but not exposed by any getter
 * here.
 */
package com.solritra.closest.weather;

import java.util.Date;

public class WarningDetails {

    private boolean active;
    /**
     * Priority is a plain int with no range check in its setter.
     */
    private int priority;
    private int startHour;
    private int endHour;
    private int duration;
    private String text;
    private String source;
    private Date date;

    public String getText() {
        return text;
    }

    public int getPriority() {
        return priority;
    }

    //region Setters
    public void setText(String value) {
        this.text = value;
    }

    public void setActive(boolean value) {
        this.active = value;
    }

    public void setDate(Date value) {
        this.date = value;
    }

    public void setDuration(int value) {
        this.duration = value;
    }

    public void setEndHour(int value) {
        this.endHour = value;
    }

    public void setStartHour(int value) {
        this.startHour = value;
    }

    public void setSource(String value) {
        this.source = value;
    }

    public void setPriority(int value) {
        this.priority = value;
    }
    //endregion
}
