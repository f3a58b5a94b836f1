/*
 * Downloads a list of special days as JSON from the configured service and turns it into
 * ImportantDay objects. fetchSpecialDays chains the two steps: fetchDaysJson returns the raw body
 * as one string, and parseSpecialDays maps each entry of the "onemli_gunler_verResult" array to an
 * ImportantDay. Failures never throw to the caller. A failed download yields an empty string,
 * which parses to null. Malformed JSON or a missing field also yields null, not a partial list.
 */
package com.solritra.closest.weather;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpecialDayService {

    public static List<ImportantDay> fetchSpecialDays() {
        // A failed download gives "", which parseSpecialDays turns into null, so callers must
        // handle null as well as a list.
        return parseSpecialDays(fetchDaysJson());
    }

    private static List<ImportantDay> parseSpecialDays(String json) {

        List<ImportantDay> importantDayList = null;

        // Null or empty input skips parsing and returns null; an empty JSON array gives an empty
        // list.
        if (json != null && !json.isEmpty()) {

            importantDayList = new ArrayList<>();

            JSONObject jsonObject = null;

            try {

                jsonObject = new JSONObject(json);

                // A missing array key throws JSONException, which is caught below and makes the
                // whole result null.
                JSONArray jsonArray = jsonObject.getJSONArray("onemli_gunler_verResult");

                for (int i = 0; i < jsonArray.length(); i++) {
                    ImportantDay day = new ImportantDay();

                    JSONObject objectRow = jsonArray.getJSONObject(i);
                    // getString and getInt throw when a key is absent, so a single row missing any
                    // of these fields discards every row.
                    String aciklama = objectRow.getString("aciklama");
                    String gunAdi = objectRow.getString("gun_adi");
                    int id = objectRow.getInt("id");
                    String mesaj = objectRow.getString("mesaj");
                    String metin = objectRow.getString("metin");
                    String basTarih = objectRow.getString("bas_tarih");
                    String bitTarih = objectRow.getString("bit_tarih");
                    String miniMesaj = objectRow.getString("mini_mesaj");
                    String resimId = objectRow.getString("resim_id");
                    // The narrowing casts keep only the low bits, so a value out of range wraps
                    // around: 70000 cast to short becomes 4464.
                    short maxGosterimSayi = (short) objectRow.getInt("max_gosterim_sayi");
                    short surumKodu = (short) objectRow.getInt("surum_kodu");
                    // Only the value 1 counts as date-restricted; 0, 2 or any other number gives
                    // false.
                    byte tarihKisitlamali = (byte) objectRow.getInt("tarih_kisitlamali");
                    short tip = (short) objectRow.getInt("tip");

                    // SimpleDateFormat uses the device's default time zone and locale, and a new
                    // instance is built for each row.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

                    Date basDate = null;
                    try {
                        // A date in another layout is logged and left null, but the row is still
                        // added with the remaining fields.
                        basDate = sdf.parse(basTarih);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    day.setStartDate(basDate);

                    Date bitDate = null;
                    try {
                        bitDate = sdf.parse(bitTarih);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    day.setEndDate(bitDate);

                    day.setId(id);
                    day.setMessage(mesaj);
                    day.setDescription(aciklama);
                    day.setDayName(gunAdi);
                    day.setText(metin);
                    day.setMiniMessage(miniMesaj);
                    day.setImageId(resimId);
                    day.setMaxShowCount(maxGosterimSayi);
                    day.setVersionCode(surumKodu);
                    day.setDateRestricted(tarihKisitlamali == 1);
                    day.setType(tip);

                    // kayit
                    importantDayList.add(day);
                }

            } catch (Exception e) {
                e.printStackTrace();
                // A partial list would make the caller delete the stored days that it lacks.
                importantDayList = null;
            }

        }

        return importantDayList;
    }

    /**
     * Returns the response body with line breaks removed. Any failure returns what was read before
     * it, which is "" if nothing was read.
     */
    private static String fetchDaysJson() {

        HttpURLConnection urlConnection = null;
        StringBuilder response = new StringBuilder();

        String serviceUrl = ServiceConfig.getServiceUrl()
                + "onemli_gunler_ver";

        try {
            URL url = ServiceConfig.url(serviceUrl);

            try {
                urlConnection = (HttpURLConnection) url.openConnection();

                // set connection attr
                urlConnection.setRequestProperty("charset", "utf-8");
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // A connection attempt that takes over 20 seconds, or a read that waits over 25
                // seconds, throws and ends the download.
                urlConnection.setConnectTimeout(20000);
                urlConnection.setReadTimeout(25000);

                InputStream in = new BufferedInputStream(
                        urlConnection.getInputStream());
                BufferedReader streamReader = new BufferedReader(
                        new InputStreamReader(in, "UTF-8"));

                String inputStr;
                // readLine drops line terminators, so lines are joined with nothing between them;
                // that leaves JSON structure intact but joins text that was split across lines
                // inside a string.
                while ((inputStr = streamReader.readLine()) != null)
                    response.append(inputStr);

                // close streams
                in.close();
                streamReader.close();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The finally block disconnects whether or not the read succeeded.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

        } catch (Exception e) {
            // This outer catch covers failures while building the URL, before any connection
            // exists.
            e.printStackTrace();
        }

        return response.toString();

    }
}
