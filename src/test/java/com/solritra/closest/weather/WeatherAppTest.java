/*
 * Calls WeatherApp's static helpers directly and checks their rules on edge inputs. The tests that
 * change the default Locale or the Joda default DateTimeZone put the earlier value back in
 * finally, since both are shared across the whole JVM. The purchase-level test builds a plain
 * Activity and runs PurchaseManager once for each chosen purchase history. tearDown clears that
 * history.
 */
package com.solritra.closest.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * WeatherApp's rules: which countries get metric units, the unit conversions of bad input, day
 * checks in a place's time zone and the purchase level.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherAppTest {

    @After
    public void tearDown() {
        // Resets the purchase history BillingClient reports, so other tests start with none.
        BillingClient.setTestPurchases(null);
    }

    @Test
    public void imperialOnlyInUsLiberiaAndMyanmar() {
        Locale before = Locale.getDefault();
        try {
            // Only the country decides: the imperial cases use en and the metric ones use tr.
            for (String country : new String[]{"US", "LR", "MM"}) {
                Locale.setDefault(new Locale("en", country));
                assertFalse(country, WeatherApp.isMetricCountry());
            }
            for (String country : new String[]{"TR", "GB", "DE"}) {
                Locale.setDefault(new Locale("tr", country));
                assertTrue(country, WeatherApp.isMetricCountry());
            }
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void conversionsOfBadInput() {
        // A non-number or null temperature gives -99 rather than an exception; bad distance and
        // pressure give 0; rounding returns its input unchanged, null included.
        assertEquals(-99f, WeatherApp.toFahrenheit("yok"), 0);
        assertEquals(-99f, WeatherApp.toFahrenheit(null), 0);
        assertEquals(0.0, WeatherApp.kmToMiles("yok"), 0);
        assertEquals(0.0, WeatherApp.hpaToInchesHg(""), 0);
        assertEquals("yok", WeatherApp.roundTemperature("yok"));
        assertEquals("", WeatherApp.roundTemperature(""));
        assertNull(WeatherApp.roundTemperature(null));
    }

    @Test
    public void dayChecksUseThePlacesTimeZone() {
        DateTimeZone before = DateTimeZone.getDefault();
        // The device zone is fixed to UTC so that the place zones below differ from it.
        DateTimeZone.setDefault(DateTimeZone.UTC);
        try {
            // Now is today in the place's own zone, a day earlier is not. The device is on UTC; at any
            // time one of the first two zones, 25 hours apart, is on another date than UTC.
            long now = System.currentTimeMillis();
            // An unknown zone id passes both checks, just as a valid one does.
            for (String zone : new String[]{"Pacific/Kiritimati", "Pacific/Pago_Pago", "UTC", "Bilinmeyen/Bolge"}) {
                assertTrue(zone, WeatherApp.isStartOfDay(now, zone));
                // 86400000 ms is 24 hours.
                assertFalse(zone, WeatherApp.isStartOfDay(now - 86400000L, zone));
            }

            // 20:30 and 21:30 UTC: the same day in UTC, not in Istanbul (23:30 and 00:30 the next day).
            long late = new DateTime(2026, 3, 23, 20, 30, DateTimeZone.UTC).getMillis();
            long later = new DateTime(2026, 3, 23, 21, 30, DateTimeZone.UTC).getMillis();
            assertTrue(WeatherApp.isSameDay(late, later, "UTC"));
            assertFalse(WeatherApp.isSameDay(late, later, "Europe/Istanbul"));
            // The unknown zone gives the UTC answer, true.
            assertTrue(WeatherApp.isSameDay(late, later, "Bilinmeyen/Bolge"));
        } finally {
            DateTimeZone.setDefault(before);
        }
    }

    @Test
    public void dateNamesAreInTheDevicesLanguage() {
        Locale before = Locale.getDefault();
        try {
            // With Locale.JAPAN the names come out in Japanese, so they follow the default locale.
            Locale.setDefault(Locale.JAPAN);
            long day = new DateTime(2026, 3, 23, 12, 0, DateTimeZone.UTC).getMillis();
            assertEquals("3月", WeatherApp.formatMonthName(day, "UTC"));
            assertEquals("月曜日", WeatherApp.formatWeekdayName(day, "UTC"));
            // The full date is the day of month, the month name and the weekday, separated by
            // spaces: 23, 3月, 月曜日.
            assertEquals("23 3月 月曜日", WeatherApp.formatFullDate(day, "UTC"));
        } finally {
            Locale.setDefault(before);
        }
    }

    /** The level after PurchaseManager, made as MainActivity makes it, has stored the history's counts. */
    private static int levelAfter(Activity activity, String... skus) {
        // Sets the history, lets a new PurchaseManager read it, and idles the looper so its posted
        // results are stored before the level is read.
        List<Purchase> purchases = new ArrayList<>();
        for (String sku : skus) purchases.add(new Purchase(sku, "GPA", "t"));
        BillingClient.setTestPurchases(purchases);
        // The instance is not kept; constructing it is enough to start the read.
        new PurchaseManager(activity);
        shadowOf(Looper.getMainLooper()).idle();
        return WeatherApp.getPurchaseLevel(activity);
    }

    @Test
    public void purchaseLevelIsTheHighestBought() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Counts never read yet (-1): unpaid.
        assertEquals(10, WeatherApp.getPurchaseLevel(activity));
        // Each history replaces the stored counts.
        assertEquals(14, levelAfter(activity, "kahve_ismarla01"));
        // After the coffee history, the tea-only history gives 12, not 14: the earlier count was
        // replaced, not added to.
        assertEquals(12, levelAfter(activity, "cay_ismarla01"));
        // Tea gives 12 and reklam_kaldir01 gives 14; together the higher, 14, wins.
        assertEquals(14, levelAfter(activity, "cay_ismarla01", "reklam_kaldir01"));
    }
}
