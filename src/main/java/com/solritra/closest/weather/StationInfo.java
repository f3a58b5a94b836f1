/*
 * Plain holder for one weather station: numeric code, name, longitude, latitude, altitude and
 * observation time. The code has a setter but no getter.
 */
package com.solritra.closest.weather;

import java.util.Date;

public class StationInfo {
    private int stationCode;
    private String stationName;
    private double longitude;
    private double latitude;
    private double altitude;
    private Date observedAt;

    public double getAltitude() {
        return altitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public Date getObservedAt() {
        return observedAt;
    }

    public String getStationName() {
        return stationName;
    }

    public void setAltitude(double alt) {
        altitude = alt;
    }

    public void setStationCode(int code) {
        stationCode = code;
    }

    public void setLatitude(double lat) {
        latitude = lat;
    }

    public void setLongitude(double lng) {
        longitude = lng;
    }

    /**
     * Keeps the given Date reference as is, so later changes to that Date object show through
     * getObservedAt.
     */
    public void setObservedAt(Date observedAt) {
        this.observedAt = observedAt;
    }

    public void setStationName(String stationName) {
            this.stationName = stationName;
    }
}
