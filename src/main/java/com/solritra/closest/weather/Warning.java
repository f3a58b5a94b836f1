package com.solritra.closest.weather;

/**
 * One row of the warning list: its text and the period it covers.
 */
public class Warning {

    private String text;
    private String period;

    public Warning(String text, String period) {
        this.text = text;
        this.period = period;
    }

    public String getText() {
        return text;
    }

    public String getPeriod() {
        return period;
    }
}
