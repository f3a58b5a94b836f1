/*
 * Activity that lists the saved places from MainActivity.weatherDb in a grid. loadPlaces reads the
 * rows and sets a new SavedPlaceAdapter; each row shows the place name and a delete button that
 * asks for confirmation, deletes the place by id and then calls loadPlaces again. It reads
 * MainActivity.weatherDb directly, so that shared database must be set before this screen opens.
 */
package com.solritra.closest.weather;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

public class Yerlerim extends AppCompatActivity {
    private GridView placesGrid;

    /**
     * Builds a fresh adapter over the current database rows each time. Called at startup and after
     * every delete.
     */
    private void loadPlaces() {
        List<Place> items = MainActivity.weatherDb.getPlaces();
        SavedPlaceAdapter adapter = new SavedPlaceAdapter(this,getApplicationContext(), items);
        placesGrid.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yerlerim);
        ActionBar abar = getSupportActionBar();
        // Shows the up arrow in the action bar; the title is fixed text.
        abar.setDisplayHomeAsUpEnabled(true);
        abar.setTitle("Yerlerim");
        placesGrid = findViewById(R.id.kayitli_yer_gridview);
        loadPlaces();

    }

    /**
     * Adapter over the place list given at construction; when the data changes it is replaced
     * rather than updated.
     */
    class SavedPlaceAdapter extends BaseAdapter {
        /**
         * Every getView call overwrites these view fields, so they refer only to the most recently
         * built row; the per-row delete relies on the local item captured by each listener.
         */
        private ImageButton deleteButton;
        private TextView nameText;
        private ImageButton selectButton;
        private Activity activity;
        Context context;
        private LayoutInflater inflater;
        private List<Place> places;

        SavedPlaceAdapter(Activity activity, Context context, List<Place> items) {
            this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            places = items;
            this.context = context;
            this.activity = activity;
        }

        public int getCount() {
            if (places != null) {
                return this.places.size();
            }
            return 0;
        }

        /**
         * Returns null only when the list is null; an out-of-range position is left to the list
         * itself.
         */
        public Object getItem(int position) {
            if (places != null) {
                return this.places.get(position);
            }
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a new row on every call and ignores convertView, so each row gets its own click
         * listener bound to its own Place.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = this.inflater.inflate(R.layout.yerlerim_listview_satir_layout, null);
            if (places != null) {
                deleteButton = row.findViewById(R.id.kayitli_yer_sil_img_buton);
                nameText = row.findViewById(R.id.kayitli_yer_text);
                selectButton = row.findViewById(R.id.kayitli_yer_sec_img_buton);
                Place item = places.get(position);
                nameText.setText(item.getName());
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog cannot be dismissed by back or by a tap outside it; only the
                        // positive button deletes, and the neutral button with its null listener
                        // just closes the dialog.
                        new AlertDialog.Builder(activity).setMessage(item.getName() + " Silinecek. Eminmisiniz?").setCancelable(false).setPositiveButton("Evet", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // After every delete the grid is rebuilt from the database; when
                                // the delete fails, a short toast is shown as well.
                                if (!MainActivity.weatherDb.deletePlace(item.getId())) {
                                    Toast.makeText(getApplicationContext(), "Yer Silinemedi!", Toast.LENGTH_SHORT).show();
                                }
                                loadPlaces();
                            }
                        }).setTitle("Silme Onay").setNeutralButton("İptal", null).show();
                    }
                });
            }
            return row;
        }
    }
}
