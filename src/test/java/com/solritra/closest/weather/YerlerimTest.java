/*
 * Opens MainActivity so that its static weatherDb exists, then writes rows straight into the
 * yerler table. It reaches Yerlerim through the intent started by the menu and reads its grid
 * after a manual layout. Deletes go through a row's delete button and the confirmation dialog.
 * storedNames reads the database and shownNames reads the grid, so each test checks both.
 */
package com.solritra.closest.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Saved places: the yerler rows listed by Yerlerim, deleted after confirmation. */
@RunWith(RobolectricTestRunner.class)
public class YerlerimTest {

    /**
     * Set by openYerlerim, which each test must call before using the helpers.
     */
    private GridView grid;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** MainActivity opens the database; its menu opens Yerlerim over the stored places. */
    private void openYerlerim(String... names) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the activity's posted work finish before rows are written.
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing in the app inserts places yet, so the rows are written here.
        for (int i = 0; i < names.length; i++) {
            // Ids 1 to n follow the order of the names given.
            MainActivity.weatherDb.getWritableDatabase().execSQL(
                    "insert into yerler (id, yer_adi, il_adi, ilce_adi, latitude, longitude) values (?, ?, ?, ?, ?, ?)",
                    new Object[]{i + 1, names[i], "İstanbul", names[i], 41.0, 29.0});
        }
        shadowOf(main).clickMenuItem(R.id.yerlerim);
        // The menu click only records the intent; the activity is built from it on the next line.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Yerlerim.class.getName(), next.getComponent().getClassName());
        Yerlerim yerlerim = Robolectric.buildActivity(Yerlerim.class, next).setup().get();
        grid = yerlerim.findViewById(R.id.kayitli_yer_gridview);
        // Lets the list load before the grid is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> shownNames() {
        // A GridView creates no child rows until it is measured and laid out; 1000 by 2000 pixels
        // leaves room for the few rows used here.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1000, 2000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.kayitli_yer_text)).getText().toString());
        }
        return names;
    }

    private List<String> storedNames() {
        List<String> names = new ArrayList<>();
        List<Place> places = MainActivity.weatherDb.getPlaces();
        // getPlaces gives null for an empty table, which counts as no names.
        if (places != null) for (Place place : places) names.add(place.getName());
        return names;
    }

    private AlertDialog askDelete(String name) {
        // The row is found by its shown position, which is not the insertion order.
        int row = shownNames().indexOf(name);
        grid.getChildAt(row).findViewById(R.id.kayitli_yer_sil_img_buton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The dialog must name the place it is about to delete.
        assertEquals(name + " Silinecek. Eminmisiniz?", shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void placesListedAndDeletedAfterConfirmation() {
        openYerlerim("Kadıköy", "Beşiktaş", "Üsküdar");
        // Shown in the reverse of insertion order: Üsküdar, written last with id 3, comes first.
        assertEquals(Arrays.asList("Üsküdar", "Beşiktaş", "Kadıköy"), shownNames());

        askDelete("Beşiktaş").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the delete and the list refresh posted by the dialog button.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("Üsküdar", "Kadıköy"), storedNames());
        assertEquals(Arrays.asList("Üsküdar", "Kadıköy"), shownNames());
    }

    @Test
    public void cancelKeepsThePlaceAndLastDeleteEmptiesTheList() {
        openYerlerim("Kadıköy");

        // The neutral button cancels: the place stays both in the table and on screen.
        askDelete("Kadıköy").getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Kadıköy"), storedNames());
        assertEquals(Arrays.asList("Kadıköy"), shownNames());

        // An empty table gives no list at all (getPlaces returns null): the grid shows nothing.
        askDelete("Kadıköy").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(MainActivity.weatherDb.getPlaces());
        // The adapter holds no rows once the table is empty.
        assertEquals(0, grid.getAdapter().getCount());
        assertEquals(0, shownNames().size());
    }
}
