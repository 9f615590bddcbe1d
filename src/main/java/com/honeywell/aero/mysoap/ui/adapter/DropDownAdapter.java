/*
 * Adapts a list to drop-down rows that each show an OilCode name. Any other item type shows an
 * empty label. The constructor copies the given list, so later changes to the caller's list do not
 * reach the adapter. getCount reports one fewer than the list size, so the final element is never
 * offered as a row. Recycled row views are reused, and only their text changes.
 */
package com.honeywell.aero.mysoap.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.honeywell.aero.mysoap.R;
import com.honeywell.aero.mysoap.model.OilCode;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the drop down view.
 */
public class DropDownAdapter extends BaseAdapter {
	private List items = null;
	private LayoutInflater inflater;
	private Context context;

	public DropDownAdapter(List _items, Context context) {
		this.items = new ArrayList(_items);
		this.context = context;
		inflater = LayoutInflater.from(context);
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
		// Ids come from each item's hashCode, so equal items share an id.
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
		if (item instanceof OilCode) {
			name = ((OilCode) item).getName();
		}

		TextView itemTextView = (TextView) view
				.findViewById(R.id.textCellItem);
		itemTextView.setText(name);
		return view;
	}
}
