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

/**
 * This adapter class implements the logic for populating the list with the search suggestion
 */
public class SuggestionAdapter extends ArrayAdapter<String> {

    private Context context;
    private int resource;
    private List<String> items;
    private LayoutInflater inflater;
    private List<String> allItems;
    private List<String> filteredItems;

    /**
     * Costructor
     * @param context
     * @param textViewResourceId
     * @param items
     */
    public SuggestionAdapter(Context context, int textViewResourceId,
                       List<String> items) {
        // The superclass gets its own copy of the caller's list, while allItems keeps a separate
        // copy that every search runs over.
        super(context, textViewResourceId, new ArrayList<String>(items));
        this.context = context;
        this.resource = textViewResourceId;
        this.items = new ArrayList<String>(items);
        this.inflater = LayoutInflater.from(context);
        this.allItems = new ArrayList<String>(items);
        this.filteredItems = new ArrayList<String>();
    }

    private Filter filter = new Filter() {

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // Selecting a suggestion puts its text into the field unchanged.
            return (String) (resultValue);
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // A null constraint returns empty results with count 0, which leaves the shown list
            // alone.
            if (constraint != null) {
                filteredItems = new ArrayList<String>();

                String query = constraint.toString();

                // Matching is a case-insensitive substring test. An empty query matches every
                // item.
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

        // Per the Filter API, this runs on the UI thread after performFiltering has finished on a
        // worker thread.
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            @SuppressWarnings("unchecked")
            List<String> filteredList = (ArrayList<String>) results.values;
            // When nothing matches, the previous suggestions stay in place rather than the list
            // emptying.
            if (results != null && results.count > 0) {
                clear();
                for (String item : filteredList) {
                    add(item);
                    notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Returns the filter that compare the substring and load the filtered items
     * @return Filter
     */
    @Override
    public Filter getFilter() {
        return filter;
    }

    /**
     * Returns the view for the list
     * @param position
     * @param cell
     * @param parent
     * @return View
     */
    @Override
    public View getView(int position, View cell, ViewGroup parent) {

        // Reused cells only get their text replaced.
        View view = cell;
        if (view == null) {
            view = inflater.inflate(R.layout.drop_down_cell, null);
        }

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
