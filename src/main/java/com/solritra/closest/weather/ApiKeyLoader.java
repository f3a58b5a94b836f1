/*
 * Downloads API key lists from the app's own service, whose base URL comes from ServiceConfig, and
 * turns them into string lists. fetchServiceJson appends a method name to the base URL and returns
 * the raw body, and parseKeys reads the array under "<method>Result". loadKeys only returns the
 * weather keys, while loadHereKeys also replaces the geocoder keys in the database, where
 * AlertFetcher.getKeys later reads them.
 */
package com.solritra.closest.weather;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiKeyLoader {

    /**
     * Returns whatever body was read, which is an empty string when the request fails before any
     * line arrives; parseKeys turns that into null. Errors are only printed.
     */
    static String fetchServiceJson(String method) {
        String serviceUrl = ServiceConfig.getServiceUrl() + method;
        StringBuilder sb = new StringBuilder();
        HttpURLConnection urlc = null;
        try {
            urlc = (HttpURLConnection) ServiceConfig.url(serviceUrl).openConnection();
            urlc.setRequestProperty("charset", "utf-8");
            urlc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Waits up to 20 seconds to connect and 25 seconds per read, much longer than the 5
            // seconds the alert request allows.
            urlc.setConnectTimeout(20000);
            urlc.setReadTimeout(25000);
            InputStream is = new BufferedInputStream(urlc.getInputStream());
            BufferedReader rd = new BufferedReader(new InputStreamReader(is,"UTF-8"));
            String line;
            while ((line = rd.readLine()) != null) {
                sb.append(line);
            }
            is.close();
            rd.close();
            urlc.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (urlc != null) {
                urlc.disconnect();
            }
        }
        return sb.toString();
    }

    /**
     * Nothing is stored; the caller gets the keys exactly as the service sent them.
     */
    public static List<String> loadKeys() {
        return parseKeys(fetchServiceJson("wwo_key_list_ver"), "wwo_key_list_ver");
    }

    /**
     * Loads the geocoder key list. The keys come DES-encrypted and are stored as they came
     * (LocationFinder and AlertFetcher decrypt them); when any came, they replace the stored ones,
     * with ids from 1 in list order.
     */
    public static List<String> loadHereKeys(WeatherDatabase db) {
        List<String> keys = parseKeys(fetchServiceJson("here_key_list_ver"), "here_key_list_ver");
        // A null or empty result leaves the stored keys in place, so a failed download does not
        // wipe them.
        if (keys != null && keys.size() > 0) {
            db.clearHereKeys();
            for (int i = 0; i < keys.size(); i++) {
                ApiAccount account = new ApiAccount();
                account.setId(i + 1);
                account.setApiKey(keys.get(i));
                db.insertHereKey(account);
            }
        }
        return keys;
    }

    /**
     * Returns null for null or empty input. Returns an empty or partial list when the JSON lacks
     * "<method>Result" (e.g. "wwo_key_list_verResult") or an entry lacks "key".
     */
    private static List<String> parseKeys(String jsonString, String method) {
        List<String> keys = null;
        if (jsonString != null && !jsonString.isEmpty()) {
            keys = new ArrayList<String>();
            try {
                JSONObject jsonObj = new JSONObject(jsonString);
                JSONArray keyArr = jsonObj.getJSONArray(method + "Result");
                for (int i = 0; i < keyArr.length(); i++) {
                    JSONObject obj = keyArr.getJSONObject(i);
                    String key = obj.getString("key");
                    keys.add(key);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return keys;
    }
}
