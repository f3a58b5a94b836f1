/*
 * Builds one suggestions answer holding a place at each match level and checks the short address
 * that PlaceName.formatAddress gives for each. The places come from
 * LocationFinder.parseSuggestions, so the test also checks that the parser copies the level and
 * each address part into the PlaceName. The expected strings show the rule: the place's own part
 * comes first, then the nearest larger part that is present, falling back to the country. A name
 * that repeats is shown once, and the houseNumber entry comes back as its label.
 */
package com.solritra.closest.weather;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * PlaceName.formatAddress for each level, on suggestions as LocationFinder.parseSuggestions fills
 * them.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaceNameTest {

    private static String suggestion(String level, String label, String address) {
        // Every suggestion gets the same locationId; the address argument is the inside of the
        // address object, so each case can list any parts it needs.
        return "{\"label\":\"" + label + "\",\"locationId\":\"id\",\"matchLevel\":\"" + level + "\",\"address\":{" + address + "}}";
    }

    @Test
    public void formatAddressShowsThePartsOfEachLevel() {
        String json = "{\"suggestions\":["
                + suggestion("country", "Türkiye", "\"country\":\"Türkiye\"") + ","
                + suggestion("state", "Türkiye, İzmir", "\"country\":\"Türkiye\",\"state\":\"İzmir\"") + ","
                + suggestion("county", "Türkiye, Antalya, Alanya", "\"country\":\"Türkiye\",\"state\":\"Antalya\",\"county\":\"Alanya\"") + ","
                + suggestion("county", "Türkiye, Alanya", "\"country\":\"Türkiye\",\"county\":\"Alanya\"") + ","
                + suggestion("city", "Türkiye, Ankara", "\"country\":\"Türkiye\",\"state\":\"Ankara\",\"city\":\"Ankara\"") + ","
                + suggestion("city", "Türkiye, Muğla, Bodrum", "\"country\":\"Türkiye\",\"state\":\"Muğla\",\"city\":\"Bodrum\"") + ","
                + suggestion("city", "Lefkoşa", "\"country\":\"Lefkoşa\",\"city\":\"Lefkoşa\"") + ","
                + suggestion("district", "Türkiye, İstanbul, Kadıköy", "\"country\":\"Türkiye\",\"state\":\"İstanbul\",\"city\":\"İstanbul\",\"district\":\"Kadıköy\"") + ","
                + suggestion("district", "Türkiye, Çankaya", "\"country\":\"Türkiye\",\"district\":\"Çankaya\"") + ","
                + suggestion("street", "Türkiye, İstanbul, Moda Cd.", "\"country\":\"Türkiye\",\"city\":\"İstanbul\",\"district\":\"Kadıköy\",\"street\":\"Moda Cd.\"") + ","
                + suggestion("street", "Türkiye, İstanbul, Bağdat Cd.", "\"country\":\"Türkiye\",\"city\":\"İstanbul\",\"street\":\"Bağdat Cd.\"") + ","
                + suggestion("houseNumber", "Türkiye, İstanbul, Moda Cd. 5", "\"country\":\"Türkiye\"")
                + "]}";
        List<PlaceName> places = new LocationFinder(null).parseSuggestions(json);

        // Worked: Ankara's state equals its city, so the country follows it instead. Lefkoşa's
        // country equals its city, so the name appears once. With no state, Alanya and Çankaya
        // fall back to Türkiye. Streets pair with the district when one is present, otherwise with
        // the city.
        String[] expected = {
                "Türkiye",
                "İzmir, Türkiye",
                "Alanya, Antalya",
                "Alanya, Türkiye",
                "Ankara, Türkiye",
                "Bodrum, Muğla",
                "Lefkoşa",
                "Kadıköy, İstanbul",
                "Çankaya, Türkiye",
                "Moda Cd., Kadıköy",
                "Bağdat Cd., İstanbul",
                "Türkiye, İstanbul, Moda Cd. 5"};
        // One PlaceName per suggestion in input order, so expected[i] matches suggestion i.
        assertEquals(expected.length, places.size());
        for (int i = 0; i < expected.length; i++) {
            // The message carries the index, so a failure names the suggestion.
            assertEquals("suggestion " + i, expected[i], places.get(i).formatAddress());
        }
        // Each part is kept under its own name.
        assertEquals("İstanbul", places.get(7).getState());
        assertEquals("Kadıköy", places.get(7).getDistrict());

        // A PlaceName filled in by hand formats the same as a parsed one, so formatAddress works
        // from the fields alone.
        PlaceName state = new PlaceName();
        state.level = PlaceName.AddressLevel.state;
        state.state = "İzmir";
        state.country = "Türkiye";
        assertEquals("İzmir, Türkiye", state.formatAddress());
    }
}
