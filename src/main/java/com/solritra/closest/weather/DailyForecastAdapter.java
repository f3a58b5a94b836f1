/*
 * Shows a list of ForecastItem days as list rows. Each row has a time label, a max and min
 * temperature with the unit symbol, and an icon. A row layout is inflated only when the list has
 * no recycled view to pass back. Otherwise the recycled row is filled in again.
 */
package com.solritra.closest.weather;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class DailyForecastAdapter extends BaseAdapter{

    List<ForecastItem> days;
    private Context context;

    public DailyForecastAdapter(Context context, List<ForecastItem> days) {
        this.days = days;
        this.context = context;
    }

    @Override
    public int getCount() {
        return days.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View v = view;

        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflating with a null parent gives the row no parent layout params, so the row
            // layout's own root size settings are not applied.
            v = inflater.inflate(R.layout.tahmin_3_gunluk_layout, null);
        }

        ForecastItem item = days.get(i);
        TextView zamanText = v.findViewById(R.id.t3_gunluk_zaman_text);
        ImageView havaIcon = v.findViewById(R.id.t3_gunluk_hava_icon);
        TextView sicaklikText = v.findViewById(R.id.t3_gunluk_sicaklik_text);

        zamanText.setText(item.getTimeLabel());
        // If the temperatures are fractional, casting truncates toward zero. A max of 21.7 and a
        // min of -3.4 show as "21 / -3" followed by the unit symbol.
        sicaklikText.setText(((int) item.getMaxTemp()) + " / " + ((int) item.getMinTemp()) + " " + WeatherApp.getMeasureSymbol(WeatherApp.MeasureType.sicaklik, WeatherApp.isMetricCountry()));

        String iconName = item.getIcon();

        // With no icon name, the row shows no icon.
        if (iconName != null && !iconName.isEmpty()) {
            // The icon name is looked up as a mipmap resource in this package. A name with no
            // matching resource gives id 0.
            int iconId = context.getResources().getIdentifier(iconName, "mipmap", context.getPackageName());
            havaIcon.setImageResource(iconId);
        } else havaIcon.setImageDrawable(null);

        return v;
    }

}
