/*
 * Shows the daily forecast list and passes a tapped day to the hosting activity's hourly view.
 * onCreate starts an AsyncTask that, off the main thread, fetches daily overviews from
 * WeatherService and important days from WeatherDatabase, and builds a ForecastAdapter from both.
 * On the main thread the task stores that adapter in forecastAdapter and puts it on the list view
 * if the view exists. Because the load can finish before or after onCreateView, both paths set the
 * adapter, and the forecasts field is shared between the worker thread and the click listener.
 * onCreate also requests native ads through an AdLoader.
 */
package com.solritra.closest.weather;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.List;

public class ForecastFragment extends Fragment {

    /**
     * Built in onCreate, where loadAds is called on it once.
     */
    AdLoader adLoader;

    /**
     * Takes no arguments bundle; all state is gathered in onCreate.
     */
    public static ForecastFragment newInstance() {
        return new ForecastFragment();
    }

    ListView listView;
    View rootView;
    Context context;
    Activity activity;

    WeatherDatabase database;

    /**
     * Written by the background task and read by the click listener to bound positions.
     */
    List<ForecastEntry> forecasts;
    /**
     * Set only in onPostExecute, so it may still be null when onCreateView runs.
     */
    ForecastAdapter forecastAdapter;

    public AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // A position equal to the number of forecasts is not passed on; any other position,
            // once forecasts are loaded and an activity is attached, goes to selectHourlyDay, and
            // the host must be a MainActivity or the cast throws.
            if (forecasts != null && position != forecasts.size() && activity != null) {
                ((MainActivity) activity).selectHourlyDay(position);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        // Both require calls throw IllegalStateException if the fragment is not attached.
        context = requireContext();
        activity = requireActivity();
        if (activity != null) {
            database = new WeatherDatabase(activity);
        }

        // Loading starts before onCreateView has run, which is why onPostExecute checks listView
        // for null and onCreateView sets the adapter kept by the last load.
        loadForecasts();

        // The listeners and options below are attached to this builder before build is called.
        AdLoader.Builder builder = new AdLoader.Builder(context, "ca-app-pub-0000000000000000/0000000000");

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
            }
        });

            NativeAdOptions adOptions = new NativeAdOptions.Builder().build();

            builder.withNativeAdOptions(adOptions);

        adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        }).build();
        // Asks for up to three native ads in one request.
        adLoader.loadAds(new AdRequest.Builder().build(), 3);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        rootView = inflater.inflate(R.layout.gunluk_tahmin_fragment, container,
                false);
        listView = rootView.findViewById(R.id.tahmin_liste);
        listView.setOnItemClickListener(onItemClickListener);
        // May be null if the load is still running; the list then stays empty until onPostExecute
        // sets the adapter.
        listView.setAdapter(forecastAdapter);
        return rootView;
    }

    private class LoadForecastTask extends AsyncTask<Void, Void, Void> {

        /**
         * Stays null when no forecasts come back, the list is empty, or the database, context or
         * activity is missing.
         */
        ForecastAdapter adapter = null;

        protected Void doInBackground(Void... arg0) {

            // Runs on the worker thread and replaces the shared field the click listener reads on
            // the main thread.
            forecasts = WeatherService.getDailyOverviews();
            if (forecasts != null && forecasts.size() > 0) {
                List<ImportantDay> importantDays = null;
                if (database != null) {
                    importantDays = database.getImportantDays();
                    if (context != null && activity != null) {
                        // Built even when importantDays is null, which happens when no
                        // important-day rows match.
                        adapter = new ForecastAdapter(activity, forecasts, importantDays, context);
                    }
                }
            }
            return null;
        }

        protected void onPostExecute(Void result) {

            // Stored even when the fragment is detached or adapter is null, so a later
            // onCreateView uses the latest result.
            forecastAdapter = adapter;
            // Views are touched only while the fragment is added.
            if (!isDetached() && isAdded()) {

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                if (listView != null) {
                    // When this load produced no adapter the list is left with none, so rows from
                    // an earlier load are cleared.
                    listView.setAdapter(null);
                    if(adapter!=null)listView.setAdapter(adapter);
                }
            }
        }
    }

    public void loadForecasts() {
        // execute queues on AsyncTask's default serial executor, so overlapping calls run one
        // after another and the last to finish sets the adapter.
        new LoadForecastTask().execute();
    }
}
