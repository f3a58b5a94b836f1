/*
 * Drives the Odemeler purchase screen and MainActivity under Robolectric, with the local server
 * from TestServer answering their requests. AsyncTask bodies run inline, so idling the main looper
 * after each action is enough to let every result reach the screen. The helpers lay the product
 * list out at a fixed size so its rows exist as views, read each row as title plus price, and buy
 * by clicking a row and then the buy button. BillingClient.setTestPurchases decides whether a buy
 * completes, and tearDown clears it so one test's purchases never reach the next.
 */
package com.solritra.closest.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Purchases: products by price, a buy ending unpaid, the purchase counts and the level
 * they give to the weather refresh; ads: the daily page asks for native ads and gets none.
 */
@RunWith(RobolectricTestRunner.class)
public class OdemelerTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        // AsyncTask work runs on the calling thread, so results are already posted when idle()
        // runs; without this the assertions could run before the work is done.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Clears the purchase history BillingClient reports, so the next test starts with none
        // set.
        BillingClient.setTestPurchases(null);
    }

    private static void idle() {
        // Runs every task queued on the main looper up to now; callers use it after each action
        // whose outcome is posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView products(Odemeler odemeler) {
        ListView list = odemeler.findViewById(R.id.odemeler_listview);
        // A ListView creates row views only during layout, so the list is measured and laid out at
        // 1000 by 2000 pixels before its children are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    /**
     * Joins each row's title and price with a space, in screen order, for example "Çay Ismarla
     * ₺4,99"; only rows that currently have views are read.
     */
    private static List<String> shownRows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.odeme_row_baslik_textview)).getText() + " "
                    + ((TextView) row.findViewById(R.id.odeme_row_fiyat_textview)).getText());
        }
        return rows;
    }

    /** Picks the row with the product's title and presses the buy button. */
    private static void buy(Odemeler odemeler, String title) {
        ListView list = products(odemeler);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Clicks every row whose text starts with the title, selecting that product; if no row
            // matches, the buy button is pressed with nothing chosen.
            if (shownRows(list).get(i).startsWith(title)) list.performItemClick(list.getChildAt(i), i, i);
        }
        odemeler.findViewById(R.id.reklam_kaldir_btn).performClick();
        idle();
    }

    private int count(String sku) {
        // Returns the stored count for one product: -1 when none has been stored yet, 0 when
        // stored with none bought.
        return WeatherApp.getPurchaseCount(app, sku);
    }

    private static int dailyRows(MainActivity main) {
        ListView daily = main.forecastFragment.listView;
        // Counts the daily rows through the adapter, giving 0 while no adapter is set.
        return daily.getAdapter() == null ? 0 : daily.getAdapter().getCount();
    }

    @Test
    public void productsListedByPriceAndBuyEndsUnpaid() {
        Odemeler odemeler = Robolectric.buildActivity(Odemeler.class).setup().get();
        idle();
        // Rows come highest price first: 14,99, then 9,99, then 4,99.
        assertEquals(Arrays.asList("Kahve Ismarla ₺14,99", "Reklamları Kaldır ₺9,99", "Çay Ismarla ₺4,99"),
                shownRows(products(odemeler)));

        // The stand-in answers USER_CANCELED: the screen stays open, nothing is bought or stored.
        int toasts = ShadowToast.shownToastCount();
        // The odeme log is empty beforehand, so the first entry after the buy belongs to this
        // purchase.
        assertTrue(ShadowLog.getLogsForTag("odeme").isEmpty());
        buy(odemeler, "Reklamları Kaldır");
        assertEquals("onPurchasesUpdated user_canceled", ShadowLog.getLogsForTag("odeme").get(0).msg);
        assertFalse(odemeler.isFinishing());
        // No result was set, so the default RESULT_CANCELED stands.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(odemeler).getResultCode());
        assertEquals(toasts, ShadowToast.shownToastCount());
        // The cancelled buy left this product's count unwritten, still -1.
        assertEquals(-1, count("reklam_kaldir01"));
    }

    @Test
    public void noChoiceGivesToastAndCancelCloses() {
        Odemeler odemeler = Robolectric.buildActivity(Odemeler.class).setup().get();
        idle();
        // Pressing buy before any row is chosen only shows a toast asking for a choice; the screen
        // stays open.
        odemeler.findViewById(R.id.reklam_kaldir_btn).performClick();
        idle();
        assertEquals(app.getString(R.string.mtn_listeden_oge_sec), ShadowToast.getTextOfLatestToast());
        assertFalse(odemeler.isFinishing());

        // The cancel button closes the screen without buying.
        odemeler.findViewById(R.id.reklam_kaldir_iptal_btn).performClick();
        assertTrue(odemeler.isFinishing());
    }

    @Test
    public void purchaseLevelSetsForecastDaysAndDailyPageHasNoAd() {
        // Stores a last place, Ankara, with its coordinates in MainActivity's preference file, so
        // the start-up has a place to load without a search.
        app.getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit()
                .putString("son_yer", "Ankara").putString("son_yer_zmw", "39.9334,32.8597;").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Start-up stored zero purchases: level 10, ten days on the daily page.
        assertEquals(0, count("reklam_kaldir01"));
        assertEquals(0, count("cay_ismarla01"));
        assertEquals(10, WeatherApp.getPurchaseLevel(app));
        assertEquals(10, dailyRows(main));
        // The page asked for native ads; the no-fill answer has come and left only the day rows.
        assertNotNull(main.forecastFragment.adLoader);

        // Buying "reklam_kaldir01" (a test purchase) from the menu's purchases screen.
        BillingClient.setTestPurchases(Arrays.asList(new Purchase("reklam_kaldir01", "GPA.1", "token1")));
        ShadowActivity shadowMain = shadowOf(main);
        // The menu item starts Odemeler for a result; its intent is reused to build the screen, so
        // the result goes back to that same request.
        shadowMain.clickMenuItem(R.id.odemeler);
        Intent open = shadowMain.getNextStartedActivityForResult().intent;
        Odemeler odemeler = Robolectric.buildActivity(Odemeler.class, open).setup().get();
        idle();
        buy(odemeler, "Reklamları Kaldır");
        assertTrue(odemeler.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(odemeler).getResultCode());
        // Hands Odemeler's RESULT_OK back to MainActivity as the system would, before the counts
        // and the level are checked.
        shadowMain.receiveResult(open, shadowOf(odemeler).getResultCode(), shadowOf(odemeler).getResultIntent());
        idle();

        assertEquals(1, count("reklam_kaldir01"));
        // One reklam_kaldir01 raises the level from 10 to 14.
        assertEquals(14, WeatherApp.getPurchaseLevel(app));
        // The fetch button reloads the forecast, after which the daily page has one row per level
        // day, 14.
        main.findViewById(R.id.ana_getir_btn).performClick();
        idle();
        assertEquals(14, dailyRows(main));
    }
}
