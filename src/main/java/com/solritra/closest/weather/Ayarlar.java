/*
 * Settings screen that keeps user choices in the private preferences file named by prefsName and
 * applies them to the widgets and the notification alarm. onCreate binds three seek bars, one per
 * widget size, and each bar shows the inverse of its stored value; releasing a bar saves the value
 * and redraws the matching widget provider. Two switches save the location-tracking flag and the
 * notification-bar flag. The notification switch also cancels the pending
 * NotifBarAlarmBroadcastReceiver alarm and then either schedules it again or removes the
 * notification and resets the stored icon id. One editor created in onCreate is shared by every
 * listener, and each listener commits synchronously.
 */
package com.solritra.closest.weather;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class Ayarlar extends AppCompatActivity {

    AlarmManager alarmManager;
    PendingIntent pendingIntent;

    /**
     * The public getter lets other classes open this same preferences file by name.
     */
    private static String prefsName="Ayarlar";

    public static String getPrefsName() {
        return prefsName;
    }

    /**
     * The key stores the notification-bar switch state. The switch reads it with a default of
     * true, so the bar counts as enabled until the user turns it off.
     */
    private static String notifBarKey="ayar_bildirim_cubugu" ;

    public static String getNotifBarKey() {
        return notifBarKey;
    }

    TextView widget4x3Text;
    SeekBar widget4x3Seekbar;

    TextView widget4x2Text;
    SeekBar widget4x2Seekbar;

    TextView widget4x1Text;
    SeekBar widget4x1Seekbar;

    Switch locationTrackingSwitch;
    Switch notifBarSwitch;

    /**
     * Back only finishes the activity, and the toolbar home button routes here too, so both paths
     * close the screen the same way.
     */
    @Override
    public void onBackPressed() {

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ayarlar);


        alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
        Intent alarmIntent = new Intent(Ayarlar.this,NotifBarAlarmBroadcastReceiver.class);
        // AlarmManager.cancel removes only an alarm whose PendingIntent matches this one, which
        // means the same receiver target and request code 0. FLAG_UPDATE_CURRENT reuses a matching
        // PendingIntent if one already exists.
        pendingIntent = PendingIntent.getBroadcast(Ayarlar.this,0,alarmIntent,PendingIntent.FLAG_UPDATE_CURRENT);

        final SharedPreferences sp = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // This one editor is captured by all five listeners below. Each listener puts its value
        // and commits at once, so a change never waits on another listener.
        final SharedPreferences.Editor editor = sp.edit();

        notifBarSwitch=findViewById(R.id.bildirim_switch);
        locationTrackingSwitch=findViewById(R.id.ayar_konum_takibi_switch);

        widget4x3Text = findViewById(R.id.ayar_w4x3_text);
        final String text1 = getString(R.string.mtn_actvty_ayar_4x3_widget_seffaflik);
        widget4x3Text.setText(text1);
        widget4x3Seekbar = findViewById(R.id.ayar_w4x3_seekbar);
        // When nothing has been saved yet, the stored value defaults to 80. The bar and label then
        // show 100 - 80 = 20, so the label reads the resource text followed by " %20".
        int settedVal=sp.getInt("widget4x3_seffaf_seekbar", 80);
        widget4x3Seekbar.setProgress(100-settedVal);//görsel veriye göre tam tersi
        widget4x3Text.setText(text1+" %"+(100-settedVal));
        widget4x3Seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label follows the bar live while it is dragged. Nothing is saved until the
                // touch is released.
                widget4x3Text.setText(text1+" %"+progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The bar position is inverted again on save. For example, releasing the bar at 30
                // stores 70, which the code above then reads back as a bar position of 30.
                editor.putInt("widget4x3_seffaf_seekbar",100-seekBar.getProgress());//kodda %80 yis seeakbarda %20
                // commit writes synchronously, so the new value is persisted before the widget
                // refresh call that follows runs.
                editor.commit();

                // refresh widget
                new Widget4x3(false).refreshAll(getApplicationContext());
            }
        });

        widget4x2Text = findViewById(R.id.ayar_w4x2_text);
        final String text2 = getString(R.string.mtn_actvty_ayar_4x2_widget_seffaflik);
        widget4x2Text.setText(text2);
        widget4x2Seekbar = findViewById(R.id.ayar_w4x2_seekbar);
        // This uses the same inverted mapping and default of 80 as the 4x3 bar, under its own key.
        int settedVal2=sp.getInt("widget4x2_seffaf_seekbar", 80);
        widget4x2Seekbar.setProgress(100-settedVal2);//görsel veriye göre tam tersi
        widget4x2Text.setText(text2+" %"+(100-settedVal2));
        widget4x2Seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                widget4x2Text.setText(text2+" %"+progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saving here triggers a redraw of the WidgetHavaTahmini provider instead of
                // Widget4x3.
                editor.putInt("widget4x2_seffaf_seekbar",100-seekBar.getProgress());//kodda %80 yis seeakbarda %20
                editor.commit();

                // refresh widget
                new WidgetHavaTahmini(false).refreshWidgets(getApplicationContext());
            }
        });

        widget4x1Text = findViewById(R.id.ayar_w4x1_text);
        final String text3 = getString(R.string.mtn_actvty_ayar_4x1_widget_seffaflik);
        widget4x1Text.setText(text3);
        widget4x1Seekbar = findViewById(R.id.ayar_w4x1_seekbar);
        // This bar follows the same inverted scheme, and releasing it redraws HavaWidget.
        int settedVal3=sp.getInt("widget4x1_seffaf_seekbar", 80);
        widget4x1Seekbar.setProgress(100-settedVal3);//görsel veriye göre tam tersi
        widget4x1Text.setText(text3+" %"+(100-settedVal3));
        widget4x1Seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                widget4x1Text.setText(text3+" %"+progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                editor.putInt("widget4x1_seffaf_seekbar",100-seekBar.getProgress());//kodda %80 yis seeakbarda %20
                editor.commit();

                // refresh widget
                new HavaWidget(false).refreshWidgets(getApplicationContext());
            }
        });


        //konum takibini ayarlama

        boolean ayarlarDurum = sp.getBoolean(getString(R.string.ayarlar_konum_takip), true);
        // The location flag is keyed by a string resource value rather than a constant and
        // defaults to true. setChecked runs before the listener is attached, so loading the saved
        // state does not write it back.
        locationTrackingSwitch.setChecked(ayarlarDurum);
        locationTrackingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both branches simply store isChecked.
                if (isChecked) {
                    editor.putBoolean(getString(R.string.ayarlar_konum_takip), true);
                    editor.commit();

                }else {
                    editor.putBoolean(getString(R.string.ayarlar_konum_takip), false);
                    editor.commit();
                }
            }
        });

        //bildirim çubuğunu ayarlama
        boolean ayarNotifBar=sp.getBoolean(notifBarKey,true);
        // The saved state is applied before the listener below is attached. Because of this,
        // opening the screen neither cancels nor reschedules the alarm.
        notifBarSwitch.setChecked(ayarNotifBar);

        notifBarSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // The alarm is cancelled first in both branches. Turning the switch on therefore
                // starts from no pending alarm, and turning it off stops further broadcasts.
                alarmManager.cancel(pendingIntent);

                if (isChecked) {

                    NotifBarAlarmBroadcastReceiver.setAlarm(getApplicationContext(),false);
                    editor.putBoolean(notifBarKey,true);
                    editor.commit();

                }else {
                    ((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).
                            cancel(WeatherNotificationHelper.notificationId);
                    editor.putBoolean(notifBarKey,false);
                    editor.commit();

                    //son iconIdyi temizle
                    SharedPreferences sharedPreferences = getSharedPreferences(WeatherNotificationHelper.taskKey, Context.MODE_PRIVATE);
                    // The stored icon id, kept in the WeatherNotificationHelper.taskKey
                    // preferences file, is reset to 0 after the notification is removed.
                    SharedPreferences.Editor editor1 = sharedPreferences.edit();
                    editor1.putInt(WeatherNotificationHelper.iconIdKey, 0);
                    editor1.commit();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the toolbar up button. It is handled like Back, and every other
        // item goes to the superclass.
        switch(item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
