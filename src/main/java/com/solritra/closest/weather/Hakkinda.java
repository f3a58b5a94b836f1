/*
 * About screen that shows a fixed version label and, on demand, checks WarningFetcher to decide
 * whether to offer an update. Pressing the button disables it and starts UpdateCheckTask. The task
 * tests connectivity in the background, calls WarningFetcher.fetch and maps the outcome to one
 * UpdateResult value. onPostExecute then shows either a dialog that offers the store page or a
 * short toast, and always restores the button. Choosing update opens the store listing, returns
 * RESULT_OK with the result under the extra "sonuc" and finishes the activity.
 */
package com.solritra.closest.weather;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class Hakkinda extends AppCompatActivity {

    TextView versionText;
    Button checkUpdateButton;
    private String defaultButtonText;

    /**
     * güncelle butonuna basılınca ekrana gelecek Sonucu enum ile saklıyoruz
     */
    private enum UpdateResult{ baglanti_yok,hata,guncel,degil}

    //güncel versiyon için
    private class UpdateCheckTask extends AsyncTask<String,Boolean, UpdateResult> {

        /**
         * doInBackground writes this field and onPostExecute reads it. AsyncTask runs the two in
         * that order, so the main thread sees the value set in the background; it stays null when
         * the fetch returns null.
         */
        String releaseNotes=null;

        @Override
        protected UpdateResult doInBackground(String... strings) {

            // Outcomes are chosen in this order. No connection gives baglanti_yok and a null fetch
            // gives hata. Otherwise the priority decides: 16 or lower gives guncel, so 16 yields
            // guncel while 17 yields degil, and degil is the only result that opens the dialog.
            if (isNetworkAvailable()) {

                WarningDetails warningDetails = WarningFetcher.fetch();

                if(warningDetails!=null){
                    releaseNotes=warningDetails.getText();
                    if(warningDetails.getPriority()<=16){
                        return UpdateResult.guncel;}

                    else{return UpdateResult.degil;}
                }

                else{return UpdateResult.hata;}

            } else {return UpdateResult.baglanti_yok;}
        }

        @Override
        protected void onPostExecute(final UpdateResult result) {

            if(result==UpdateResult.degil){

                String mainString=getString(R.string.mtn_actvty_hakkinda_guncel_soru);
                // Each "||" in the notes becomes a line break, so "a||b" prints on two lines under
                // the heading string. Null or empty notes add nothing to the message.
                String notesText=(releaseNotes!=null && !releaseNotes.isEmpty()) ?
                        "\n\n"+getString(R.string.mtn_actvty_hakkinda_yeni_versiyonda)+"\n"+releaseNotes.replace("||","\n") : "";

                // Because the dialog is not cancelable, only its buttons close it. The negative
                // button has no listener, so it just dismisses and leaves the activity open.
                new AlertDialog.Builder(Hakkinda.this).setMessage(mainString+notesText).setCancelable(false)
                        .setPositiveButton(getString(R.string.mtn_actvty_hakkinda_guncelle), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                final String appPackageName = getPackageName();
                                try {
                                    // The market scheme is tried first. If no app handles it,
                                    // ActivityNotFoundException drops to the web listing for the
                                    // same package id.
                                    Intent intent = new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("market://details?id=" + appPackageName));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);


                                } catch (ActivityNotFoundException anfe) {
                                    try {
                                        Intent intent =new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);} catch (Exception e){e.printStackTrace();}
                                }

                                // This runs whether or not a store screen opened. The enum travels
                                // as a Serializable extra, which lets the caller read the result
                                // after the activity finishes.
                                try{
                                    //aktiviteyi kapat
                                    Intent resultIntent = new Intent();
                                    resultIntent.putExtra("sonuc", result);
                                    setResult(RESULT_OK, resultIntent);
                                    finish();}
                                catch (Exception e){e.printStackTrace();}
                            }
                        }).setTitle(getString(R.string.mtn_actvty_hakkinda_guncelleme_var)).
                        setNegativeButton(getString(R.string.mtn_simdi_degil), null).show();
            }

            //uygulama güncel, internet bağlantısı yok yada hata
            else if(result==UpdateResult.guncel){Toast.makeText(getApplicationContext(),getString(R.string.mtn_actvty_hakkinda_uygulama_guncel),Toast.LENGTH_SHORT).show();}
            else if(result==UpdateResult.baglanti_yok){Toast.makeText(getApplicationContext(),getString(R.string.mtn_actvty_hakkinda_internet_yok),Toast.LENGTH_SHORT).show();}
            else if(result==UpdateResult.hata){Toast.makeText(getApplicationContext(),
                    getString(R.string.mtn_sctvty_hakkinda_guncelleme_kontrol_hata),Toast.LENGTH_SHORT).show();}

            // The original text and enabled state come back for every result, including after the
            // dialog has been shown.
            checkUpdateButton.setText(defaultButtonText);
            checkUpdateButton.setEnabled(true);
        }
    }

    /**
     * Returns true only when an active network exists and reports connected. Any exception shows
     * its message in a long toast and falls through to false.
     */
    public boolean isNetworkAvailable() {
        try{
            ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
            if (activeNetwork != null) {
                if (activeNetwork.isConnected())
                    return true;
            }
        }
        catch (Exception e){Toast.makeText(getApplicationContext(),e.getMessage(), Toast.LENGTH_LONG).show();}

        return false;
    }

    @Override
    public void onBackPressed() {

        finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hakkinda);

        defaultButtonText= getString(R.string.mtn_actvty_hakkinda_guncelleme_kontrol_et);

        versionText=findViewById(R.id.hakkinda_versiyon_text);
        checkUpdateButton=findViewById(R.id.hakkinda_guncel_kontrol_et_btn);

        checkUpdateButton.setText(defaultButtonText);

        checkUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                checkUpdateButton.setText(getString(R.string.mtn_actvty_hakkinda_kontrol_ediliyor));
                // Disabling the button stops a second task from starting while one runs.
                // onPostExecute enables it again.
                checkUpdateButton.setEnabled(false);

                new UpdateCheckTask().execute();
            }
        });
        // The version label is a fixed string, not read from the package metadata.
        versionText.setText("V 16 Cirrus_Fibratus");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
