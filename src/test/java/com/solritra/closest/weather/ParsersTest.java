package com.solritra.closest.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Locale;

/**
 * The HERE answers' parsers: LocationFinder.parseSuggestions and AlertFetcher.parseAlerts.
 */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

    @Test
    public void parseSuggestionsReadsFieldsAndLevels() {
        LocationFinder finder = new LocationFinder(null);
        List<PlaceName> places = finder.parseSuggestions("{\"suggestions\":["
                + "{\"label\":\"Türkiye, İstanbul, Kadıköy\",\"locationId\":\"NT_tr_ist_kadikoy\",\"matchLevel\":\"district\","
                + "\"address\":{\"country\":\"Türkiye\",\"state\":\"İstanbul\",\"county\":\"Kadıköy\",\"city\":\"İstanbul\",\"district\":\"Kadıköy\",\"street\":\"Moda Cd.\"}},"
                + "{\"label\":\"Türkiye\",\"locationId\":\"NT_tr\",\"matchLevel\":\"country\"},"
                + "{\"label\":\"Türkiye, Muğla\",\"matchLevel\":\"state\"},"
                + "{\"label\":\"Türkiye, Muğla, Bodrum\",\"matchLevel\":\"county\"},"
                + "{\"label\":\"Türkiye, Ankara\",\"matchLevel\":\"city\"},"
                + "{\"label\":\"Türkiye, İstanbul, Moda Cd.\",\"matchLevel\":\"street\"},"
                + "{\"label\":\"Türkiye, İstanbul, Moda Cd. 5\",\"matchLevel\":\"houseNumber\"}]}");

        assertEquals(7, places.size());
        PlaceName kadikoy = places.get(0);
        assertEquals("Türkiye, İstanbul, Kadıköy", kadikoy.getFullName());
        assertEquals("NT_tr_ist_kadikoy", kadikoy.getZipCode());
        assertEquals("Türkiye", kadikoy.getCountry());
        assertEquals("Kadıköy", kadikoy.getCounty());
        assertEquals("İstanbul", kadikoy.getCity());
        assertEquals("Moda Cd.", kadikoy.getStreet());
        // The answer's state is kept as district and its district as state, as formatAddress reads them.
        assertEquals("İstanbul", kadikoy.getDistrict());
        assertEquals("Kadıköy", kadikoy.getState());
        PlaceName.AddressLevel[] levels = {PlaceName.AddressLevel.district, PlaceName.AddressLevel.country,
                PlaceName.AddressLevel.state, PlaceName.AddressLevel.county, PlaceName.AddressLevel.city,
                PlaceName.AddressLevel.street, PlaceName.AddressLevel.none};
        for (int i = 0; i < levels.length; i++) assertEquals(levels[i], places.get(i).level);

        // No "suggestions" or broken JSON: null; an empty array: an empty list; a bad entry keeps those before it.
        assertNull(finder.parseSuggestions("{\"error\":\"Unauthorized\"}"));
        assertNull(finder.parseSuggestions("{\"suggestions\":[{\"label\""));
        assertNull(finder.parseSuggestions(null));
        assertTrue(finder.parseSuggestions("{\"suggestions\":[]}").isEmpty());
        assertEquals(1, finder.parseSuggestions("{\"suggestions\":[{\"label\":\"Ankara\"},7]}").size());
    }

    @Test
    public void parseAlertsMapsDaysAndDropsAlertsWithoutSegments() {
        Locale before = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            AlertFetcher parser = new AlertFetcher();
            List<AlertFetcher> alerts = parser.parseAlerts("{\"alerts\":{\"alerts\":["
                    + "{\"type\":\"wind\",\"description\":\"R&#252;zgar\",\"timeSegment\":["
                    + "{\"value\":\"morning\",\"segment\":\"M\",\"day_of_week\":\"1\"},"
                    + "{\"value\":\"night\",\"segment\":\"N\",\"day_of_week\":2},"
                    + "{\"value\":\"evening\",\"segment\":\"E\",\"day_of_week\":\"6\"},"
                    + "{\"value\":\"afternoon\",\"segment\":\"A\",\"day_of_week\":\"7\"},"
                    + "{\"value\":\"afternoon\",\"segment\":\"A\",\"day_of_week\":\"x\"}]},"
                    + "{\"type\":\"snow\",\"description\":\"Kar\"},"
                    + "{\"type\":\"heat\",\"description\":\"Sıcak\",\"timeSegment\":[]},"
                    + "{\"type\":\"storm\",\"description\":\"Fırtına\",\"timeSegment\":[{\"segment\":\"N\",\"day_of_week\":\"4\"}]}]}}");

            assertEquals(2, alerts.size());
            assertEquals("R&#252;zgar", alerts.get(0).getDescription());
            assertEquals("Fırtına", alerts.get(1).getDescription());
            List<AlertFetcher.AlertSegment> segments = alerts.get(0).getSegments();
            assertEquals(5, segments.size());
            // day_of_week counts from Sunday = 1 to Saturday = 7; the raw value is kept too.
            String[] names = {"Pazar", "Pazartesi", "Cuma", "Cumartesi", null};
            String[] raw = {"1", "2", "6", "7", "x"};
            for (int i = 0; i < names.length; i++) {
                assertEquals(names[i], segments.get(i).getDayName());
                assertEquals(raw[i], segments.get(i).getDayOfWeek());
            }
            assertEquals("N", segments.get(1).getSegment());
            assertEquals("Çarşamba", alerts.get(1).getSegments().get(0).getDayName());

            // No alerts, none listed, or broken JSON: null.
            assertNull(parser.parseAlerts("{\"feedCreation\":\"2026-01-01\"}"));
            assertNull(parser.parseAlerts("{\"alerts\":{\"alerts\":[]}}"));
            assertNull(parser.parseAlerts("{\"alerts\":{\"alerts\":[{\"type\""));
        } finally {
            Locale.setDefault(before);
        }
    }
}
