/*
 * Shows hourly forecasts in a list. onCreate starts a background load from WeatherService, and the
 * task builds an adapter over the result. The load can finish before or after onCreateView makes
 * the list, so the adapter is kept in a field and attached by whichever of the two runs second.
 * scrollToHour uses the loaded forecasts to move the list to the first hour of a later day. It
 * also asks the hosting MainActivity to show the hourly page.
 */
package com.solritra.closest.weather;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.List;

public class HourlyForecastFragment extends Fragment
{
    List<HourlyForecast> hourlyForecasts;
    HourlyForecastAdapter hourlyAdapter;
    ListView listView;
    Activity activity;
    Context context;
    View rootView;

    private class LoadHourlyTask extends AsyncTask<Void, Void, Void> {
        HourlyForecastAdapter adapter = null;

        @Override
        protected Void doInBackground(Void... voids) {
            // The result goes into the fragment field that scrollToHour also reads.
            hourlyForecasts = WeatherService.getHourlyForecasts();


            // An empty or null result, or a fragment that lost its activity or context, leaves the
            // adapter null.
            if (hourlyForecasts != null && hourlyForecasts.size() > 0 && activity != null && context != null)
                adapter = new HourlyForecastAdapter(activity, hourlyForecasts, context);

            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            // Kept for a view that onCreateView makes later.
            hourlyAdapter = adapter;
            if (HourlyForecastFragment.this.isDetached() || !isAdded())
                return;

            if (adapter != null)
                adapter.notifyDataSetChanged();

            // listView is null until onCreateView has run, which can happen after the load
            // finishes; onCreateView then sets the kept adapter.
            if (listView != null) {
                // Clearing the adapter first means a failed or empty load leaves the list with no
                // adapter rather than the previous one.
                listView.setAdapter(null);

                if (adapter != null)
                    listView.setAdapter(adapter);
            }
        }
    }

    public static HourlyForecastFragment newInstance() {
        return new HourlyForecastFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both calls throw unless the fragment is attached, which holds during onCreate.
        activity = requireActivity();
        context = requireContext();
        loadHourlyData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(
                R.layout.saatlik_tahmin_fragment, container, false);
        listView = rootView.findViewById(R.id.st_tahmin_liste);
        listView.setAdapter(hourlyAdapter);
        return rootView;
    }

    /**
     * Example: if the first listed hour is 14 and gun is 1, the row is 1 * 24 - 14 = 10, the first
     * hour of the next day. With gun 2 it is 34. A gun of 0 or below keeps row 0.
     */
    public void scrollToHour(int gun) {
        try {
            int selectedIndex = 0;

            if (hourlyForecasts != null && hourlyForecasts.size() > 0) {
                short hour = hourlyForecasts.get(0).getHour();

                // Row of the first hour of the given day, counted from the first listed hour
                if (gun != 0) {
                    if (gun > 0)
                        selectedIndex = gun * 24 - hour;
                }
            }

            // The list only scrolls when that row exists. If onCreateView has not yet run,
            // listView is null, and the NullPointerException is caught below.
            if (listView.getCount() > selectedIndex) {

                // The cast needs the host to be MainActivity. Any other host throws
                // ClassCastException, which is caught below.
                if (activity != null)
                    ((MainActivity) activity).selectPage(ServiceConfig.PAGE_HOURLY);

                listView.setSelection(selectedIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadHourlyData() {
        // Each call starts a new task, which replaces hourlyForecasts and the adapter when it
        // finishes.
        new LoadHourlyTask().execute();
    }
}
