/*
 * Drives a home-screen widget that shows current weather, a forecast grid, the date and the clock.
 * onUpdate runs for each widget id. It is reached directly, through refreshAll from onEnabled, or
 * through the refresh button's broadcast in onReceive. It applies the transparency setting, wires
 * the click intents, then reads the saved location and hands it to startUpdate. startUpdate starts
 * a WidgetLoadTask, which loads API keys and refreshes weather through WeatherService on a
 * background thread. Back on the main thread, the task reads the items WeatherService holds in
 * static state, writes them into the RemoteViews and pushes them. Below API 17, a repeating
 * one-minute alarm set by scheduleAlarm keeps the date and clock text current through
 * updateDateTime.
 */
package com.solritra.closest.weather;

import android.app.AlarmManager;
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
import android.provider.AlarmClock;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implementation of App Widget functionality.
 */
public class Widget4x3 extends AppWidgetProvider {
    /**
     * Prefix of the refresh button's broadcast action. onUpdate appends the widget id to it, and
     * onReceive matches the prefix and parses the id back out of the remainder.
     */
    public static String updateAction = "Widget4x3GuncelleBtn";
    /**
     * When false, the load task skips API key lookup and the weather fetch. It still starts the
     * jitter tasks and redraws from whatever WeatherService already holds.
     */
    private boolean fetchEnabled = true;

    public Widget4x3() {
        super();
    }

    public Widget4x3(boolean fetchEnabled) {
        super();
        this.fetchEnabled = fetchEnabled;
    }
    /**
     * Runs one widget refresh. doInBackground fetches on a worker thread, and onPostExecute fills
     * the RemoteViews given to the constructor and pushes them for widgetId. Because it is an
     * inner class, it reads the enclosing provider's fetchEnabled.
     */
    public class WidgetLoadTask extends AsyncTask<String, String, String> {

        String coords;
        String cityName;
        RemoteViews views;
        Context context;
        AppWidgetManager manager;
        int widgetId;
        boolean refresh;

        /**
         * Stays null if the constructor fails to open it, which makes doInBackground skip the
         * whole key lookup.
         */
        WeatherDatabase database;

        public WidgetLoadTask(Context context, RemoteViews views, AppWidgetManager manager, int widgetId, String cityName, String coords, boolean refresh) {
            this.coords = coords;
            this.cityName = cityName;
            this.views = views;
            this.context = context;
            this.manager = manager;
            this.widgetId = widgetId;
            this.refresh = refresh;


            try {
                database = new WeatherDatabase(context);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            // With neither a location nor a city there is nothing to request, so null is returned.
            // onPostExecute still runs and draws whatever items WeatherService already has.
            if (coords == null && cityName == null) {
                return null;
            } else {
                if(fetchEnabled) {
                    WeatherService repository = new WeatherService();

                    if (database != null) {
                        // Key lookup order: keys already held by WeatherService, then the
                        // database, then ApiKeyLoader. Keys from the loader replace the stored
                        // ones, inserted with 1-based positions. If the database could not be
                        // opened, this whole lookup is skipped.
                        List<String> apiKeys = WeatherService.getApiKeys();
                        if (apiKeys == null || apiKeys.size() <= 0) {
                            apiKeys = database.getWwoKeys();
                            if (apiKeys == null || apiKeys.size() <= 0) {
                                apiKeys = ApiKeyLoader.loadKeys();
                                if (apiKeys != null && apiKeys.size() > 0) {
                                    database.clearWwoKeys();
                                    WeatherService.setApiKeys(apiKeys);
                                    for (int i = 0; i < apiKeys.size(); i++) {
                                        String key = apiKeys.get(i);
                                        database.insertWwoKey(i + 1, key, null);
                                    }
                                }

                            } else
                                WeatherService.setApiKeys(apiKeys);
                        }
                    }


                    // The coordinate path splits coords at its first comma. The text before it
                    // becomes the first coordinate, and the second runs from after the comma to
                    // one character short of the end. With no comma, substring throws, the catch
                    // leaves wIstek null, and refreshWeatherByFetchTime is still called with that
                    // null request.
                    if (coords != null && !coords.isEmpty()) {
                        WeatherRequest wIstek = null;
                        try {
                            wIstek = new WeatherRequest(cityName, coords.substring(0, coords.indexOf(",")), coords.substring(coords.indexOf(",") + 1, coords.length() - 1), "5", refresh ? "1" : "0", coords);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        repository.refreshWeatherByFetchTime(coords, wIstek, 3);
                    }
                    else{
                        // With no coordinates, the city name is resolved to a code, which then
                        // keys the request in place of coords, and both coordinates are sent as
                        // "0".
                        String cityCode = CityCodeResolver.resolveCityCode(cityName);
                        WeatherRequest wIstek = null;
                        try {
                            wIstek = new WeatherRequest(cityCode, "0", "0", "5", refresh ? "1" : "0", coords);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        repository.refreshWeatherByFetchTime(cityCode, wIstek, 3);
                    }
                }
                // Runs whether or not fetchEnabled allowed a fetch, so jitter tasks start even
                // when no network request was made.
                new WeatherService().startJitterTasks(coords, true);
                return cityName;

            }
        }

        @Override
        protected void onPostExecute(String sonuc) {
            // Ignores sonuc and reads the current items from WeatherService's shared state. The
            // display therefore reflects whatever the last successful refresh left there, not
            // necessarily this task's fetch.
            List<WeatherItem> items = WeatherService.getCurrentItemsLocalized (context);
            if (items != null && items.size() > 0) {
                double hissedilenSicaklik, sicaklik;
                // sicaklik comes from the sicaklik item's unit and hissedilenSicaklik from the
                // hissedilen_sicaklik item's unit. -100 marks a value not yet read. The feels-like
                // row is shown only when both were read.
                hissedilenSicaklik = sicaklik = -100.0;
                int uv = 0;
                for (int i = 0; i < items.size(); i++) {
                    WeatherItem item = items.get(i);
                    switch (item.getType()) {
                        case son_durum: {
                            views.setTextViewText(R.id.widget4x3_text_son_durum, item.getValue());
                            break;
                        }
                        case icon: {
                            String iconValue = item.getValue();
                            if (iconValue != null && !iconValue.isEmpty()) {
                                // Resolves the item's text to a mipmap resource id by name, so the
                                // icon value must match a mipmap file name in this package.
                                int drawable = context.getResources().getIdentifier(iconValue, "mipmap", context.getPackageName());
                                views.setImageViewResource(R.id.widget4x3_anlik_icon_resim, drawable);
                            }
                            break;
                        }
                        case sicaklik: {
                            views.setTextViewText(R.id.widget4x3_text_sicaklik, item.getValue());

                            try {
                                sicaklik = Double.parseDouble(item.getUnit());
                            } catch (NumberFormatException ex) {
                                ex.printStackTrace();
                            }
                            break;
                        }
                        case nem: {
                            // Humidity is shown with a "% " prefix placed before the number.
                            views.setTextViewText(R.id.widget4x3_text_nem, "% " + item.getValue());
                            break;
                        }
                        case hissedilen_sicaklik: {
                            String value = item.getUnit();

                            if (value != null && !value.isEmpty()) {

                                try {
                                    hissedilenSicaklik = Double.parseDouble(value);
                                } catch (NumberFormatException ex) {
                                    ex.printStackTrace();
                                }
                            }
                            break;
                        }
                        case ruzgar_derecesi: {
                            String dereceStr = item.getValue();
                            if (dereceStr != null && !dereceStr.isEmpty()) {
                                // A value that fails to parse leaves the rotation at 0 degrees.
                                // The cache key below still uses the raw text, so that bitmap is
                                // cached under the bad string.
                                int derece = 0;
                                try {
                                    derece = Integer.parseInt(dereceStr);
                                } catch (NumberFormatException ex) {
                                    ex.printStackTrace();
                                }

                                // Rotated arrows are cached in MainActivity's bitmap cache keyed
                                // by the degree text. Each distinct wind direction is therefore
                                // drawn only once and later shared with MainActivity.
                                Bitmap image = MainActivity.getCachedBitmap("ruzgar_yon2_" + item.getValue());

                                if (image != null) {
                                    views.setImageViewBitmap(R.id.widget4x3_ruzgar_yon_icon, image);

                                } else {
                                    Bitmap src = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ruzgar_yon2);

                                    // Draws the base arrow onto a same-size transparent bitmap
                                    // with the canvas rotated about its centre. For example, 90
                                    // turns the arrow a quarter clockwise without shifting it.
                                    // Corners that rotate past the edges are clipped.
                                    Bitmap dest = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
                                    Canvas canvas = new Canvas(dest);

                                    canvas.rotate(derece, src.getWidth() / 2, src.getHeight() / 2);
                                    canvas.drawBitmap(src, 0, 0, null);

                                    views.setImageViewBitmap(R.id.widget4x3_ruzgar_yon_icon, dest);

                                    MainActivity.cacheBitmap("ruzgar_yon2_" + item.getValue(), dest);
                                }
                            }
                            break;
                        }
                        case ruzgar_hizi: {
                            views.setTextViewText(R.id.widget4x3_ruzgar_text, item.getValue());
                            break;
                        }
                        case uv_index: {//uv
                            String value = item.getUnit();
                            if (value != null && !value.isEmpty()) {
                                try {
                                    // A parse failure leaves uv at 0, which falls into the band
                                    // that hides the view.
                                    uv = Integer.parseInt(value);
                                } catch (NumberFormatException ex) {
                                    ex.printStackTrace();
                                }

                                String uvIndex = null;
                                // Bands are 10 up to ServiceConfig.getMaxUvIndex(), 7–9, 5–6, 3–4
                                // and 1–2, each showing a labelled "uv/max" text. 0 or below hides
                                // the view. A value above the maximum matches no band, so
                                // visibility is left as it was and the text is set to null.
                                if (uv <= ServiceConfig.getMaxUvIndex() && uv >= 10) {
                                    views.setViewVisibility(R.id.widget4x3_text_uv_index, View.VISIBLE);
                                    uvIndex = context.getString(R.string.mtn_widget_4x3_UV_tehlikeli) + " " + String.valueOf(uv) + "/" + String.valueOf(ServiceConfig.getMaxUvIndex());

                                } else if (uv < 10 && uv >= 7) {
                                    views.setViewVisibility(R.id.widget4x3_text_uv_index, View.VISIBLE);
                                    uvIndex = context.getString(R.string.mtn_widget_4x3_UV_yuksek) + " " + String.valueOf(uv) + "/" + String.valueOf(ServiceConfig.getMaxUvIndex());

                                } else if (uv < 7 && uv >= 5) {
                                    views.setViewVisibility(R.id.widget4x3_text_uv_index, View.VISIBLE);
                                    uvIndex = context.getString(R.string.mtn_widget_4x3_UV_Orta) + " " + String.valueOf(uv) + "/" + String.valueOf(ServiceConfig.getMaxUvIndex());

                                } else if (uv < 5 && uv >= 3) {
                                    views.setViewVisibility(R.id.widget4x3_text_uv_index, View.VISIBLE);
                                    uvIndex = context.getString(R.string.mtn_widget_4x3_UV_Dusuk) + " " + String.valueOf(uv) + "/" + String.valueOf(ServiceConfig.getMaxUvIndex());
                                } else if (uv < 3 && uv >= 1) {
                                    views.setViewVisibility(R.id.widget4x3_text_uv_index, View.VISIBLE);
                                    uvIndex = context.getString(R.string.mtn_widget_4x3_UV_Zararsiz) + " " + String.valueOf(uv) + "/" + String.valueOf(ServiceConfig.getMaxUvIndex());

                                } else if (uv <= 0) {

                                    views.setViewVisibility(R.id.widget4x3_text_uv_index, View.GONE);
                                }
                                views.setTextViewText(R.id.widget4x3_text_uv_index, uvIndex);
                            }
                            break;
                        }


                    }
                }


                if (hissedilenSicaklik > -100 && sicaklik > -100) {
                    // Equal readings hide the row and reset the divider colour. Otherwise the text
                    // shows hissedilenSicaklik rounded up: sicaklik = 20 and hissedilenSicaklik =
                    // 23.4 give 24, with the sicak_max icon and a red divider. hissedilenSicaklik
                    // below sicaklik gives sicak_min and blue.
                    if (sicaklik - hissedilenSicaklik == 0.0) {
                        views.setViewVisibility(R.id.widget4x3_text_hissedilen, View.GONE);
                        views.setViewVisibility(R.id.widget4x3_hissedilen_icon_resim, View.GONE);
                        views.setInt(R.id.widget4x3_ayrici1, "setBackgroundColor", ContextCompat.getColor(context, R.color.ayirici1));
                    } else {
                        views.setViewVisibility(R.id.widget4x3_text_hissedilen, View.VISIBLE);
                        views.setViewVisibility(R.id.widget4x3_hissedilen_icon_resim, View.VISIBLE);

                        // Math.ceil rounds toward positive infinity, so 23.4 shows 24 and -2.6
                        // shows -2. The unit label depends on whether WeatherApp reports a metric
                        // country.
                        String hissedilen = context.getString(R.string.mtn_widget_4x3_hissedilen) + ": " + (int) Math.ceil(hissedilenSicaklik) + " " + WeatherApp.getMeasureLabel(WeatherApp.MeasureType.sicaklik, WeatherApp.isMetricCountry(), context);
                        views.setTextViewText(R.id.widget4x3_text_hissedilen, hissedilen);

                        if (hissedilenSicaklik > sicaklik) {
                            Bitmap image = MainActivity.getCachedBitmap("sicak_max");
                            // Unlike the wind arrow, a bitmap decoded here is not put back into
                            // the cache, so a cache miss decodes it again on every refresh.
                            if (image == null) image = BitmapFactory.decodeResource(context.getResources(), R.mipmap.sicak_max);
                            views.setImageViewBitmap(R.id.widget4x3_hissedilen_icon_resim, image);
                            views.setInt(R.id.widget4x3_ayrici1, "setBackgroundColor", Color.RED);
                        } else if (sicaklik > hissedilenSicaklik) {
                            Bitmap image = MainActivity.getCachedBitmap("sicak_min");
                            if (image == null) image = BitmapFactory.decodeResource(context.getResources(), R.mipmap.sicak_min);
                            views.setImageViewBitmap(R.id.widget4x3_hissedilen_icon_resim, image);
                            views.setInt(R.id.widget4x3_ayrici1, "setBackgroundColor", Color.BLUE);
                        }
                    }
                } else {
                    views.setViewVisibility(R.id.widget4x3_text_hissedilen, View.GONE);
                    views.setViewVisibility(R.id.widget4x3_hissedilen_icon_resim, View.GONE);
                    views.setInt(R.id.widget4x3_ayrici1, "setBackgroundColor", ContextCompat.getColor(context, R.color.ayirici1));
                }


                // Stamps the local time of this redraw to the second, so the info line tells when
                // the widget last redrew successfully.
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                String updateTime = context.getString(R.string.mtn_widget_4x3_son_guncelleme) + ": " + sdf.format(cal.getTime());

                views.setTextColor(R.id.widget4x3_text_bilgi, ContextCompat.getColor(context, R.color.acik2_gri));
                views.setTextViewText(R.id.widget4x3_text_bilgi, updateTime);
                views.setTextViewText(R.id.widget4x3_text_yer, cityName);



                // Shows the thermometer and humidity icons only once data has arrived, and the
                // failure branch leaves them as they were.
                views.setViewVisibility(R.id.widget4x3_termometre_icon, View.VISIBLE);
                views.setViewVisibility(R.id.widget4x3_nem_icon, View.VISIBLE);

                // Passes the trimmed forecast JSON and the widget id to the grid adapter through
                // the intent extras.
                Intent intent = new Intent(context, Widget4x3TahminGridAdapter.class);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                intent.putExtra("json", WeatherService.getTrimmedWeatherJson());

                try{
                    // Intents that differ only in extras compare as equal, so encoding the whole
                    // intent as its data URI keeps each widget id and JSON payload distinct.
                    // Without this, a cached adapter for a different widget could be reused.
                    intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }

                // ICE_CREAM_SANDWICH and later use the two-argument setRemoteAdapter, and older
                // releases take the widget id as well.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                    views.setRemoteAdapter(R.id.widget4x3_tahmin_grid, intent);
                else
                    views.setRemoteAdapter(widgetId, R.id.widget4x3_tahmin_grid, intent);
            } else {
                // Reached when WeatherService has no items. Only the info line changes to the
                // yellow failure text, and the older weather fields stay as they were.
                views.setTextColor(R.id.widget4x3_text_bilgi, ContextCompat.getColor(context, R.color.uyari_sari));
                views.setTextViewText(R.id.widget4x3_text_bilgi, context.getString(R.string.mtn_widget_4x3_guncelleme_hata));
            }
            // Re-enables the refresh button on both success and failure, undoing the disable that
            // startUpdate and onReceive apply while loading.
            views.setBoolean(R.id.widget4x3_yenile_btn, "setEnabled", true);

            manager.updateAppWidget(widgetId, views);
        }
    }


    /**
     * Builds a PendingIntent matching the one scheduleAlarm registers, with the same receiver,
     * request code 0 and no action, so the AlarmManager cancel matches it. Exceptions are printed
     * and ignored.
     */
    private static void cancelAlarm(Context context) {
        try {
            AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
            PendingIntent pi = null;
            if (alarm != null) {
                pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                alarm.cancel(pi);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels any earlier alarm before setting a new one, so repeated calls from onEnabled and
     * onUpdate leave a single repeating alarm rather than stacking them.
     */
    public static void scheduleAlarm(Context context) {

        cancelAlarm(context);

        try {
            AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

             // Writes the date and time once right away, so the clock is filled before the first
             // alarm fires, which can be up to a minute away.
             updateDateTime(context);

            // bir sonraki dakikanın başlangıcına denk getirelim
            Calendar cal = Calendar.getInstance();
            // Adds the seconds left in the current minute. At 10:15:42, 60 − 42 = 18 gives 18000
            // ms, so the first alarm lands at about 10:16:00, and 60000 ms repeats follow.
            // Milliseconds are not cleared, so each alarm can fall slightly after the minute mark.
            long mt = cal.getTimeInMillis() + ((60 - cal.get(Calendar.SECOND)) * 1000);

            // uyarıyı kur
            alarm.setRepeating(AlarmManager.RTC_WAKEUP, mt, 60000, pendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats one instant in the default locale for every 4x3 widget. It builds a fresh
     * RemoteViews per id holding only the date and time text, so the other fields are untouched by
     * this update path.
     */
    public static void updateDateTime(Context context){
        Calendar cal = Calendar.getInstance();
        try {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int ids[] = appWidgetManager.getAppWidgetIds(new ComponentName(context, Widget4x3.class));
            for (int i : ids) {
                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget4x3);
                SimpleDateFormat sdfTarih = new SimpleDateFormat("d MMMM yyyy EEEE", Locale.getDefault());
                Date dt = cal.getTime();
                views.setTextViewText(R.id.widget4x3_tarih_text, sdfTarih.format(dt));

                SimpleDateFormat sdfSaat = new SimpleDateFormat("HH:mm", Locale.getDefault());
                views.setTextViewText(R.id.widget4x3_saat_text, sdfSaat.format(dt));

                appWidgetManager.updateAppWidget(i, views);
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Requires both a city name and coordinates to be non-empty. On success it disables refresh,
     * shows green loading text and starts the async task. Otherwise it re-enables refresh and
     * shows the yellow missing-city warning. Neither branch pushes the views, and the caller must
     * call updateAppWidget to show this status.
     */
    private void startUpdate(String cityName, String coords, Context context, AppWidgetManager manager, int widgetId, RemoteViews views, boolean refresh) {
        if (cityName != null && !cityName.isEmpty() && coords != null && !coords.isEmpty()) {
            views.setBoolean(R.id.widget4x3_yenile_btn, "setEnabled", false);
            views.setTextColor(R.id.widget4x3_text_bilgi, Color.GREEN);
            views.setTextViewText(R.id.widget4x3_text_bilgi, context.getString(R.string.mtn_widget_4x3_veriler_yukleniyor));
            WidgetLoadTask task = new WidgetLoadTask(context, views, manager, widgetId, cityName, coords, refresh);
            task.execute();

        } else {
            views.setBoolean(R.id.widget4x3_yenile_btn, "setEnabled", true);
            views.setTextColor(R.id.widget4x3_text_bilgi, ContextCompat.getColor(context, R.color.uyari_sari));
            views.setTextViewText(R.id.widget4x3_text_bilgi, context.getString(R.string.mtn_widget_4x3_sehir_bilgisi_eksik));
        }
    }

    /**
     * Gathers every placed instance of this provider class and runs onUpdate over them, so one
     * call refreshes all widgets, not only the one tapped.
     */
    public void refreshAll(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int ids[] = appWidgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), this.getClass().getName()));
        onUpdate(context, appWidgetManager, ids);
    }

    public void loadSavedLocation(Context context, boolean refresh, AppWidgetManager manager, int widgetId, RemoteViews views) {

        // Reads the "MainActivity" preferences file, which is separate from the Ayarlar file used
        // for transparency. Missing keys default to "", which startUpdate treats as a missing
        // city.
        SharedPreferences sp = context.getSharedPreferences("MainActivity", Context.MODE_PRIVATE);

        String cityName = sp.getString(context.getString(R.string.son_yer), "");
        String cityCoord = sp.getString(context.getString(R.string.son_yer_zmw), "");


        startUpdate(cityName, cityCoord, context, manager, widgetId, views, refresh);

    }



    @Override
    public void onDisabled(Context context) {
        // Runs when the last widget is removed, so the minute alarm stops once no widget is left
        // to update.
        cancelAlarm(context);
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // Below API 17 the clock is driven by the minute alarm, and on newer releases no alarm is
        // set here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
            scheduleAlarm(context);
        refreshAll(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // The base class handles the standard widget broadcasts, such as update, enable and
        // disable, before the custom action is checked.
        super.onReceive(context, intent);
        if(intent == null)
            return;

        String action = intent.getAction();
        // The action holds updateAction plus the widget id. "Widget4x3GuncelleBtn12", for example,
        // yields 12. If parsing fails, widgetId stays 0.
        if (action.startsWith(updateAction)) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget4x3);

            SharedPreferences sp = context.getSharedPreferences("MainActivity", Context.MODE_PRIVATE);

            String cityName = sp.getString(context.getString(R.string.son_yer), "");
            String cityCoord = sp.getString(context.getString(R.string.son_yer_zmw), "");


            int messageId;
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

            int widgetId=  0;
            try {
                widgetId = Integer.parseInt(action.substring(updateAction.length()));
            }
            catch (NumberFormatException ex){
                ex.printStackTrace();
            }

            // Mirrors startUpdate's check to pick the status shown on the tapped widget, but here
            // the saved values only choose the message and colour.
            if (cityName != null && !cityName.isEmpty() && cityCoord != null && !cityCoord.isEmpty()) {
                views.setBoolean(R.id.widget4x3_yenile_btn, "setEnabled", false);
                views.setTextColor(R.id.widget4x3_text_bilgi, Color.GREEN);
                messageId = R.string.mtn_widget_4x3_veriler_yukleniyor;

            } else {
                views.setTextColor(R.id.widget4x3_text_bilgi, ContextCompat.getColor(context, R.color.uyari_sari));
                messageId = R.string.mtn_widget_4x3_sehir_bilgisi_eksik;

            }

            views.setTextViewText(R.id.widget4x3_text_bilgi,context.getString(messageId));
            // Refreshes every widget first. The partial update afterwards then lays the status
            // text and button state over the tapped widget's fresh views without replacing them.
            refreshAll(context);
            appWidgetManager.partiallyUpdateAppWidget(widgetId, views);

        }

    }


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // There may be multiple widgets active, so update all of them
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
            scheduleAlarm(context);
        for (int appWidgetId : appWidgetIds) {
            try {

                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget4x3);

                // Transparency comes from a 0–100 percent preference, defaulting to 80. The
                // integer maths gives 80 × 255 / 100 = 204, and 50 gives 127. The same alpha is
                // applied to the background and both dividers.
                SharedPreferences sp = context.getSharedPreferences(Ayarlar.getPrefsName(), Context.MODE_PRIVATE);
                int seffaflik = sp.getInt("widget4x3_seffaf_seekbar", 80);
                int alpha = seffaflik * 255 / 100;

                views.setInt(R.id.w_4x3, "setBackgroundColor", Color.argb(alpha, 10, 10, 10));
                views.setInt(R.id.widget4x3_ust_ayrici, "setBackgroundColor", Color.argb(alpha, 215, 215, 215));
                views.setInt(R.id.widget4x3_ayrici2, "setBackgroundColor", Color.argb(alpha, 172, 172, 172));

                Intent intent = new Intent(context, Widget4x3.class);
                // Each widget gets its own action string. PendingIntent matching compares actions,
                // so widgets sharing request code 0 still get separate refresh intents, and the id
                // can be read back in onReceive.
                intent.setAction(updateAction + String.valueOf(appWidgetId));

                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.widget4x3_yenile_btn, pendingIntent);

                appWidgetManager.updateAppWidget(appWidgetId, views);

                Intent launchIntent = new Intent(Intent.ACTION_MAIN, null);

                launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                String pkg = context.getPackageName();
                // Targets the SplashActivity inside this package by class name, so taps on the
                // weather area and footer open the app at that screen.
                launchIntent.setComponent(new ComponentName(pkg,
                        pkg+".SplashActivity"));
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                PendingIntent mainPi = PendingIntent.getActivity(context, 0, launchIntent, 0);
                views.setOnClickPendingIntent(R.id.widget4x3_hava_icerik_layout, mainPi);
                views.setOnClickPendingIntent(R.id.widget4x3_footer_layout, mainPi);
                // Grid items have no click intent of their own. This template sends any fill-in
                // from the adapter's cells to the same launcher intent.
                views.setPendingIntentTemplate(R.id.widget4x3_tahmin_grid, mainPi);



                Intent alarmLaunchIntent;
                // KITKAT and later open the list of alarms, while older releases open the
                // set-alarm screen. Tapping either the clock or the date uses this intent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    alarmLaunchIntent = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
                } else {
                    alarmLaunchIntent = new Intent(AlarmClock.ACTION_SET_ALARM);
                }
                alarmLaunchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent saatPI = PendingIntent.getActivity(context, 0, alarmLaunchIntent, 0);

                views.setOnClickPendingIntent(R.id.widget4x3_saat_text, saatPI);
                views.setOnClickPendingIntent(R.id.widget4x3_tarih_text, saatPI);

                appWidgetManager.updateAppWidget(appWidgetId, views);

                // Starts the data load with refresh set to true, which the task passes to
                // WeatherRequest as "1".
                loadSavedLocation(context, true, appWidgetManager, appWidgetId, views);

                // Pushes the loading or missing-city status that startUpdate wrote. The async
                // task's onPostExecute pushes its results later over these same views.
                appWidgetManager.updateAppWidget(appWidgetId, views);
            }
            catch (Exception ex)
            {
                // A failure for one widget is printed and the loop continues with the remaining
                // ids.
                ex.printStackTrace();
            }
        }
    }

}
