package com.solritra.closest.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

/**
 * WeatherApp's rules: which countries get metric units, the unit conversions and rounding, html
 * entities in warnings, day checks in a place's time zone and the purchase level.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherAppTest {

    @Test
    public void imperialOnlyInUsLiberiaAndMyanmar() {
        Locale before = Locale.getDefault();
        try {
            for (String country : new String[]{"US", "LR", "MM"}) {
                Locale.setDefault(new Locale("en", country));
                assertFalse(country, WeatherApp.isSupportedCountry());
            }
            for (String country : new String[]{"TR", "GB", "DE"}) {
                Locale.setDefault(new Locale("tr", country));
                assertTrue(country, WeatherApp.isSupportedCountry());
            }
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void conversionsAndRounding() {
        assertEquals(48.2f, WeatherApp.toFahrenheit("9"), 1e-4);
        assertEquals(-40f, WeatherApp.toFahrenheit("-40"), 1e-4);
        assertEquals(-99f, WeatherApp.toFahrenheit("yok"), 0);
        assertEquals(-99f, WeatherApp.toFahrenheit(null), 0);
        assertEquals(10.0, WeatherApp.kmToMiles("16.09344"), 1e-9);
        assertEquals(0.0, WeatherApp.kmToMiles("yok"), 0);
        assertEquals(30.00, WeatherApp.hpaToInchesHg("1016"), 0.005);
        assertEquals(0.0, WeatherApp.hpaToInchesHg(""), 0);

        assertEquals("9", WeatherApp.roundTemperature("8.5"));
        assertEquals("-3", WeatherApp.roundTemperature("-2.6"));
        assertEquals("48", WeatherApp.roundTemperature(String.valueOf(WeatherApp.toFahrenheit("9"))));
        assertEquals("yok", WeatherApp.roundTemperature("yok"));
        assertEquals("", WeatherApp.roundTemperature(""));
        assertNull(WeatherApp.roundTemperature(null));
    }

    @Test
    public void decodesNumericHtmlEntities() {
        assertEquals("Kuvvetli rüzgar ve fırtına uyarısı: 60-80 km/s",
                WeatherApp.decodeHtmlEntities("Kuvvetli r&#252;zgar ve f&#305;rt&#305;na uyar&#305;s&#305;: 60-80 km/s"));
        assertEquals("ılık", WeatherApp.decodeHtmlEntities("&#305;l&#305;k"));
        assertEquals("Düz metin", WeatherApp.decodeHtmlEntities("Düz metin"));
        assertNull(WeatherApp.decodeHtmlEntities(null));
    }

    @Test
    public void dayChecksUseThePlacesTimeZone() {
        DateTimeZone before = DateTimeZone.getDefault();
        DateTimeZone.setDefault(DateTimeZone.UTC);
        try {
            // 00:30 UTC today is today in Istanbul and in UTC, but still yesterday in New York.
            long earlyToday = new DateTime(DateTimeZone.UTC).withTimeAtStartOfDay().plusMinutes(30).getMillis();
            assertTrue(WeatherApp.isStartOfDay(earlyToday, "Europe/Istanbul"));
            assertTrue(WeatherApp.isStartOfDay(earlyToday, "UTC"));
            assertFalse(WeatherApp.isStartOfDay(earlyToday, "America/New_York"));
            assertFalse(WeatherApp.isStartOfDay(earlyToday + 86400000L, "Europe/Istanbul"));
            assertTrue(WeatherApp.isStartOfDay(earlyToday, "Bilinmeyen/Bolge"));

            // 20:30 and 21:30 UTC: the same day in UTC, not in Istanbul (23:30 and 00:30 the next day).
            long late = new DateTime(2026, 3, 23, 20, 30, DateTimeZone.UTC).getMillis();
            long later = new DateTime(2026, 3, 23, 21, 30, DateTimeZone.UTC).getMillis();
            assertTrue(WeatherApp.isSameDay(late, later, "UTC"));
            assertFalse(WeatherApp.isSameDay(late, later, "Europe/Istanbul"));
            assertTrue(WeatherApp.isSameDay(late, later, "Bilinmeyen/Bolge"));
        } finally {
            DateTimeZone.setDefault(before);
        }
    }

    @Test
    public void purchaseLevelFromStoredCounts() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = context.getSharedPreferences(WeatherApp.getPrefsName(), Context.MODE_PRIVATE);
        assertEquals(10, WeatherApp.getPurchaseLevel(context));
        prefs.edit().putInt("cay_ismarla01", 0).putInt("kahve_ismarla01", 0).putInt("reklam_kaldir01", 0).commit();
        assertEquals(10, WeatherApp.getPurchaseLevel(context));
        prefs.edit().putInt("cay_ismarla01", 1).commit();
        assertEquals(12, WeatherApp.getPurchaseLevel(context));
        prefs.edit().putInt("kahve_ismarla01", 2).commit();
        assertEquals(14, WeatherApp.getPurchaseLevel(context));
        prefs.edit().putInt("kahve_ismarla01", 0).putInt("reklam_kaldir01", 1).commit();
        assertEquals(14, WeatherApp.getPurchaseLevel(context));
    }
}
