/*
 * Stand-in for the Google Play Billing Library (not served at the API this app calls),
 * written for this app: only the members the app uses. No billing service is reached.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
