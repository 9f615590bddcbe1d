package com.honeywell.aero.mysoap.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.honeywell.aero.mysoap.R;
import com.honeywell.aero.mysoap.ui.activity.AboutUsActivity;

import java.util.ArrayList;

/**
 * This Adapter class implements the the logic for populating the list of the About Us Section
 */
public class AboutAdapter extends ArrayAdapter {

    private ArrayList<String> titles = new ArrayList<String>();
    private ArrayList<String> subtitles = new ArrayList<String>();
    private LayoutInflater inflater;
    private int layoutResource;
    private Context context;

    /**
     * Costructor
     * @param context
     * @param resource
     * @param titlesInput
     * @param subtitleInput
     */
    public AboutAdapter(Context context, int resource, ArrayList<String> titlesInput, ArrayList<String> subtitleInput) {
        // Both lists are copied, so later changes by the caller don't show. subtitles needs
        // entries for indexes 0 and 1.
        super(context, resource, titlesInput);
        inflater = LayoutInflater.from(context);
        this.layoutResource = resource;
        this.context = context;
        this.titles = (ArrayList<String>) titlesInput.clone();
        this.subtitles = (ArrayList<String>) subtitleInput.clone();
    }

    /**
     * Getter for the title
     * @param index
     * @return
     */
    public String getTitle(int index) {
        return titles.get(index);
    }

    /**
     * Returns the number of titles
     * @return
     */
    public int getCount() {
        // Counts the copied titles, not the list handed to the superclass.
        if (titles != null) {
            return titles.size();
        }
        return 0;
    }

    /**
     * Returns an item
     * @param position
     * @return
     */
    public Object getItem(int position) {
        return getTitle(position);
    }

    /**
     * Returns the item id
     * @param position
     * @return
     */
    public long getItemId(int position) {
        // Equal titles give equal ids.
        return titles.get(position).hashCode();
    }

    /**
     * Returns the view
     * @param index
     * @param convertView
     * @param parent
     * @return
     */
    public View getView(int index, View convertView, ViewGroup parent) {
        View view = null;

        // Check to see if this is the Row View
        if((index == 0)|| (index == 1)){            // first and second row
            // convertView is ignored, so each call inflates a fresh view and a row never shows the
            // other layout.
            view = inflater.inflate(R.layout.layout_about_row_cell, null);

            // Setup the Titles
            TextView textTitle = (TextView)view.findViewById(R.id.textTitle);
            textTitle.setText(titles.get(index));

            // Setup the subtitles
            TextView textTitleInfo = (TextView)view.findViewById(R.id.textTitleInfo);
            textTitleInfo.setText(subtitles.get(index));
        }
        else{
            // Setup the main view
            view = inflater.inflate(R.layout.layout_settings_about_cell, null);

            // Setup the Titles
            TextView textTitle = (TextView)view.findViewById(R.id.textTitle);
            textTitle.setText(titles.get(index));

            // Setup the Open EULA button
            ImageButton btnOpenEULA = (ImageButton)view.findViewById(R.id.btnOpenAboutUs);
            btnOpenEULA.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The adapter's context has to be an AboutUsActivity, or this cast fails on
                    // tap.
                    ((AboutUsActivity)context).openEula(2);
                }

            });

            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((AboutUsActivity)context).openEula(2);
                }
            });
        }

        return view;
    }
}
