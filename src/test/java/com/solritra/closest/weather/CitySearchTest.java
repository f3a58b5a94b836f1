/*
 * Drives MainActivity's search box under Robolectric. Text is set on the AutoCompleteTextView, the
 * main looper is drained, and a suggestion row is tapped through the box's private popup.
 * Assertions then read the weather text views and the activity's own preferences. A second
 * activity start checks that the kept place is shown again. AsyncTasks run inline, so every fetch
 * has completed by the time idle returns.
 */
package com.solritra.closest.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Typing in the search box, picking a suggestion, its weather, and the place kept for the next start. */
@RunWith(RobolectricTestRunner.class)
public class CitySearchTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        // Runs each AsyncTask body inline on the submitting thread. A fetch started by a click has
        // therefore finished, with its result posted to the main looper, before the test calls
        // idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static MainActivity start() {
        // setup drives the activity through create, start, resume and visible. The idle after it
        // lets work posted during startup, such as an initial load, run before any assertion.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    private static void idle() {
        // The main looper is paused under this runner, so posted callbacks and AsyncTask
        // completions wait until this call drains them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Types into the box as the keyboard does. */
    private static AutoCompleteTextView type(MainActivity main, String text) {
        AutoCompleteTextView box = main.findViewById(R.id.ana_arama_text);
        // setText starts the box's filtering as typed input would. The idle lets the filter result
        // reach the adapter and open the popup.
        box.setText(text);
        idle();
        return box;
    }

    /** Taps a row of the box's drop-down list. */
    private static void pick(AutoCompleteTextView box, int position) {
        // The popup is a private field of AutoCompleteTextView, read by reflection.
        // performItemClick returns false when there is no row at position, and the assert turns
        // that into a failure.
        ListPopupWindow popup = ReflectionHelpers.getField(box, "mPopup");
        assertTrue(popup.performItemClick(position));
        idle();
    }

    @Test
    public void pickedSuggestionLoadsItsWeatherAndIsReloadedOnNextStart() {
        MainActivity main = start();
        AutoCompleteTextView box = type(main, "Kadik");

        // A prefix of one place yields exactly one suggestion. Its full name is country, province
        // and district joined by comma and space.
        assertTrue(box.isPopupShowing());
        assertEquals(1, main.suggestionAdapter.getCount());
        assertEquals("Türkiye, İstanbul, Kadıköy", main.suggestionAdapter.getItem(0).getFullName());

        pick(box, 0);
        // After the pick the box holds the short form, district then province, not the
        // suggestion's full name.
        assertEquals("Kadıköy, İstanbul", box.getText().toString());
        String temp = text(main, R.id.anlik_sicaklik_text);
        assertFalse(temp.isEmpty());
        assertFalse(text(main, R.id.text_son_durum).isEmpty());
        // The header shows the same temperature as the page.
        assertEquals(temp, text(main, R.id.ana_baslik_sicaklik_text));

        // Kept as the last place with the geocoded coordinates (gazetteer: 40.9903, 29.0290).
        SharedPreferences prefs = main.getPreferences(Context.MODE_PRIVATE);
        assertEquals("Kadıköy, İstanbul", prefs.getString("son_yer", null));
        // The coordinates are latitude and longitude joined by a comma and closed with a
        // semicolon. The stored form has no trailing zero: 29.0290 appears as 29.029.
        assertEquals("40.9903,29.029;", prefs.getString("son_yer_zmw", null));
        // The default passed here is true, so the assertion only passes if the pick wrote false
        // explicitly.
        assertFalse(prefs.getBoolean("konumdan_oku", true));

        // A fresh activity leaves the box empty but still shows weather, so this load comes from
        // the kept preferences and not from box text.
        MainActivity next = start();
        assertEquals("", text(next, R.id.ana_arama_text));
        assertFalse(text(next, R.id.anlik_sicaklik_text).isEmpty());
        assertFalse(text(next, R.id.text_son_durum).isEmpty());
    }

    @Test
    public void searchWithoutAPlaceLoadsNothing() {
        MainActivity main = start();

        // The fetch button with an empty box and no saved place.
        main.findViewById(R.id.ana_getir_btn).performClick();
        idle();
        // ShadowToast records the most recent toast text. An empty box with nothing kept ends with
        // the sehir_seciniz message.
        assertEquals(main.getString(R.string.mtn_actvty_main_sehir_seciniz), ShadowToast.getTextOfLatestToast());

        // An answer without a suggestions list (null) empties the rows the list shows.
        AutoCompleteTextView box = type(main, "Kadik");
        // rows is the list inside the popup, so its count follows what the adapter reports after
        // replaceItems.
        ListView rows = ((ListPopupWindow) ReflectionHelpers.getField(box, "mPopup")).getListView();
        assertEquals(1, rows.getCount());
        main.suggestionAdapter.replaceItems(null);
        assertEquals(0, rows.getCount());

        // Text that no place starts with lists nothing.
        box = type(main, "Qwzx");
        assertEquals(0, main.suggestionAdapter.getCount());
        // With zero suggestions the popup stays closed, so no row could be picked.
        assertFalse(box.isPopupShowing());

        // A picked place whose coordinates can't be found.
        box = type(main, "Ankar");
        String host = System.getProperty("weather.stub.host");
        // Port 1 on loopback refuses the coordinate lookup. The finally restores the property so
        // later steps and tests reach the usual server.
        System.setProperty("weather.stub.host", "127.0.0.1:1");
        try {
            pick(box, 0);
        } finally {
            System.setProperty("weather.stub.host", host);
        }
        assertEquals(main.getString(R.string.mtn_actvty_main_yer_bulunamadi), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(main, R.id.anlik_sicaklik_text));
        // The failed lookup writes no son_yer key at all.
        assertFalse(main.getPreferences(Context.MODE_PRIVATE).contains("son_yer"));
    }
}
