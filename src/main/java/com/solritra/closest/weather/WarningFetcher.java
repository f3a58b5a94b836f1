package com.solritra.closest.weather;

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
        try {
            JSONObject result = new JSONObject(ApiKeyLoader.fetchServiceJson("guncelleme_bilgisi_ver")).getJSONObject("guncelleme_bilgisi_verResult");
            WarningDetails details = new WarningDetails();
            details.setPriority(result.getInt("versionCode"));
            details.setText(result.getString("notes"));
            return details;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
