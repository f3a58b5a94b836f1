package com.solritra.closest.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Job 15: the weather keys and the DES-encrypted geocoder keys come from the app's service, are
 * kept in the database and are used for the weather, suggestions and warnings.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceKeysTest {

    private static final List<String> WWO_KEYS = Arrays.asList("stubwwo3f02da62ad077a28e3adee3fe4", "stubwwoef9370ace76d6da33901d7554f");
    private static final List<String> HERE_KEYS = Arrays.asList("stubheresMBP4Tm1dfGDBG8aTNBsAEuYc3Cb5gBcAxM", "stubheretcU2P1TOGnKGaaqNIAgkdu1GQrokjAD2jj3");

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static void clearCache(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    private static List<String> keysOf(List<ApiAccount> accounts) {
        List<String> keys = new ArrayList<>();
        for (ApiAccount account : accounts) keys.add(account.getApiKey());
        return keys;
    }

    @Test
    public void keysLoadedFromServiceStoredAndUsed() throws Exception {
        List<String> heldKeys = WeatherService.getApiKeys();
        clearCache(LocationFinder.class, "cachedAccounts");
        clearCache(AlertFetcher.class, "keyCache");
        try {
            // The start stores the geocoder keys as they came, encrypted.
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            WeatherDatabase db = MainActivity.weatherDb;
            List<String> stored = keysOf(db.getHereKeys());
            assertEquals(2, stored.size());
            for (String key : stored) assertFalse(HERE_KEYS.contains(key));
            ApiKeyLoader.loadHereKeys(db);
            assertEquals(stored, keysOf(db.getHereKeys()));

            // Decrypted on use, they are the keys the services accept.
            assertEquals(HERE_KEYS, keysOf(new LocationFinder(main).getAccounts()));
            assertFalse(new LocationFinder(main).suggest("Ankara").isEmpty());
            assertFalse(new AlertFetcher(main).fetchAlerts("41.0082", "28.9784").isEmpty());

            // With no weather keys held or stored, the current page's load fetches, stores and uses them.
            WeatherService.setApiKeys(null);
            db.clearWwoKeys();
            Date before = new Date();
            main.currentFragment.loadWeatherForLocation("Ankara", null, false, "Ankara");
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(WWO_KEYS, db.getWunKeys());
            assertEquals(WWO_KEYS, WeatherService.getApiKeys());
            assertTrue(!WeatherService.getLastFetchTime().before(before));
        } finally {
            if (WeatherService.getApiKeys() == null) WeatherService.setApiKeys(heldKeys);
        }
    }
}
