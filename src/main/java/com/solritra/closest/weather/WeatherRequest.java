package com.solritra.closest.weather;

/**
 * What a screen, widget or the notification asks WeatherService for. latitude and longitude "0",
 * null or empty mean the request has no coordinates and place is the query.
 */
public class WeatherRequest {

    private String place;
    private String latitude;
    private String longitude;
    private String source;
    private String flag;
    private String coordinates;

    public WeatherRequest(String place, String latitude, String longitude, String source, String flag, String coordinates) {
        this.place = place;
        this.latitude = latitude;
        this.longitude = longitude;
        this.source = source;
        this.flag = flag;
        this.coordinates = coordinates;
    }

    public String getPlace() {
        return place;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getSource() {
        return source;
    }

    public String getFlag() {
        return flag;
    }

    public String getCoordinates() {
        return coordinates;
    }
}
