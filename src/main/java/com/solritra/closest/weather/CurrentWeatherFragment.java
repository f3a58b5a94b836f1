/*
 * Shows current conditions, a three-day forecast and weather warnings for one place, and keeps
 * that place in the host activity's preferences between runs. onCreate picks where to start: a
 * saved place, the current location or the search box. loadWeather or loadWeatherForLocation then
 * starts a WeatherLoadTask, which clears and hides the panels, fetches data off the main thread
 * through WeatherService's static state, fills the views and saves the place. When the saved
 * coordinates can be split, it also starts a WarningLoadTask for that latitude and longitude. The
 * host must be MainActivity, which both tasks drive for progress, header, background and search
 * state.
 */
package com.solritra.closest.weather;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * View fields stay null from onCreate until onCreateView binds them, yet loadWeather can already
 * run from onCreate, so code that may run before inflation checks each view for null.
 */
public class CurrentWeatherFragment extends Fragment
{
    // General
    Context context;
    /**
     * Set once in onCreate; its preferences hold the saved place under the R.string.son_yer,
     * son_yer_zmw and konumdan_oku keys, which onCreate and loadWeather read and onPostExecute
     * writes.
     */
    Activity activity;
    /**
     * Cast without a type check, so hosting this fragment in any other activity throws
     * ClassCastException in onCreate.
     */
    MainActivity mainActivity;
    /**
     * Disabled until a load finishes, which enables it and installs a listener that calls
     * loadWeather(false).
     */
    SwipeRefreshLayout swipeRefresh;
    View rootView;
    /**
     * Local store for the API keys; doInBackground reads it only when WeatherService has no keys
     * loaded.
     */
    WeatherDatabase database;
    /**
     * Shared by both tasks: WeatherLoadTask builds it for the wind icon, and WarningLoadTask
     * restarts it after adding warning views.
     */
    private RotateAnimation rotateAnimation;

    // Regular Views
    TextView statusText, windSpeedText, windDirText, tempText, humidityText, uvIndexText, pressureText, visibilityText, feelsLikeText;
    TextView uvDescText, pressureDescText, visibilityDescText, warningTitleText;

    ImageView iconImage, windGustIcon, windDirIcon, humidityIcon, uvIndexIcon, pressureIcon, visibilityIcon, warningIcon;
    /**
     * The three panels hidden while a load runs and shown after one succeeds; INVISIBLE keeps
     * their space in the layout.
     */
    LinearLayout forecastLayout, currentLayout, warningLayout, warningListLayout;
    GridView forecastGrid;

    /**
     * Holds only the most recent task; each new load replaces the reference without cancelling the
     * earlier task, so cancelLoad reaches only the newest one.
     */
    WeatherLoadTask weatherLoadTask;

    // Main Methods ####################################################################################################################
    public static CurrentWeatherFragment newInstance()
    {
        // No arguments are set; all state comes from the activity preferences read in onCreate.
        return new CurrentWeatherFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // requireActivity and requireContext throw IllegalStateException when the fragment is not
        // attached, rather than returning null.
        activity = requireActivity();
        context = requireContext();

        if (activity != null)
        {
            mainActivity = (MainActivity)activity;
        }

        if (context != null)
        {
            // Initializing database
            database = new WeatherDatabase(context);
        }

        if (activity != null)
        {
            // Get last place if it's saved before.
            SharedPreferences sharedPreferences = activity.getPreferences(Context.MODE_PRIVATE);
            // Both values default to an empty string, which the checks below treat as no saved
            // place.
            String lastPlace = sharedPreferences.getString(getString(R.string.son_yer), ""),
                    lastPlaceCoordinates = sharedPreferences.getString(getString(R.string.son_yer_zmw), "");

            // The flag stored with the last place (the isCurrentLocation of the task that saved
            // it), plus the tracking setting from the separate Ayarlar preferences file, which
            // defaults to true.
            boolean placeFromLocation = sharedPreferences.getBoolean(getString(R.string.konumdan_oku), false);
            boolean locationEnabled = activity.getSharedPreferences(Ayarlar.getPrefsName(), Context.MODE_PRIVATE).getBoolean(getString(R.string.ayarlar_konum_takip), true);

            // Branches are tried in order: reload a saved place; else use the current location
            // when tracking is on and either the saved flag or the activity's location check
            // allows it; else focus the search box. If the location branch is taken but
            // hasLocationPermission(false) returns false, nothing loads here. Without a network
            // only the toast appears.
            if (isNetworkAvailable())
            {
                // Falls back to the saved coordinates, so a place stored without a name still
                // counts as saved for choosing the first branch.
                if (lastPlace == null || lastPlace.isEmpty()) lastPlace = lastPlaceCoordinates;

                // If a place is saved before, load last saved weather.
                if (lastPlace != null && !lastPlace.isEmpty())
                {
                    // Get and load last place information...
                    loadWeather(false);
                }
                // If location tracking is on, get weather in current location
                else if (locationEnabled && (placeFromLocation || mainActivity.isLocationEnabled()))
                {
                    // Check location permission
                    if (mainActivity.hasLocationPermission(false)) mainActivity.useCurrentLocation();
                }
                else if (lastPlace == null || lastPlace.isEmpty())
                {
                    // Reached only with no saved place and no location route, so the user is
                    // pointed to the search box with the keyboard toggled.
                    mainActivity.requestSearchFocus();
                    mainActivity.toggleKeyboard();
                }
            }
            else if (context != null) Toast.makeText(context, getString(R.string.mtn_actvty_main_internet_yok_uyari), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without attaching to the container; rootView is kept because both tasks test it
        // before touching the forecast panels and warning list.
        rootView = inflater.inflate(R.layout.fragment_current_layout, container, false);
        if (rootView != null)
        {
            // Regular Views
            windSpeedText = rootView.findViewById(R.id.text_ruzgar_hizi);
            windDirText = rootView.findViewById(R.id.text_ruzgar_yonu);
            statusText = rootView.findViewById(R.id.text_son_durum);
            tempText = rootView.findViewById(R.id.anlik_sicaklik_text);
            windDirIcon = rootView.findViewById(R.id.ruzgar_yon_icon);
            windGustIcon = rootView.findViewById(R.id.ruzgar_gulu_icon);
            humidityText = rootView.findViewById(R.id.anlik_nem_textview);
            humidityIcon = rootView.findViewById(R.id.anlik_nem_icon);
            iconImage = rootView.findViewById(R.id.anlik_icon_resim);
            uvIndexIcon = rootView.findViewById(R.id.anlik_uv_index_image);
            uvIndexText = rootView.findViewById(R.id.anlik_uv_index_text);
            pressureIcon = rootView.findViewById(R.id.anlik_basinc_image);
            pressureText = rootView.findViewById(R.id.anlik_basinc_text);
            visibilityIcon = rootView.findViewById(R.id.anlik_gorus_image);
            visibilityText = rootView.findViewById(R.id.anlik_gorus_text);
            feelsLikeText = rootView.findViewById(R.id.anlik_hissedilen_sicaklik_text);
            uvDescText = rootView.findViewById(R.id.anlik_uv_index__aciklama_text);
            pressureDescText = rootView.findViewById(R.id.anlik_basinc_aciklama_text);
            visibilityDescText = rootView.findViewById(R.id.anlik_gorus_aciklama_text);
            warningIcon = rootView.findViewById(R.id.uyari_baslik_resim);
            warningTitleText = rootView.findViewById(R.id.uyari_baslik_text);
            currentLayout = rootView.findViewById(R.id.anlik_linear);
            forecastLayout = rootView.findViewById(R.id.tahmin_3_gunluk_linear);
            warningLayout = rootView.findViewById(R.id.uyari_linear);
            warningListLayout = rootView.findViewById(R.id.uyari_list_linear);
            forecastGrid = rootView.findViewById(R.id.anlik_3gunluk_tahmin_grid);

            // Swipe tarafından güncelleme için gerekli ayarlar.
            swipeRefresh = rootView.findViewById(R.id.tahmin_kaydir_guncelle);
            // Pull-to-refresh stays off until a finished WeatherLoadTask sets this tag to
            // "enabled" on the view; a freshly inflated view starts disabled unless the layout
            // itself carries that tag.
            if (!String.valueOf(swipeRefresh.getTag()).equals("enabled")) swipeRefresh.setEnabled(false);
        }
        return rootView;
    }

    // Main Methods ####################################################################################################################

    /** Clear Views for new location info.
     * */
    private void clearViews()
    {
        // WeatherLoadTask.onPreExecute calls this even before the views are bound, hence the null
        // checks. Clearing statusText matters because onPostExecute appends each status item to
        // the text already there.
        if (statusText != null) statusText.setText(null);
        if (windSpeedText != null) windSpeedText.setText(null);
        if (windDirText != null) windDirText.setText(null);
        if (tempText != null) tempText.setText(null);
        if (humidityText != null) humidityText.setText(null);

        // Icons are blanked with a transparent color resource; windDirIcon also loses the
        // background that the wind-direction case sets.
        if (iconImage != null) iconImage.setImageResource(android.R.color.transparent);
        if (windGustIcon != null) windGustIcon.setImageResource(android.R.color.transparent);
        if (humidityIcon != null) humidityIcon.setImageResource(android.R.color.transparent);
        if (windDirIcon != null)
        {
            windDirIcon.setImageResource(android.R.color.transparent);
            windDirIcon.setBackground(null);
        }
        if (uvIndexIcon != null) uvIndexIcon.setImageResource(android.R.color.transparent);
        if (visibilityIcon != null) visibilityIcon.setImageResource(android.R.color.transparent);
        if (pressureIcon != null) pressureIcon.setImageResource(android.R.color.transparent);

        if (uvIndexText != null) uvIndexText.setText(null);
        if (pressureText != null) pressureText.setText(null);
        if (visibilityText != null) visibilityText.setText(null);
        if (feelsLikeText != null) feelsLikeText.setText(null);
        if (uvDescText != null) uvDescText.setText(null);
        if (pressureDescText != null) pressureDescText.setText(null);
        if (visibilityDescText != null) visibilityDescText.setText(null);

        // A null adapter empties the forecast grid until onPostExecute sets a new one.
        if (forecastGrid != null) forecastGrid.setAdapter(null);
        if (warningIcon != null) warningIcon.setImageBitmap(null);
        if (warningTitleText != null) warningTitleText.setText(null);
    }

    /**
     * Returns true only when the active network reports connected. No activity, no
     * ConnectivityManager, or any exception yields false, and an exception's message is shown as a
     * toast.
     */
    public boolean isNetworkAvailable()
    {
        try
        {
            // Internet durumu sorgulanıyor...
            if (activity != null)
            {
                ConnectivityManager cm = (ConnectivityManager)activity.getSystemService(Activity.CONNECTIVITY_SERVICE);
                if (cm != null)
                {
                    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                    return activeNetwork != null && activeNetwork.isConnected();
                }
            }
        }
        catch (Exception e)
        {
            if (context != null) Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return false;
    }

    /** Load weather with WeatherService task
     * */
    public boolean loadWeather(boolean isRefreshing)
    {
        // Returns true only when a WeatherLoadTask was started for the saved place. Every false
        // path ends by stopping the swipe indicator; on the true path onPostExecute stops it
        // instead.
        if (isNetworkAvailable())
        {
            if (activity != null)
            {
                String cityName, coordinates;
                // Refresh data
                SharedPreferences sharedPreferences = activity.getPreferences(Context.MODE_PRIVATE);
                // Empty-string defaults mean nothing saved, which leads to the choose-a-city toast
                // below.
                cityName = sharedPreferences.getString(getString(R.string.son_yer), "");
                coordinates = sharedPreferences.getString(getString(R.string.son_yer_zmw), "");

                // When refreshing, a non-empty search box whose text differs from the saved name
                // drops the saved place. For example, saved "Ankara" with "Izmir" typed sets
                // cityName to null, so no load runs and the toast asks for a city instead.
                if (isRefreshing)
                {
                    String searchText = mainActivity != null ? mainActivity.getSearchText() : null;
                    if (searchText != null && !searchText.isEmpty() && !cityName.equals(searchText))
                    {
                        cityName = null;
                        coordinates = null;
                    }
                }

                // Load weather data using last saved place
                if (cityName != null && !cityName.isEmpty())
                {
                    // The saved location flag travels with the task and is written back with the
                    // place when the load succeeds.
                    boolean isCurrentLocation = sharedPreferences.getBoolean(getString(R.string.konumdan_oku), false);

                    // Loading weather
                    weatherLoadTask = new WeatherLoadTask(cityName, coordinates, isCurrentLocation);

                    // Reset search state
                    if (mainActivity != null)
                    {
                        // Runs before execute, and so before onPreExecute, which AsyncTask calls
                        // synchronously on this thread inside execute.
                        mainActivity.cancelSearch();
                        mainActivity.refreshSuggestions();
                        mainActivity.clearSearchFocus();
                    }

                    // Get weather data
                    weatherLoadTask.execute();
                    // execute uses AsyncTask's default serial executor, so this task waits behind
                    // any other AsyncTask started with execute in the process.
                    return true;
                }

                // Reached when the saved name is empty or was dropped by the refresh check.
                if (context != null) Toast.makeText(context, getString(R.string.mtn_actvty_main_sehir_seciniz), Toast.LENGTH_SHORT).show();
                // Refresh suggestions
                if (mainActivity.suggestionAdapter != null) mainActivity.suggestionAdapter.notifyDataSetChanged();
            }
        }
        else if (context != null)
            Toast.makeText(context, getString(R.string.mtn_actvty_main_int_baglantiniz_yok), Toast.LENGTH_SHORT).show();

        // Refresh varsa kapatılıyor...
        if (swipeRefresh != null && swipeRefresh.isRefreshing()) swipeRefresh.setRefreshing(false);
        // The task was not started, so nothing else will clear the indicator.
        return false;
    }

    /**
     * cancel(true) may interrupt the background thread; after a cancel AsyncTask calls onCancelled
     * instead of onPostExecute, so the views stay as onPreExecute cleared and hid them.
     */
    public void cancelLoad()
    {
        // Getir işlemi varsa iptal edilir...
        if (weatherLoadTask != null && weatherLoadTask.getStatus() != AsyncTask.Status.FINISHED)
            weatherLoadTask.cancel(true);
    }

    /**
     * Unlike loadWeather, this checks neither the network nor the saved preferences and leaves the
     * search state alone. The place becomes the saved one only if the load succeeds.
     */
    public void loadWeatherForLocation(String cityName, String coordinates, boolean isCurrentLocation, String title)
    {
        // Loading weather
        weatherLoadTask = new WeatherLoadTask(cityName, coordinates, isCurrentLocation);

        // Get weather data
        weatherLoadTask.execute(title);
    }

    // Classes ##########################################################################################################
    /** Loads weather data for a city name and optional coordinates.
     * */
    private class WeatherLoadTask extends AsyncTask<String, String, String>
    {
        /**
         * Place the task was built for; coordinates use the "latitude,longitude" form split by the
         * first comma.
         */
        String cityName, coordinates;
        boolean isCurrentLocation;
        /**
         * A fresh instance per task used for refreshWeather; the results are read back through
         * WeatherService's static getters.
         */
        WeatherService weatherStore;
        /**
         * Filled in doInBackground and read in onPostExecute; AsyncTask makes the background
         * writes visible on the UI thread.
         */
        List<ForecastItem> dailyForecasts;
        List<WeatherItem> conditions;

        public WeatherLoadTask(String cityName, String coordinates, boolean isCurrentLocation)
        {
            this.coordinates = coordinates;
            this.cityName = cityName;
            this.isCurrentLocation = isCurrentLocation;
            this.weatherStore = new WeatherService();
        }

        /** Loads API keys if needed and refreshes weather data.
         * */
        @Override
        protected String doInBackground(String... yers)
        {
            // If no API keys are loaded, try the database, then the key loader
            List<String> apiKeys = WeatherService.getApiKeys();
            // Keys live in WeatherService's static state, so later tasks skip this block once keys
            // are set. With no database, no keys are loaded here.
            if (apiKeys == null || apiKeys.size() <= 0)
            {
                // Database check
                if (database != null)
                {
                    apiKeys = database.getWwoKeys();
                    // Keys found in the database are used as they are, and ApiKeyLoader is not
                    // consulted.
                    if (apiKeys != null && apiKeys.size() > 0) WeatherService.setApiKeys(apiKeys);
                    else
                    {
                        // Key loader check
                        List<String> tempKeys = ApiKeyLoader.loadKeys();
                        // A non-empty load replaces the stored keys: the table is cleared, the
                        // keys are set on WeatherService, then inserted with 1-based ids, so three
                        // keys get ids 1, 2 and 3. A null or empty load changes nothing.
                        if (tempKeys != null && tempKeys.size() > 0)
                        {
                            // Replace stored keys with the loaded ones
                            database.clearWwoKeys();
                            WeatherService.setApiKeys(tempKeys);
                            for (int i = 0; i < tempKeys.size(); i++)
                            {
                                database.insertWwoKey((i + 1), tempKeys.get(i), null);
                            }
                        }
                    }
                }
            }

            // No place given, so return.
            if (coordinates == null && cityName == null) return null;

            // Only a good answer gives a new fetch time; a failed one keeps the earlier place's data.
            Date fetchedBefore = WeatherService.getLastFetchTime();

            // A non-empty coordinates string takes precedence and is itself passed as the location
            // id, with the request carrying the city name. Otherwise CityCodeResolver turns the
            // name into a place id.
            if (coordinates != null && !coordinates.isEmpty())
            {
                // Build request from coordinates
                WeatherRequest request = null;
                try
                {
                    // A request is built only when a comma sits after the first character. For
                    // "41.0,29.0" the comma is at index 4 and the latitude is "41.0"; the
                    // longitude is taken from after the comma. Otherwise request stays null and
                    // refreshWeather receives null.
                    if (coordinates != null && coordinates.length() > 2)
                    {
                        int dp = coordinates.indexOf(",");
                        if (dp > 0)
                        {
                            request = new WeatherRequest(cityName, coordinates.substring(0, dp), coordinates.substring(dp + 1, coordinates.length() - 1), "1", isCurrentLocation ? "1" : "0", coordinates);
                        }
                    }
                }
                catch (Exception e)
                {
                    // Any failure while splitting leaves request null; refreshWeather still runs
                    // with the location id.
                    e.printStackTrace();
                }

                // Refresh weather data
                weatherStore.refreshWeather(coordinates, request, WeatherApp.getPurchaseLevel(getContext()));
            }
            else
            {
                // Resolve place ID from city name
                String placeID = CityCodeResolver.resolveCityCode(cityName);

                // Build request from coordinates
                WeatherRequest request = null;
                try
                {
                    if (coordinates != null && coordinates.length() > 2)
                    {
                        int dp = coordinates.indexOf(",");
                        if (dp > 0)
                        {
                            request = new WeatherRequest(placeID, coordinates.substring(0, dp), coordinates.substring(dp + 1, coordinates.length() - 1), "1", isCurrentLocation ? "1" : "0", coordinates);
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                // Refresh weather data
                weatherStore.refreshWeather(placeID, request, WeatherApp.getPurchaseLevel(getContext()));
            }

            // Compares Date references: if WeatherService still holds the same object, the fetch
            // counts as failed. Returning null here leaves conditions null, so onPostExecute shows
            // the error toast and hides the panels.
            if (WeatherService.getLastFetchTime() == fetchedBefore) return null;

            // Get loaded weather data
            dailyForecasts = WeatherService.getDailyForecasts();
            conditions = WeatherService.getCurrentItems();

            new WeatherService().startJitterTasks(coordinates, false);

            // The city name becomes the result that onPostExecute saves as the last place.
            return cityName;
        }

        /**
         * Runs on the UI thread unless the task was cancelled. Order: start the warnings task, set
         * up the panels and forecast grid, apply the current items, then either save and show or
         * toast and hide, and finally re-enable the activity's controls.
         */
        @Override
        protected void onPostExecute(String result)
        {
            // All UI work here is skipped unless !isDetached() && isAdded() holds.
            if (!isDetached() && isAdded())
            {
                // Latitude, longitude values.
                String lat, lon;

                // Getting lat and lon values from coordinates string.
                if (coordinates != null && coordinates.length() > 2)
                {
                    // Same split as in doInBackground. Without splittable coordinates no
                    // WarningLoadTask starts, so the warning title stays as clearViews left it.
                    int i = coordinates.indexOf(",");
                    if (i > 0)
                    {
                        lat = coordinates.substring(0, i);
                        lon = coordinates.substring(i + 1, coordinates.length() - 1);
                        new WarningLoadTask(lat, lon).execute();
                    }
                }

                // rootView guards only this panel and grid setup; the current-conditions block
                // below uses the views directly.
                if (rootView != null)
                {
                    // All weather info descriptions
                    uvDescText.setText(getString(R.string.mtn_uv_indexi));
                    pressureDescText.setText(getString(R.string.mtn_basinc));
                    visibilityDescText.setText(getString(R.string.mtn_gorus));

                    // Arrangement info layouts
                    currentLayout.setBackgroundResource(R.drawable.siyah_seffaf_oval_background);
                    forecastLayout.setBackgroundResource(R.drawable.siyah_seffaf_oval_background);
                    warningLayout.setBackgroundResource(R.drawable.siyah_seffaf_oval_background);

                    // Set refresh layout
                    try
                    {
                        // The refresh listener calls loadWeather(false), so a pull reloads the
                        // saved place without comparing it to the search box.
                        if (swipeRefresh != null)
                        {
                            swipeRefresh.setEnabled(true);
                            swipeRefresh.setTag("enabled");
                            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
                            {
                                @Override
                                public void onRefresh()
                                {
                                    loadWeather(false);
                                }
                            });
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    try
                    {
                        // Grid Item click event
                        forecastGrid.setOnItemClickListener(itemClickListener);

                        // Forecast grid
                        if (dailyForecasts != null && dailyForecasts.size() > 0)
                        {
                            // Limit max forecast size with a 3 day long forecast...
                            for (int i = (dailyForecasts.size() - 1); 3 <= i; i--)
                            {
                                // Removing from the last index down leaves earlier indexes in
                                // place: five forecasts lose indexes 4 then 3, keeping 0 to 2.
                                // Lists of three or fewer are untouched, and dailyForecasts is cut
                                // in place.
                                try
                                {
                                    dailyForecasts.remove(i);
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }

                            if (activity != null)
                            {
                                // Built with the activity and the trimmed list each load; an empty
                                // or null list gets a null adapter instead.
                                BaseAdapter forecastAdapter = new DailyForecastAdapter(activity, dailyForecasts);
                                forecastAdapter.notifyDataSetChanged();
                                forecastGrid.setAdapter(forecastAdapter);
                            }
                        }
                        else forecastGrid.setAdapter(null);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                // Latest weather condition
                String lastWeatherCondition = null;

                // Current temperature and feels like temperature.
                double currentTemp = -100, feelsLike = -100;

                // Setting weather data to the Views
                if (conditions != null && conditions.size() > 0)
                {
                    // Hiding keyboard as weather loaded
                    if (MainActivity.keyboardEnabled) mainActivity.hideKeyboard();
                    else MainActivity.keyboardEnabled = true;

                    // keyboardEnabled, checked just before, hides the keyboard only when already
                    // true; otherwise the flag is set so that the next successful load hides it.
                    String value, unit;
                    // currentTemp and feelsLike keep -100 unless a sicaklik or hissedilen_sicaklik
                    // item's unit string parses. The feels-like text is set only when both are
                    // above -100 and differ; for example, 20.0 and 18.3 show Math.ceil(18.3) = 19
                    // with the temperature symbol. updateHeader may receive -100.
                    WeatherItem weatherItem;

                    // Setting current weather information
                    for (int i = 0; i < conditions.size(); i++)
                    {
                        // Set the value of the datum
                        weatherItem = conditions.get(i);
                        // Items are applied in list order; types without a case are ignored, and a
                        // repeated type overwrites the earlier one, except son_durum, which
                        // appends.
                        switch (weatherItem.getType())
                        {
                            case icon:
                                // Getting weather condition code
                                value = weatherItem.getValue();
                                if (value != null && !value.isEmpty() && activity != null)
                                {
                                    // Get icon resource id value
                                    int condImg = getResources().getIdentifier(value, "mipmap", activity.getPackageName());

                                    // Set weather icon
                                    iconImage.setImageResource(condImg);

                                    // Set background for condition...
                                    if (mainActivity != null) mainActivity.setBackgroundForCondition(value);

                                    // Set first menu icon from the condition icon
                                    mainActivity.setFirstMenuIcon(condImg);

                                    // Set header image source
                                    mainActivity.setHeaderIcon(condImg);
                                }
                                break;
                            case son_durum:
                                // Getting weather status value string
                                value = weatherItem.getValue();
                                // Appends to text already shown, separated by one space. Items
                                // "Partly" and " cloudy " produce "Partly cloudy"; clearViews
                                // empties the text before each load so earlier text is not carried
                                // over.
                                statusText.setText(((statusText.getText() != null && !statusText.getText().toString().isEmpty()) ? statusText.getText().toString() + " " + value.trim() : value.trim()));

                                // Setting latest weather condition
                                lastWeatherCondition = weatherItem.getValue();
                                break;
                            case ruzgar_hizi:
                                CurrentWeatherFragment.this.windSpeedText.setText(weatherItem.getValue());
                                CurrentWeatherFragment.this.windGustIcon.setImageResource(R.mipmap.ruzgar_gulu);

                                // A full turn about the icon's centre, restarting forever with a
                                // linear speed; the duration below sets how fast it spins.
                                rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                rotateAnimation.setInterpolator(new LinearInterpolator());
                                rotateAnimation.setRepeatCount(Animation.INFINITE);
                                rotateAnimation.setRepeatMode(Animation.RESTART);

                                // Calculate rotation speed relative to wind speed
                                try
                                {
                                    // The spin speed comes from the item's unit string, while its
                                    // value string is what gets displayed. Below 1, or if parsing
                                    // fails, no new animation is attached.
                                    double speed = Double.parseDouble(weatherItem.getUnit());

                                    if (speed >= 1)
                                    {
                                        if (speed <= 100)
                                        {
                                            // Duration falls with the natural log of the speed: 1
                                            // gives 4000 ms, 10 gives 4000 - 1842 = 2158 ms, and
                                            // 100 gives 4000 - 3684 = 316 ms.
                                            final int duration = 4000 - (int)(Math.log(speed) * 800);
                                            rotateAnimation.setDuration(duration);
                                            windGustIcon.setAnimation(rotateAnimation);
                                        }
                                        else
                                        {
                                            // Speeds above 100 get a fixed 300 ms, just under the
                                            // 316 ms the formula gives at 100.
                                            rotateAnimation.setDuration(300);
                                            windGustIcon.setAnimation(rotateAnimation);
                                        }
                                    }
                                    else windGustIcon.clearAnimation();
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                                break;
                            case ruzgar_derecesi:
                                // Current wind direction value.
                                value = weatherItem.getValue();
                                if (value != null && !value.isEmpty())
                                {
                                    // Parse wind direction in degrees
                                    int windDeg;
                                    try
                                    {
                                        // The value is read as whole degrees; a non-integer value
                                        // falls back to 0 degrees.
                                        windDeg = Integer.parseInt(value);
                                    }
                                    catch (NumberFormatException e)
                                    {
                                        e.printStackTrace();
                                        windDeg = 0;
                                    }

                                    CurrentWeatherFragment.this.windDirIcon.setBackgroundResource(R.mipmap.ruzgar_yon_arkaplan);
                                    // The cache key uses the raw value, so "270" maps to
                                    // "ruzgar_yon270" and a value that failed to parse still gets
                                    // its own entry.
                                    final Bitmap rotatedBitmap = MainActivity.getCachedBitmap("ruzgar_yon" + weatherItem.getValue());
                                    if (rotatedBitmap != null) windDirIcon.setImageBitmap(rotatedBitmap);
                                    else if (context != null)
                                    {
                                        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ruzgar_yon);
                                        Bitmap tempBmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                                        Canvas canvas = new Canvas(tempBmp);
                                        // Rotates the canvas about the bitmap's centre before
                                        // drawing, so the arrow turns in place. The output keeps
                                        // the source size.
                                        canvas.rotate(windDeg, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
                                        canvas.drawBitmap(bitmap, 0, 0, null);
                                        windDirIcon.setImageBitmap(tempBmp);
                                        // Stored so the same direction reuses the rotated bitmap
                                        // instead of decoding and drawing again.
                                        MainActivity.cacheBitmap("ruzgar_yon" + weatherItem.getValue(), tempBmp);
                                    }
                                }
                                break;
                            case ruzgar_yonu:
                                CurrentWeatherFragment.this.windDirText.setText(weatherItem.getValue());
                                break;
                            case sicaklik:
                                // Current temperature value.
                                value = weatherItem.getValue();

                                // Getting current temperature from unit string.
                                unit = weatherItem.getUnit();
                                // The numeric temperature comes from the unit string; the value
                                // string is only displayed. A parse failure keeps -100.
                                if (unit != null && !unit.isEmpty()) try
                                {
                                    currentTemp = Double.parseDouble(unit);
                                }
                                catch (NumberFormatException e)
                                {
                                    e.printStackTrace();
                                }

                                // Set current temperature
                                CurrentWeatherFragment.this.tempText.setText(value);

                                break;
                            case hissedilen_sicaklik:
                                // Current feels like temperature using unit string
                                unit = weatherItem.getUnit();
                                if (unit != null && !unit.isEmpty()) try
                                {
                                    feelsLike = Double.parseDouble(unit);
                                }
                                catch (NumberFormatException e)
                                {
                                    e.printStackTrace();
                                }
                                break;
                            case nem:
                                // Humidity value.
                                value = weatherItem.getValue();
                                // The value is shown with a leading percent sign, so "65" becomes
                                // "%65". The icon is set even when the value is empty.
                                if (value != null && !value.isEmpty()) CurrentWeatherFragment.this.humidityText.setText("%" + weatherItem.getValue());

                                CurrentWeatherFragment.this.humidityIcon.setImageResource(R.mipmap.nem_icon);
                                break;
                            case uv_index:
                                CurrentWeatherFragment.this.uvIndexText.setText(weatherItem.getValue());
                                CurrentWeatherFragment.this.uvIndexIcon.setImageResource(R.mipmap.uv_index_icon);
                                break;
                            case basinc:
                                CurrentWeatherFragment.this.pressureText.setText(weatherItem.getValue());
                                CurrentWeatherFragment.this.pressureIcon.setImageResource(R.mipmap.basinc_icon);
                                break;
                            case gorus:
                                CurrentWeatherFragment.this.visibilityText.setText(weatherItem.getValue());
                                CurrentWeatherFragment.this.visibilityIcon.setImageResource(R.mipmap.gorus_icon);
                                break;
                        }
                    }

                    // Feels like value relative to common temperature unit value.
                    if (feelsLike > -100 && currentTemp > -100 && Math.abs(currentTemp - feelsLike) > 0) feelsLikeText.setText(getString(R.string.mtn_actvty_main_hissedilen) + ": " + (int)Math.ceil(feelsLike) + " " + (WeatherApp.getMeasureSymbol(WeatherApp.MeasureType.sicaklik, WeatherApp.isMetricCountry())));

                    // Skipped when the task's city name is empty, for example a load started with
                    // coordinates only, so the earlier saved place stays.
                    if (result != null && !result.isEmpty() && activity != null)
                    {
                        // Save last location to activity preferences
                        SharedPreferences.Editor editor = activity.getPreferences(Context.MODE_PRIVATE).edit();
                        // These three keys are the ones onCreate and loadWeather read back. coordinates
                        // may be written as null. commit() writes synchronously.
                        editor.putString(getString(R.string.son_yer), result);
                        editor.putString(getString(R.string.son_yer_zmw), coordinates);
                        editor.putBoolean(getString(R.string.konumdan_oku), isCurrentLocation);
                        editor.commit();
                    }

                    // Arkaplan şeffaflığı aktif...
                    if (mainActivity != null) mainActivity.setBackgroundAlpha(180);

                    // Bağlı olduğu activity varsa işlemler yapılıyor...
                    if (mainActivity != null) mainActivity.updateHeader(currentTemp, lastWeatherCondition);

                    // Show layouts
                    showLayouts();
                }
                else
                {
                    // Reached when the fetch failed or returned no current items; the panels stay
                    // hidden until a later load succeeds.
                    if (context != null)
                        Toast.makeText(context, getString(R.string.mtn_actvty_main_hava_bilgisine_ulasilamadi), Toast.LENGTH_LONG).show();
                    hideLayouts();
                }

                // Eğer Activity veya context'in referansları varsa işlemler yapılıyor...
                if (mainActivity != null)
                {
                    // Runs on both success and failure, undoing the disabled fetch control and
                    // visible progress that onPreExecute set.
                    mainActivity.setGetirEnabled(true);
                    mainActivity.setProgressVisibility(View.GONE);
                }

                // Indicator varsa ve çalışıyorsa durdrulur...
                if (swipeRefresh != null && swipeRefresh.isRefreshing()) swipeRefresh.setRefreshing(false);

                mainActivity.refreshAll(false, false);
            }
        }

        @Override
        protected void onCancelled()
        {
            super.cancel(true);
        }

        /**
         * Runs synchronously inside execute on the calling thread, before doInBackground. It
         * blanks and hides the panels, shows progress and disables the activity's fetch control
         * until onPostExecute re-enables it.
         */
        @Override
        protected void onPreExecute()
        {
            // Activity varsa işlemler yapılıyor...
            if (!isDetached())
            {
                // Clear data from Views for new location data.
                clearViews();

                // Arkaplan şeffaflığı deaktif...
                if (mainActivity != null) mainActivity.setBackgroundAlpha(255);

                // Weather info panels
                hideLayouts();

                // Activity varsa işlemler yapılıyor...
                if (mainActivity != null)
                {
                    mainActivity.setProgressVisibility(View.VISIBLE);
                    mainActivity.setGetirEnabled(false);
                }
            }
        }
    }

    /** Loads weather warnings for the given latitude and longitude. */
    private class WarningLoadTask extends AsyncTask<Void, List<AlertFetcher>, List<AlertFetcher>>
    {
        /**
         * Passed as strings straight to AlertFetcher.fetchAlerts.
         */
        String lat, lon;

        public WarningLoadTask(String lat, String lon)
        {
            this.lat = lat;
            this.lon = lon;
        }

        @Override
        protected List<AlertFetcher> doInBackground(Void... voids)
        {
            // A null context gives a null list, which onPostExecute treats like no alerts.
            return context != null ? new AlertFetcher(context).fetchAlerts(lat, lon) : null;
        }

        @Override
        protected void onPreExecute()
        {
            // The list is emptied here because onPostExecute only adds views; otherwise each load
            // would stack its warnings under the previous ones.
            if (!isDetached() && isAdded())
            {
                warningTitleText.setText(R.string.mtn_uyari_yukleniyor);
                warningIcon.setImageResource(R.mipmap.uyari_icon);
                warningListLayout.removeAllViews();
            }
        }

        @Override
        protected void onPostExecute(List<AlertFetcher> alerts)
        {
            if (!isDetached() && isAdded())
            {
                List<Warning> warnings = new ArrayList<>();

                // Get warning item list from alerts response
                if (rootView != null)
                {
                    // The count is appended in parentheses, so three alerts show the title text
                    // followed by " (3)"; with none, the title stays plain.
                    warningTitleText.setText(getString(R.string.uyari_baslik_metin) + ((alerts != null && alerts.size() > 0) ? (" (" + alerts.size() + ")") : ""));

                    if (alerts != null && alerts.size() > 0)
                    {
                        // Set warning icon as ON
                        warningIcon.setImageResource(R.mipmap.uyari_kirmizi_icon);

                        // Create local warning objects from remote response
                        for (int i = 0; i < alerts.size(); i++)
                        {
                            // Builds one period line per alert from its segments, in list order.
                            String periodStr = "";
                            List<AlertFetcher.AlertSegment> segments = alerts.get(i).getSegments();
                            // We have to rearrenge period list as String.
                            if (segments != null)
                            {
                                String lastDay = null;
                                for (int j = 0; j < segments.size(); j++)
                                {
                                    // Codes M, A, E and N select the mtn_p_sabah, mtn_p_oglen,
                                    // mtn_p_aksam and mtn_p_gece strings; day pairs that string
                                    // with the segment's day name, and dayTitle is the string
                                    // alone.
                                    String s = segments.get(j).getSegment();
                                    String dayPeriod = null, day = null, dayTitle = null;
                                    switch (s)
                                    {
                                        case "M":
                                            day = segments.get(j).getDayName() + " " + getString(R.string.mtn_p_sabah);
                                            dayPeriod = segments.get(j).getDayName() + "," + getString(R.string.mtn_p_sabah);
                                            dayTitle = getString(R.string.mtn_p_sabah);
                                            break;
                                        case "A":
                                            day = segments.get(j).getDayName() + " " + getString(R.string.mtn_p_oglen);
                                            dayPeriod = segments.get(j).getDayName() + "," + getString(R.string.mtn_p_oglen);
                                            dayTitle = getString(R.string.mtn_p_oglen);
                                            break;
                                        case "E":
                                            day = segments.get(j).getDayName() + " " + getString(R.string.mtn_p_aksam);
                                            dayPeriod = segments.get(j).getDayName() + "," + getString(R.string.mtn_p_aksam);
                                            dayTitle = getString(R.string.mtn_p_aksam);
                                            break;
                                        case "N":
                                            day = segments.get(j).getDayName() + " " + getString(R.string.mtn_p_gece);
                                            dayPeriod = segments.get(j).getDayName() + "," + getString(R.string.mtn_p_gece);
                                            dayTitle = getString(R.string.mtn_p_gece);
                                            break;
                                    }

                                    // Look ahead for the next segment of the same day.
                                    if (!segments.get(j).getSegment().equals("N") && (segments.size() - 1) > j)
                                    {
                                        for (int k = j + 1; k < segments.size() && !segments.get(k).getDayOfWeek().equals(segments.get(j).getDayOfWeek()); k++)
                                        {
                                        }
                                    }

                                    // Same day: append the period; new day: append the day with its period.
                                    if (lastDay != null && lastDay.equals(segments.get(j).getDayOfWeek()))
                                    {
                                        // The same day adds only the period and a new day adds the
                                        // day with its period. With S and E the mtn_p_sabah and
                                        // mtn_p_aksam strings, segments (X, M), (X, E), (Y, M)
                                        // give "X S", then "X S, E", then "X S, E - Y S".
                                        periodStr += (", " + dayTitle);
                                    }
                                    else if (lastDay != null && !lastDay.equals(segments.get(j).getDayOfWeek()))
                                    {
                                        periodStr += (" - " + day);
                                    }
                                    else periodStr = day;

                                    // Days are compared by getDayOfWeek, while the shown text uses
                                    // getDayName.
                                    lastDay = segments.get(j).getDayOfWeek();
                                }
                            }

                            // The mtn_periyod label is prefixed even when periodStr is empty.
                            String periodT = getString(R.string.mtn_periyod) + ": " + periodStr;

                            // Decode warning description.
                            String desc = WeatherApp.decodeHtmlEntities(alerts.get(i).getDescription());

                            // Create warning data object
                            Warning w = new Warning(desc, periodT);
                            warnings.add(w);
                        }
                    }
                    else
                    {
                        // Set warning icon as OFF
                        warningIcon.setImageResource(R.mipmap.uyari_icon);

                        // Create warning data object
                        Warning w = new Warning(getString(R.string.mtn_uyari_yok), "");
                        // With no alerts, one Warning carrying the mtn_uyari_yok text and an empty
                        // period fills the list.
                        warnings.add(w);
                    }

                    // The adapter is used only to build views: each getView call gets a null
                    // convertView and parent, and its result is added to the LinearLayout
                    // directly.
                    if (context != null)
                    {
                        // Create warning list adapter and notify new data arrived.
                        WarningAdapter adapter = new WarningAdapter(context, warnings);
                        adapter.notifyDataSetChanged();

                        // Add warning views
                        for (int i = 0; i < adapter.getCount(); i++)
                        {
                            View view = adapter.getView(i, null, null);
                            if (view != null) warningListLayout.addView(view);
                        }

                        // Refresh wind gust icon animation...
                        if (rotateAnimation != null && windGustIcon != null && windGustIcon.getAnimation() != null)
                        {
                            // Restarts the wind rotation only when one is already attached to the
                            // icon; exceptions are printed and ignored.
                            try
                            {
                                windGustIcon.startAnimation(rotateAnimation);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Called before each load and after a failed one; each panel is null-checked because this can
     * run before onCreateView.
     */
    private void hideLayouts()
    {
        if (currentLayout != null) currentLayout.setVisibility(View.INVISIBLE);
        if (forecastLayout != null) forecastLayout.setVisibility(View.INVISIBLE);
        if (warningLayout != null) warningLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Called only after a load that produced current items.
     */
    private void showLayouts()
    {
        if (currentLayout != null) currentLayout.setVisibility(View.VISIBLE);
        if (forecastLayout != null) forecastLayout.setVisibility(View.VISIBLE);
        if (warningLayout != null) warningLayout.setVisibility(View.VISIBLE);
    }

    // Callbacks ..........................................................................................................................................................................................................
    /** Forecast grid item click callback.
     * */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
        // The tapped position is ignored; every cell opens the same daily page.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // Switch to the forecast page.
            if (mainActivity != null) mainActivity.selectPage(ServiceConfig.PAGE_DAILY);
        }
    };

}
