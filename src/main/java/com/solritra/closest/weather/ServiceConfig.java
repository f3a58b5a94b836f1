package com.solritra.closest.weather;

import java.net.MalformedURLException;
import java.net.URL;

public class ServiceConfig {
    public static int PAGE_DAILY=1;
    public static int PAGE_HOURLY=2;

    /**
     * Always 12.
     */
    public static int getMaxUvIndex() {
        return 12;
    }

    /**
     * Plain HTTP. The trailing slash lets method names be appended directly.
     */
    public static String getServiceUrl() {
        return "http://api.forecast-host.example/Service1.svc/";
    }

    /**
     * Every outside URL is opened through here. When the system property weather.stub.host names
     * a host and port (e.g. 127.0.0.1:8089), the URL goes to http://<that host>/<original host>
     * <original path and query>; unset, the URL stays as written.
     */
    public static URL url(String address) throws MalformedURLException {
        URL url = new URL(address);
        String stubHost = System.getProperty("weather.stub.host");
        if (stubHost == null || stubHost.isEmpty()) return url;
        return new URL("http://" + stubHost + "/" + url.getHost() + url.getFile());
    }


}
