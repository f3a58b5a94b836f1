/*
 * Exercises WeatherDatabase, with a fresh instance for each test on the application context. One
 * test inserts recent locations observed a given number of seconds ago and reads back the nearest
 * one within a tolerance in minutes. The other inserts a special day and updates its show count
 * while another cursor is open. It then checks that calls for a missing day, or a day without
 * dates, leave the database readable from another thread.
 */
package com.solritra.closest.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.DatabaseUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * WeatherDatabase: the recent location within a tolerance; special days' writes and their locks.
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
        // The observed time is now minus the given seconds; multiplying by 1000L keeps the
        // arithmetic in long.
        station.setObservedAt(new Date(System.currentTimeMillis() - secondsAgo * 1000L));
        assertTrue(db.insertRecentLocation(station));
    }

    @Test
    public void nearestLocationIsTheYoungestWithinTolerance() {
        // An empty table gives null.
        assertNull(db.getNearestLocation(5));
        insertLocation("eski", 45 * 60);
        insertLocation("yeni", 12 * 60);
        insertLocation("orta", 20 * 60);
        // Within 30 minutes, yeni at 12 beats orta at 20, and eski at 45 is out.
        assertEquals("yeni", db.getNearestLocation(30).getStationName());
        // With a 10-minute tolerance nothing qualifies, since the youngest row is 12 minutes old.
        assertNull(db.getNearestLocation(10));

        // Ages count in whole minutes; of equal ages the newest row wins.
        insertLocation("son", 12 * 60 + 30);
        // Worked: son is 12.5 minutes old, which counts as 12 like yeni, and being inserted last
        // it wins the tie.
        assertEquals("son", db.getNearestLocation(30).getStationName());
    }

    @Test
    public void specialDayWritesLeaveTheDatabaseToOthers() throws Exception {
        ImportantDay day = new ImportantDay();
        day.setDayName("Bayram");
        day.setStartDate(new Date());
        day.setEndDate(new Date());
        assertTrue(db.insertImportantDay(day));

        // A reader's open query outlives the count's update.
        Cursor reader = db.getReadableDatabase().rawQuery("select gun_adi from onemli_gunler", null);
        assertTrue(db.incrementShowCount("Bayram"));
        assertEquals(1, reader.getCount());
        reader.close();
        // One increment leaves the stored count at 1.
        assertEquals(1, DatabaseUtils.longForQuery(db.getReadableDatabase(), "select gosterim_sayi from onemli_gunler where gun_adi = ?", new String[]{"Bayram"}));

        // A day without a row, and one without dates, leave the locks free for another thread.
        db.incrementShowCount("Yok");
        try {
            // A day without dates may throw NullPointerException; it is caught so the test can go
            // on to check the locks.
            db.insertImportantDay(new ImportantDay());
        } catch (NullPointerException undated) {
        }
        // The read runs on another thread with a five-second limit, so a lock still held would end
        // in a timeout; the one day, Bayram, is listed.
        assertEquals(1, Executors.newSingleThreadExecutor().submit(() -> db.getAllImportantDays().size()).get(5, TimeUnit.SECONDS).intValue());
    }
}
