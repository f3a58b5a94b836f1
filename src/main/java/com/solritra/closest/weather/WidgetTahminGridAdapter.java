/*
 * Feeds the collection view of a home-screen forecast widget. onGetViewFactory creates a
 * ForecastViewsFactory on the application context for each request. In onCreate the factory takes
 * the daily forecasts from WeatherService and cuts them to the first three, and getViewAt turns
 * each into a cell with the time label, a "max / min unit" temperature text, an icon and a click
 * intent that opens MainActivity. onDataSetChanged does nothing, so each factory reads the list
 * only once.
 */
package com.solritra.closest.weather;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.List;

public class WidgetTahminGridAdapter extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new ForecastViewsFactory(this.getApplicationContext(),
                intent);
    }

    class ForecastViewsFactory implements RemoteViewsFactory {
        private int appWidgetId;
        private Context context;
        private List<ForecastItem> forecasts;

        public ForecastViewsFactory(Context context, Intent intent) {
            this.context = context;
            // Falls back to INVALID_APPWIDGET_ID when the intent carries no widget id.
            this.appWidgetId = intent.getIntExtra(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        @Override
        public int getCount() {
            return forecasts != null ? forecasts.size() : 0;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public RemoteViews getLoadingView() {
            // Returning null lets the platform show its default loading view.
            return null;
        }

        @Override
        public RemoteViews getViewAt(int position) {
            // Returns null for a null list, a position past the end or a null entry.
            if (forecasts != null) {
                if (forecasts.size() > position) {
                    ForecastItem forecastItem = forecasts.get(position);
                    if (forecastItem != null) {
                        RemoteViews rv = new RemoteViews(context.getPackageName(),
                                R.layout.widget_ht_tahmin_grid_layout);
                        // The platform merges this fill-in intent with the collection's pending
                        // intent template when the cell is tapped; it starts the app's main
                        // activity in a new task.
                        Intent fillInIntent = new Intent(Intent.ACTION_MAIN, null);
                        fillInIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                        ComponentName comp = new ComponentName("com.solritra.closest.weather", "com.solritra.closest.weather.MainActivity");
                        fillInIntent.setComponent(comp);
                        fillInIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        rv.setOnClickFillInIntent(R.id.widget_ht_gosterim_layout,fillInIntent);
                        rv.setTextViewText(R.id.widget_ht_tahmin_zaman_text, forecastItem.getTimeLabel());
                        // The cast truncates toward zero, so 23.8 and -2.7 show as "23 / -2",
                        // followed by the unit label WeatherApp returns.
                        rv.setTextViewText(R.id.widget_ht_tahmin_sicaklik_text,String.valueOf((int) forecastItem.getMaxTemp()) + " / " + String.valueOf((int) forecastItem.getMinTemp()) + " " + WeatherApp.getMeasureLabel(WeatherApp.MeasureType.sicaklik, WeatherApp.isMetricCountry(), context));
                        String iconName = forecastItem.getIcon();
                        if (iconName != null && !iconName.isEmpty()) {
                            // The icon string is used as a mipmap resource name; getIdentifier
                            // returns 0 when no such resource exists.
                            int resourceId = context.getResources().getIdentifier(iconName, "mipmap", context.getPackageName());
                            rv.setImageViewResource(R.id.widget_ht_tahmin_hava_icon, resourceId);
                        }
                        return rv;
                    }
                }
            }
            return null;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public void onCreate() {
            forecasts = WeatherService.getDailyForecasts();
            // keep only the first three forecasts
            if (forecasts != null) {
                if (forecasts.size() > 3) {
                    // Removes from the end so lower indices stay valid; with five entries it
                    // removes index 4 and then index 3, leaving three. The list from
                    // WeatherService is trimmed in place.
                    for (int i = forecasts.size() - 1; 3 <= i; i--) {
                        try {
                            forecasts.remove(i);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        @Override
        public void onDataSetChanged() {
        }

        @Override
        public void onDestroy() {

        }
    }
}
