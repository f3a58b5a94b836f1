/*
 * Calls the two JSON parsers directly on hand-written answers: LocationFinder.parseSuggestions
 * turns a suggestions array into places, and AlertFetcher.parseAlerts turns a nested alerts array
 * into alerts with time segments. The cases cover broken JSON, missing keys, empty arrays and bad
 * entries, which give null, an empty list or a shortened one. The alert test sets a Turkish
 * default locale because the day names are checked in Turkish. It puts the earlier locale back in
 * finally, so later tests in the same JVM are unaffected.
 */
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
    public void parseSuggestionsOfBadAnswers() {
        LocationFinder finder = new LocationFinder(null);
        // No "suggestions" or broken JSON: null; an empty array: an empty list; a bad entry keeps those before it.
        assertNull(finder.parseSuggestions("{\"error\":\"Unauthorized\"}"));
        assertNull(finder.parseSuggestions("{\"suggestions\":[{\"label\""));
        assertNull(finder.parseSuggestions(null));
        assertTrue(finder.parseSuggestions("{\"suggestions\":[]}").isEmpty());
        // Worked: the Ankara object is kept and the entry 7, not an object, is not, giving size 1
        // instead of null.
        assertEquals(1, finder.parseSuggestions("{\"suggestions\":[{\"label\":\"Ankara\"},7]}").size());
    }

    @Test
    public void parseAlertsMapsDaysAndDropsAlertsWithoutSegments() {
        Locale before = Locale.getDefault();
        // Day names are checked in Turkish, so tr-TR is the default locale for the whole test.
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            AlertFetcher parser = new AlertFetcher();
            // Four alerts go in: wind with five segments, snow with no timeSegment key, heat with
            // an empty array, and storm with one segment.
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

            // Snow and heat have no segments and are dropped, leaving wind and storm in input
            // order.
            assertEquals(2, alerts.size());
            // The description is returned as written, and the character reference in it is not
            // turned into a character.
            assertEquals("R&#252;zgar", alerts.get(0).getDescription());
            assertEquals("Fırtına", alerts.get(1).getDescription());
            List<AlertFetcher.AlertSegment> segments = alerts.get(0).getSegments();
            // All five wind segments are kept, including the one whose day is not a number.
            assertEquals(5, segments.size());
            // day_of_week counts from Sunday = 1 to Saturday = 7; the raw value is kept too.
            String[] names = {"Pazar", "Pazartesi", "Cuma", "Cumartesi", null};
            String[] raw = {"1", "2", "6", "7", "x"};
            for (int i = 0; i < names.length; i++) {
                assertEquals(names[i], segments.get(i).getDayName());
                assertEquals(raw[i], segments.get(i).getDayOfWeek());
            }
            assertEquals("N", segments.get(1).getSegment());
            // The storm segment has no value field and still parses; its day 4 is Çarşamba.
            assertEquals("Çarşamba", alerts.get(1).getSegments().get(0).getDayName());

            // No alerts, none listed, or broken JSON: null.
            assertNull(parser.parseAlerts("{\"feedCreation\":\"2026-01-01\"}"));
            // An empty alerts array gives null here, where parseSuggestions gives an empty list.
            assertNull(parser.parseAlerts("{\"alerts\":{\"alerts\":[]}}"));
            assertNull(parser.parseAlerts("{\"alerts\":{\"alerts\":[{\"type\""));
        } finally {
            Locale.setDefault(before);
        }
    }
}
