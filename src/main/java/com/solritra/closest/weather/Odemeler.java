/*
 * In-app purchase screen built on the Play Billing client. onCreate connects; once setup succeeds,
 * loadProducts fetches three one-time products and lists them by price, highest first. The user
 * checks a row and presses the purchase button, and buyProduct queries that product again and
 * launches the billing flow on this activity. The outcome arrives in onPurchasesUpdated.
 * handlePurchase acknowledges a new purchase, consumes the two donation products so they can be
 * bought again, and finishes with the product id as the result.
 */
package com.solritra.closest.weather;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class Odemeler extends AppCompatActivity implements PurchasesUpdatedListener {

    private BillingClient billingClient;
    /**
     * Set to true only after setup reports OK.
     */
    private boolean billingReady = false;
    ListView productList;
    Button removeAdsButton;
    Button cancelAdsButton;
    /**
     * Held so buyProduct can pass this activity to launchBillingFlow from inside its callback.
     */
    Activity activity;
    private void loadProducts() {
        List<String> skuList = new ArrayList<>();
        skuList.add("reklam_kaldir01");
        skuList.add("cay_ismarla01");
        skuList.add("kahve_ismarla01");
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                // On failure or a null list, nothing is shown and the list view gets no adapter.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                    SkuDetails tmpVar = null;
                    // Sorts in place by price, highest first: a selection sort finds the largest
                    // price from i on and swaps it into i. For example, prices 1, 3, 2 micros
                    // become 3, 2, 1; when the largest is already at i, the swap writes the same
                    // item back.
                    for (int i=0;i<list.size();i++)
                    {
                        int maxindex=i;
                        tmpVar = list.get(i);
                        long tmpK=tmpVar.getPriceAmountMicros();
                        for (int k=i;k<list.size();k++) {
                            SkuDetails sd = list.get(k);
                            if (sd.getPriceAmountMicros()>tmpK)
                            {
                                maxindex=k;
                                tmpK=sd.getPriceAmountMicros();
                            }
                        }
                        if (maxindex>0)
                        {
                            list.set(i,list.get(maxindex));
                            list.set(maxindex,tmpVar);
                        }
                    }
                    PurchaseOptionsAdapter productsArrayAdapter = new PurchaseOptionsAdapter(getApplicationContext(), list);
                    productList.setAdapter(productsArrayAdapter);
                }
            }
        });
    }

    private void setBillingReady(boolean isReady) {
        this.billingReady = isReady;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Purchases are handled only for OK with a non-null list; a cancel and any other code are
        // just logged.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        }
        else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.d("odeme","onPurchasesUpdated user_canceled");
        } else {
            Log.d("odeme","onPurchasesUpdated");
        }
    }

    private void consumePurchase(String token,String orderId) {
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(token)
                        .build();

        // Consuming removes ownership so the same product can be bought again; consumeListener
        // only logs success.
        billingClient.consumeAsync(consumeParams, consumeListener);
    }

    ConsumeResponseListener consumeListener = new ConsumeResponseListener() {
        @Override
        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                Log.d("Tuketildi", billingResult.getDebugMessage() + " Token: " + purchaseToken);
            }
        }
    };

    AcknowledgePurchaseResponseListener acknowledgeListener;

    /**
     * A purchased item is acknowledged if it is not yet, and consumed as well if it is a donation
     * product. Its id is then returned under "sonuc" with RESULT_OK and the screen closes. Pending
     * purchases are only logged and keep the screen open.
     */
    void handlePurchase(Purchase purchase) {
        if (purchase != null) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    // Uses the listener created in onCreate, which only logs.
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeListener);
                }
                // reklam_kaldir01 is only acknowledged, not consumed, so it stays owned.
                if (purchase.getSku().equals("cay_ismarla01") || purchase.getSku().equals("kahve_ismarla01")) {
                    consumePurchase(purchase.getPurchaseToken(), purchase.getOrderId());
                }
                Intent intent = new Intent();
                intent.putExtra("sonuc", purchase.getSku());
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                Log.d("odeme","handlePurchase PENDING");
            }
        }
    }

    public void buyProduct(final String productId) {
        List<String> skuList=new ArrayList<>();
        skuList.add(productId);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() { //skulist can contain multiple product id
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                // The product is queried again because launchBillingFlow needs its SkuDetails; the
                // first matching id starts the flow and the loop stops.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {

                    for (SkuDetails skuDetails : skuDetailsList) {
                        if(skuDetails.getSku().equals(productId)) {
                            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(skuDetails)
                                    .build();
                            BillingResult responseCode = billingClient.launchBillingFlow(activity, billingFlowParams);
                            // ITEM_ALREADY_OWNED shows the repeat-purchase toast. OK needs nothing
                            // here, since the outcome arrives through onPurchasesUpdated. Any
                            // other code shows the error text plus the debug message.
                            if(responseCode.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                                Toast.makeText(getApplicationContext(),getString(R.string.mtn_tekrar_satin_alma_msj),Toast.LENGTH_LONG).show();
                            }
                            else if(responseCode.getResponseCode()  == BillingClient.BillingResponseCode.OK) {}
                            else {
                                Toast.makeText(getApplicationContext(),getString(R.string.mtn_hata_msj)+" "+responseCode.getDebugMessage(),Toast.LENGTH_LONG).show();
                            }
                            break;
                        }
                    }
                }
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_odemeler);
        productList=(ListView) findViewById(R.id.odemeler_listview);
        removeAdsButton=(Button)findViewById(R.id.reklam_kaldir_btn);
        cancelAdsButton=(Button)findViewById(R.id.reklam_kaldir_iptal_btn);
        // enablePendingPurchases allows PENDING purchases, which handlePurchase only logs; this
        // activity is the purchase listener.
        billingClient = BillingClient.newBuilder(Odemeler.this)
                .enablePendingPurchases()
                .setListener(Odemeler.this)
                .build();
        activity=this;

        // Products load only after setup reports OK; onBillingServiceDisconnected does nothing.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    setBillingReady(true);
                    loadProducts();
                }
            }
        });

        acknowledgeListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                Log.d("odeme","Purchase acknowledged");
            }
        };

        productList.setOnItemClickListener(new ListView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> arg0, View view,int position, long arg3)
            {
                TextView priceTextView;
                priceTextView=view.findViewById(R.id.odeme_row_fiyat_textview);
                // Only stores the tapped row's position as the tag of its price view; the purchase
                // button reads the list's checked position instead.
                priceTextView.setTag(position);
            }
        });

        removeAdsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int checkedItenIpos = productList.getCheckedItemPosition();
                // getCheckedItemPosition gives -1 when no row is checked, which leads to the
                // pick-an-item toast.
                if (checkedItenIpos > -1) {
                    ListAdapter adapter = productList.getAdapter();
                    if (adapter != null) {
                        SkuDetails skuDetails = (SkuDetails) adapter.getItem(checkedItenIpos);
                        if (skuDetails!=null) {
                            String productId = skuDetails.getSku();
                            // Only the product id is passed on; buyProduct fetches its details
                            // again.
                            buyProduct(productId);
                        }
                    }
                }
                else
                {
                    Toast.makeText(getApplicationContext(), getString(R.string.mtn_listeden_oge_sec) ,Toast.LENGTH_LONG).show();
                }
            }
        });

        cancelAdsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Closes without setting a result, so the caller gets the default canceled result.
                finish();
            }
        });

    }


}
