/*
 * Keeps local counts of the app's in-app purchases and answers whether a product is currently
 * owned. The constructor builds a billing client and connects right away. A successful connection
 * triggers a purchase-history query, and historyListener tallies three product IDs and writes the
 * counts to shared preferences. WeatherApp.getPurchaseCount later reads those counts under the
 * same preference file and keys. hasPurchase works on its own: it asks the client for current
 * purchases on each call instead of reading the stored counts.
 */
package com.solritra.closest.weather;

import android.app.Activity;
import android.content.SharedPreferences;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;

import java.util.List;

public class PurchaseManager implements com.android.billingclient.api.PurchasesUpdatedListener {

    /**
     * Opened with WeatherApp.getPrefsName(), so the counts written here are the ones
     * WeatherApp.getPurchaseCount and getPurchaseLevel read back.
     */
    SharedPreferences prefs = null;
    private final Activity activity;
    private com.android.billingclient.api.BillingClient billingClient;
    private boolean ready = false;

    public PurchaseManager(Activity activity) {
        this.activity = activity;

        this.prefs = activity.getSharedPreferences(WeatherApp.getPrefsName(), Activity.MODE_PRIVATE);

        // setup the billing client
        billingClient = com.android.billingclient.api.BillingClient.newBuilder(activity)
                .enablePendingPurchases()
                .setListener(this)
                .build();

        // Called last, so the client and prefs are already assigned when the setup callback uses
        // them.
        startConnection();
    }

    @Override
    public void onPurchasesUpdated(com.android.billingclient.api.BillingResult result, List<Purchase> purchases) {}

    private void startConnection() {
        billingClient.startConnection(new com.android.billingclient.api.BillingClientStateListener() {

            @Override
            public void onBillingSetupFinished(com.android.billingclient.api.BillingResult result) {

                // Only an OK response sets ready and starts the history query; any other code
                // leaves the previously stored counts as they were.
                if (result.getResponseCode() == com.android.billingclient.api.BillingClient.BillingResponseCode.OK) {
                    setReady(true);

                    // purchase listesini al
                    billingClient.queryPurchaseHistoryAsync("inapp", historyListener);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {}
        });
    }

    private void setReady(boolean ready) {
        this.ready = ready;
    }

    /**
     * As a field initializer this runs before the constructor body, so the listener is already set
     * when the setup callback passes it to queryPurchaseHistoryAsync.
     */
    com.android.billingclient.api.PurchaseHistoryResponseListener historyListener = new com.android.billingclient.api.PurchaseHistoryResponseListener() {
        @Override
        public void onPurchaseHistoryResponse(com.android.billingclient.api.BillingResult result, List<PurchaseHistoryRecord> purchases) {

            // A null list leaves the stored counts untouched; records whose SKU matches none of
            // the three cases are skipped.
            if (purchases != null) {
                int cayIsmarlaPurchaseCount = 0;
                int kahveIsmarlaPurchaseCount = 0;
                int reklamPurchaseCount = 0;
                for (PurchaseHistoryRecord purchase : purchases) {
                    if (purchase == null) continue;
                    String sku = purchase.getSku();
                    if (sku == null || sku.isEmpty()) continue;
                    switch (sku) {
                        case "reklam_kaldir01":
                            reklamPurchaseCount++;
                            break;
                        case "cay_ismarla01":
                            cayIsmarlaPurchaseCount++;
                            break;
                        case "kahve_ismarla01":
                            kahveIsmarlaPurchaseCount++;
                            break;
                    }
                }

                // prefs e kaydet
                SharedPreferences.Editor editor = prefs.edit();
                // All three keys are written, zeros included, so after one successful history
                // query getPurchaseCount returns 0 for an unbought product instead of its -1
                // default; commit writes synchronously before returning.
                if (editor != null) {
                    editor.putInt("cay_ismarla01", cayIsmarlaPurchaseCount);
                    editor.putInt("kahve_ismarla01", kahveIsmarlaPurchaseCount);
                    editor.putInt("reklam_kaldir01", reklamPurchaseCount);
                    editor.commit();
                }
            }

            // purchases bitti
        }
    };

    // ürünün daha önce yapılıp yapılmadığını getirir
    public boolean hasPurchase(String sku) {

        // check billing client
        if (billingClient != null) {
            // Compares each current "inapp" purchase's SKU with the argument and returns true on
            // the first exact match; a null result, list or entry at any step ends in false.
            Purchase.PurchasesResult queryAlreadyPurchasesResult = billingClient.queryPurchases("inapp");
            if (queryAlreadyPurchasesResult != null) {
                List<Purchase> alreadyPurchases = queryAlreadyPurchasesResult.getPurchasesList();
                if (alreadyPurchases != null) {
                    for (Purchase al : alreadyPurchases) {
                        if (al == null) continue;
                        if (al.getSku() != null && !al.getSku().isEmpty() && al.getSku().equals(sku)) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }
}
