/*
 * Supplies the cells of a home-screen widget's forecast grid. The service hands each binding a
 * factory built from the application context and the binding intent. The factory's onCreate reads
 * the daily forecast list from WeatherService and cuts it down to its first three entries.
 * getCount and getViewAt then build one RemoteViews per entry, showing a time label, a "max / min
 * unit" temperature line and an optional icon, plus a fill-in intent aimed at MainActivity.
 */
package com.solritra.closest.weather;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.List;

public class Widget4x3TahminGridAdapter extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return(new ForecastGridFactory(getApplicationContext(), intent));
    }

    class ForecastGridFactory implements RemoteViewsFactory {
        private Context context;
        private int appWidgetId;
        private List<ForecastItem> items;

        public ForecastGridFactory(Context context, Intent intent) {
            this.context = context;
            // When the intent carries no widget id, the field falls back to INVALID_APPWIDGET_ID.
            appWidgetId = intent.getIntExtra( AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        @Override
        public void onCreate() {
            items = WeatherService.getDailyForecasts();
            // only the first three forecast entries are shown
            if(items!=null && items.size()>3){
                // Removing from the end back to index 3 never shifts the entries being kept. For
                // example, size 7 removes indices 6, 5, 4 and 3, leaving 0 to 2. Each removal is
                // caught on its own, so one failure does not stop the rest.
                for (int i = items.size()-1;  i >=3; i--) {
                    try {
                        items.remove(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }

        @Override
        public void onDestroy() {

        }

        @Override
        public int getCount() {
            // A null list, meaning WeatherService returned none, reports zero cells.
            return items!=null?items.size():0;
        }

        @Override
        public RemoteViews getViewAt(int i) {
            // An index past the list or a null entry falls through to the null return at the end.
            if(items!=null && items.size()>i){
                ForecastItem item = items.get(i);
                if(item!=null){
                    RemoteViews widgetItemView = new RemoteViews(context.getPackageName(), R.layout.widget4x3_tahmin_grid_layout);
                    // gidilecek yer belirliyoruz
                    Intent intent = new Intent(Intent.ACTION_MAIN, null);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.setComponent(
                            new ComponentName("com.solritra.closest.weather",
                                    "com.solritra.closest.weather.MainActivity"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The fill-in intent is merged into whatever pending intent template the
                    // hosting widget set on its collection view; with no template, a tap does
                    // nothing.
                    widgetItemView.setOnClickFillInIntent(R.id.widget4x3_gosterim_layout, intent);

                    widgetItemView.setTextViewText(R.id.widget4x3_tahmin_zaman_text,item.getTimeLabel());
                    // Both temperatures are cast to int, which truncates toward zero: 23.8 and
                    // -1.6 show as "23 / -1". The unit label after them depends on
                    // isMetricCountry.
                    widgetItemView.setTextViewText(R.id.widget4x3_tahmin_sicaklik_text,((int) item.getMaxTemp()) + " / " + ((int) item.getMinTemp()) + " " + WeatherApp.getMeasureLabel(WeatherApp.MeasureType.sicaklik, WeatherApp.isMetricCountry(),context));
                    String icon = item.getIcon();
                    if(icon!=null && !icon.isEmpty()){
                        // getIdentifier returns 0 when no mipmap has that name.
                        widgetItemView.setImageViewResource(R.id.widget4x3_tahmin_hava_icon,
                                context.getResources().getIdentifier(icon, "mipmap", context.getPackageName()));
                    }
                    return(widgetItemView);
                }
            }
            return null;
        }

        @Override
        public RemoteViews getLoadingView() {
            return(null);
        }

        @Override
        public int getViewTypeCount() {
            return(1);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id; hasStableIds reports false accordingly.
            return i;
        }

        @Override
        public boolean hasStableIds() {
            return(false);
        }

        @Override
        public void onDataSetChanged() {

        }
    }
}
