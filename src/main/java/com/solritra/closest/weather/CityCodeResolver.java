package com.solritra.closest.weather;

/**
 * Turns a place name into the weather API's place query when there are no coordinates.
 */
public class CityCodeResolver {

    /**
     * The text before the first comma, trimmed: "Ankara, Türkiye" gives "Ankara". null stays
     * null.
     */
    public static String resolveCityCode(String placeName) {
        if (placeName == null)
            return null;
        int i = placeName.indexOf(",");
        return (i >= 0 ? placeName.substring(0, i) : placeName).trim();
    }
}
