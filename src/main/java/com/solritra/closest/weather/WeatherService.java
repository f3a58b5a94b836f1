package com.solritra.closest.weather;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * The weather data behind every page, widget and the notification. refreshWeather asks the World
 * Weather Online premium API and keeps the answer's "data" object in static fields; the static
 * getters build the readers' holders from it on each call (fresh lists, which the readers may
 * trim), in metric units or, where WeatherApp.isMetricCountry() is false, imperial ones. A failed
 * call keeps the earlier data.
 */
public class WeatherService {

    private static final String API_URL = "https://api.worldweatheronline.com/premium/v1/weather.ashx";
    // refreshWeatherByFetchTime keeps the data when the same place was fetched less than this ago.
    private static final int FRESH_MINUTES = 10;
    // The widgets' updatePeriodMillis, plus up to five minutes so that devices spread their calls.
    private static final long WIDGET_INTERVAL = 1800000L;
    private static final int JITTER_MAX = 300000;
    private static final int JITTER_REQUEST_CODE = 7100;
    // Sunrise and sunset as WWO writes them, e.g. "08:14 AM".
    private static final DateTimeFormatter CLOCK = DateTimeFormat.forPattern("hh:mm aa").withLocale(Locale.ENGLISH);

    private static final WeatherIconCatalog iconCatalog = new WeatherIconCatalog();
    private static final Random random = new Random();

    private static List<String> apiKeys;
    private static JSONObject weatherData;
    private static Date lastFetchTime;
    private static String lastQuery;
    private static int lastDays;

    public static List<String> getApiKeys() {
        return apiKeys;
    }

    public static void setApiKeys(List<String> keys) {
        apiKeys = keys;
    }

    public static Date getLastFetchTime() {
        return lastFetchTime;
    }

    /**
     * Asks the weather API for the request's latitude and longitude when it has them, else for the
     * place (coordinates as the callers keep them, or a name resolved to its city), with days of
     * forecast (0 = current conditions only). Only a good answer replaces the kept data.
     */
    public void refreshWeather(String place, WeatherRequest request, int days) {
        String query = buildQuery(place, request);
        List<String> keys = apiKeys;
        if (query == null || query.isEmpty() || keys == null || keys.size() <= 0) return;

        HttpURLConnection urlc = null;
        try {
            String addr = API_URL + "?key=" + URLEncoder.encode(keys.get(random.nextInt(keys.size())), "UTF-8")
                    + "&q=" + URLEncoder.encode(query, "UTF-8").replace("%2C", ",")
                    + "&format=json&num_of_days=" + days + "&lang=" + WeatherApp.getLanguageCode()
                    + "&tp=1&showlocaltime=yes&tz=yes";
            urlc = (HttpURLConnection) ServiceConfig.url(addr).openConnection();
            urlc.setConnectTimeout(20000);
            urlc.setReadTimeout(25000);
            if (urlc.getResponseCode() != HttpURLConnection.HTTP_OK) return;

            StringBuilder sb = new StringBuilder();
            BufferedReader rd = new BufferedReader(new InputStreamReader(urlc.getInputStream(), "UTF-8"));
            String line;
            while ((line = rd.readLine()) != null) {
                sb.append(line);
            }
            rd.close();

            // A refusal comes with status 200 and data.error; an answer without current
            // conditions is no better.
            JSONObject data = new JSONObject(sb.toString()).getJSONObject("data");
            if (data.has("error") || firstOf(data, "current_condition") == null) return;

            lastFetchTime = new Date();
            lastQuery = query;
            lastDays = days;
            weatherData = data;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (urlc != null) urlc.disconnect();
        }
    }

    /**
     * Like refreshWeather, but keeps the data when the same place was fetched, with at least as
     * many days, less than FRESH_MINUTES ago.
     */
    public void refreshWeatherByFetchTime(String place, WeatherRequest request, int days) {
        String query = buildQuery(place, request);
        if (weatherData != null && query != null && query.equals(lastQuery) && lastDays >= days
                && WeatherApp.minutesSince(lastFetchTime) < FRESH_MINUTES) return;
        refreshWeather(place, request, days);
    }

    /**
     * Schedules one refresh of the three widgets (their APPWIDGET_UPDATE) after their usual
     * interval plus a random delay. The same request codes make a new call replace the earlier
     * alarms. fromWidget only tells who asked; the alarm is the same.
     */
    public void startJitterTasks(String coordinates, boolean fromWidget) {
        if (coordinates == null || coordinates.isEmpty()) return;
        try {
            Context context = WeatherApp.getInstance();
            AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            long at = System.currentTimeMillis() + WIDGET_INTERVAL + random.nextInt(JITTER_MAX);
            Class<?>[] widgets = {HavaWidget.class, WidgetHavaTahmini.class, Widget4x3.class};
            for (int i = 0; i < widgets.length; i++) {
                int[] ids = manager.getAppWidgetIds(new ComponentName(context, widgets[i]));
                if (ids == null || ids.length == 0) continue;
                Intent intent = new Intent(context, widgets[i]);
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                alarm.set(AlarmManager.RTC, at, PendingIntent.getBroadcast(context, JITTER_REQUEST_CODE + i, intent, PendingIntent.FLAG_UPDATE_CURRENT));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Current conditions with the unit symbols (no context needed).
     */
    public static List<WeatherItem> getCurrentItems() {
        return buildCurrentItems(null);
    }

    /**
     * Current conditions with the unit labels from the context's resources.
     */
    public static List<WeatherItem> getCurrentItemsLocalized(Context context) {
        return buildCurrentItems(context);
    }

    /**
     * One item a day from today: weekday name, day icon, max and min in the shown unit, and the
     * midday hour's wind, humidity, pressure, code and summary.
     */
    public static List<ForecastItem> getDailyForecasts() {
        List<ForecastItem> list = new ArrayList<>();
        JSONObject data = weatherData;
        JSONArray days = data != null ? data.optJSONArray("weather") : null;
        if (days == null) return list;

        boolean metric = WeatherApp.isMetricCountry();
        DateTimeZone zone = zoneOf(data);
        for (int i = 0; i < days.length(); i++) {
            JSONObject day = days.optJSONObject(i);
            JSONObject noon = middayOf(day);
            DateTime date = dateOf(day, i, zone).toDateTimeAtStartOfDay(zone).plusHours(12);

            ForecastItem item = new ForecastItem();
            item.setTimeLabel(WeatherApp.formatWeekdayName(date.getMillis(), zone.getID()));
            item.setIcon(iconName(noon.optString("weatherCode"), true));
            item.setMaxTemp((float) toNumber(temp(day.optString("maxtempC"), metric)));
            item.setMinTemp((float) toNumber(temp(day.optString("mintempC"), metric)));
            item.setWindSpeed((int) toNumber(distance(noon.optString("windspeedKmph"), metric)));
            item.setHumidity((int) toNumber(noon.optString("humidity")));
            item.setPressure((int) toNumber(pressure(noon.optString("pressure"), metric)));
            item.setWeatherCode((int) toNumber(noon.optString("weatherCode")));
            item.setSummary(describe(noon));
            item.setDescription(describe(noon));
            item.setTimestamp(date);
            list.add(item);
        }
        return list;
    }

    /**
     * One row a day for the daily page, dated midday of that day in the place's time zone.
     */
    public static List<ForecastEntry> getDailyOverviews() {
        List<ForecastEntry> list = new ArrayList<>();
        JSONObject data = weatherData;
        JSONArray days = data != null ? data.optJSONArray("weather") : null;
        if (days == null) return list;

        boolean metric = WeatherApp.isMetricCountry();
        DateTimeZone zone = zoneOf(data);
        for (int i = 0; i < days.length(); i++) {
            JSONObject day = days.optJSONObject(i);
            JSONObject noon = middayOf(day);

            ForecastEntry entry = new ForecastEntry();
            entry.setTitle(describe(noon));
            entry.setIconName(iconName(noon.optString("weatherCode"), true));
            entry.setTimeZoneId(zone.getID());
            entry.setMaxTemp((float) toNumber(temp(day.optString("maxtempC"), metric)));
            entry.setMinTemp((float) toNumber(temp(day.optString("mintempC"), metric)));
            entry.setCode((int) toNumber(noon.optString("weatherCode")));
            entry.setDayOffset(i);
            entry.setWindSpeed((int) toNumber(distance(noon.optString("windspeedKmph"), metric)));
            entry.setWindDirection((int) toNumber(noon.optString("winddirDegree")));
            entry.setHumidity((int) toNumber(noon.optString("humidity")));
            entry.setDate(dateOf(day, i, zone).toDateTimeAtStartOfDay(zone).plusHours(12).toDate());
            list.add(entry);
        }
        return list;
    }

    /**
     * Hour by hour, from the place's current hour today on through the last day, so day d starts
     * at row d * 24 - the first row's hour.
     */
    public static List<HourlyForecast> getHourlyForecasts() {
        List<HourlyForecast> list = new ArrayList<>();
        JSONObject data = weatherData;
        JSONArray days = data != null ? data.optJSONArray("weather") : null;
        if (days == null) return list;

        boolean metric = WeatherApp.isMetricCountry();
        DateTimeZone zone = zoneOf(data);
        int currentHour = localTimeOf(data, zone).getHourOfDay();
        for (int i = 0; i < days.length(); i++) {
            JSONObject day = days.optJSONObject(i);
            JSONArray hours = day.optJSONArray("hourly");
            if (hours == null) continue;
            DateTime start = dateOf(day, i, zone).toDateTimeAtStartOfDay(zone);

            for (int j = 0; j < hours.length(); j++) {
                JSONObject h = hours.optJSONObject(j);
                // "time" is "0", "100", ... "2300".
                int hour = (int) toNumber(h.optString("time")) / 100;
                if (i == 0 && hour < currentHour) continue;
                DateTime time = start.plusHours(hour);

                HourlyForecast row = new HourlyForecast();
                row.setHour((short) hour);
                row.setDayIndex((short) i);
                row.setTimestamp(time);
                row.setDateText(WeatherApp.formatFullDate(time.getMillis(), zone.getID()));
                row.setTime(String.format(Locale.US, "%02d:00", hour));
                row.setIcon(iconName(h.optString("weatherCode"), isDaytime(day, hour * 60)));
                row.setDescription(describe(h));
                row.setSummary(describe(h));
                row.setTemperature(toShort(temp(h.optString("tempC"), metric)));
                row.setApparentTemp(toShort(temp(h.optString("FeelsLikeC"), metric)));
                row.setPressure(toShort(pressure(h.optString("pressure"), metric)));
                row.setHumidity(toShort(h.optString("humidity")));
                row.setUvIndex(toShort(h.optString("uvIndex")));
                row.setCloudCover(toShort(h.optString("cloudcover")));
                row.setPrecipitation(toShort(h.optString("chanceofrain")));
                row.setWindSpeed(toShort(distance(h.optString("windspeedKmph"), metric)));
                row.setWindText(windName(h, true, null));
                row.setVisibility(toShort(distance(h.optString("visibility"), metric)));
                list.add(row);
            }
        }
        return list;
    }

    /**
     * The kept answer's current conditions with each day's date, max and min: it changes whenever
     * the data does. null before the first good fetch.
     */
    public static String getTrimmedWeatherJson() {
        JSONObject data = weatherData;
        if (data == null) return null;
        try {
            JSONObject trimmed = new JSONObject();
            trimmed.put("current_condition", data.optJSONArray("current_condition"));
            JSONArray days = new JSONArray();
            JSONArray weather = data.optJSONArray("weather");
            for (int i = 0; weather != null && i < weather.length(); i++) {
                JSONObject day = weather.optJSONObject(i);
                days.put(new JSONObject().put("date", day.optString("date"))
                        .put("maxtempC", day.optString("maxtempC")).put("mintempC", day.optString("mintempC")));
            }
            trimmed.put("weather", days);
            return trimmed.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Helpers ###########################################################################################################

    private static List<WeatherItem> buildCurrentItems(Context context) {
        List<WeatherItem> items = new ArrayList<>();
        JSONObject data = weatherData;
        JSONObject cur = firstOf(data, "current_condition");
        if (cur == null) return items;

        boolean metric = WeatherApp.isMetricCountry();
        LocalDateTime now = localTimeOf(data, zoneOf(data));
        boolean daytime = isDaytime(firstOf(data, "weather"), now.getMillisOfDay() / 60000);

        // Shown text in the value; the plain number, which the readers parse, in the unit.
        String temperature = temp(cur.optString("temp_C"), metric);
        String feelsLike = temp(cur.optString("FeelsLikeC"), metric);
        String speed = distance(cur.optString("windspeedKmph"), metric);
        String pressure = pressure(cur.optString("pressure"), metric);
        String visibility = distance(cur.optString("visibility"), metric);
        String uv = WeatherApp.roundTemperature(cur.optString("uvIndex"));

        addItem(items, WeatherItem.ItemType.son_durum, describe(cur), null);
        addItem(items, WeatherItem.ItemType.icon, iconName(cur.optString("weatherCode"), daytime), null);
        addItem(items, WeatherItem.ItemType.sicaklik, temperature + " " + unitLabel(WeatherApp.MeasureType.sicaklik, metric, context), temperature);
        addItem(items, WeatherItem.ItemType.hissedilen_sicaklik, feelsLike + " " + unitLabel(WeatherApp.MeasureType.sicaklik, metric, context), feelsLike);
        addItem(items, WeatherItem.ItemType.nem, WeatherApp.roundTemperature(cur.optString("humidity")), "%");
        addItem(items, WeatherItem.ItemType.ruzgar_hizi, speed + " " + unitLabel(WeatherApp.MeasureType.ruzgar_hiz, metric, context), speed);
        addItem(items, WeatherItem.ItemType.ruzgar_derecesi, WeatherApp.roundTemperature(cur.optString("winddirDegree")), null);
        addItem(items, WeatherItem.ItemType.ruzgar_yonu, windName(cur, false, context), null);
        addItem(items, WeatherItem.ItemType.ruzgar_yonu_kisa, windName(cur, true, context), null);
        addItem(items, WeatherItem.ItemType.basinc, pressure + " " + unitLabel(WeatherApp.MeasureType.basinc, metric, context), pressure);
        addItem(items, WeatherItem.ItemType.gorus, visibility + " " + unitLabel(WeatherApp.MeasureType.gorus, metric, context), visibility);
        addItem(items, WeatherItem.ItemType.uv_index, uv, uv);
        return items;
    }

    private static void addItem(List<WeatherItem> items, WeatherItem.ItemType type, String value, String unit) {
        WeatherItem item = new WeatherItem();
        item.setType(type);
        item.setValue(value);
        item.setUnit(unit);
        items.add(item);
    }

    /**
     * "LAT,LON" from the request, else coordinates given as the place ("41.0082,28.9784;" loses
     * its closing character), else the place name's city.
     */
    private static String buildQuery(String place, WeatherRequest request) {
        if (request != null && hasCoordinate(request.getLatitude()) && hasCoordinate(request.getLongitude()))
            return request.getLatitude().trim() + "," + request.getLongitude().trim();
        if (place == null || place.trim().isEmpty()) return null;
        place = place.trim();
        if (place.matches("-?[0-9.]+, *-?[0-9.]+\\D?")) return place.replaceAll("\\D$", "").replace(" ", "");
        return CityCodeResolver.resolveCityCode(place);
    }

    private static boolean hasCoordinate(String value) {
        return value != null && !value.trim().isEmpty() && !value.trim().equals("0");
    }

    private static JSONObject firstOf(JSONObject o, String name) {
        JSONArray arr = o != null ? o.optJSONArray(name) : null;
        return arr != null && arr.length() > 0 ? arr.optJSONObject(0) : null;
    }

    // The hour at the middle of the day's list ("1200" with tp=1), or the day itself.
    private static JSONObject middayOf(JSONObject day) {
        JSONArray hours = day.optJSONArray("hourly");
        return hours != null && hours.length() > 0 ? hours.optJSONObject(hours.length() / 2) : day;
    }

    // The description in the app's language when the answer has it (lang_tr, ...), else English.
    private static String describe(JSONObject o) {
        JSONObject desc = firstOf(o, "lang_" + WeatherApp.getLanguageCode());
        if (desc == null) desc = firstOf(o, "weatherDesc");
        return desc != null ? desc.optString("value").trim() : "";
    }

    private static String iconName(String code, boolean daytime) {
        WeatherIconCatalog.WeatherIcon icon = iconCatalog.findIcon((daytime ? "d_" : "n_") + code);
        return icon != null ? icon.getIcon() : null;
    }

    // Between the day's sunrise and sunset; 06:00 to 18:00 when the answer has no astronomy.
    private static boolean isDaytime(JSONObject day, int minuteOfDay) {
        int sunrise = 6 * 60, sunset = 18 * 60;
        JSONObject astronomy = firstOf(day, "astronomy");
        if (astronomy != null) {
            try {
                sunrise = CLOCK.parseLocalTime(astronomy.getString("sunrise")).getMillisOfDay() / 60000;
                sunset = CLOCK.parseLocalTime(astronomy.getString("sunset")).getMillisOfDay() / 60000;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return minuteOfDay >= sunrise && minuteOfDay < sunset;
    }

    private static DateTimeZone zoneOf(JSONObject data) {
        JSONObject tz = firstOf(data, "time_zone");
        String id = tz != null ? tz.optString("zone") : null;
        return id != null && DateTimeZone.getAvailableIDs().contains(id) ? DateTimeZone.forID(id) : DateTimeZone.getDefault();
    }

    // The place's local time as the answer gave it, else now in its zone.
    private static LocalDateTime localTimeOf(JSONObject data, DateTimeZone zone) {
        JSONObject tz = firstOf(data, "time_zone");
        if (tz != null) {
            try {
                return DateTimeFormat.forPattern("yyyy-MM-dd HH:mm").parseLocalDateTime(tz.getString("localtime"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new LocalDateTime(zone);
    }

    private static LocalDate dateOf(JSONObject day, int index, DateTimeZone zone) {
        try {
            return LocalDate.parse(day.optString("date"));
        } catch (Exception e) {
            e.printStackTrace();
            return new LocalDate(zone).plusDays(index);
        }
    }

    private static String unitLabel(WeatherApp.MeasureType type, boolean metric, Context context) {
        return context != null ? WeatherApp.getMeasureLabel(type, metric, context) : WeatherApp.getMeasureSymbol(type, metric);
    }

    // Rounded temperature in the shown unit: "9" (°C) or "48" (°F).
    private static String temp(String celsius, boolean metric) {
        return WeatherApp.roundTemperature(metric ? celsius : String.valueOf(WeatherApp.toFahrenheit(celsius)));
    }

    // Rounded speed or distance in the shown unit: km(/h) or miles(/h).
    private static String distance(String km, boolean metric) {
        return WeatherApp.roundTemperature(metric ? km : String.valueOf(WeatherApp.kmToMiles(km)));
    }

    // Millibars, or inches of mercury with two decimals.
    private static String pressure(String hpa, boolean metric) {
        return metric ? WeatherApp.roundTemperature(hpa) : String.format(Locale.US, "%.2f", WeatherApp.hpaToInchesHg(hpa));
    }

    // The 16-point wind direction name (long or short) for the degrees, from mtn_ruzgar_yonleri.
    private static String windName(JSONObject o, boolean isShort, Context context) {
        int id = isShort ? R.string.mtn_ruzgar_yonleri_kisa : R.string.mtn_ruzgar_yonleri;
        String names = context != null ? context.getString(id) : MainActivity.getStringSafe(id);
        String[] parts = names != null ? names.split(",") : new String[0];
        if (parts.length != 16) return o.optString("winddir16Point");
        return parts[(int) Math.round(toNumber(o.optString("winddirDegree")) / 22.5) % 16];
    }

    private static double toNumber(String value) {
        try {
            return Double.parseDouble(value);
        } catch (Exception e) {
            return 0;
        }
    }

    private static short toShort(String value) {
        return (short) Math.round(toNumber(value));
    }
}
