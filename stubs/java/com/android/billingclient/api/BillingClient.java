/*
 * Stand-in for the Google Play Billing Library (not served at the API this app calls),
 * written for this app: only the members the app uses. No billing service is reached:
 * it connects at once, lists the asked products found in the small catalogue below and
 * answers unpaid (no purchases, no history, every purchase flow cancelled by the user).
 * Only a test's own call to setTestPurchases gives it purchases. Listeners are called
 * on the main looper, as the real library calls them.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    /** The products the app knows: sku, title, description, price, price in micros. */
    private static final Object[][] CATALOGUE = {
            {"reklam_kaldir01", "Reklamları Kaldır", "Uygulamadaki reklamları kaldırır.", "₺9,99", 9990000L},
            {"kahve_ismarla01", "Kahve Ismarla", "Geliştiriciye bir kahve ısmarlayın.", "₺14,99", 14990000L},
            {"cay_ismarla01", "Çay Ismarla", "Geliştiriciye bir çay ısmarlayın.", "₺4,99", 4990000L},
    };

    private static volatile List<Purchase> testPurchases = Collections.emptyList();

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * For tests only: the purchases the stand-in reports from now on (queryPurchases, the
     * purchase history, and a purchase flow for one of their SKUs). Null or empty: unpaid again.
     */
    public static void setTestPurchases(List<Purchase> purchases) {
        testPurchases = purchases == null ? Collections.<Purchase>emptyList() : new ArrayList<>(purchases);
    }

    /**
     * The context is ignored here, unlike the real library, which uses it to bind the Play billing
     * service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Never calls onBillingServiceDisconnected, which the real client calls when its service
     * connection drops.
     */
    public void startConnection(final BillingClientStateListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(ok());
            }
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> found = new ArrayList<>();
        if (params.getSkusList() != null) {
            for (String sku : params.getSkusList()) {
                for (Object[] row : CATALOGUE) {
                    if (row[0].equals(sku)) {
                        found.add(new SkuDetails((String) row[0], (String) row[1], (String) row[2],
                                (String) row[3], (Long) row[4]));
                    }
                }
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(ok(), found);
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Purchase bought = null;
        if (params.skuDetails != null) {
            for (Purchase purchase : testPurchases) {
                if (params.skuDetails.getSku().equals(purchase.getSku())) {
                    bought = purchase;
                    break;
                }
            }
        }
        final BillingResult result;
        final List<Purchase> purchases;
        if (bought != null) {
            result = ok();
            purchases = new ArrayList<>(Collections.singletonList(bought));
        } else {
            result = new BillingResult(BillingResponseCode.USER_CANCELED, "");
            purchases = null;
        }
        if (purchasesUpdatedListener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    purchasesUpdatedListener.onPurchasesUpdated(result, purchases);
                }
            });
        }
        return ok();
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(new ArrayList<>(testPurchases));
    }

    public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener listener) {
        final List<PurchaseHistoryRecord> records = new ArrayList<>();
        for (Purchase purchase : testPurchases) {
            records.add(new PurchaseHistoryRecord(purchase.getSku()));
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseHistoryResponse(ok(), records);
            }
        });
    }

    /**
     * Any token is answered OK here, without a check, while the real client reports Google Play's
     * result.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAcknowledgePurchaseResponse(ok());
                }
            }
        });
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(ok(), params.getPurchaseToken());
            }
        });
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
    }

    public @interface SkuType {
        String INAPP = "inapp";
    }

    public static final class Builder {

        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * A null listener is accepted here; the real Builder's build throws when no
         * purchases-updated listener was set.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
