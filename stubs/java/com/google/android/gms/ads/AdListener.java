/*
 * Stand-in for the Google Mobile Ads library (play-services-ads with UnifiedNativeAd is not served),
 * written for this app: only the members the app uses. No ad service is reached: every request
 * reports no fill.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }
}
