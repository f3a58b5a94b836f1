package com.solritra.closest.weather;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * One row per forecast hour: time, day, icon, temperature, summary, wind, pressure,
 * precipitation, UV index and visibility. Units follow WeatherApp.getMeasureUnit.
 */
public class HourlyForecastAdapter extends BaseAdapter {
    List<HourlyForecast> forecasts;
    private LayoutInflater inflater;
    Context context;

    public HourlyForecastAdapter(Activity a, List<HourlyForecast> list, Context p_context) {
        if (a != null) {
            inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        forecasts = list;
        context = p_context;
    }

    public int getCount() {
        return forecasts.size();
    }

    public Object getItem(int position) {
        return forecasts.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        HourlyForecast item = forecasts.get(position);

        View satir = convertView;
        if (satir == null)
            satir = inflater.inflate(R.layout.saatlik_tahmin_satir, null);

        TextView timeText = satir.findViewById(R.id.st_satir_saat_text);
        TextView dayText = satir.findViewById(R.id.st_satir_gun_text);
        ImageView iconImg = satir.findViewById(R.id.st_satir_icon);
        TextView tempText = satir.findViewById(R.id.st_satir_sicaklik_text);
        TextView summaryText = satir.findViewById(R.id.st_satir_ozet_text);
        TextView windText = satir.findViewById(R.id.st_satir_ruzgar_text);
        TextView pressureText = satir.findViewById(R.id.st_satir_basinc_text);
        TextView precipitationText = satir.findViewById(R.id.st_satir_yagis_text);
        TextView uvText = satir.findViewById(R.id.st_satir_uv_text);
        TextView visibilityText = satir.findViewById(R.id.st_satir_gorus_text);

        timeText.setText(item.getTime());
        dayText.setText(item.getDateText());
        summaryText.setText(item.getSummary());

        tempText.setText(item.getTemperature() + " " + WeatherApp.getMeasureUnit(WeatherApp.MeasureType.sicaklik, context));

        String windDir = item.getWindText() != null ? item.getWindText() + " " : "";
        windText.setText(context.getString(R.string.mtn_ruzgar) + ": " + windDir + item.getWindSpeed() + " "
                + WeatherApp.getMeasureUnit(WeatherApp.MeasureType.ruzgar_hiz, context));
        pressureText.setText(context.getString(R.string.mtn_basinc) + ": " + item.getPressure() + " "
                + WeatherApp.getMeasureUnit(WeatherApp.MeasureType.basinc, context));
        // The chance of rain, with a leading percent sign as humidity is shown elsewhere.
        precipitationText.setText(context.getString(R.string.mtn_yagis) + ": %" + item.getPrecipitation());
        uvText.setText(context.getString(R.string.mtn_uv_indexi) + ": " + item.getUvIndex());
        visibilityText.setText(context.getString(R.string.mtn_gorus) + ": " + item.getVisibility() + " "
                + WeatherApp.getMeasureUnit(WeatherApp.MeasureType.gorus, context));

        // The icon is resolved and cached as in ForecastAdapter: a mipmap by name, under the
        // "tahmin_icon" prefix. An unknown name leaves the row without an icon.
        String iconName = item.getIcon();
        Bitmap img = MainActivity.getCachedBitmap("tahmin_icon" + iconName);
        if (img != null) {
            iconImg.setImageBitmap(img);
        } else {
            try {
                Bitmap mBitmap = BitmapFactory.decodeResource(context.getResources(), context.getResources()
                        .getIdentifier(iconName, "mipmap", context.getPackageName()));

                iconImg.setImageBitmap(mBitmap);

                if (mBitmap != null) {
                    MainActivity.cacheBitmap("tahmin_icon" + iconName, mBitmap);
                }
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }

        return satir;
    }
}
