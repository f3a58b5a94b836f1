/*
 * Exercises MainActivity's device-location path under Robolectric. Fine location is granted on the
 * application, a GPS fix is simulated on the shadow LocationManager, and either the activity's
 * start or its konum menu item loads weather for that fix. Checks cover the preferences written
 * (konumdan_oku true, son_yer_zmw holding the fix's coordinates) and the fix stored in
 * MainActivity.weatherDb. They also cover the permission request and the no-fix toast.
 */
package com.solritra.closest.weather;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Weather for the device's location, with a recent fix reused. */
@RunWith(RobolectricTestRunner.class)
public class CurrentLocationTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device's GPS reports a fix at the place. */
    static void fixAt(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // The fix is stamped with the current time, so any check of a fix's age sees it as fresh.
        fix.setTime(System.currentTimeMillis());
        Context app = RuntimeEnvironment.getApplication();
        // simulateLocation makes the fix the GPS provider's last known location on the shadow
        // manager.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    static String temperature(MainActivity main) {
        return ((TextView) main.findViewById(R.id.anlik_sicaklik_text)).getText().toString();
    }

    @Test
    public void startLoadsTheFixsWeatherAndTheMenuReusesARecentFix() {
        // Permission is granted before both the fix and the start, so the very first load already
        // takes the location path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        fixAt(41.0082, 28.9784);
        MainActivity main = start();

        assertFalse(temperature(main).isEmpty());
        SharedPreferences prefs = main.getPreferences(Context.MODE_PRIVATE);
        assertTrue(prefs.getBoolean("konumdan_oku", false));
        assertEquals("41.0082,28.9784;", prefs.getString("son_yer_zmw", null));
        // The fix is also kept in MainActivity.weatherDb and is read back here with
        // getNearestLocation(5).
        StationInfo stored = MainActivity.weatherDb.getNearestLocation(5);
        assertEquals(41.0082, stored.getLatitude(), 1e-6);
        assertEquals(28.9784, stored.getLongitude(), 1e-6);

        // Minutes later the device is elsewhere; the stored fix is still recent, so it is used.
        fixAt(39.9334, 32.8597);
        // Clearing preferences first means the son_yer_zmw and konumdan_oku values checked next
        // were written by the menu load itself.
        prefs.edit().clear().commit();
        shadowOf(main).clickMenuItem(R.id.konum);
        idle();
        assertFalse(temperature(main).isEmpty());
        assertTrue(prefs.getBoolean("konumdan_oku", false));
        // The coordinates are still the first fix's, not those of the newer fix at
        // 39.9334,32.8597. This shows the stored fix was reused.
        assertEquals("41.0082,28.9784;", prefs.getString("son_yer_zmw", null));
    }

    @Test
    public void menuAsksForPermissionAndWithoutAFixSaysSo() {
        MainActivity main = start();
        // No permission is granted at this start, so nothing loads and the temperature stays
        // empty.
        assertEquals("", temperature(main));

        shadowOf(main).clickMenuItem(R.id.konum);
        // The shadow records the last requestPermissions call. Its request code is handed back
        // below, as the system would do.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);

        // Granted, but the device has no fix yet.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Robolectric does not deliver permission results by itself. The test therefore grants the
        // permission on the shadow application and then calls the callback by hand.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals(main.getString(R.string.mtn_actvty_main_konum_bulunamadi), ShadowToast.getTextOfLatestToast());
        assertEquals("", temperature(main));
        // Without a fix, son_yer_zmw is never written.
        assertFalse(main.getPreferences(Context.MODE_PRIVATE).contains("son_yer_zmw"));
    }
}
