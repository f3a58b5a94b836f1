/*
 * Drives the Hakkinda activity's update-check button and reads the outcome from the toast or alert
 * dialog that Robolectric recorded. For each check, weather.stub.host points at the chosen
 * service: the usual server, which reports an update; a local HttpServer answering versionCode 16;
 * or a dead port. A final check runs with no active network. After every outcome the button must
 * be enabled again and carry its original label.
 */
package com.solritra.closest.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** About: the version label and the update check against the service's update info. */
@RunWith(RobolectricTestRunner.class)
public class HakkindaTest {

    /**
     * Built fresh in setUp for each test, after the server is started and AsyncTasks are made
     * inline.
     */
    private Hakkinda hakkinda;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        hakkinda = Robolectric.buildActivity(Hakkinda.class).setup().get();
    }

    private void checkUpdate() {
        Button button = hakkinda.findViewById(R.id.hakkinda_guncel_kontrol_et_btn);
        button.performClick();
        // Idle lets the check's result post back to the main thread before the button state is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // The button is back for another check whatever the outcome.
        assertTrue(button.isEnabled());
        assertEquals(hakkinda.getString(R.string.mtn_actvty_hakkinda_guncelleme_kontrol_et), button.getText().toString());
    }

    /** Runs the check with the service at host (host:port), restoring the stub server's setting after. */
    private void checkUpdateAt(String host) {
        String stub = System.getProperty("weather.stub.host");
        // The finally puts the original value back even when an assertion inside checkUpdate
        // fails, so later checks use the usual server.
        System.setProperty("weather.stub.host", host);
        try {
            checkUpdate();
        } finally {
            System.setProperty("weather.stub.host", stub);
        }
    }

    @Test
    public void updateFoundShowsItsNotes() {
        // The label carries 16, the same number the up-to-date test answers with as versionCode.
        assertEquals("V 16 Cirrus_Fibratus", ((TextView) hakkinda.findViewById(R.id.hakkinda_versiyon_text)).getText().toString());

        checkUpdate();

        // getLatestAlertDialog returns the last dialog shown, or null when none was shown.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(hakkinda.getString(R.string.mtn_actvty_hakkinda_guncelleme_var), shadowOf(dialog).getTitle().toString());
        String message = shadowOf(dialog).getMessage().toString();
        // The message opens with the question text, and the update's notes appear in it.
        assertTrue(message, message.startsWith(hakkinda.getString(R.string.mtn_actvty_hakkinda_guncel_soru)));
        assertTrue(message, message.contains("Yeni sürümde saatlik tahmin sayfası hızlandı"));
    }

    @Test
    public void upToDateOfflineAndServerError() throws Exception {
        // A service that names this version (16): up to date, no dialog.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // A versionCode of 16 matches this version, so the check must report the app as up to
            // date.
            byte[] body = "{\"guncelleme_bilgisi_verResult\":{\"versionCode\":16,\"notes\":\"\"}}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            // The free port chosen through port 0 is passed as host:port.
            checkUpdateAt("127.0.0.1:" + server.getAddress().getPort());
        } finally {
            server.stop(0);
        }
        assertEquals(hakkinda.getString(R.string.mtn_actvty_hakkinda_uygulama_guncel), ShadowToast.getTextOfLatestToast());
        // No dialog appears when nothing newer exists.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Server down.
        checkUpdateAt("127.0.0.1:1");
        assertEquals(hakkinda.getString(R.string.mtn_sctvty_hakkinda_guncelleme_kontrol_hata), ShadowToast.getTextOfLatestToast());

        // No network.
        shadowOf((ConnectivityManager) hakkinda.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        checkUpdate();
        assertEquals(hakkinda.getString(R.string.mtn_actvty_hakkinda_internet_yok), ShadowToast.getTextOfLatestToast());
        // Still null: neither failure opens a dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
