/*
 * Feeds a list view with one row per Warning, showing its text and period in two TextViews; count
 * and item come straight from the list, and the position serves as the id.
 */
package com.solritra.closest.weather;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class WarningAdapter extends BaseAdapter {

    List<Warning> warnings;
    private Context context;

    public WarningAdapter(Context p_context, List<Warning> list) {
        warnings = list;
        context = p_context;
    }

    @Override
    public int getCount() {
        return warnings.size();
    }

    @Override
    public Object getItem(int position) {
        return warnings.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is and the layout is inflated only when no view is passed
        // in; both text fields are set on every call, so old values are overwritten.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.uyari_satir_layout, null);

        Warning item = warnings.get(position);

        TextView txtWarningText = convertView
                .findViewById(R.id.uyari_text);
        TextView txtWarningPeriod = convertView
                .findViewById(R.id.uyari_periyod_text);

        txtWarningText.setText(item.getText());
        txtWarningPeriod.setText(item.getPeriod());

        return convertView;
    }
}
