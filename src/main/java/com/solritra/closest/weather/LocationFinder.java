/*
 * Looks up places through the HERE geocoder web services. suggest sends typed text to the
 * autocomplete endpoint and parses the hits into PlaceName objects; geocode fetches one location
 * id and parses it into a WeatherCondition. Each request uses a random API account from a static
 * cache that getAccounts fills from the database keys or the built-in defaults, decrypting every
 * key with DesCipher. Both requests go through ServiceConfig.url, ask for gzip and read the whole
 * body into a string before parsing, and failures are printed and end as an empty or null result.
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

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationFinder {
    /**
     * Static, so every LocationFinder shares the decrypted accounts; it is refilled only while
     * null or empty.
     */
    private static List<ApiAccount> cachedAccounts;
    WeatherDatabase store;

    /**
     * The database already opened by MainActivity is reused, and a new one is opened from context
     * only when that is null. With both null the store stays null, and getAccounts can then only
     * use an already filled cache.
     */
    public LocationFinder(Context context) {
        store = MainActivity.weatherDb;
        if (store == null)
        {
            if(context!=null){
                store = new WeatherDatabase(context);
            }
        }
    }

    /**
     * Spreads requests across accounts at random, e.g. with three accounts nextInt(3) gives index
     * 0, 1 or 2 with equal odds; returns null when there are no accounts.
     */
    private ApiAccount pickRandomAccount() {
        List<ApiAccount> accounts = getAccounts();
        if (accounts != null && accounts.size() > 0) {
            Random random = new Random();
            int index = random.nextInt(accounts.size());
            return accounts.get(index);
        }
        return null;
    }

    /**
     * Always returns a WeatherCondition, even for null or broken input; it is filled only as far
     * as the path response, view[0], result[0], location is present.
     */
    private WeatherCondition parseLocation(String source) {
        WeatherCondition result = new WeatherCondition();

        if (source != null) {
            try {
                JSONObject jObj = new JSONObject(source);

                //jObj göre digerga id ve konum bilgilerini toplayacağız.
                if (jObj.has("response")) {


                    // A missing view array makes getJSONArray throw; the catch below then returns
                    // whatever fields were already set.
                    JSONArray viewArray = jObj.getJSONObject("response").getJSONArray("view");

                    if (viewArray != null && viewArray.length() > 0) {
                        JSONObject viewObj = viewArray.getJSONObject(0);

                        if (viewObj != null && viewObj.has("result")) {
                            JSONArray resultArray = viewObj.getJSONArray("result");

                            if (resultArray != null && resultArray.length() > 0) {
                                JSONObject resultObj = resultArray.getJSONObject(0);

                                if (resultObj != null && resultObj.has("location")) {
                                    JSONObject locationObj = resultObj.getJSONObject("location");

                                    if (locationObj != null) {
                                        if (locationObj.has("locationId")) {
                                            result.setCode(locationObj.getString("locationId"));
                                        }

                                        JSONObject displayPositionObj = null;
                                        if (locationObj.has("displayPosition")) {
                                            displayPositionObj = locationObj.getJSONObject("displayPosition");
                                        }
                                        else {
                                            //Yoksa locationObj deki veriler alınacak, ona bakıyoruz.
                                            displayPositionObj = locationObj;
                                        }

                                        //Aranan ortak değer bu iki değer
                                        if (displayPositionObj != null && displayPositionObj.has("latitude") && displayPositionObj.has("longitude")) {
                                            // Latitude goes into the name field and longitude into
                                            // the icon field, both as strings, and the pair is set
                                            // only when both keys exist.
                                            result.setName(displayPositionObj.getString("latitude"));
                                            result.setIcon(displayPositionObj.getString("longitude"));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Returns an empty list without any request for a null or empty keyword or a non-200 response,
     * and null when parseSuggestions returns null; a thrown exception, including one from a null
     * account, keeps whatever result held at that point.
     */
    public ArrayList<PlaceName> suggest(String keyword) {

        String url = "";
        ArrayList<PlaceName> result = new ArrayList<PlaceName>();
        String apiKey;
        String lang = WeatherApp.getLanguageCode();
        ApiAccount account = pickRandomAccount();
        HttpURLConnection connection = null;
        try {
            if (keyword != null && !(keyword.isEmpty())) {
                // URL-encoding makes the text usable as a query value, e.g. New York becomes
                // New+York.
                keyword = URLEncoder.encode(keyword, "UTF-8");

                apiKey = account.getApiKey();
                // Asks for at most 10 suggestions in the app language code.
                url = "https://autocomplete.geocoder.ls.hereapi.com/6.2/suggest.json?apiKey=" + apiKey + "&language=" + lang + "&maxresults=10&query=" + keyword;

                String responseData = null;
                InputStream responseStream = null;
                StringBuilder sb = new StringBuilder();
                connection = (HttpURLConnection) ServiceConfig.url(url).openConnection();
                connection.setRequestProperty("Accept-Encoding", "gzip");
                // Uses 5-second connect and read timeouts; geocode waits 10 seconds for each.
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                // getResponseCode sends the request; only HTTP 200 is read, and any other code
                // leaves the result as it was.
                int responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String encoding = connection.getHeaderField("Content-Encoding");
                    // The header check ignores case and accepts a list, so GZIP or "gzip, deflate"
                    // both match; otherwise the body is read through a plain buffered stream.
                    boolean isGzipStream = encoding != null && !encoding.isEmpty() && (encoding.toLowerCase().indexOf("gzip") > -1);
                    if (isGzipStream) {
                        responseStream = new GZIPInputStream(connection.getInputStream());
                    } else {
                        responseStream = new BufferedInputStream(connection.getInputStream());
                    }

                    // Lines are joined without their line breaks, which JSON parsing does not
                    // need.
                    BufferedReader r = new BufferedReader(new InputStreamReader(responseStream));
                    while (true) {
                        String line = r.readLine();
                        if (line == null)
                            break;
                        sb.append(line);
                    }
                    responseStream.close();
                    r.close();
                    connection.disconnect();

                    responseData = sb.toString();
                    result = parseSuggestions(responseData);
                }
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        } finally {
            if (connection != null)
                connection.disconnect();
        }

        return result;
    }

    /**
     * Loads and decrypts the accounts on the first call or while the cache is empty; later calls
     * return the same list, so keys are decrypted only once. Keys come from the database first,
     * and from ApiAccount.getDefaults only when the database gives none.
     */
    public List<ApiAccount> getAccounts() {

        if (cachedAccounts == null || cachedAccounts.size() <= 0) {
            cachedAccounts = store.getHereKeys();

            if (cachedAccounts != null && cachedAccounts.size() > 0) {
                for (int i = 0; i < cachedAccounts.size(); i++) {
                    String apiKey = cachedAccounts.get(i).getApiKey();
                    // The stored key is replaced in place by its decrypted form; a key that fails
                    // to decrypt becomes null, because DesCipher.decrypt returns null on error.
                    apiKey = DesCipher.decrypt(apiKey);
                    cachedAccounts.get(i).setApiKey(apiKey);
                }

            } else {
                // If the defaults are also empty, the cache stays empty and the next call tries
                // the database again.
                cachedAccounts = ApiAccount.getDefaults();

                if (cachedAccounts != null && cachedAccounts.size() > 0) {
                    for (int i = 0; i < cachedAccounts.size(); i++) {
                        String apiKey = cachedAccounts.get(i).getApiKey();
                        apiKey = DesCipher.decrypt(apiKey);
                        cachedAccounts.get(i).setApiKey(apiKey);
                    }
                }
            }
        }

        return cachedAccounts;
    }

    /**
     * Returns null when the response is not HTTP 200 or the request throws, otherwise the
     * WeatherCondition from parseLocation. It needs at least one account, because the key is read
     * before the try block, so a null account throws to the caller instead of being caught.
     */
    public WeatherCondition geocode(String locationId) {


        StringBuilder sb = new StringBuilder();
        String responseData = null;
        InputStream responseStream = null;
        WeatherCondition result = null;
        HttpURLConnection connection = null;

        ApiAccount account = pickRandomAccount();
        String apiKey = account.getApiKey();

        String url = "https://geocoder.ls.hereapi.com/6.2/geocode.json?locationid=" + locationId + "&jsonattributes=1&gen=9&"
                + "apiKey=" + apiKey;
        try {

            connection = (HttpURLConnection) ServiceConfig.url(url).openConnection();
            connection.setRequestProperty("Accept-Encoding", "gzip");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                String encoding = connection.getHeaderField("Content-Encoding");
                boolean isGzipStream = encoding != null && !encoding.isEmpty() && (encoding.toLowerCase().indexOf("gzip") > -1);
                if (isGzipStream) {
                    responseStream = new GZIPInputStream(connection.getInputStream());
                } else {
                    responseStream = new BufferedInputStream(connection.getInputStream());
                }

                BufferedReader r = new BufferedReader(new InputStreamReader(responseStream));
                while (true) {
                    String line = r.readLine();
                    if (line == null)
                        break;
                    sb.append(line);
                }
                responseStream.close();
                r.close();
                connection.disconnect();

                responseData = sb.toString();

                if (responseData != null) {
                    result = parseLocation(responseData);
                }
            }
        } catch (Exception hata) {
            hata.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return result;
    }

    /**
     * Builds one PlaceName per suggestions entry, copying label, locationId, matchLevel and
     * address parts when present; entries lacking any of these are still added with those fields
     * unset. A null source or a missing suggestions array gives null, and an exception partway
     * keeps the entries already added.
     */
    protected ArrayList<PlaceName> parseSuggestions(String source) {

        ArrayList<PlaceName> returns = null;

        if (source != null) {
            try {
                JSONObject jObj = new JSONObject(source);
                JSONArray suggestions = jObj.getJSONArray("suggestions");

                // Reassigned for every entry that has matchLevel. Entries without matchLevel never
                // call setLevel.
                PlaceName.AddressLevel addressLevel = PlaceName.AddressLevel.none;
                String addressLvl = null;
                if (suggestions != null) {
                    returns = new ArrayList<PlaceName>();

                    for (int i = 0; i < suggestions.length(); i++) {
                        // A fresh PlaceName per entry keeps fields from one suggestion out of the
                        // next.
                        PlaceName placeName = new PlaceName();

                        if (suggestions.getJSONObject(i).has("label"))
                        {
                            placeName.setFullName(suggestions.getJSONObject(i).getString("label"));
                        }
                        if (suggestions.getJSONObject(i).has("locationId"))
                        {
                            placeName.setLocationId(suggestions.getJSONObject(i).getString("locationId"));
                        }
                        if (suggestions.getJSONObject(i).has("matchLevel"))
                        {
                            addressLvl = suggestions.getJSONObject(i).getString("matchLevel");

                            // The matchLevel text maps to a number and then to an AddressLevel,
                            // e.g. city gives 3 and then AddressLevel.city; any other text, such
                            // as houseNumber, stays -1 and ends as none.
                            int level = -1;
                            switch (addressLvl) {
                                case "country":
                                    level = 0;
                                    break;
                                case "state":
                                    level = 1;
                                    break;
                                case "county":
                                    level = 2;
                                    break;
                                case "city":
                                    level = 3;
                                    break;
                                case "district":
                                    level = 4;
                                    break;
                                case "street":
                                    level = 5;
                                    break;
                            }

                            switch (level) {
                                case 0:
                                    addressLevel = PlaceName.AddressLevel.country;
                                    break;
                                case 1:
                                    addressLevel = PlaceName.AddressLevel.state;
                                    break;
                                case 2:
                                    addressLevel = PlaceName.AddressLevel.county;
                                    break;
                                case 3:
                                    addressLevel = PlaceName.AddressLevel.city;
                                    break;
                                case 4:
                                    addressLevel = PlaceName.AddressLevel.district;
                                    break;
                                case 5:
                                    addressLevel = PlaceName.AddressLevel.street;
                                    break;
                                default:
                                    addressLevel = PlaceName.AddressLevel.none;
                                    break;
                            }

                            placeName.setLevel(addressLevel);
                        }

                        // Address parts are copied one by one, so a city-level hit may carry
                        // country, state, county and city but no district or street.
                        if (suggestions.getJSONObject(i).has("address"))
                        {
                            JSONObject address = suggestions.getJSONObject(i).getJSONObject("address");

                            if (address != null) {
                                if (address.has("country"))
                                {
                                    placeName.setCountry(address.getString("country"));
                                }
                                if (address.has("state"))
                                {
                                    placeName.setState(address.getString("state"));
                                }
                                if (address.has("county"))
                                {
                                    placeName.setCounty(address.getString("county"));
                                }
                                if (address.has("city"))
                                {
                                    placeName.setCity(address.getString("city"));
                                }
                                if (address.has("district"))
                                {
                                    placeName.setDistrict(address.getString("district"));
                                }
                                if (address.has("street"))
                                {
                                    placeName.setStreet(address.getString("street"));
                                }
                            }
                        }
                        returns.add(placeName);
                    }
                }
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
        return returns;
    }
}
