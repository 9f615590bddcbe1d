/*
 * Supplies drop-down suggestions for an auto-complete field from a fixed list of strings. The
 * filter collects every entry of allItems that contains the typed text, ignoring case, then
 * replaces the adapter's displayed contents with those matches. getView draws each shown entry
 * into a drop_down_cell row, reusing a recycled row when one is passed in.
 */
package com.honeywell.aero.mysoap.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.honeywell.aero.mysoap.R;

import java.util.ArrayList;
import java.util.List;

public class AutoCompleteAdapter extends ArrayAdapter<String> {
    private Context context;
    private int resource;
    private List<String> items;
    private LayoutInflater inflater;
    /**
     * Untouched copy that every search runs over, so narrowing the shown list never loses entries
     * for later queries.
     */
    private List<String> allItems;
    private List<String> filteredItems;

    public AutoCompleteAdapter(Context context, int textViewResourceId, List<String> items) {
        // The superclass keeps its own copy, which is the list shown and changed by clear and add.
        super(context, textViewResourceId, new ArrayList<String>(items));
        this.context = context;
        this.resource = textViewResourceId;
        this.items = new ArrayList<String>(items);
        this.inflater = LayoutInflater.from(context);
        this.allItems = new ArrayList<String>(items);
        this.filteredItems = new ArrayList<String>();
    }

    private Filter filter = new Filter() {

        // Turns a picked suggestion back into the text placed in the field.
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            return (String) (resultValue);
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // A null constraint yields empty results with count 0, which publishResults ignores.
            if (constraint != null) {
                filteredItems = new ArrayList<String>();

                String query = constraint.toString();

                for (String item : allItems) {
                    // Check if its the entire word or "AL" for "Alabama", etc.
                    // that is contained.
                    if (item.toLowerCase().contains(query.toString().toLowerCase())) {
                        filteredItems.add(item);
                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredItems;
                filterResults.count = filteredItems.size();
                return filterResults;

            } else {
                return new FilterResults();
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            @SuppressWarnings("unchecked")
            List<String> filteredList = (ArrayList<String>) results.values;
            // With no matches, the shown list is left as it was rather than emptied.
            if (results != null && results.count > 0) {
                clear();
                for (String item : filteredList) {
                    add(item);
                    notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            view = inflater.inflate(R.layout.drop_down_cell, null);
        }

        // Reads from the superclass's current, possibly filtered, list rather than from allItems.
        String auto = getItem(position);

        if (auto != null) {
            TextView autoText = (TextView) view.findViewById(R.id.textCellItem);

            if (autoText != null) {
                autoText.setText(auto);
            }
        }

        return view;
    }
}
