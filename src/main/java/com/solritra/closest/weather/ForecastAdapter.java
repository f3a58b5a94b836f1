/*
 * Builds each forecast list row from a ForecastEntry: a day heading with an optional today tag and
 * ImportantDay name, the title, a weather icon, max and min temperatures, humidity, and a wind
 * arrow turned to the wind direction with speed and unit. Dates, units and day checks come from
 * WeatherApp. Decoded bitmaps go through the shared MainActivity bitmap cache, so icons and
 * rotated arrows are decoded once and then reused by later rows.
 */
package com.solritra.closest.weather;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import java.util.List;
import java.util.TimeZone;

public class ForecastAdapter extends BaseAdapter {
    List<ForecastEntry> forecasts;
    List<ImportantDay> importantDays;
    private LayoutInflater inflater;
    Context context;

    /**
     * The inflater comes from the activity and stays unset when the activity is null; context, not
     * the activity, supplies the strings and resources used in getView.
     */
    public ForecastAdapter(Activity a, List<ForecastEntry> list, List<ImportantDay> notes, Context p_context) {
        if (a != null) {
            inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        forecasts = list;
        context = p_context;
        importantDays = notes;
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
        ForecastEntry item = forecasts.get(position);

        // A new row is inflated on every call and convertView is not reused, so each returned view
        // holds only this item's values.
        View satir = inflater.inflate(R.layout.tahmin_satir, null);

        if (satir != null) {
            String day;

            TextView detailText = satir.findViewById(R.id.text_tahminler_tahmin_metin);
            TextView dayText = satir.findViewById(R.id.text_tahminler_baslik);
            ImageView iconImg = satir.findViewById(R.id.tahminler_icon_resim);

            ImageView maxTempIconImg = satir.findViewById(R.id.tahmin_max_sicaklik_icon);
            ImageView minTempIconImg = satir.findViewById(R.id.tahmin_min_sicaklik_icon);

            TextView minTempText = satir.findViewById(R.id.text_tahmin_min_sicaklik);
            TextView maxTempText = satir.findViewById(R.id.text_tahmin_max_sicaklik);

            ImageView imgWind = satir.findViewById(R.id.tahmin_ruzgar_yon_icon);
            TextView txtHumidity = satir.findViewById(R.id.text_tahmin_nem);
            TextView txtWindSpeed = satir.findViewById(R.id.text_tahmin_ruzgar);
            TextView txtWindUnit = satir.findViewById(R.id.ruzgar_tahmin_birim_text);

            day = WeatherApp.formatFullDate(item.getDate().getTime(), item.getTimeZoneId());
            boolean isFirstHour = WeatherApp.isStartOfDay(item.getDate().getTime(), item.getTimeZoneId());

            // The today suffix needs both day offset 0 and the start-of-day check in the entry's
            // zone; another hour of the same day keeps the plain date.
            if (item.getDayOffset() == 0 && isFirstHour) {
                day += " (" + context.getString(R.string.mtn_adapter_tahmin_bugun) + ")";
            }

            if (importantDays != null) {
                for (int i = 0; i < importantDays.size(); i++) {
                    ImportantDay note = importantDays.get(i);
                    // Notes that are null or lack a start date are skipped. DateTime.withZone
                    // changes only the zone, not the instant, so the second argument equals the
                    // entry's own millis, and both instants are compared as days in the device
                    // default zone.
                    if (note != null && note.getStartDate() != null) {
                        // The second argument is computed by DateTime and withZone before the day
                        // comparison.
                        if (WeatherApp.isSameDay(note.getStartDate().getTime(), new DateTime(item.getDate().getTime()).withZone(DateTimeZone.UTC).getMillis(), TimeZone.getDefault().getID())) {
                            day += "\n" + note.getDayName();
                            // Only the first matching note is added, so two notes on the same day
                            // still give one name line.
                            break;
                        }
                    }
                }
            }

            dayText.setText(day);
            detailText.setText(item.getTitle());

            String iconName = item.getIconName();
            String windSpeed = String.valueOf(item.getWindSpeed());
            // Humidity is shown with the percent sign first, e.g. 65 becomes "% 65".
            txtHumidity.setText("% " + String.valueOf(item.getHumidity()));

            //Resim(icon) işlemleri.

            Bitmap img = MainActivity.getCachedBitmap("tahmin_icon" + iconName);
            if (img != null) {
                iconImg.setImageBitmap(img);
            } else {
                try {
                    Bitmap mBitmap = BitmapFactory.decodeResource(context.getResources(), satir.getResources()
                            .getIdentifier(iconName, "mipmap", context.getPackageName()));

                    iconImg.setImageBitmap(mBitmap);

                    // Each icon name has its own cache key, so a found mipmap is decoded once per
                    // name; a null bitmap is not cached and is tried again for the next row, and
                    // an exception is printed and leaves the icon unset.
                    if (mBitmap != null) {
                        MainActivity.cacheBitmap("tahmin_icon" + iconName, mBitmap);
                    }


                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }


            //Arkaplan

            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,new int[] {0x96A7A7A7,0xC41A1A1A});
            // The row background is a top-to-bottom linear gradient between the two ARGB colours,
            // with corners rounded by 30 pixels.
            gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            gd.setCornerRadius(30f);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                satir.setBackground(gd);
            else
                satir.setBackgroundDrawable(gd);

            //Icon işlemleri

            Bitmap max = MainActivity.getCachedBitmap("sicak_max");
            // On a cache hit the bitmap stored under the plain key is used; on a miss the image is
            // set straight from the mipmap resource.
            if (max != null) {
                maxTempIconImg.setImageBitmap(max);
            } else {
                Bitmap mBitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.mipmap.sicak_max);
                maxTempIconImg.setImageResource(R.mipmap.sicak_max);
                MainActivity.cacheBitmap("sicak_max" + item.getMaxTemp(), mBitmap);
            }

            Bitmap min = MainActivity.getCachedBitmap("sicak_min");
            if (min != null) {
                minTempIconImg.setImageBitmap(min);
            } else {
                Bitmap mBitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.mipmap.sicak_min);

                minTempIconImg.setImageResource(R.mipmap.sicak_min);
                MainActivity.cacheBitmap("sicak_min" + item.getMinTemp(), mBitmap);
            }

            //Sıcaklık

            String maxTemp = String.valueOf((int) (item.getMaxTemp()));
            // The (int) cast drops the fraction toward zero, e.g. 23.8 gives 23 and -1.5 gives -1,
            // and the unit label from WeatherApp is joined after a space.
            String minTemp = String.valueOf((int) (item.getMinTemp()));
            String tempUnit = WeatherApp.getMeasureUnit(WeatherApp.MeasureType.sicaklik, context);
            maxTempText.setText(maxTemp + " " + tempUnit);
            minTempText.setText(minTemp + " " + tempUnit);

            // The dial stays as the fixed background while the rotated arrow is drawn as the image
            // on top of it.
            imgWind.setBackgroundResource(R.mipmap.ruzgar_yon_arkaplan);

            // Rotated arrows are cached per direction value, so each distinct angle is drawn once,
            // e.g. 180 is stored under ruzgar_yon180.
            Bitmap rot = MainActivity.getCachedBitmap("ruzgar_yon" + item.getWindDirection());
            if (rot != null) {
                imgWind.setImageBitmap(rot);
            } else {
                Bitmap originalBitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.mipmap.ruzgar_yon);
                Bitmap rotatedBitmap = Bitmap.createBitmap(originalBitmap.getWidth(),
                        originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(rotatedBitmap);
                // The canvas turns clockwise by the direction in degrees around the bitmap centre
                // (integer halves, so a 65-pixel width pivots at 32) before the arrow is drawn;
                // the output keeps the source's size, so parts that rotate outside it are cut off.
                canvas.rotate(item.getWindDirection(), originalBitmap.getWidth() / 2,
                        originalBitmap.getHeight() / 2);
                canvas.drawBitmap(originalBitmap, 0, 0, null);
                imgWind.setImageBitmap(rotatedBitmap);
                MainActivity.cacheBitmap("ruzgar_yon" + item.getWindDirection(), rotatedBitmap);
            }

            txtWindSpeed.setText(windSpeed);
            // The wind unit text is chosen by the metric-country check.
            String unitWind = WeatherApp.getMeasureLabel(WeatherApp.MeasureType.ruzgar_hiz, WeatherApp.isMetricCountry(), context);
            txtWindUnit.setText(" " + unitWind);
        }
        return satir;
    }
}
