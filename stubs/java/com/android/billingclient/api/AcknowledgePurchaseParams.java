/*
 * Stand-in for the Google Play Billing Library (not served at the API this app calls),
 * written for this app: only the members the app uses. No billing service is reached.
 */
package com.android.billingclient.api;

public final class AcknowledgePurchaseParams {

    private AcknowledgePurchaseParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {

        private Builder() {
        }

        /**
         * The token is ignored here; the real builder keeps it for the acknowledge call.
         */
        public Builder setPurchaseToken(String purchaseToken) {
            return this;
        }

        public AcknowledgePurchaseParams build() {
            return new AcknowledgePurchaseParams();
        }
    }
}
