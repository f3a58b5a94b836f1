package com.solritra.closest.weather;

public class ServiceConfig {
    public static int MODE_FIRST=1;
    public static int MODE_SECOND=2;

    /**
     * Always 12.
     */
    public static int getMaxForecastDays() {
        return 12;
    }

    /**
     * Plain HTTP. The trailing slash lets method names be appended directly.
     */
    public static String getServiceUrl() {
        return "http://api.forecast-host.example/Service1.svc/";
    }


}
