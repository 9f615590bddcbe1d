/*
 * Builds the settings list. Row 0 is an about row that opens the about screen, and each later row
 * shows a title and a switch bound to the analytics opt-out flag in the default shared
 * preferences. The titles are cloned in the constructor, and getCount and getItem read that copy.
 * getView inflates a new view on every call instead of reusing convertView. Clicks call back into
 * the context, which must be a SettingsActivity.
 */
package com.honeywell.aero.mysoap.ui.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import com.honeywell.aero.mysoap.R;
import com.honeywell.aero.mysoap.ui.MyApplication;
import com.honeywell.aero.mysoap.ui.activity.SettingsActivity;

import java.util.ArrayList;

public class SettingsAdapter extends ArrayAdapter {
	private LayoutInflater inflater;
	private int layoutResource;
	private Context context;
	private ArrayList<String> titles = new ArrayList<String>();

	public SettingsAdapter(Context context, int layoutResource,
			ArrayList<String> lists) {
		super(context, layoutResource, lists);
		inflater = LayoutInflater.from(context);
		this.layoutResource = layoutResource;
		this.context = context;

		titles = (ArrayList<String>) lists.clone();
	}

	public String getTitle(int position) {
		return titles.get(position);
	}

	@Override
	public int getCount() {
		if (titles != null) {
			return titles.size();
		}

		return 0;
	}

	@Override
	public Object getItem(int position) {
		return getTitle(position);
	}

	@Override
	public long getItemId(int position) {
		return titles.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		// Position 0 is always the about row whatever its title, and both the arrow button and the
		// whole row open the about screen.
		if (position == 0) {

			view = inflater.inflate(R.layout.layout_settings_about_cell, null);

			TextView title = (TextView) view.findViewById(R.id.textTitle);
			title.setText(titles.get(position));

			ImageButton button = (ImageButton) view
					.findViewById(R.id.btnOpenAboutUs);
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((SettingsActivity) context).openAboutUs(0);
				}
			});

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((SettingsActivity) context).openAboutUs(0);
				}
			});
		} else {
			view = inflater.inflate(R.layout.layout_settings_cell, null);

			TextView title = (TextView) view.findViewById(R.id.textTitle);
			title.setText(titles.get(position));

			// Every row after the first gets a switch tied to the same preference key.
			final Switch analyticSwitch = (Switch) view
					.findViewById(R.id.analyticSwitch);
			// trackingPreference is the opt-out flag (see MyApplication). With no stored value
			// tracking is off, so the switch starts off.
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(MyApplication.getInstance());
			// The switch is on when tracking is allowed.
			analyticSwitch.setChecked(!preferences.getBoolean(
					"trackingPreference", true));
			// The listener is attached after setChecked, so setting the initial state writes
			// nothing back.
			analyticSwitch
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							SharedPreferences preferences = PreferenceManager
									.getDefaultSharedPreferences(MyApplication
											.getInstance());
							SharedPreferences.Editor editor = preferences.edit();

							if (analyticSwitch.getVisibility() == View.VISIBLE) {
								// Checked means tracking is allowed, so false is stored as the
								// opt-out flag and applied to the application at once; unchecked
								// stores and applies true. commit writes synchronously before
								// setTrackingOptOut runs.
								if (isChecked) {
									editor.putBoolean(
											"trackingPreference",
											false);
									editor.commit();
									MyApplication.getInstance()
											.setTrackingOptOut(false);
								} else {
									editor.putBoolean(
											"trackingPreference",
											true);
									editor.commit();
									MyApplication.getInstance()
											.setTrackingOptOut(true);
								}
							}
						}
					});
		}

		return view;
	}
}
