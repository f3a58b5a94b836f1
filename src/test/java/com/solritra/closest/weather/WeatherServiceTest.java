/*
 * Runs WeatherService against the local test server that setUp starts. Before each test, setUp
 * swaps in stub API keys and a Turkish default locale, and tearDown puts both back. Each test
 * calls refreshWeather or refreshWeatherByFetchTime and then reads the service's static results:
 * localized current items, daily and hourly forecasts, the trimmed JSON and the last fetch time.
 * Those results are shared state, so every assertion reads them right after the refresh it checks.
 * The expected values come from the JSON the service kept, not from fixed numbers.
 */
package com.solritra.closest.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * WeatherService against the stub weather API: the items, days and hours it builds from an answer,
 * metric and imperial units, and when it keeps the data it has.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherServiceTest {

    /**
     * Keys the test server accepts. A test may swap in another list, as the third test does, but
     * tearDown always restores the service's own list.
     */
    private static final List<String> KEYS = Arrays.asList("stubwwo3f02da62ad077a28e3adee3fe4", "stzizicxl0735ura38m2vd79178d9851x");
    /**
     * Its last argument has the same "lat,lon;" form as the query string the first test passes
     * next to it.
     */
    private static final WeatherRequest ISTANBUL = new WeatherRequest("İstanbul", "41.0082", "28.9784", "1", "0", "41.0082,28.9784;");

    private Locale locale;
    private List<String> keys;

    @Before
    public void setUp() throws Exception {
        // Started before any refresh, so every request in these tests is answered by the test
        // server.
        TestServer.start();
        locale = Locale.getDefault();
        // Saved before the override, so tearDown can restore it.
        keys = WeatherService.getApiKeys();
        WeatherService.setApiKeys(KEYS);
        // Under this locale the items read back in metric units with Turkish labels ("km/s",
        // "°C"); the imperial test changes it after fetching.
        Locale.setDefault(new Locale("tr", "TR"));
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        WeatherService.setApiKeys(keys);
    }

    /**
     * Builds the items under the locale in force at the call, not at the fetch; that is what lets
     * the imperial test switch units without a new request. It is keyed by type, so two items of
     * one type would count as one at the size check.
     */
    private static Map<WeatherItem.ItemType, WeatherItem> items() {
        Context context = RuntimeEnvironment.getApplication();
        Map<WeatherItem.ItemType, WeatherItem> map = new EnumMap<>(WeatherItem.ItemType.class);
        for (WeatherItem item : WeatherService.getCurrentItemsLocalized(context)) map.put(item.getType(), item);
        return map;
    }

    /**
     * The first current_condition object of the answer the service kept, so the expectations
     * follow whatever the stub returned.
     */
    private static JSONObject current() throws Exception {
        return new JSONObject(WeatherService.getTrimmedWeatherJson()).getJSONArray("current_condition").getJSONObject(0);
    }

    @Test
    public void coordinatesAndNameGiveItemsDaysAndHours() throws Exception {
        // Read before the request, so the first hourly entry may match either this hour or the
        // hour after the call, if an hour boundary falls in between.
        int hourBefore = ZonedDateTime.now(ZoneId.of("Europe/Istanbul")).getHour();
        new WeatherService().refreshWeather("41.0082,28.9784;", ISTANBUL, 3);
        JSONObject cur = current();

        Map<WeatherItem.ItemType, WeatherItem> items = items();
        assertEquals(12, items.size());
        assertEquals(cur.getJSONArray("lang_tr").getJSONObject(0).getString("value"), items.get(WeatherItem.ItemType.son_durum).getValue());
        assertNotNull(items.get(WeatherItem.ItemType.icon).getValue());
        // The sicaklik item keeps the bare °C number as its unit and the number with " °C" as its
        // value.
        assertEquals(cur.getString("temp_C"), items.get(WeatherItem.ItemType.sicaklik).getUnit());
        assertEquals(cur.getString("temp_C") + " °C", items.get(WeatherItem.ItemType.sicaklik).getValue());
        assertEquals(cur.getString("FeelsLikeC") + " °C", items.get(WeatherItem.ItemType.hissedilen_sicaklik).getValue());
        assertEquals(cur.getString("windspeedKmph") + " km/s", items.get(WeatherItem.ItemType.ruzgar_hizi).getValue());
        assertEquals(cur.getString("pressure") + " mb", items.get(WeatherItem.ItemType.basinc).getValue());
        assertEquals(cur.getString("visibility") + " km", items.get(WeatherItem.ItemType.gorus).getValue());
        assertEquals(cur.getString("humidity"), items.get(WeatherItem.ItemType.nem).getValue());
        assertEquals("%", items.get(WeatherItem.ItemType.nem).getUnit());
        // Turkish short names of the 16 points: N, E, S, W are K, D, G, B.
        String point = cur.getString("winddir16Point").replace('N', 'K').replace('E', 'D').replace('S', 'G').replace('W', 'B');
        assertEquals(point, items.get(WeatherItem.ItemType.ruzgar_yonu_kisa).getValue());

        List<ForecastItem> days = WeatherService.getDailyForecasts();
        assertEquals(3, days.size());
        for (ForecastItem day : days) assertTrue(day.getMaxTemp() >= day.getMinTemp());

        List<HourlyForecast> hours = WeatherService.getHourlyForecasts();
        // Hours run from the current Istanbul hour to the end of the three days: with first = 14
        // there are 72 - 14 = 58 entries, and index 24 - 14 = 10 is hour 0 of the next day.
        int first = hours.get(0).getHour();
        assertTrue(first == hourBefore || first == ZonedDateTime.now(ZoneId.of("Europe/Istanbul")).getHour());
        assertEquals(String.format(Locale.US, "%02d:00", first), hours.get(0).getTime());
        assertEquals(72 - first, hours.size());
        assertEquals(0, hours.get(24 - first).getHour());

        // A place name is asked by its city: a one-day answer replaces the three days.
        new WeatherService().refreshWeather("Ankara, Türkiye", null, 1);
        assertEquals(1, WeatherService.getDailyForecasts().size());
    }

    @Test
    public void imperialUnitsOutsideMetricCountries() throws Exception {
        new WeatherService().refreshWeather(null, ISTANBUL, 1);
        JSONObject cur = current();
        // Taken while still metric; the same forecast read after the locale switch reports °F.
        float maxC = WeatherService.getDailyForecasts().get(0).getMaxTemp();

        // The switch comes after the fetch, so only the reading side converts.
        Locale.setDefault(new Locale("en", "US"));
        Map<WeatherItem.ItemType, WeatherItem> items = items();
        // From the metric fields: °F = °C * 1.8 + 32, 1.609344 km to the mile, 0.0295301 inHg to the millibar.
        assertEquals(Math.round(cur.getInt("temp_C") * 1.8 + 32) + " °F", items.get(WeatherItem.ItemType.sicaklik).getValue());
        assertEquals(Math.round(cur.getInt("windspeedKmph") / 1.609344) + " mil/s", items.get(WeatherItem.ItemType.ruzgar_hizi).getValue());
        assertEquals(Math.round(cur.getInt("visibility") / 1.609344) + " mil", items.get(WeatherItem.ItemType.gorus).getValue());
        // Two decimals in a US format: 1013 mb gives 1013 * 0.0295301 = 29.914, shown as "29.91
        // inç".
        assertEquals(String.format(Locale.US, "%.2f inç", cur.getInt("pressure") * 0.0295301), items.get(WeatherItem.ItemType.basinc).getValue());
        // A delta of 0 means the converted maximum must equal the rounded value exactly, e.g. 20.0
        // °C gives 68.
        assertEquals(Math.round(maxC * 1.8f + 32f), WeatherService.getDailyForecasts().get(0).getMaxTemp(), 0);
    }

    @Test
    public void failedCallsKeepTheDataAndRecentDataIsReused() throws Exception {
        // One instance for all calls, because refreshWeatherByFetchTime compares against the last
        // fetch.
        WeatherService service = new WeatherService();
        service.refreshWeather(null, ISTANBUL, 2);
        // assertSame below checks identity, so any new fetch shows up as a new Date object even
        // within the same millisecond.
        Date fetched = WeatherService.getLastFetchTime();
        String data = WeatherService.getTrimmedWeatherJson();

        // A refused key and a place the API doesn't know leave the data as it was.
        WeatherService.setApiKeys(Collections.singletonList("gecersizanahtar"));
        service.refreshWeather("Ankara", null, 1);
        WeatherService.setApiKeys(KEYS);
        service.refreshWeather("Atlantis", null, 1);
        assertSame(fetched, WeatherService.getLastFetchTime());
        assertEquals(data, WeatherService.getTrimmedWeatherJson());
        // Still the two days of the first fetch: the failed calls replaced nothing.
        assertEquals(2, WeatherService.getDailyForecasts().size());

        // The same place with no more days within ten minutes is not asked again.
        service.refreshWeatherByFetchTime("41.0082,28.9784;", null, 2);
        // Same place and fewer days (1 against 2) within ten minutes, so the kept data is reused.
        service.refreshWeatherByFetchTime(null, ISTANBUL, 1);
        assertSame(fetched, WeatherService.getLastFetchTime());
        // Three days is more than the two kept, so the service fetches again even within ten
        // minutes.
        service.refreshWeatherByFetchTime(null, ISTANBUL, 3);
        assertNotSame(fetched, WeatherService.getLastFetchTime());
        fetched = WeatherService.getLastFetchTime();
        // A different place is always fetched, whatever the age of the data.
        service.refreshWeatherByFetchTime("Ankara", null, 1);
        assertNotSame(fetched, WeatherService.getLastFetchTime());
    }
}
