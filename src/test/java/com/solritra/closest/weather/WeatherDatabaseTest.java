package com.solritra.closest.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * WeatherDatabase: the recent location within a tolerance, the special days the start message and
 * the daily rows read, and the key tables.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherDatabaseTest {

    private WeatherDatabase db;

    @Before
    public void setUp() {
        db = new WeatherDatabase(RuntimeEnvironment.getApplication());
    }

    private void insertLocation(String name, int secondsAgo) {
        StationInfo station = new StationInfo();
        station.setStationName(name);
        station.setLatitude(41.0082);
        station.setLongitude(28.9784);
        station.setObservedAt(new Date(System.currentTimeMillis() - secondsAgo * 1000L));
        assertTrue(db.insertRecentLocation(station));
    }

    @Test
    public void nearestLocationIsTheYoungestWithinTolerance() {
        assertNull(db.getNearestLocation(5));
        insertLocation("eski", 45 * 60);
        insertLocation("yeni", 12 * 60);
        insertLocation("orta", 20 * 60);
        assertEquals("yeni", db.getNearestLocation(30).getStationName());
        assertNull(db.getNearestLocation(10));
        assertNull(db.getNearestLocation(0));
        assertEquals(41.0082, db.getNearestLocation(60).getLatitude(), 1e-9);

        // Ages count in whole minutes; of equal ages the newest row wins.
        insertLocation("son", 12 * 60 + 30);
        assertEquals("son", db.getNearestLocation(30).getStationName());
    }

    private ImportantDay day(String name, int type, boolean restricted, int maxShows, int fromDays, int toDays) {
        ImportantDay day = new ImportantDay();
        day.setDayName(name);
        day.setMessage(name + " mesajı");
        day.setType((short) type);
        day.setDateRestricted(restricted);
        day.setMaxShowCount((short) maxShows);
        day.setStartDate(new Date(System.currentTimeMillis() + fromDays * 86400000L));
        day.setEndDate(new Date(System.currentTimeMillis() + toDays * 86400000L));
        return day;
    }

    private static Map<String, ImportantDay> byName(List<ImportantDay> days) {
        Map<String, ImportantDay> map = new HashMap<>();
        for (ImportantDay d : days) map.put(d.getDayName(), d);
        return map;
    }

    @Test
    public void specialDaysListedByTypeWithShowCounts() {
        assertTrue(db.insertImportantDay(day("Meteoroloji Günü", 0, true, 3, 0, 1)));
        assertTrue(db.insertImportantDay(day("Bahar Şenliği", 2, true, 1, 2, 3)));
        assertTrue(db.insertImportantDay(day("Tahmin Haftası", 1, true, 2, -1, 5)));
        assertTrue(db.insertImportantDay(day("Kar Festivali", 0, false, 1, 30, 31)));
        assertFalse(db.insertImportantDay(day("Bahar Şenliği", 0, true, 1, 0, 1)));

        // Start messages: types 0 and 1, with their counts, limits, restriction and dates.
        Map<String, ImportantDay> visible = byName(db.getVisibleImportantDays());
        assertEquals(3, visible.size());
        ImportantDay met = visible.get("Meteoroloji Günü");
        assertEquals(0, met.getShowCount());
        assertEquals(3, met.getMaxShowCount());
        assertTrue(met.isDateRestricted());
        assertFalse(visible.get("Kar Festivali").isDateRestricted());
        assertEquals(System.currentTimeMillis() + 86400000L, met.getEndDate().getTime(), 2000);

        // Daily rows: date-restricted days of types 0 and 2.
        Map<String, ImportantDay> daily = byName(db.getImportantDays());
        assertEquals(2, daily.size());
        assertTrue(daily.containsKey("Bahar Şenliği"));
        assertEquals("Meteoroloji Günü mesajı", daily.get("Meteoroloji Günü").getMessage());

        assertTrue(db.incrementShowCount("Meteoroloji Günü"));
        assertTrue(db.incrementShowCount("Meteoroloji Günü"));
        visible = byName(db.getVisibleImportantDays());
        assertEquals(2, visible.get("Meteoroloji Günü").getShowCount());
        assertEquals(0, visible.get("Tahmin Haftası").getShowCount());

        assertTrue(db.deleteImportantDay("Tahmin Haftası"));
        assertEquals(3, db.getAllImportantDays().size());
    }

    @Test
    public void keyTablesKeepUniqueWeatherKeysAndReplacedGeocoderKeys() {
        assertNull(db.getWunKeys());
        assertTrue(db.insertWwoKey(1, "anahtar1", null));
        assertTrue(db.insertWwoKey(2, "anahtar2", null));
        assertFalse(db.insertWwoKey(3, "anahtar1", null));
        assertEquals(Arrays.asList("anahtar1", "anahtar2"), db.getWunKeys());
        db.clearWwoKeys();
        assertNull(db.getWunKeys());

        ApiAccount account = new ApiAccount();
        account.setId(1);
        account.setApiKey("sifreli1");
        assertTrue(db.insertHereKey(account));
        db.clearHereKeys();
        assertNull(db.getHereKeys());
        account.setApiKey("sifreli2");
        assertTrue(db.insertHereKey(account));
        List<ApiAccount> keys = db.getHereKeys();
        assertEquals(1, keys.size());
        assertEquals("sifreli2", keys.get(0).getApiKey());
    }
}
