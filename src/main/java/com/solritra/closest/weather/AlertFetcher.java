/*
 * Fetches weather alerts for a coordinate from the HERE weather report endpoint and turns the JSON
 * reply into a list of AlertFetcher objects, each holding an alert type, a description and a list
 * of AlertSegment time slices. fetchAlerts picks a random key through randomKey and getKeys,
 * builds and sends the request, reads the body, which may be gzipped, and hands it to parseAlerts.
 * Keys come from a static cache shared by every instance, filled from the database or else from
 * ApiAccount defaults. Instances made by parseAlerts use the no-argument constructor and serve
 * only as result holders, so they carry no key store.
 */
package com.solritra.closest.weather;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.zip.GZIPInputStream;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONObject;

public class AlertFetcher {
    /**
     * Static, so one list is shared by all instances and survives between requests; getKeys
     * refills it only while it is null or empty.
     */
    private static List<ApiAccount> keyCache;
    private String alertType;

    private List<AlertSegment> segments;
    private String description;
    /**
     * Source of keys for getKeys; only the Context constructor sets it.
     */
    WeatherDatabase keyStore;
    /**
     * One time slice of an alert, read from a "timeSegment" entry; parseAlerts fills it through
     * the setters, copying each JSON string only when its key is present, and only day name, day
     * number and segment have getters.
     */
    public class AlertSegment {
        private String value;
        private String segment;
        private String otherAttributes;
        private String dayOfWeek;
        private String dayName;

        public AlertSegment() {
        }

        public String getDayName() {
            return dayName;
        }

        public String getDayOfWeek() {
            return dayOfWeek;
        }

        public String getSegment() {
            return segment;
        }

        public void setDayName(String dayName) {
            this.dayName = dayName;
        }

        public void setDayOfWeek(String dayOfWeek) {
            this.dayOfWeek = dayOfWeek;
        }

        public void setOtherAttributes(String oth) {
            otherAttributes = oth;
        }

        public void setSegment(String seg) {
            this.segment = seg;
        }

        public void setValue(String val) {
            value = val;
        }
    }

    public AlertFetcher() {
    }

    public AlertFetcher(Context context) {
        // Reuses the shared database when it already exists and opens a new WeatherDatabase on the
        // given context only when it does not; with a null context and no shared database the
        // store stays null.
        keyStore = MainActivity.weatherDb;
        if (keyStore == null && context != null) {
            keyStore = new WeatherDatabase(context);
        }
    }

    /**
     * Picks one key uniformly at random from getKeys, so requests spread over all known keys;
     * returns null when the list is null or empty.
     */
    private ApiAccount randomKey() {
        List<ApiAccount> keys = getKeys();
        if (keys != null && keys.size() > 0) {
            Random rnd = new Random();
            int index = rnd.nextInt(keys.size());
            return keys.get(index);
        }
        return null;
    }

    /**
     * Returns an empty list without any network call when lat or lng is null or empty, and also
     * when the reply status is not 200 or an exception occurs; otherwise returns whatever
     * parseAlerts gives, which is null when the reply holds no usable alerts.
     */
    public ArrayList<AlertFetcher> fetchAlerts(String lat, String lng) {
        ArrayList<AlertFetcher> alerts = new ArrayList<>();
        String lang = WeatherApp.getLanguageCode();
        HttpURLConnection urlConnection = null;
        ApiAccount key = randomKey();
        if (lat != null) {
            try {
                if (!lat.isEmpty() && lng != null) {
                    if (!lng.isEmpty()) {
                        // Coordinates are URL-encoded, and the stored key is decrypted with
                        // DesCipher only for this request because keys are kept encrypted.
                        String addr = "https://weather.ls.hereapi.com/weather/1.0/report.json?product=alerts&latitude=" + URLEncoder.encode(lat, "UTF-8") + "&longitude=" + URLEncoder.encode(lng, "UTF-8") + "&language=" + lang + "&apiKey=" + DesCipher.decrypt(key.getApiKey());
                        StringBuilder sb = new StringBuilder();
                        urlConnection = (HttpURLConnection) ServiceConfig.url(addr).openConnection();
                        // gzip is only requested, not guaranteed, so the decision to decompress
                        // below depends on the Content-Encoding header of the reply.
                        urlConnection.setRequestProperty("Accept-Encoding", "gzip");
                        // Connect and read each give up after 5 seconds; the resulting exception
                        // lands in the catch block and the empty list is returned.
                        urlConnection.setConnectTimeout(5000);
                        urlConnection.setReadTimeout(5000);
                        if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            String encoding = urlConnection.getHeaderField("Content-Encoding");
                            InputStream is;
                            if (encoding != null && !encoding.isEmpty() && encoding.toLowerCase().contains("gzip")) {
                                is = new GZIPInputStream(urlConnection.getInputStream());
                            } else {
                                is = new BufferedInputStream(urlConnection.getInputStream());
                            }
                            //using the stream to read the response lines
                            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                            String line;
                            // Lines are joined without separators, which JSON parsing does not
                            // need.
                            while ((line = rd.readLine()) != null) {
                                sb.append(line);
                            }
                            is.close();
                            rd.close();
                            urlConnection.disconnect();
                            alerts = parseAlerts(sb.toString());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on every path, including failures that happen before the disconnect inside
                // the try block.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }
        return alerts;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Tries the database keys first and falls back to ApiAccount.getDefaults() when there are
     * none.
     */
    public List<ApiAccount> getKeys() {
        // Because the cache is shared, the first instance with a key store fills it for all; once
        // filled it is not reloaded here even if the database keys change.
        if (keyCache == null || keyCache.size() <= 0) {
            keyCache = keyStore.getHereKeys();
            if (keyCache == null || keyCache.size() <= 0) {
                keyCache = ApiAccount.getDefaults();
            }
        }
        return keyCache;
    }

    public List<AlertSegment> getSegments() {
        return segments;
    }

    /**
     * Expects {"alerts":{"alerts":[...]}} and returns null for null input, a reply without
     * "alerts" or an empty array. Alerts without a non-empty "timeSegment" array are dropped, so a
     * type and description alone never make an entry. The list is created before the loop, so an
     * exception partway returns the alerts parsed so far.
     */
    protected ArrayList<AlertFetcher> parseAlerts(String jsonString) {
        ArrayList<AlertFetcher> alerts = null;
        if (jsonString != null) {
            try {
                JSONObject jobj = new JSONObject(jsonString);
                if (jobj.has("alerts")) {
                    JSONObject alertsObj = jobj.getJSONObject("alerts");
                    if (alertsObj != null) {

                        JSONArray alertsArray = alertsObj.getJSONArray("alerts");
                        if (alertsArray != null && alertsArray.length() > 0) {
                            alerts = new ArrayList<>();
                            for (int i = 0; i < alertsArray.length(); i++) {
                                AlertFetcher alert = new AlertFetcher();
                                JSONObject alertObj = alertsArray.getJSONObject(i);
                                if (alertObj != null && alertObj.has("timeSegment")) {
                                    JSONArray segmentsArray = alertObj.getJSONArray("timeSegment");
                                    if (segmentsArray != null && segmentsArray.length() > 0) {
                                        ArrayList<AlertSegment> segmentList = new ArrayList<>();
                                        for (int s = 0; s < segmentsArray.length(); s++) {
                                            AlertSegment segment = new AlertSegment();
                                            JSONObject cur = segmentsArray.getJSONObject(s);
                                            if (cur != null) {
                                                if (cur.has("value")) {
                                                    segment.setValue(cur.getString("value"));
                                                }
                                                if (cur.has("segment")) {
                                                    segment.setSegment(cur.getString("segment"));
                                                }
                                                if (cur.has("otherAttributes")) {
                                                    segment.setOtherAttributes(cur.getString("otherAttributes"));
                                                }
                                                if (cur.has("day_of_week")) {
                                                    String day = cur.getString("day_of_week");
                                                    if (day != null) {
                                                        segment.setDayOfWeek(day);
                                                        try {
                                                            // Values outside 1..7 are mapped too: "0" or a
                                                            // negative becomes 7 and "8" or more becomes 6. For
                                                            // example "3" becomes 2, which Joda's withDayOfWeek
                                                            // takes as Tuesday.
                                                            int iday = Integer.parseInt(day);
                                                            // map Sunday-first numbering (1..7) to Monday-first (Sunday = 7)
                                                            if (iday < 7) {
                                                                if (iday > 1) {
                                                                    iday -= 1;
                                                                } else {
                                                                    iday = 7;
                                                                }
                                                            } else {
                                                                iday = 6;
                                                            }
                                                            // The name comes from the current date moved to that
                                                            // weekday, and getAsText gives it in the device's
                                                            // default locale.
                                                            DateTime dt = new DateTime();
                                                            String dtDay = dt.withDayOfWeek(iday).dayOfWeek().getAsText();
                                                            if (dtDay != null) {
                                                                segment.setDayName(dtDay);
                                                            }
                                                        } catch (NumberFormatException e) {
                                                            // non-numeric day: leave the day name unset
                                                        }

                                                    }
                                                }

                                                // A segment is added even when it had none of the
                                                // known keys, so an entry may hold only nulls.
                                                segmentList.add(segment);
                                            }

                                        }
                                        // Type and description are read after the segments are
                                        // attached; when the JSON lacks them they stay unset.
                                        alert.setSegments(segmentList);
                                        if (alertObj.has("type")) {
                                            alert.setType(alertObj.getString("type"));
                                        }
                                        if (alertObj.has("description")) {
                                            alert.setDescription(alertObj.getString("description"));
                                        }
                                        alerts.add(alert);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return alerts;
    }

    public void setDescription(String desc) {
        description = desc;
    }

    public void setSegments(List<AlertSegment> segments) {
        this.segments = segments;
    }

    public void setType(String tp) {
        alertType = tp;
    }


}
