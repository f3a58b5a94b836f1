package com.solritra.closest.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

/**
 * WeatherDatabase: the recent location within a tolerance.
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

        // Ages count in whole minutes; of equal ages the newest row wins.
        insertLocation("son", 12 * 60 + 30);
        assertEquals("son", db.getNearestLocation(30).getStationName());
    }
}
