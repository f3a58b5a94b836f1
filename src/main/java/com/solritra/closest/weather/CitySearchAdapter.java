/*
 * Supplies city suggestions to an auto-complete text view from a list that callers fill through
 * replaceItems, not from ArrayAdapter's own storage. getCount and getItem read that list, and
 * getView draws each entry's full name into a recycled row. The filter does no matching: for any
 * non-null typed text it reports the current list, so the dropdown shows whatever the caller last
 * loaded. Choosing a suggestion puts the entry's formatted address into the text box.
 */
package com.solritra.closest.weather;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class CitySearchAdapter extends ArrayAdapter<PlaceName> {

    /**
     * Used by getView to inflate rows.
     */
    Context context;

    /**
     * Backing list that getCount and getItem use in place of the superclass storage; the
     * superclass list stays empty, so ArrayAdapter's own add and remove never touch these entries.
     */
    private List<PlaceName> items;

    public CitySearchAdapter(Context context) {
        super(context,R.layout.search_auto_complete_row);
        this.context = context;
        items = new ArrayList<PlaceName>();
    }

    public void clearItems(){
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public PlaceName getItem(int position) {
        // No bounds check: position must be below getCount or List.get throws
        // IndexOutOfBoundsException.
        return items.get(position);
    }

    /**
     * A null list empties the adapter.
     */
    public void replaceItems(List<PlaceName> items) {
        // Copies the caller's elements into the owned list, so later changes to the caller's list
        // don't show until the next replace.
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                PlaceName item = (PlaceName) resultValue;
                // The text placed in the view when a suggestion is picked; a null item gives null.
                return item != null ? item.formatAddress() : null;
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();

                // Any non-null constraint, even an empty one, reports the whole list without
                // comparing text; a null constraint leaves count at 0, so publishResults
                // invalidates.
                if (constraint != null) {
                    // Points at the live list, not a copy; publishResults reads only count.
                    results.values = items;
                    results.count = items.size();

                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // For example, three loaded cities give count 3 and a redraw; an empty list or
                // null constraint gives count 0 and invalidation.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when the list view supplies one and inflates only otherwise.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.search_auto_complete_row, parent, false);
        }
        TextView textView = convertView.findViewById(R.id.auto_complete_text_box);
        PlaceName item = getItem(position);
        // With a null item a recycled row keeps its earlier text.
        if (item != null) {
            textView.setText(item.getFullName());
        }
        return convertView;
    }
}
