/*
 * Drives a home-screen weather widget. onUpdate styles each widget instance, wires its refresh
 * button and its tap-to-open areas, then calls updateWidget, which reads the last saved place and
 * coordinates and passes them to startLoading. startLoading shows a loading state and runs
 * WeatherLoadTask. The task's doInBackground makes sure the weather service has API keys,
 * refreshes the weather and starts jitter tasks. Its onPostExecute copies the current items into
 * the RemoteViews and pushes them for that widget id. A refresh tap comes back through onReceive
 * with the widget id in the action; this reloads every widget and marks the tapped one as
 * updating. The fetchOnLoad flag is outer-instance state that every task started by this provider
 * reads.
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
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class HavaWidget extends AppWidgetProvider {

    /**
     * Each widget's refresh broadcast uses this prefix plus its widget id as the action, e.g.
     * "WidgetGuncelleBtn42"; onReceive matches the prefix and parses the rest back to 42. Distinct
     * actions also keep the per-widget PendingIntents apart, even though all of them use request
     * code 0.
     */
    public static String updateActionPrefix = "WidgetGuncelleBtn";
    /**
     * When false, tasks skip the key setup and the weather fetch; they only start jitter tasks and
     * then draw what WeatherService already holds. Only the boolean constructor can set it false.
     */
    private boolean fetchOnLoad = true;

    /**
     * Inner, non-static class, so it can read fetchOnLoad of the provider that started it; each
     * task serves one widget id and fills the RemoteViews it was given.
     */
    public class WeatherLoadTask extends AsyncTask<String,String,String> {
        String coordinates;
        String placeName;
        RemoteViews views;
        Context context;
        AppWidgetManager manager;
        int widgetId;
        boolean metric;
        /**
         * Stays null if opening the database threw in the constructor; the whole key setup is then
         * skipped.
         */
        WeatherDatabase database;

        public WeatherLoadTask(Context context, RemoteViews views, AppWidgetManager manager, int widgetId, String placeName, String coordinates,boolean metric)
        {
            this.coordinates=coordinates;
            this.placeName=placeName;
            this.views=views;
            this.context=context;
            this.manager=manager;
            this.widgetId = widgetId;
            this.metric=metric;
            try {
                database = new WeatherDatabase(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            // startLoading only starts the task with both values non-empty; if both were null,
            // nothing would be fetched and onPostExecute would just draw the items already held.
            if (coordinates!=null || placeName !=null)
            {
                if (fetchOnLoad)
                {
                    //apikey update
                    WeatherService weatherService = new WeatherService();
                    if (database!=null) {
                        // Keys are looked up in this order: already loaded in WeatherService, then
                        // stored in the database, then fetched by ApiKeyLoader. Only the last step
                        // writes back: it clears the stored keys and numbers the new ones from 1,
                        // so three keys get ids 1, 2 and 3.
                        List<String> apiKeyList = WeatherService.getApiKeys();
                        if (apiKeyList == null || apiKeyList.size() <= 0) {
                            // db wwo key
                            List<String> wwoKeyList = database.getWwoKeys();
                            if (wwoKeyList != null && wwoKeyList.size() > 0) {
                                WeatherService.setApiKeys(wwoKeyList);
                            } else {
                                List<String> keys = ApiKeyLoader.loadKeys();
                                if (keys!=null && keys.size()>0)
                                {
                                    database.clearWwoKeys();
                                    WeatherService.setApiKeys(keys);
                                    for (int i=0;i<keys.size();i++)
                                    {
                                        database.insertWwoKey(i + 1,keys.get(i),null);
                                    }
                                }
                            }
                        }
                    }

                    if (coordinates!=null && !coordinates.isEmpty()) {
                        WeatherRequest request = null;
                        try {
                            // The coordinates are split at the first comma into the two position
                            // parts and are also passed whole; metric becomes "1" or "0". With no
                            // comma, indexOf gives -1 and substring throws; the exception is
                            // caught and the request stays null when handed to
                            // refreshWeatherByFetchTime.
                            request = new WeatherRequest(placeName, coordinates.substring(0, coordinates.indexOf(",")),coordinates.substring(coordinates.indexOf(",")+1,coordinates.length()-1), "3", (metric==true)?"1":"0", coordinates);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        weatherService.refreshWeatherByFetchTime(coordinates,request,3);
                    }
                    else
                    {
                        // Without coordinates, the place name is resolved to a city code, which
                        // serves both as the request location, with "0" for both position parts,
                        // and as the refresh key.
                        String cityCode = CityCodeResolver.resolveCityCode(placeName);
                        WeatherRequest request = null;
                        try {
                            request = new WeatherRequest(cityCode, "0", "0", "3", (metric==true)?"1":"0", null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        weatherService.refreshWeatherByFetchTime(cityCode,request,3);
                    }
                }
                // Runs whether or not fetchOnLoad is set, as long as a place or coordinates exist.
                new WeatherService().startJitterTasks(coordinates,true);
            }
            return placeName;
        }


        @Override
        protected void onPostExecute(String s) {
            // Items are read from WeatherService, not from the result string; the place shown
            // later comes from the field.
            List<WeatherItem> currentItems = WeatherService.getCurrentItemsLocalized(context);
            if (currentItems != null && currentItems.size()>0) {
                // -100 marks a temperature as unknown. It stays -100 when the item is missing or
                // its unit text does not parse, so a real reading of -100 or lower also counts as
                // unknown.
                double hissedilen_sicaklik=-100;
                double sicaklik=-100;
                for (int i = 0; i < currentItems.size(); i++) {
                    WeatherItem item = currentItems.get(i);
                    if (item.getType() == WeatherItem.ItemType.son_durum) {
                        views.setTextViewText(R.id.widget_text_son_durum, item.getValue());
                    } else if (item.getType() == WeatherItem.ItemType.icon) {
                        String icon = item.getValue();
                        if (icon != null && !icon.isEmpty()) {
                            // The icon value is looked up as a mipmap resource name in this
                            // package.
                            int icon_id = context.getResources().getIdentifier(icon, "mipmap", context.getPackageName());
                            views.setImageViewResource(R.id.widget_anlik_icon_resim, icon_id);
                        }
                    } else if (item.getType() == WeatherItem.ItemType.sicaklik) {
                        views.setTextViewText(R.id.widget_text_sicaklik, item.getValue());
                        try {
                            // The numeric temperature is parsed from the item's unit field, while
                            // the displayed text is its value.
                            sicaklik = Double.parseDouble(item.getUnit());
                        } catch (NumberFormatException e1) {
                            sicaklik=-100;
                            e1.printStackTrace();
                        }
                    } else if (item.getType() == WeatherItem.ItemType.nem) {
                        views.setTextViewText(R.id.widget_text_nem, "% " + item.getValue());
                    } else if (item.getType() == WeatherItem.ItemType.hissedilen_sicaklik) {
                        String unit = item.getUnit();
                        if (unit!=null && !unit.isEmpty()) {
                            try {
                                hissedilen_sicaklik = Double.parseDouble(unit);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                                hissedilen_sicaklik=-100;
                            }
                        }
                    }
                }

                // Feels-like is shown only when both readings are known and differ. For example,
                // 20 and 23 show "…: 23" with the warm icon and a red separator. 20 and 17.4 show
                // "…: 18", because of ceil, with the cool icon and a blue separator. Equal
                // readings hide both views and restore the default separator color.
                if (hissedilen_sicaklik>-100 && sicaklik>-100 && Math.abs(sicaklik-hissedilen_sicaklik)>0) {
                    views.setViewVisibility(R.id.widget_text_hissedilen, View.VISIBLE);
                    views.setViewVisibility(R.id.widget_hissedilen_icon_resim, View.VISIBLE);
                    String hsdAciklama=context.getString(R.string.mtn_widget_4x2_hissedilen)+": ";
                    int hsdSicaklik=(int)Math.ceil(hissedilen_sicaklik);
                    String hsdBirim=WeatherApp.getMeasureUnit(WeatherApp.MeasureType.sicaklik,context);
                    hsdAciklama=hsdAciklama+hsdSicaklik+" "+hsdBirim;
                    views.setTextViewText(R.id.widget_text_hissedilen, hsdAciklama);
                    if (hissedilen_sicaklik>sicaklik) {
                        Bitmap sicakMax = MainActivity.getCachedBitmap("sicak_max");
                        // The bitmap cached by MainActivity is preferred; otherwise it is decoded
                        // from resources on every draw.
                        if (sicakMax==null) sicakMax = BitmapFactory.decodeResource(context.getResources(), R.mipmap.sicak_max);
                        views.setImageViewBitmap(R.id.widget_hissedilen_icon_resim,sicakMax);
                        views.setInt(R.id.widget_ayrici1,"setBackgroundColor", Color.RED);
                    }
                    else if (sicaklik>hissedilen_sicaklik) {
                        Bitmap sicakMin = MainActivity.getCachedBitmap("sicak_min");
                        if (sicakMin==null) sicakMin = BitmapFactory.decodeResource(context.getResources(), R.mipmap.sicak_min);
                        views.setImageViewBitmap(R.id.widget_hissedilen_icon_resim,sicakMin);
                        views.setInt(R.id.widget_ayrici1,"setBackgroundColor", Color.BLUE);
                    }
                }
                else
                {
                    views.setViewVisibility(R.id.widget_text_hissedilen, View.GONE);
                    views.setViewVisibility(R.id.widget_hissedilen_icon_resim, View.GONE);
                    views.setInt(R.id.widget_ayrici1,"setBackgroundColor", ContextCompat.getColor(context, R.color.ayirici2));
                }

                Calendar cal = Calendar.getInstance();
                // Device time of this draw in 24-hour form, e.g. 14:05:09, shown as the last
                // update time.
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                String zaman=sdf.format(cal.getTime());
                String updateTime=context.getString(R.string.mtn_widget_4x2_son_guncelleme)+": "+zaman;
                views.setTextColor(R.id.widget_text_bilgi, ContextCompat.getColor(context, R.color.acik2_gri));
                views.setTextViewText(R.id.widget_text_bilgi, updateTime);
                views.setTextViewText(R.id.widget_text_yer, placeName);
                views.setViewVisibility(R.id.widget_termometre_icon, View.VISIBLE);
                views.setViewVisibility(R.id.widget_nem_icon, View.VISIBLE);
            } else {
                // No items: only the info line changes, to the error text in warning yellow.
                views.setTextColor(R.id.widget_text_bilgi, ContextCompat.getColor(context, R.color.uyari_sari));
                views.setTextViewText(R.id.widget_text_bilgi, context.getString(R.string.mtn_widget_4x2_guncelleme_hata));
            }

            // Re-enables the refresh button that startLoading disabled, on success and failure
            // alike; nothing reaches the widget until the full update below pushes the views.
            views.setBoolean(R.id.widget_yenile_btn, "setEnabled", true);

            manager.updateAppWidget(widgetId,views);

        }
    }

    public void refreshWidgets(Context context)
    {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Asks for every placed instance of this provider class, so all of them are restyled and
        // reloaded.
        ComponentName thisAppWidget = new ComponentName(context.getPackageName(), getClass().getName());
        int[] appWidgetIds = manager.getAppWidgetIds(thisAppWidget);
        onUpdate(context, manager, appWidgetIds);
    }

    /**
     * Reads the last place and coordinates from the "MainActivity" preferences, with an empty
     * string when absent. metric is always false here, so requests carry "0".
     */
    public void updateWidget(Context context,boolean simpleUpdate, final AppWidgetManager manager,int widgetId, RemoteViews views)
    {
        final SharedPreferences sharedPref = context.getSharedPreferences(
                "MainActivity", Context.MODE_PRIVATE);
        String place = sharedPref.getString(context.getString(R.string.son_yer), "");
        String coordinates = sharedPref.getString(context.getString(R.string.son_yer_zmw), "");
        boolean metric = false;
        startLoading(place,coordinates,context,manager,widgetId,views,metric);
    }

    /**
     * With place or coordinates missing or empty, it shows the missing-city warning and leaves
     * refresh enabled. Otherwise it disables refresh, shows the green loading text and starts the
     * task, which re-enables the button when done. These view changes reach the screen only when
     * the caller pushes them.
     */
    private void startLoading(String placeName, String coordinates, Context context, final AppWidgetManager manager,int widgetId, RemoteViews views, boolean metric)
    {
        if (placeName==null || placeName.isEmpty() || coordinates==null || coordinates.isEmpty())
        {
            views.setBoolean(R.id.widget_yenile_btn, "setEnabled", true);
            views.setTextColor(R.id.widget_text_bilgi, ContextCompat.getColor(context, R.color.uyari_sari));
            views.setTextViewText(R.id.widget_text_bilgi, context.getString(R.string.mtn_widget_4x2_sehir_bilgisi_eksik));
        } else {
            views.setBoolean(R.id.widget_yenile_btn, "setEnabled", false);
            views.setTextColor(R.id.widget_text_bilgi, Color.GREEN);
            views.setTextViewText(R.id.widget_text_bilgi, context.getString(R.string.mtn_widget_4x2_veriler_yukleniyor));
            new WeatherLoadTask(context, views, manager,widgetId,placeName, coordinates,metric).execute();
        }
    }

    public HavaWidget(){
    }

    /**
     * With false, tasks started by this instance redraw from data already held instead of
     * fetching.
     */
    public HavaWidget(boolean fetchOnLoad)
    {
        this.fetchOnLoad=fetchOnLoad;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] widgetIds) {

        //update all on screen widgets
        for (int j = 0; j < widgetIds.length; j++) {
            try {

                // Each widget gets a fresh RemoteViews, which is then shared with its load task.
                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.hava_widget);
                //Update me seekbar valuesuyla
                SharedPreferences sharedPref = context.getSharedPreferences(
                        Ayarlar.getPrefsName(), Context.MODE_PRIVATE);
                int seekbar_1_progress = sharedPref.getInt("widget4x1_seffaf_seekbar", 80);
                // The slider percent 0–100 becomes alpha 0–255 with integer math; the default 80
                // gives 80*255/100 = 204, a mostly opaque dark background.
                int seffaflikDeger = seekbar_1_progress * 255 / 100;
                views.setInt(R.id.w_4x1, "setBackgroundColor", Color.argb(seffaflikDeger, 10, 10, 10));

                Intent intent = new Intent(context, HavaWidget.class);
                intent.setAction(updateActionPrefix + String.valueOf(widgetIds[j]));
                // Broadcasts back to this provider; the per-widget action keeps one widget's
                // intent from replacing another's under FLAG_UPDATE_CURRENT.
                views.setOnClickPendingIntent(R.id.widget_yenile_btn, PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
                // Pushed now so the background and the refresh button are live even if a later
                // step throws.
                manager.updateAppWidget(widgetIds[j], views);

                Intent startIntent = new Intent(Intent.ACTION_MAIN, null);
                startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                String packageNameFull = context.getPackageName();
                // Taps on the content or the footer launch this package's SplashActivity with
                // FLAG_ACTIVITY_NEW_TASK.
                startIntent.setComponent(new ComponentName(packageNameFull, packageNameFull + ".SplashActivity"));
                startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, startIntent, 0);
                views.setOnClickPendingIntent(R.id.widget_hava_icerik_layout, pendingIntent);
                views.setOnClickPendingIntent(R.id.widget_footer_layout, pendingIntent);
                manager.updateAppWidget(widgetIds[j], views);
                updateWidget(context, true, manager,widgetIds[j],views);
                // Pushes the loading state or warning set by startLoading; the task later pushes
                // the final state from onPostExecute.
                manager.updateAppWidget(widgetIds[j], views);


            } catch (Exception e) {
                // Caught per widget, so one failing instance does not stop the loop for the rest.
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onEnabled(Context context) {
        // Runs a full reload of all instances when the first one is placed.
        refreshWidgets(context);
    }



    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }



    @Override
    public void onReceive(final Context context, Intent intent) {
        super.onReceive(context, intent);

        if (intent != null) {
            String action = intent.getAction();
            // Other actions, such as the standard widget broadcasts, are left to super.onReceive,
            // which dispatches them to onUpdate and the other callbacks.
            if (action.startsWith(updateActionPrefix)) {
                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.hava_widget);

                final SharedPreferences sharedPref = context.getSharedPreferences(
                        "MainActivity", Context.MODE_PRIVATE);
                String place = sharedPref.getString(context.getString(R.string.son_yer), "");
                String coordinates = sharedPref.getString(context.getString(R.string.son_yer_zmw), "");

                final AppWidgetManager manager = AppWidgetManager.getInstance(context);
                int appWidgetId = 0;
                try {
                    // Takes the widget id from the action text after the prefix; if it does not
                    // parse, the id stays 0.
                    appWidgetId = Integer.parseInt(action.substring(updateActionPrefix.length()));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                String updateMsg;
                if (place==null || place.isEmpty() || coordinates==null || coordinates.isEmpty())
                {
                    views.setTextColor(R.id.widget_text_bilgi, ContextCompat.getColor(context, R.color.uyari_sari));
                    updateMsg=context.getString(R.string.mtn_widget_4x2_sehir_bilgisi_eksik);
                }
                else
                {
                    views.setBoolean(R.id.widget_yenile_btn, "setEnabled", false);
                    views.setTextColor(R.id.widget_text_bilgi, Color.GREEN);
                    updateMsg=context.getString(R.string.mtn_widget_4x2_guncelleniyor);
                }

                views.setTextViewText(R.id.widget_text_bilgi, updateMsg);
                // Reloads every instance first. The partial update after it then overrides only
                // the tapped widget's info line, and its button when a place exists, while keeping
                // that widget's other views.
                refreshWidgets(context);
                manager.partiallyUpdateAppWidget(appWidgetId, views);

            }
        }
	}
}
