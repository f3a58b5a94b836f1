/*
 * Runs a weather widget. onUpdate styles each instance with a background opacity taken from
 * settings, points the refresh button at a broadcast whose action ends in the widget id, and
 * points taps at SplashActivity. It then calls bindSavedLocation, which reads the last place and
 * coordinates and hands them to startWeatherLoad to start ForecastLoadTask. The task's background
 * step makes API keys available and asks WeatherService to refresh. onPostExecute fills the
 * current readings, wind arrow, UV band and feels-like row from WeatherService, attaches the
 * forecast grid adapter, re-enables refresh and pushes the views. onReceive answers the refresh
 * broadcast with a status message and reruns onUpdate for every instance.
 */
package com.solritra.closest.weather;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class WidgetHavaTahmini extends AppWidgetProvider {
    /**
     * A refresh action is this prefix followed by the widget id, for example
     * "WidgetHtGuncelleBtn42". onReceive matches on the prefix and parses the rest back to an int.
     */
    public static String refreshActionPrefix = "WidgetHtGuncelleBtn";
    /**
     * When false, doInBackground skips key setup and the network refresh. It still starts the
     * jitter tasks and renders whatever items WeatherService already holds. The no-argument
     * constructor keeps it true.
     */
    private boolean fetchEnabled = true;
    public WidgetHavaTahmini() {}

    public WidgetHavaTahmini(boolean fetchEnabled){
        this.fetchEnabled = fetchEnabled;
    }
    public class ForecastLoadTask extends AsyncTask<String, String, String> {
        RemoteViews views;
        Context context;
        int widgetId;
        AppWidgetManager manager;
        String placeName, coordinates;
        WeatherDatabase store;
        boolean useMetric;
        /**
         * A task carries everything onPostExecute needs to push the result to one widget id.
         * Callers must run a fresh instance for each load, since an AsyncTask executes only once.
         */
        public ForecastLoadTask(Context context, RemoteViews views, AppWidgetManager manager, int widgetId, String placeName, String coordinates, boolean useMetric) {
            this.coordinates = coordinates;
            this.placeName = placeName;
            this.views = views;
            this.context = context;
            this.manager = manager;
            this.widgetId = widgetId;
            this.useMetric = useMetric;
            // If the database cannot be opened, store stays null and the key-setup block below is
            // skipped entirely.
            try {
                store = new WeatherDatabase(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            // The task stops early only when both the place and the coordinates are null. Even
            // then, onPostExecute still renders from WeatherService, because it does not use the
            // returned place.
            if(coordinates==null && placeName == null){
                return null;
            }
            if(fetchEnabled) {
                WeatherService weatherService = new WeatherService();

                //Keyler daha hafıza yerine başka var mı diye bakılır.
                if (store != null) {
                    // Keys are looked up in order: first in memory, then in the database, then
                    // through ApiKeyLoader. Keys from the loader replace the database rows,
                    // numbered from 1.
                    List<String> keys = WeatherService.getApiKeys();
                    if (keys == null || keys.size() <= 0) {
                        keys = store.getWwoKeys();
                        if (keys != null && keys.size()>0) {
                            WeatherService.setApiKeys(keys);
                        }else{
                            keys = ApiKeyLoader.loadKeys();
                            if (keys != null && keys.size() > 0) {
                                store.clearWwoKeys();
                                WeatherService.setApiKeys(keys);
                                for (int j = 0; j < keys.size(); j++) {
                                    store.insertWwoKey(j + 1, keys.get(j), null);
                                }
                            }
                        }
                    }
                }

                if (coordinates != null && !coordinates.isEmpty()) {
                    WeatherRequest wr = null;
                    try {
                        // Latitude is the text before the first comma. The second part runs from
                        // after that comma up to, but not including, the last character. For
                        // example, "40.5,29.1;" gives "40.5" and "29.1". With no comma,
                        // substring(0, -1) throws, the exception is caught, and wr stays null.
                        wr = new WeatherRequest(placeName, coordinates.substring(0, coordinates.indexOf(",")), coordinates.substring(coordinates.indexOf(",") + 1, coordinates.length() - 1), "4", useMetric ? "1" : "0", coordinates);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The refresh is keyed by the raw coordinate string and still runs even when
                    // building the request failed and wr is null.
                    weatherService.refreshWeatherByFetchTime(coordinates, wr,3);

                } else {
                    // Without coordinates, the request is keyed by the city code resolved from the
                    // place name, with zeroed latitude and longitude.
                    String cityCode = CityCodeResolver.resolveCityCode(placeName);
                    WeatherRequest wr = null;
                    try {
                        wr = new WeatherRequest(cityCode, "0", "0", "4", useMetric ? "1" : "0", coordinates);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    weatherService.refreshWeatherByFetchTime(cityCode, wr,3);
                }
            }
            // Jitter tasks start on every run, whether or not fetching is enabled.
            new WeatherService().startJitterTasks(coordinates,true);
            return placeName;

        }

        @Override
        protected void onPostExecute(String loadedPlace) {
            // onPostExecute runs on the main thread. It reads the readings from WeatherService
            // rather than from the task result, so a task that stopped early still shows stored
            // data.
            List<WeatherItem> items = WeatherService.getCurrentItemsLocalized(context);
            // -100 marks "not parsed". The feels-like row below needs both values above it.
            double sicaklik = -100, hissedilenSicaklik = -100;
            int uvi = 0;
            if (items != null && items.size() > 0) {
                for (int i = 0; i < items.size(); i++) {
                    WeatherItem item = items.get(i);
                    switch (item.getType()) {
                        case icon: {
                            String iconAd = item.getValue();
                            int iconResID = 0;
                            if (iconAd != null && !iconAd.isEmpty()) {
                                iconResID = context.getResources().getIdentifier(iconAd, "mipmap", context.getPackageName());
                                views.setImageViewResource(R.id.widget_ht_anlik_icon_resim, iconResID);
                            }
                        }
                        break;
                        case son_durum: {
                            views.setTextViewText(R.id.widget_ht_text_son_durum, item.getValue());
                        }
                        break;
                        case sicaklik: {
                            views.setTextViewText(R.id.widget_ht_text_sicaklik, item.getValue());
                            try {
                                // The display text comes from getValue, but the number used for
                                // comparison is parsed from getUnit.
                                sicaklik = Double.parseDouble(item.getUnit());
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                        case hissedilen_sicaklik: {
                            String hissedilen = item.getUnit();
                            if (hissedilen != null && !hissedilen.isEmpty()) {
                                try {
                                    hissedilenSicaklik = Double.parseDouble(hissedilen);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        break;
                        case nem: {
                            views.setTextViewText(R.id.widget_ht_text_nem, "% " + item.getValue());
                        }
                        break;
                        case ruzgar_hizi: {
                            views.setTextViewText(R.id.widget_ht_ruzgar_text, item.getValue());
                        }
                        break;
                        case ruzgar_derecesi: {
                            String derece = item.getValue();
                            int derecesayi = 0;
                            if (derece != null && !derece.isEmpty()) {
                                try {
                                    derecesayi = Integer.parseInt(derece);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                // The cache key holds the raw direction text, so each distinct
                                // direction is rotated once and then reused, for example
                                // "ruzgar_yon2_270". If parsing fails, the arrow is drawn
                                // unrotated but still cached under that raw text.
                                Bitmap cachedArrow = MainActivity.getCachedBitmap("ruzgar_yon2_"+item.getValue());
                                if(cachedArrow!=null){
                                    views.setImageViewBitmap(R.id.widget_ht_ruzgar_yon_icon, cachedArrow);
                                }else{
                                    // rotate the wind arrow by the wind direction and cache it
                                    Bitmap arrow = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ruzgar_yon2);
                                    // The result has the source's size and is rotated about its
                                    // centre, so a non-square arrow loses its corners at most
                                    // angles.
                                    Bitmap result = Bitmap.createBitmap(arrow.getWidth(), arrow.getHeight(), Bitmap.Config.ARGB_8888);
                                    Canvas tempCanvas = new Canvas(result);
                                    tempCanvas.rotate(derecesayi, arrow.getWidth() / 2, arrow.getHeight() / 2);
                                    tempCanvas.drawBitmap(arrow, 0, 0, null);
                                    views.setImageViewBitmap(R.id.widget_ht_ruzgar_yon_icon, result);
                                    MainActivity.cacheBitmap("ruzgar_yon2_"+item.getValue(),result);
                                }
                            }
                        }
                        break;
                        case uv_index: {
                            String uvStr = item.getUnit();
                            if (uvStr != null && !uvStr.isEmpty()) {
                                try {
                                    uvi = Integer.parseInt(uvStr);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                String uvTitleMesaj = null;
                                // Bands are 10 up to getMaxUvIndex, 7-9, 5-6, 3-4, 1-2, and 0
                                // or below hides the row. Values above getMaxUvIndex leave
                                // the message null and the visibility unchanged. A failed parse
                                // leaves uvi at its previous value, 0 for the first uv item. For
                                // example, uvi 8 gives the high-band text followed by "8/" and
                                // getMaxUvIndex.
                                if (uvi <= ServiceConfig.getMaxUvIndex() && uvi >= 10) {
                                    uvTitleMesaj = context.getString(R.string.mtn_widget_4x3_UV_tehlikeli) + " " + String.valueOf(uvi) + "/"+ServiceConfig.getMaxUvIndex();
                                    views.setViewVisibility(R.id.widget_ht_text_uv_index, View.VISIBLE);
                                } else if (uvi < 10 && uvi >= 7) {
                                    uvTitleMesaj = context.getString(R.string.mtn_widget_4x3_UV_yuksek) + " " + String.valueOf(uvi) + "/"+ServiceConfig.getMaxUvIndex();
                                    views.setViewVisibility(R.id.widget_ht_text_uv_index, View.VISIBLE);
                                } else if (uvi < 7 && uvi >= 5) {
                                    uvTitleMesaj = context.getString(R.string.mtn_widget_4x3_UV_Orta) + " " + String.valueOf(uvi) + "/"+ServiceConfig.getMaxUvIndex();
                                    views.setViewVisibility(R.id.widget_ht_text_uv_index, View.VISIBLE);
                                } else if (uvi < 5 && uvi >= 3) {
                                    uvTitleMesaj = context.getString(R.string.mtn_widget_4x3_UV_Dusuk) + " " + String.valueOf(uvi) + "/"+ServiceConfig.getMaxUvIndex();
                                    views.setViewVisibility(R.id.widget_ht_text_uv_index, View.VISIBLE);
                                } else if (uvi < 3 && uvi >= 1) {
                                    uvTitleMesaj = context.getString(R.string.mtn_widget_4x3_UV_Zararsiz) + " " + String.valueOf(uvi) + "/"+ServiceConfig.getMaxUvIndex();
                                    views.setViewVisibility(R.id.widget_ht_text_uv_index, View.VISIBLE);
                                } else if (uvi <= 0){
                                    views.setViewVisibility(R.id.widget_ht_text_uv_index, View.GONE);
                                }
                                // Text is set after the band choice, so for uvi of 0 or below, or
                                // above getMaxUvIndex, it is cleared to null.
                                views.setTextViewText(R.id.widget_ht_text_uv_index, uvTitleMesaj);
                            }
                        }
                        break;
                    }

                }
                // The row appears only when both values parsed and they differ. For example, 20
                // with 23.2 feels like shows "24" (Math.ceil), the hot icon and a red separator.
                // 20 with 17 shows the cold icon and a blue separator.
                if (sicaklik > -100 && hissedilenSicaklik > -100 && Math.abs(sicaklik - hissedilenSicaklik)>0) {
                    views.setViewVisibility(R.id.widget_ht_text_hissedilen, View.VISIBLE);
                    views.setViewVisibility(R.id.widget_ht_hissedilen_icon_resim, View.VISIBLE);
                    String sicaklikHisset = context.getString(R.string.mtn_widget_4x2_hissedilen)+": "+((int) Math.ceil(hissedilenSicaklik)) + " " + WeatherApp.getMeasureLabel(WeatherApp.MeasureType.sicaklik, WeatherApp.isMetricCountry(),context);
                    views.setTextViewText(R.id.widget_ht_text_hissedilen, sicaklikHisset);
                    if (hissedilenSicaklik > sicaklik) {
                        // A cached bitmap is used when present; a freshly decoded one is not
                        // stored back to the cache here.
                        Bitmap result = MainActivity.getCachedBitmap("sicak_max");
                        if(result==null) {
                            result = BitmapFactory.decodeResource(context.getResources(), R.mipmap.sicak_max);
                        }
                        views.setImageViewBitmap(R.id.widget_ht_hissedilen_icon_resim,result);
                        views.setInt(R.id.widget_ht_ayrici1, "setBackgroundColor",Color.RED);

                    } else if (sicaklik > hissedilenSicaklik) {
                        Bitmap result = MainActivity.getCachedBitmap("sicak_min");
                        if(result==null) {
                            result = BitmapFactory.decodeResource(context.getResources(), R.mipmap.sicak_min);
                        }
                        views.setImageViewBitmap(R.id.widget_ht_hissedilen_icon_resim,result);
                        views.setInt(R.id.widget_ht_ayrici1, "setBackgroundColor",Color.BLUE);


                    }
                } else {
                    // Hiding the row also restores the separator's default colour, undoing red or
                    // blue left by an earlier run on the same views.
                    views.setViewVisibility(R.id.widget_ht_text_hissedilen, View.GONE);
                    views.setViewVisibility(R.id.widget_ht_hissedilen_icon_resim, View.GONE);
                    views.setInt(R.id.widget_ht_ayrici1, "setBackgroundColor",ContextCompat.getColor(context, R.color.ayirici1));

                }

                Calendar cal = Calendar.getInstance();
                // The timestamp is the device's local time at render, not the time the data was
                // fetched.
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                String son_guncelleme = context.getString(R.string.mtn_widget_4x2_son_guncelleme) + ": " + sdf.format(cal.getTime());
                views.setTextColor(R.id.widget_ht_text_bilgi,ContextCompat.getColor(context, R.color.acik2_gri));
                views.setTextViewText(R.id.widget_ht_text_bilgi, son_guncelleme);

                views.setTextViewText(R.id.widget_ht_text_yer, placeName);
                views.setViewVisibility(R.id.widget_ht_termometre_icon, View.VISIBLE);
                views.setViewVisibility(R.id.widget_ht_nem_icon, View.VISIBLE);
                // servis işlemi başlatılır
                Intent serviceIntent = new Intent(context, WidgetTahminGridAdapter.class);
                serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                // makes the intent data unique per widget
                try {
                    // Intent matching ignores extras, so intents differing only in widget id would
                    // share one adapter binding. Setting the data to the intent's own URI makes
                    // each widget's intent distinct.
                    serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // On older SDKs the widget id must be passed to setRemoteAdapter directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    views.setRemoteAdapter(R.id.widget_ht_tahmin_grid, serviceIntent);
                } else {
                    views.setRemoteAdapter(widgetId, R.id.widget_ht_tahmin_grid, serviceIntent);
                }

            } else {
                // With no items, only the status line changes; the other views keep whatever they
                // held.
                views.setTextColor(R.id.widget_ht_text_bilgi,ContextCompat.getColor(context, R.color.uyari_sari));
                views.setTextViewText(R.id.widget_ht_text_bilgi, context.getString(R.string.mtn_widget_4x2_guncelleme_hata));
            }

            // The refresh button is re-enabled on both branches before the full view set replaces
            // the widget.
            views.setBoolean(R.id.widget_ht_yenile_btn, "setEnabled", true);
            manager.updateAppWidget(widgetId, views);
        }
    }

    /**
     * Loading needs both a place and coordinates. Otherwise the method warns and leaves refresh
     * enabled; if both are present, it disables refresh and shows a loading message until the task
     * finishes. The views are not pushed here; the caller does that.
     */
    private void startWeatherLoad(String placeName, String coordinates, Context context, AppWidgetManager manager, int widgetId, RemoteViews views, boolean useMetric) {
        if((placeName == null || placeName.isEmpty()) || (coordinates == null||coordinates.isEmpty())){
            views.setBoolean(R.id.widget_ht_yenile_btn, "setEnabled", true);
            views.setTextColor(R.id.widget_ht_text_bilgi,ContextCompat.getColor(context, R.color.uyari_sari));
            views.setTextViewText(R.id.widget_ht_text_bilgi, context.getString(R.string.mtn_widget_4x2_sehir_bilgisi_eksik));
        }else{
            views.setBoolean(R.id.widget_ht_yenile_btn, "setEnabled", false);
            views.setTextColor(R.id.widget_ht_text_bilgi,Color.GREEN);
            views.setTextViewText(R.id.widget_ht_text_bilgi, context.getString(R.string.mtn_widget_4x2_veriler_yukleniyor));
            new ForecastLoadTask(context, views, manager, widgetId, placeName, coordinates,useMetric).execute();
        }
    }
    /**
     * Looks up every instance of this provider class and reruns onUpdate for them all.
     */
    public void refreshWidgets(Context context){
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), getClass().getName()));
        onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * The location comes from the "MainActivity" preferences file, not the settings file that
     * onUpdate reads for opacity.
     */
    public void bindSavedLocation(Context context, boolean useMetric, AppWidgetManager manager, int appWidgetId, RemoteViews views){
        SharedPreferences pref = context.getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
        String place = pref.getString(context.getString(R.string.son_yer), "");
        String coordinate = pref.getString(context.getString(R.string.son_yer_zmw), "");
        startWeatherLoad(place, coordinate, context, manager, appWidgetId, views,useMetric);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        refreshWidgets(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        super.onReceive(context, intent);
        if (intent != null) {
            String action = intent.getAction();
            if (action.startsWith(refreshActionPrefix)) {
                RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_hava_tahmini);
                SharedPreferences pref = context.getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
                final String placeName = pref.getString(context.getString(R.string.son_yer), "");
                final String coordinates = pref.getString(context.getString(R.string.son_yer_zmw), "");
                AppWidgetManager manager =  AppWidgetManager.getInstance(context);

                // the widget id is appended to the action prefix
                int appWidgetID = 0;
                try{
                    // The text after the prefix is the widget id; if it does not parse, the id
                    // stays 0.
                    appWidgetID = Integer.parseInt(action.substring(refreshActionPrefix.length()));
                }catch (NumberFormatException e){
                    e.printStackTrace();
                }
                String message = null;
                // When the location is missing, the button is not disabled and the warning colour
                // is applied.
                if((placeName == null || placeName.isEmpty()) || (coordinates == null||coordinates.isEmpty())){
                    remoteViews.setTextColor(R.id.widget_ht_text_bilgi,ContextCompat.getColor(context, R.color.uyari_sari));
                    message = context.getString(R.string.mtn_widget_4x2_sehir_bilgisi_eksik);
                }else{
                    remoteViews.setBoolean(R.id.widget_ht_yenile_btn, "setEnabled", false);
                    remoteViews.setTextColor(R.id.widget_ht_text_bilgi,Color.GREEN);
                    message = context.getString(R.string.mtn_widget_4x2_guncelleniyor);
                }
                remoteViews.setTextViewText(R.id.widget_ht_text_bilgi, message);
                // refreshWidgets first pushes fresh views and starts the loads. The partial update
                // then lays this status message over the target widget, and the task's later full
                // update replaces it.
                refreshWidgets(context);
                manager.partiallyUpdateAppWidget(appWidgetID, remoteViews);
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {

            try{
                // The setting is a percentage turned into an alpha value with integer maths: 80
                // gives 255 * 80 / 100 = 204, and 100 gives 255.
                int seffaflik = 80;
                RemoteViews views = new RemoteViews(context.getPackageName(),
                        R.layout.widget_hava_tahmini);
                SharedPreferences pref = context.getSharedPreferences(Ayarlar.getPrefsName(), Context.MODE_PRIVATE);
                seffaflik = pref.getInt("widget4x2_seffaf_seekbar",seffaflik);
                seffaflik = 255 * seffaflik / 100;
                views.setInt(R.id.w_4x2, "setBackgroundColor", Color.argb(seffaflik, 10, 10, 10));
                views.setInt(R.id.widget_ht_ayrici2, "setBackgroundColor", Color.argb(seffaflik, 172, 172, 172));
                Intent active = new Intent(context, WidgetHavaTahmini.class);
                active.setAction(refreshActionPrefix + String.valueOf(appWidgetId));
                // Request code 0 is shared by all widgets, but intents with different actions are
                // distinct. Each widget therefore gets its own PendingIntent, and
                // FLAG_UPDATE_CURRENT refreshes its extras.
                PendingIntent actionPendingIntent = PendingIntent.getBroadcast(context, 0, active, PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.widget_ht_yenile_btn, actionPendingIntent);

                // This first push makes the background and refresh button live before the location
                // lookup and load.
                appWidgetManager.updateAppWidget(appWidgetId, views);
                // gidilecek yer belirliyoruz
                Intent intent = new Intent(Intent.ACTION_MAIN, null);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                String packageName = context.getPackageName();
                intent.setComponent(new ComponentName(packageName, packageName + ".SplashActivity"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
                views.setOnClickPendingIntent(R.id.widget_ht_hava_icerik_layout, pendingIntent);
                views.setOnClickPendingIntent(R.id.widget_ht_footer_layout, pendingIntent);

                // With the launch intent as the grid's template, a grid cell's fill-in intent
                // launches SplashActivity's launcher intent.
                views.setPendingIntentTemplate(R.id.widget_ht_tahmin_grid, pendingIntent);
                appWidgetManager.updateAppWidget(appWidgetId, views);
                // Metric units are always requested here. startWeatherLoad then alters the same
                // views with the loading or missing-location status, which the next line pushes.
                bindSavedLocation(context,true,appWidgetManager, appWidgetId,views);
                appWidgetManager.updateAppWidget(appWidgetId, views);
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }
}
