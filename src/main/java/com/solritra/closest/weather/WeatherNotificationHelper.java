/*
 * Refreshes an ongoing status-bar notification with the current weather. refreshNotification
 * starts a task that, in the background, makes sure WeatherService has API keys, builds a request
 * from coordinates or a resolved city code, and refreshes the weather. Back on the main thread,
 * the task fills the given RemoteViews from WeatherService's current items and picks a small icon
 * showing the temperature. It then posts the notification under a fixed id and schedules the next
 * refresh through NotifBarAlarmBroadcastReceiver. The last temperature icon id is kept in
 * SharedPreferences, so a failed update still shows the previous one.
 */
package com.solritra.closest.weather;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class WeatherNotificationHelper {

    /**
     * Name of the preferences file where the task keeps the last icon id under iconIdKey.
     */
    public static String taskKey = "NotifBarAlarmBroadcastReceiver.HavaYukleAsyncTask";
    public static String iconIdKey = "NotifyIconDereceId";
    /**
     * Notifying with the same id replaces the notification already shown.
     */
    public static int notificationId = 1;

    /**
     * views is filled in place by the task and then used as the notification content.
     * positionChanged becomes the task's autoLocate flag.
     */
    public void refreshNotification(Context context, RemoteViews views, String placeName, String coordinates, boolean positionChanged) {
        new UpdateNotificationTask(context, views, placeName, coordinates, positionChanged).execute();
    }

    /**
     * doInBackground returns the location name. onPostExecute treats a null or empty result as
     * missing city information.
     */
    public class UpdateNotificationTask extends AsyncTask<String, String, String> {

        Context context;
        WeatherDatabase weatherDb;
        RemoteViews views;
        String coordinates, locationName;
        SharedPreferences prefs;
        boolean autoLocate;

        public UpdateNotificationTask(Context context, RemoteViews views, String locationName, String coordinates, boolean autoLocate) {
            this.coordinates = coordinates;
            this.locationName = locationName;
            this.views = views;
            this.context = context;
            this.autoLocate = autoLocate;
            prefs = context.getSharedPreferences(taskKey, Context.MODE_PRIVATE);

            // If the database cannot be opened, weatherDb stays null and the key lookup is
            // skipped, but the weather refresh still runs.
            try {
                weatherDb = new WeatherDatabase(context);
            } catch (Exception ex) { ex.printStackTrace(); }
        }

        @Override
        protected String doInBackground(String... strings) {
            // With neither a location nor a name, nothing is fetched. The null result makes
            // onPostExecute show the missing-city warning.
            if (coordinates == null && locationName == null)
                return null;

            if (weatherDb != null) {
                List<String> apiKeys = WeatherService.getApiKeys();

                // Keys are taken first from memory, then from the database, and last from
                // ApiKeyLoader.
                if (apiKeys == null || apiKeys.size() <= 0) {
                    List<String> dbApiKeys = weatherDb.getWwoKeys();

                    if (dbApiKeys != null && dbApiKeys.size() > 0)
                        WeatherService.setApiKeys(dbApiKeys);
                    else {
                        List<String> appApiKeys = ApiKeyLoader.loadKeys();

                        if (appApiKeys != null && appApiKeys.size() > 0) {
                            // The stored keys are cleared before inserting, so the table matches
                            // the loaded list. Positions start at 1, so the third key is stored as
                            // 3.
                            weatherDb.clearWwoKeys();
                            WeatherService.setApiKeys(appApiKeys);

                            for (int i = 0; i < appApiKeys.size(); i++)
                                weatherDb.insertWwoKey(i + 1, appApiKeys.get(i), null);
                        }
                    }
                }
            }

            WeatherService weatherService = new WeatherService();
            // With coordinates, the coordinate string itself is the name passed to the refresh
            // below.
            String provinceName = coordinates;
            WeatherRequest weatherRequest;

            if (coordinates != null && !coordinates.isEmpty()) {
                try {
                    // The text before the first comma is the first coordinate, and the text after
                    // it, minus its last character, is the second. A string with no comma makes
                    // substring throw, which leaves the request null.
                    weatherRequest = new WeatherRequest(locationName, coordinates.substring(0, coordinates.indexOf(",")),
                            coordinates.substring(coordinates.indexOf(",") + 1, coordinates.length() - 1), "2", (autoLocate ? "1" : "0"), coordinates);
                } catch (Exception ex) {
                    weatherRequest = null;
                    ex.printStackTrace();
                }
            } else {
                // Without coordinates, the location name is turned into a city code, and the
                // coordinates are sent as "0".
                provinceName = CityCodeResolver.resolveCityCode(locationName);

                try {
                    weatherRequest = new WeatherRequest(provinceName, "0", "0", "2", (autoLocate ? "1" : "0"), null);
                } catch (Exception ex) {
                    weatherRequest = null;
                    ex.printStackTrace();
                }
            }

            weatherService.refreshWeatherByFetchTime(provinceName, weatherRequest, 0);

            new WeatherService().startJitterTasks(coordinates, true);

            // A call that has coordinates but a null name still returns null here, so
            // onPostExecute shows the missing-city warning.
            return locationName;
        }

        @Override
        protected void onPostExecute(String s) {
            Bitmap bitmap;
            SharedPreferences.Editor editor;
            // -100 marks a temperature that was not parsed. The feels-like text and the
            // temperature icon both check for it.
            int iconId = 0, degree = -100, hissDegree = -100;
            boolean updated = false;
            String sonEkRuzgarHiz = "", sonEkRuzgarYon = null;
            List<WeatherItem> updateItems;
            String iconName;

            if (s == null || s.isEmpty()) {
                views.setTextViewText(R.id.notifybar_son_guncelleme, context.getString(R.string.mtn_notify_sehir_bilgisi_eksik));
                views.setTextColor(R.id.notifybar_son_guncelleme, Color.argb(255, 237, 208, 17));

                iconId = R.drawable.uyari_icon;
            } else {
                updateItems = WeatherService.getCurrentItemsLocalized(context);

                // Data fetched 60 or more minutes ago counts as a failed update, as does an empty
                // item list.
                long minuteDelta = WeatherApp.secondsSince(WeatherService.getLastFetchTime()) / 60;

                if (updateItems != null && updateItems.size() > 0) {
                    if (minuteDelta < 60) {
                        for (int i = 0; i < updateItems.size(); i++) {
                            WeatherItem item = updateItems.get(i);

                            switch (item.getType()) {
                                case icon:

                                    if (item.getValue() != null && !item.getValue().isEmpty()) {
                                        iconId = context.getResources().getIdentifier(item.getValue(), "mipmap", context.getPackageName());
                                        views.setImageViewResource(R.id.notifbar_anlik_icon_resim, iconId);
                                    }
                                    break;

                                case sicaklik:

                                    try {
                                        // The temperature is read from the item's unit field and
                                        // truncated, so "12.8" gives 12 and "-3.6" gives -3. A
                                        // parse failure leaves -100.
                                        degree = (int) Double.parseDouble(item.getUnit());
                                        views.setTextViewText(R.id.notifbar_text_sicaklik, String.valueOf(degree) + "°");
                                    } catch (NumberFormatException ex) { ex.printStackTrace(); }

                                    break;

                                case hissedilen_sicaklik:

                                    if (item.getUnit() != null && !item.getUnit().isEmpty())
                                        try {
                                            hissDegree = (int) Double.parseDouble(item.getUnit());
                                        } catch (NumberFormatException ex) { ex.printStackTrace(); }

                                    break;

                                case son_durum:

                                    // The dimension in pixels divided by the display density gives
                                    // its dp value, which is then used as sp. For example, 32 px
                                    // at density 2 gives 16, and a 45-character text then drops to
                                    // 15.
                                    int durumTextSize = (int) ((int) context.getResources().getDimension(R.dimen.notification_text) / context.getResources().getDisplayMetrics().density);

                                    if (item.getValue() != null && !item.getValue().isEmpty()) {
                                        if (item.getValue().length() > 65)
                                            durumTextSize -= 4;
                                        else if (item.getValue().length() > 50)
                                            durumTextSize -= 3;
                                        else if (item.getValue().length() > 40)
                                            durumTextSize -= 2;
                                        else if (item.getValue().length() > 30)
                                            durumTextSize -= 1;
                                    }

                                    // setTextViewTextSize exists from API 16. Before that,
                                    // TextView.setTextSize(float) is called by name, and it also
                                    // uses sp.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                                        views.setTextViewTextSize(R.id.notifbar_text_son_durum, TypedValue.COMPLEX_UNIT_SP, durumTextSize);
                                    else
                                        views.setFloat(R.id.notifbar_text_son_durum, "setTextSize", durumTextSize);

                                    views.setTextViewText(R.id.notifbar_text_son_durum, item.getValue());
                                    break;

                                case ruzgar_derecesi:

                                    // An unparsed direction keeps 0, so the arrow is drawn
                                    // unrotated.
                                    int ruzgarDerece = 0;

                                    if (item.getValue() != null && !item.getValue().isEmpty()) {
                                        try {
                                            ruzgarDerece = Integer.parseInt(item.getValue());
                                        } catch (NumberFormatException ex) { ex.printStackTrace(); }

                                        // The cache key holds the raw direction value, so each
                                        // distinct direction is rotated and drawn only once.
                                        bitmap = MainActivity.getCachedBitmap("ruzgar_yon2_" + item.getValue());

                                        if (bitmap == null) {
                                            Bitmap src = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ruzgar_yon2);

                                            Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
                                            Canvas canvas = new Canvas(result);

                                            // The arrow is turned about the bitmap's center by the
                                            // wind degrees, onto a new bitmap of the same size.
                                            canvas.rotate(ruzgarDerece, src.getWidth() / 2, src.getHeight() / 2);
                                            canvas.drawBitmap(src, 0, 0, null);

                                            views.setImageViewBitmap(R.id.notifbar_ruzgar_yon_icon, result);
                                            MainActivity.cacheBitmap("ruzgar_yon2_" + item.getValue(), result);
                                        } else
                                            views.setImageViewBitmap(R.id.notifbar_ruzgar_yon_icon, bitmap);
                                    }

                                    break;

                                case ruzgar_hizi:

                                    // Only kept here. The speed text is built after the loop, once
                                    // the short direction is also known.
                                    sonEkRuzgarHiz = item.getUnit();
                                    break;

                                case ruzgar_yonu_kisa:

                                    sonEkRuzgarYon = item.getValue();
                                    break;
                            }
                        }

                        // Wind text is 18 sp when the feels-like line is hidden and 14 sp when it
                        // is shown.
                        float ruzgarTextSize = 18;

                        try {
                            // A missing speed item leaves "", which fails to parse and leaves the
                            // wind text unchanged.
                            int ruzgarHiz = (int) Double.parseDouble(sonEkRuzgarHiz);

                            views.setTextViewText(R.id.notifbar_ruzgar_text, String.valueOf(ruzgarHiz) + " " + WeatherApp.getMeasureLabel(WeatherApp.MeasureType.ruzgar_hiz, WeatherApp.isMetricCountry(), context) + " (" + sonEkRuzgarYon + ")");
                        } catch (NumberFormatException ex) { ex.printStackTrace(); }

                        // The feels-like line shows only when both values parsed and differ. It is
                        // reddish when it feels warmer and bluish when it feels cooler.
                        if (hissDegree > -100 && degree > -100 && Math.abs(degree - hissDegree) > 0) {
                            views.setViewVisibility(R.id.notifbar_text_hissedilen, View.VISIBLE);
                            views.setTextViewText(R.id.notifbar_text_hissedilen, context.getString(R.string.mtn_notify_hissedilen) + ": " + hissDegree + " °");

                            if (hissDegree > degree)
                                views.setTextColor(R.id.notifbar_text_hissedilen, Color.argb(255, 250, 151, 156));
                            else if (degree > hissDegree)
                                views.setTextColor(R.id.notifbar_text_hissedilen, Color.argb(255, 165, 175, 252));

                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                                views.setFloat(R.id.notifbar_ruzgar_text, "setTextSize", 14);
                            else
                                views.setTextViewTextSize(R.id.notifbar_ruzgar_text, TypedValue.COMPLEX_UNIT_SP, 14);
                        } else {
                            views.setViewVisibility(R.id.notifbar_text_hissedilen, View.GONE);

                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                                views.setFloat(R.id.notifbar_ruzgar_text, "setTextSize", ruzgarTextSize);
                            else
                                views.setTextViewTextSize(R.id.notifbar_ruzgar_text, TypedValue.COMPLEX_UNIT_SP, ruzgarTextSize);
                        }

                        views.setTextViewText(R.id.notifbar_text_yer, locationName);

                        // The update time is the device's current local time, formatted as hours
                        // and minutes.
                        Calendar c = Calendar.getInstance();
                        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

                        views.setTextViewText(R.id.notifybar_son_guncelleme,
                                context.getString(R.string.app_name) + " - " + context.getString(R.string.mtn_notify_guncelleme) + ": " + sdf.format(c.getTime()));
                        views.setTextColor(R.id.notifybar_son_guncelleme, ContextCompat.getColor(context, R.color.acik_gri));

                        // Icon names cover -59 to 59 and values beyond are clamped. Example: -7
                        // gives "derece_e7" and 72 gives "derece_59". An unparsed temperature
                        // (-100) keeps the id stored by the last update.
                        if (degree < 0) {
                            if (degree < -59)
                                iconName = "derece_e59";
                            else
                                iconName = "derece_e" + (degree * -1);
                        } else {
                            if (degree > 59)
                                iconName = "derece_59";
                            else
                                iconName = "derece_" + degree;
                        }

                        // If the icon resource is missing, getIdentifier gives 0, and the warning
                        // icon is used further down.
                        iconId = degree > -100 ? context.getResources().getIdentifier(iconName, "drawable", context.getPackageName()) : prefs.getInt(iconIdKey, 0);

                        editor = prefs.edit();
                        editor.putInt(iconIdKey, iconId);
                        // commit writes the preferences synchronously, so the stored id is saved
                        // before the notification is posted.
                        editor.commit();

                        updated = true;
                    } else {
                        views.setTextViewText(R.id.notifybar_son_guncelleme, context.getString(R.string.mtn_notify_guncellenemedi));
                        views.setTextColor(R.id.notifybar_son_guncelleme, Color.argb(255, 237, 208, 17));

                        // The stale-data path reuses the icon id saved by the last good update.
                        iconId = prefs.getInt(iconIdKey, 0);
                    }
                } else {
                    views.setTextViewText(R.id.notifybar_son_guncelleme, context.getString(R.string.mtn_notify_guncellenemedi));
                    views.setTextColor(R.id.notifybar_son_guncelleme, Color.argb(255, 237, 208, 17));

                    iconId = prefs.getInt(iconIdKey, 0);
                }
            }

            // The refresh button is enabled again on every path, including failures.
            views.setBoolean(R.id.notifybar_yenile_btn, "setEnabled", true);

            NotificationCompat.Builder b;
            NotificationManager notificationManager;
            int time;
            String CHANNEL_ID = "notify1";

            // 0 means no icon was found or stored yet.
            if (iconId == 0)
                iconId = R.drawable.uyari_icon;

            // Notification channels exist from Android 8. Creating a channel again with the same
            // id does not add a second one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "HavaNotify", NotificationManager.IMPORTANCE_LOW);

                try {
                    notificationManager.createNotificationChannel(notificationChannel);
                } catch (Exception ex) { ex.printStackTrace(); }
            } else
                notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // An ongoing notification that does not auto-cancel cannot be swiped away and stays
            // after it is tapped.
            b = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(iconId)
                    .setOngoing(true)
                    .setContent(views)
                    .setAutoCancel(false)
                    .setPriority(NotificationCompat.PRIORITY_HIGH);

            Intent intentAction = new Intent(context, SplashActivity.class);

            // Tapping the notification opens SplashActivity.
            b.setContentIntent(PendingIntent.getActivity(context, 0, intentAction, PendingIntent.FLAG_UPDATE_CURRENT));
            notificationManager.notify(notificationId, b.build());

            // Next refresh in 6 hours after a successful update, otherwise in 6 minutes
            if (updated)
                time = 21600;
            else
                time = 360;

            // The alarm intent and request code 0 are the same each time, so cancel removes any
            // refresh already scheduled before a new one is set.
            AlarmManager alrm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            Intent intent = new Intent(context, NotifBarAlarmBroadcastReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            alrm.cancel(pendingIntent);

            Calendar c = Calendar.getInstance();

            // From Android 6 the alarm fires exactly even in idle mode. From 4.4 it is exact, and
            // before that it uses plain set. For example, 21600 * 1000 ms gives six hours.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                alrm.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, c.getTimeInMillis() + time * 1000, pendingIntent);
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                alrm.setExact(AlarmManager.RTC_WAKEUP, c.getTimeInMillis() + time * 1000, pendingIntent);
            else
                alrm.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis() + time * 1000, pendingIntent);
        }
    }
}
