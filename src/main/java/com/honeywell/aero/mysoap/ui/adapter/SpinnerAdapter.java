/*
 * Feeds a spinner with EngineType or ModelNumber items, showing each item's name in a
 * drop_down_cell row and an empty label for any other type. Unlike DropDownAdapter, it keeps the
 * caller's list, and setItems can swap in another one. As in DropDownAdapter, getCount leaves out
 * the last element.
 */
package com.honeywell.aero.mysoap.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.honeywell.aero.mysoap.R;
import com.honeywell.aero.mysoap.model.EngineType;
import com.honeywell.aero.mysoap.model.ModelNumber;

import java.util.List;

/**
 * Adapter for the spinner view.
 */
public class SpinnerAdapter extends BaseAdapter {
	private List items = null;
	private LayoutInflater inflater;
	private Context context;

	public SpinnerAdapter(List _items, Context context) {
		this.items = _items;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Only the reference is replaced; the spinner redraws from the new list once
	 * notifyDataSetChanged is called.
	 */
	public void setItems(List items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		if (items != null) {
			// The last item of the list is not shown.
			return items.size() - 1;
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return items.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		if (view == null) {
			view = inflater.inflate(R.layout.drop_down_cell, null);
		}

		Object item = getItem(position);

		String name = "";
		// An item that is neither EngineType nor ModelNumber leaves the name empty, so its row
		// shows a blank label.
		if (item instanceof EngineType) {
			name = ((EngineType) item).getName();
		} else if (item instanceof ModelNumber) {
			name = ((ModelNumber) item).getName();
		}

		TextView itemTextView = (TextView) view
				.findViewById(R.id.textCellItem);
		itemTextView.setText(name);
		return view;
	}
}
