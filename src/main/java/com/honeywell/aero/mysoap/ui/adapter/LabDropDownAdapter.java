package com.honeywell.aero.mysoap.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.honeywell.aero.mysoap.R;
import com.honeywell.aero.mysoap.model.LabLocation;

import java.util.ArrayList;

/**
 * This Adapter class implements the the logic for populating the drop down list that contains the list of the labs
 */
public class LabDropDownAdapter extends ArrayAdapter {

    /**
     * Position 0 is a "Please select lab" placeholder, so lab i sits at position i+1. For example,
     * 3 labs make 4 rows.
     */
    private ArrayList<LabLocation> labs = new ArrayList<LabLocation>();
    private LayoutInflater inflater;
    private int resourceId;
    private Context context;

    /**
     * Costructor
     * @param context
     * @param resource
     * @param items
     */
    public LabDropDownAdapter(Context context, int resource, ArrayList<LabLocation> items) {
        super(context, resource, items);
        inflater = LayoutInflater.from(context);
        resourceId = resource;
        this.context = context;
        this.labs = (ArrayList<LabLocation>) items.clone();
    }

    /**
     * Returns the labs view
     * @param index
     * @param convertView
     * @param parent
     * @return View
     */
    private View getLabView(int index, View convertView, ViewGroup parent) {
        // Always inflates a fresh view. convertView is not reused.
        View view = inflater.inflate(R.layout.shipping_labs_drop_down_cell, null);

        // Set the name
        TextView textLabName = (TextView)view.findViewById(R.id.txtViewLabName);
        textLabName.setText(labs.get(index).getLocationName());

        // Lab address
        TextView textLabAddress = (TextView)view.findViewById(R.id.txtViewLabAddress);
        // Joins state, country and zone with ", ", skipping empty parts. For example, state "AZ",
        // no country and zone "West" give "AZ, West". None of the three may be null.
        String address = "";
        if(!labs.get(index).getState().isEmpty()){
            address = labs.get(index).getState();
        }
        if(!(labs.get(index).getCountry().isEmpty())){
            if (address.isEmpty()){
                address = labs.get(index).getCountry();
            }
            else{
                address = address + ", " + labs.get(index).getCountry();
            }
        }
        if(!(labs.get(index).getZone().isEmpty())){
            if (address.isEmpty()){
                address = labs.get(index).getZone();
            }
            else{
                address = address + ", " + labs.get(index).getZone();
            }
        }
        textLabAddress.setText(address);

        // Lab proximity in miles
        TextView textProximity = (TextView)view.findViewById(R.id.txtProximity);
        // A distance of exactly 0 hides the proximity line. Otherwise it is rounded to whole
        // miles, so 12.6 gives "13 MI AWAY".
        if (Double.compare(labs.get(index).getDistance(), 0) != 0){
            textProximity.setVisibility(View.VISIBLE);
            textProximity.setText(String.format("%.0f", labs.get(index).getDistance()) + " MI AWAY");
        }
        else{
            textProximity.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Returns the placeholder view
     * @param showLabElements
     * @return View
     */
    private View getPlaceholderView(boolean showLabElements) {
        View view = inflater.inflate(R.layout.shipping_labs_drop_down_cell, null);

        TextView textLabName = (TextView)view.findViewById(R.id.txtViewLabName);
        TextView textLabAddress = (TextView)view.findViewById(R.id.txtViewLabAddress);
        TextView textLabProximity = (TextView)view.findViewById(R.id.txtProximity);

        textLabName.setText("Please select lab");

        // Height 0 collapses the unused lines, so only the prompt shows.
        textLabAddress.setHeight(0);
        textLabProximity.setHeight(0);

        return view;
    }

    /**
     * Returns the lab
     * @param index
     * @return LabLocation
     */
    public LabLocation getLab(int index){
        if(index != 0){
            return labs.get(index-1);
        }
        return labs.get(index);
    }

    /**
     * Setter for the labs
     * @param labItems
     */
    public void setLabs(ArrayList<LabLocation> labItems){
        // Doesn't notify the adapter. The caller has to, for the new labs to show.
        this.labs = (ArrayList<LabLocation>) labItems.clone();
    }

    /**
     * Returns the labs count
     * @return int
     */
    public int getCount() {
        if (labs != null) {
            // One extra row for the placeholder.
            return labs.size() + 1;
        }
        return 0;
    }

    /**
     * Returns the drop down view
     * @param position
     * @param cell
     * @param parent
     * @return View
     */
    @Override
    public View getDropDownView(int position, View cell, ViewGroup parent) {
        if(position == 0){
            return getPlaceholderView(true);
        }
        else{
            // Shifts past the placeholder to the lab's index in the list.
            return getLabView(position-1, cell, parent);
        }
    }

    /**
     * Returns the item object
     * @param index
     * @return Object
     */
    public Object getItem(int index) {
        return getLab(index);
    }

    /**
     * Return the lab id
     * @param position
     * @return long
     */
    public long getItemId(int position) {
        if(position != 0){
            return labs.get(position-1).hashCode();
        }
        return position;
    }

    /**
     * Returns the placeholder or lab list
     * @param position
     * @param convertView
     * @param parent
     * @return
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if(position == 0){
            return getPlaceholderView(false);
        }
        else {
            return getLabView(position-1, view, parent);
        }
    }

}
