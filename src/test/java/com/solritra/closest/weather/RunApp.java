/*
 * Launches the app end to end under Robolectric with native graphics, on a Turkish 400 by 780 dp
 * screen, with fine location granted and a simulated GPS fix. SplashActivity runs first, and the
 * activity it starts is then built from its intent as MainActivity. Each step is given both
 * simulated and real time to settle. The visible texts are printed in view-tree order, and the
 * window is drawn into a bitmap and written out as PNG.
 */
package com.solritra.closest.weather;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Runs the app as its host would (README: run the app): the stub server stands in for the outside
 * services and the device has a location fix (-Dlat, -Dlon; Istanbul by default). It launches
 * SplashActivity, lets the looper and background work finish, prints the texts on MainActivity's
 * screen and saves it as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "tr-rTR-w400dp-h780dp")
public class RunApp {

    @Test
    public void run() throws Exception {
        TestServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // The fine-location permission is granted before anything starts, so the app's location
        // calls are allowed.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(Double.parseDouble(System.getProperty("lat", "41.0082")));
        fix.setLongitude(Double.parseDouble(System.getProperty("lon", "28.9784")));
        // The fix carries the current time; a Location without one has time 0.
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        settle();
        // MainActivity is built from the intent SplashActivity started, so whatever the splash put
        // into it reaches MainActivity.
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        settle();

        View root = main.getWindow().getDecorView();
        print(root);
        // The bitmap takes the decor view's laid-out size; a width or height of 0 would make
        // createBitmap throw.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // The path is relative to the working directory, so a target directory must exist there;
        // PNG is lossless, so the quality 100 has no effect.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved: target/screen.png");
    }

    /** Runs the main looper for a while, giving the background work time to finish. */
    private static void settle() throws InterruptedException {
        // Thirty rounds, each moving the looper clock one second and then sleeping 200 ms: about
        // 30 simulated seconds and 6 real ones, so delayed posts fire and work on other threads
        // can finish and post back.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(200);
        }
    }

    private static void print(View view) {
        // A hidden view is skipped together with all its children, so only what is on screen gets
        // printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
