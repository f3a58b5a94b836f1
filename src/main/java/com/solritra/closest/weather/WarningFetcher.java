package com.solritra.closest.weather;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import org.json.JSONObject;

/**
 * Reads the update info (newest version code and its notes) from the app's service.
 */
public class WarningFetcher {

    /**
     * Expects {"guncelleme_bilgisi_verResult":{"versionCode":17,"notes":"..."}}. Returns null when
     * the call fails or a field is missing.
     */
    public static WarningDetails fetch() {
        String serviceUrl = ServiceConfig.getServiceUrl() + "guncelleme_bilgisi_ver";
        StringBuilder sb = new StringBuilder();
        HttpURLConnection urlc = null;
        try {
            urlc = (HttpURLConnection) ServiceConfig.url(serviceUrl).openConnection();
            urlc.setRequestProperty("charset", "utf-8");
            urlc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlc.setConnectTimeout(20000);
            urlc.setReadTimeout(25000);
            InputStream is = new BufferedInputStream(urlc.getInputStream());
            BufferedReader rd = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line;
            while ((line = rd.readLine()) != null) {
                sb.append(line);
            }
            rd.close();

            JSONObject result = new JSONObject(sb.toString()).getJSONObject("guncelleme_bilgisi_verResult");
            WarningDetails details = new WarningDetails();
            details.setPriority(result.getInt("versionCode"));
            details.setText(result.getString("notes"));
            return details;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (urlc != null) {
                urlc.disconnect();
            }
        }
    }
}
