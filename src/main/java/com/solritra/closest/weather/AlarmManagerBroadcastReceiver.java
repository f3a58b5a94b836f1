/*
 * Refreshes the clock and date text on every placed Widget4x3 each time this broadcast arrives.
 * onReceive holds a partial wake lock while it builds one RemoteViews from the widget4x3 layout.
 * It formats the current moment as a 24-hour time and as a long date in the default locale, then
 * pushes the views to all instances of that provider by component name.
 */
package com.solritra.closest.weather;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.widget.RemoteViews;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

//bu sinif ile 4x3 widgetdaki saati otomatik güncelliyoruz
public class AlarmManagerBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try{
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl=pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wakelock:mytagAlarm");
        wl.acquire();

        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        ComponentName saatWidget = new ComponentName(context, Widget4x3.class);

        RemoteViews rViews = new RemoteViews(context.getPackageName(), R.layout.widget4x3);

        // HH gives 24-hour time, so a quarter past two in the afternoon shows as 14:15. The date
        // pattern prints the day number, the full month name, the four-digit year and then the
        // weekday name.
        DateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        DateFormat dateFormat = new SimpleDateFormat("d MMMM yyyy EEEE", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        Date currentTime=calendar.getTime();

        rViews.setTextViewText(R.id.widget4x3_saat_text, timeFormat.format(currentTime));
        rViews.setTextViewText(R.id.widget4x3_tarih_text, dateFormat.format(currentTime));

        // Updating by ComponentName rather than by widget ids applies the same views to every
        // instance of the Widget4x3 provider at once.
        widgetManager.updateAppWidget(saatWidget, rViews);

        wl.release();
    }
        catch (Exception e){e.printStackTrace();}
    }
}
