/*
 * Shows Play Billing SkuDetails as list rows of price, title and description. getItem returns the
 * SkuDetails at a position, and getItemId returns the position itself.
 */
package com.solritra.closest.weather;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

public class PurchaseOptionsAdapter extends BaseAdapter {

    List<SkuDetails> skus;
    private Context context;
    int selectedPosition = 0;
    /**
     * These fields are overwritten on every getView call, so they refer to the row bound most
     * recently.
     */
    TextView titleView, priceView, descriptionView;

    public PurchaseOptionsAdapter(Context context, List<SkuDetails> skuList) {
        this.skus = skuList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return skus.size();
    }

    @Override
    public Object getItem(int i) {
        return skus.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View v = view;

        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            v = inflater.inflate(R.layout.odeme_list_row_layout, null);
        }

        priceView = (TextView) v.findViewById(R.id.odeme_row_fiyat_textview);
        titleView = (TextView) v.findViewById(R.id.odeme_row_baslik_textview);
        descriptionView = (TextView) v.findViewById(R.id.odeme_row_aciklama_textview);

        // For a position past the end of the list, a recycled row keeps the text it already had.
        if (skus != null && skus.size() > i) {
            SkuDetails sku = skus.get(i);

            priceView.setText(sku.getPrice());
            titleView.setText(sku.getTitle());
            descriptionView.setText(sku.getDescription());
        }

        return v;
    }
}
