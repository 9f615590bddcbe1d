/*
 * Renders lab locations as list rows. Each row shows the name, the street address, the city, one
 * combined line of state, country, zone and phone, and a rounded distance in miles. Recycled rows
 * are reused. Every optional view has its visibility or text set on each call, so nothing from the
 * previously shown lab is left in a reused row.
 */
package com.honeywell.aero.mysoap.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.honeywell.aero.mysoap.R;
import com.honeywell.aero.mysoap.model.LabLocation;

import java.util.ArrayList;

public class LabListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<LabLocation> labs = new ArrayList<LabLocation>();
	private Context context;

	public LabListAdapter(Context context, ArrayList<LabLocation> list) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		// The adapter shows the caller's list itself, so a re-sort of that list shows once the
		// caller notifies the adapter.
		this.labs = list;
	}

	public LabLocation getLab(int position) {
		return labs.get(position);
	}

	@Override
	public int getCount() {
		if (labs !=  null) {
			return labs.size();
		}
		
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return getLab(position);
	}

	@Override
	public long getItemId(int position) {
		return labs.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(R.layout.layout_lab_list, null);

		}

		TextView labName = (TextView) view.findViewById(R.id.labName);
		labName.setText(labs.get(position).getLocationName());

		TextView labAddress1 = (TextView) view.findViewById(R.id.labAddress1);
		// Visibility is set in both branches because a recycled row may have been hidden for an
		// earlier lab. The getters must return non-null strings, since isEmpty is called on them
		// directly.
		if (!labs.get(position).getAddress().isEmpty()) {
			labAddress1.setVisibility(View.VISIBLE);
			labAddress1.setText(labs.get(position).getAddress());
		} else {
			labAddress1.setVisibility(View.GONE);
		}
		TextView labAddress2 = (TextView) view.findViewById(R.id.labAddress2);

		if (!labs.get(position).getCity().isEmpty()) {
			labAddress2.setVisibility(View.VISIBLE);
			labAddress2.setText(labs.get(position).getCity());
		} else {
			labAddress2.setVisibility(View.GONE);
		}

		TextView labAddress3 = (TextView) view.findViewById(R.id.labAddress3);
		// Each non-empty part is appended in order: state, country and zone are joined with ", "
		// and the phone with "- ". Example: state "KS", country "USA", empty zone and phone "555"
		// give "KS, USA- 555"; a phone alone gives just "555".
		String address = "";
		if (!labs.get(position).getState().isEmpty()) {
			address = labs.get(position).getState();
		}

		if (!labs.get(position).getCountry().isEmpty()) {
			if (address.isEmpty()) {
				address = labs.get(position).getCountry();
			} else {
				address = address + ", " + labs.get(position).getCountry();
			}
		}

		if (!labs.get(position).getZone().isEmpty()) {
			if (address.isEmpty()) {
				address = labs.get(position).getZone();
			} else {
				address = address + ", " + labs.get(position).getZone();
			}
		}

		if (!labs.get(position).getPhone().isEmpty()) {
			if (address.isEmpty()) {
				address = labs.get(position).getPhone();
			} else {
				address = address + "- " + labs.get(position).getPhone();
			}
		}

		// The text is set even when it is empty, so a reused row drops the previous lab's line.
		if (!address.isEmpty()) {
			labAddress3.setText(address);
		} else {
			labAddress3.setText("");
		}

        TextView distance = (TextView) view.findViewById(R.id.text_distance);
        // A distance of exactly 0 hides the label. Any other value is rounded to whole miles, so
        // 12.6 shows "13 MI AWAY".
        if(Double.compare(labs.get(position).getDistance(), 0) != 0) {
            distance.setVisibility(View.VISIBLE);
            distance.setText(String.format("%.0f", labs.get(position).getDistance()) + " MI AWAY");
        }else{
            distance.setVisibility(View.GONE);
        }

		return view;
	}
}
