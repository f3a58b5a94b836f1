/*
 * Stand-in for the Google Mobile Ads library (play-services-ads with UnifiedNativeAd is not served),
 * written for this app: only the members the app uses. No ad service is reached: every request
 * reports no fill.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
