package com.honeywell.aero.mysoap.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.honeywell.aero.mysoap.R;

import java.util.ArrayList;

/**
 * This Adapter class implements the the logic for populating the list of the navigation drawer
 */
public class NavigationAdapter extends BaseAdapter {

    private ArrayList<String> items = new ArrayList<String>();
    private LayoutInflater inflater;
    private Context context;

    /**
     * Costructor
     * @param context
     * @param arrayItems
     */
    public NavigationAdapter(Context context, ArrayList<String> arrayItems) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        // Copied, so later changes to the caller's list don't show.
        this.items = (ArrayList<String>) arrayItems.clone();
    }

    /**
     * Getter for the item text
     * @param index
     * @return
     */
    public String getItemText(int index) {
        return items.get(index);
    }

    /**
     * Returns the number of items
     * @return
     */
    public int getCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    /**
     * Returns an item
     * @param position
     * @return
     */
    public Object getItem(int position) {
        return getItemText(position);
    }

    /**
     * Returns the item id
     * @param position
     * @return
     */
    public long getItemId(int position) {
        // Items with equal text share an id.
        return items.get(position).hashCode();
    }

    /**
     * Returns the view
     * @param index
     * @param convertView
     * @param parent
     * @return
     */
    public View getView(int index, View convertView, ViewGroup parent) {

        View view = convertView;

        if (view == null) {
            view = inflater.inflate(R.layout.navigation_drawer_item, null);
        }

        // Only the first row shows the selection bar. The else branch is needed because a recycled
        // view may still show it.
        if (index == 0) {
            view.findViewById(R.id.selection_bar).setVisibility(View.VISIBLE);
        }
        else {
            view.findViewById(R.id.selection_bar).setVisibility(View.INVISIBLE);
        }

        TextView text = (TextView)view.findViewById(R.id.textCellItem);
        text.setText(items.get(index));
        // The row text doubles as the accessibility description.
        text.setContentDescription(items.get(index));

        return view;
    }
}
