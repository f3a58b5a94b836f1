/*
 * Checks MainActivity's current-weather page against the items WeatherService loaded, so no
 * assertion depends on the server's actual numbers. Each text view must equal the matching
 * WeatherItem value. The wind arrow must equal a bitmap rotated by the wind degrees, and the
 * warning list and day grid must follow the answer. The place comes from MainActivity's
 * preferences, written before start; a swipe refresh, the fetch button or a fresh start loads it
 * again. Failure cases turn off the network on the shadow ConnectivityManager or redirect
 * weather.stub.host, either to a dead port or to a local proxy. The tr-rTR qualifier gives Turkish
 * labels, and native graphics give real pixels for the bitmap comparison.
 */
package com.solritra.closest.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;

/** The current weather page, its warnings, swipe to refresh and the grid tap; its error paths. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "tr-rTR")
public class CurrentWeatherTest {

    /**
     * Coordinate strings in the form kept under son_yer_zmw: latitude, a comma, longitude, then a
     * semicolon.
     */
    private static final String ISTANBUL = "41.0082,28.9784;", ANKARA = "39.9334,32.8597;";

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** The last place as a load keeps it (MainActivity's preferences). */
    private static void savePlace(String name, String coordinates) {
        // The file name MainActivity is the one the activity's getPreferences uses, since that
        // call names the file after the activity class. commit writes synchronously, so the values
        // exist before start reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit()
                .putString("son_yer", name).putString("son_yer_zmw", coordinates).commit();
    }

    private static MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(MainActivity main, int id) {
        return text(main.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String loaded(WeatherItem.ItemType type) {
        // Returns the value of the first current item of that type, or null when the answer has
        // none.
        for (WeatherItem item : WeatherService.getCurrentItems()) if (item.getType() == type) return item.getValue();
        return null;
    }

    private static ViewGroup warningRows(MainActivity main) {
        return main.findViewById(R.id.uyari_list_linear);
    }

    @Test
    public void pageShowsConditionsWarningsGridAndRefreshes() {
        savePlace("İstanbul", ISTANBUL);
        MainActivity main = start();

        String temp = text(main, R.id.anlik_sicaklik_text);
        assertEquals(loaded(WeatherItem.ItemType.sicaklik), temp);
        assertEquals(loaded(WeatherItem.ItemType.son_durum), text(main, R.id.text_son_durum));
        String feels = loaded(WeatherItem.ItemType.hissedilen_sicaklik);
        // The feels-like line is blank when it equals the temperature; otherwise it carries the
        // Hissedilen: prefix.
        assertEquals(feels.equals(temp) ? "" : "Hissedilen: " + feels, text(main, R.id.anlik_hissedilen_sicaklik_text));
        assertEquals(loaded(WeatherItem.ItemType.ruzgar_hizi), text(main, R.id.text_ruzgar_hizi));
        assertEquals(loaded(WeatherItem.ItemType.ruzgar_yonu), text(main, R.id.text_ruzgar_yonu));
        // Humidity is shown with a leading percent sign.
        assertEquals("%" + loaded(WeatherItem.ItemType.nem), text(main, R.id.anlik_nem_textview));
        assertEquals(loaded(WeatherItem.ItemType.uv_index), text(main, R.id.anlik_uv_index_text));
        assertEquals(loaded(WeatherItem.ItemType.basinc), text(main, R.id.anlik_basinc_text));
        assertEquals(loaded(WeatherItem.ItemType.gorus), text(main, R.id.anlik_gorus_text));

        // The wind arrow is the arrow art turned by the wind's degrees.
        int degrees = Integer.parseInt(loaded(WeatherItem.ItemType.ruzgar_derecesi));
        Bitmap art = BitmapFactory.decodeResource(main.getResources(), R.mipmap.ruzgar_yon);
        Bitmap turned = Bitmap.createBitmap(art.getWidth(), art.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(turned);
        // The pivot uses integer division, so for an odd width such as 65 it sits at 32, not 32.5.
        // sameAs compares every pixel, so the page's arrow must match this rotation exactly, pivot
        // included.
        canvas.rotate(degrees, art.getWidth() / 2, art.getHeight() / 2);
        canvas.drawBitmap(art, 0, 0, null);
        ImageView arrow = main.findViewById(R.id.ruzgar_yon_icon);
        assertTrue(turned.sameAs(((BitmapDrawable) arrow.getDrawable()).getBitmap()));

        GridView grid = main.findViewById(R.id.anlik_3gunluk_tahmin_grid);
        // With the usual answer the grid has three cells. The last test shows the count follows a
        // shorter answer.
        assertEquals(3, grid.getAdapter().getCount());

        // Istanbul lies in the stub's wind warning area.
        assertEquals("Hava Uyarıları (1)", text(main, R.id.uyari_baslik_text));
        // There is one row per warning, and the title carries the count in parentheses.
        assertEquals(1, warningRows(main).getChildCount());
        View warning = warningRows(main).getChildAt(0);
        // The stub sends the Turkish text with numeric html entities.
        assertEquals("Kuvvetli rüzgar ve fırtına uyarısı: kuzeyli rüzgarın 60-80 km/s hıza ulaşması bekleniyor.",
                text(warning, R.id.uyari_text));
        // Segments today afternoon, evening, night and tomorrow morning, grouped by day.
        String period = text(warning, R.id.uyari_periyod_text);
        // Each \S+ matches a day name, which changes with the date, so only the segment names and
        // their grouping are fixed.
        assertTrue(period, period.matches("Dönem: \\S+ Öğlen, Akşam, Gece - \\S+ Sabah"));

        ViewPager pager = main.findViewById(R.id.ana_view_pager);
        grid.performItemClick(null, 1, 0);
        // A tap on a grid cell must move the pager to ServiceConfig.PAGE_DAILY.
        assertEquals(ServiceConfig.PAGE_DAILY, pager.getCurrentItem());

        // Swiping reloads the kept place: now Ankara, which has no warnings.
        savePlace("Ankara", ANKARA);
        SwipeRefreshLayout swipe = main.findViewById(R.id.tahmin_kaydir_guncelle);
        // The refresh listener is a private field of SwipeRefreshLayout. Calling it directly runs
        // the refresh without a drag gesture.
        SwipeRefreshLayout.OnRefreshListener listener = ReflectionHelpers.getField(swipe, "mListener");
        listener.onRefresh();
        idle();
        assertEquals("Hava Uyarıları", text(main, R.id.uyari_baslik_text));
        // With no warnings the title has no count, and the list still holds a single row carrying
        // the Uyarı yok. text.
        assertEquals(1, warningRows(main).getChildCount());
        assertEquals("Uyarı yok.", text(warningRows(main).getChildAt(0), R.id.uyari_text));
        // The temperature is compared with the newly loaded items, so it must have been redrawn
        // from the reload.
        assertEquals(loaded(WeatherItem.ItemType.sicaklik), text(main, R.id.anlik_sicaklik_text));
    }

    @Test
    public void noNetworkUnknownPlaceAndDeadServerLoadNothing() {
        savePlace("İstanbul", ISTANBUL);
        MainActivity main = start();
        // The anlik_linear panel is VISIBLE after a successful load. The failed loads below must
        // leave it INVISIBLE.
        View panel = main.findViewById(R.id.anlik_linear);
        assertEquals(View.VISIBLE, panel.getVisibility());
        View getir = main.findViewById(R.id.ana_getir_btn);

        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved so it can be put back after the offline checks.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        getir.performClick();
        // The toast is checked straight after the click, without draining the looper, so it is
        // shown during the click itself.
        assertEquals(main.getString(R.string.mtn_actvty_main_int_baglantiniz_yok), ShadowToast.getTextOfLatestToast());
        start();
        // A fresh start while offline shows a different warning. That new activity is discarded,
        // and later steps keep using main.
        assertEquals(main.getString(R.string.mtn_actvty_main_internet_yok_uyari), ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(network);

        // A kept place name (no coordinates) that the weather API doesn't know.
        savePlace("Atlantis", "");
        getir.performClick();
        idle();
        assertEquals(main.getString(R.string.mtn_actvty_main_hava_bilgisine_ulasilamadi), ShadowToast.getTextOfLatestToast());
        // A failed load hides the panel and leaves the temperature empty.
        assertEquals(View.INVISIBLE, panel.getVisibility());
        assertEquals("", text(main, R.id.anlik_sicaklik_text));

        // A server that doesn't answer.
        savePlace("İstanbul", ISTANBUL);
        // This failure shows the same toast text as the previous one. Resetting the recorded
        // toasts ensures the toast checked below comes from this attempt.
        ShadowToast.reset();
        String host = System.getProperty("weather.stub.host");
        // Port 1 on loopback refuses the connection. The finally puts the real host back even if
        // the click throws.
        System.setProperty("weather.stub.host", "127.0.0.1:1");
        try {
            getir.performClick();
            idle();
        } finally {
            System.setProperty("weather.stub.host", host);
        }
        assertEquals(main.getString(R.string.mtn_actvty_main_hava_bilgisine_ulasilamadi), ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, panel.getVisibility());
    }

    @Test
    public void gridShowsAnAnswerOfFewerThanThreeDays() throws Exception {
        // The weather API answers two days, whatever the app asks: the stub behind a proxy that asks for two.
        String stub = System.getProperty("weather.stub.host");
        HttpServer proxy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        proxy.createContext("/", exchange -> {
            // Rewrites whatever num_of_days the app sent: for example, num_of_days=3 becomes
            // num_of_days=2 before the request is forwarded.
            String path = exchange.getRequestURI().toString().replaceAll("num_of_days=\\d+", "num_of_days=2");
            // stub was read before the property is changed below, so the proxy forwards to the
            // original server rather than to itself.
            HttpURLConnection c = (HttpURLConnection) new URL("http://" + stub + path).openConnection();
            try (InputStream in = c.getInputStream()) {
                byte[] body = in.readAllBytes();
                // The forwarded body is always relayed with status 200, and its length is sent as
                // the content length.
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        proxy.start();
        // Binding to port 0 let the system choose a free port; the app is pointed at that port
        // here.
        System.setProperty("weather.stub.host", "127.0.0.1:" + proxy.getAddress().getPort());
        try {
            savePlace("İstanbul", ISTANBUL);
            MainActivity main = start();
            GridView grid = main.findViewById(R.id.anlik_3gunluk_tahmin_grid);
            // The grid shows two cells, not three, because it follows the number of days in the
            // answer.
            assertEquals(2, grid.getAdapter().getCount());
        } finally {
            System.setProperty("weather.stub.host", stub);
            // The property is restored before the proxy is stopped. stop(0) closes the proxy
            // without waiting for open exchanges.
            proxy.stop(0);
        }
    }
}
