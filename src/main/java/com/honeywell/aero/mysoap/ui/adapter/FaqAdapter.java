package com.honeywell.aero.mysoap.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.honeywell.aero.mysoap.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This Adapter class implements the the logic for populating the list of the FAQ Section
 */
public class FaqAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<String> groups;
    private HashMap<String, List<String>> children;

    /**
     * Costructor
     * @param context
     * @param groups
     * @param children
     */
    public FaqAdapter(Context context, List<String> groups, HashMap<String, List<String>> children) {
        this.context = context;
        this.groups = new ArrayList<String>(groups);
        // A shallow copy: the child lists themselves are still shared with the caller. Every group
        // needs a key here, or child lookups fail.
        this.children = (HashMap<String, List<String>>) children.clone();
    }

    /**
     * Returns FAQ group child
     * @param groupPosition
     * @param childPosition
     * @return Object
     */
    public Object getChild(int groupPosition, int childPosition) {
        // Both positions must be in range for the copied groups and that group's child list.
        return children.get(groups.get(groupPosition)).get(childPosition);
    }

    /**
     * Returns the child id
     * @param groupPosition
     * @param childPosition
     * @return long
     */
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions, unique only within one group. hasStableIds returns false to match.
        return childPosition;
    }

    /**
     * Returns the the view of a child
     * @param groupPosition
     * @param childPosition
     * @param isLastChild
     * @param convertView
     * @param parent
     * @return
     */
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        String childText = (String) getChild(groupPosition, childPosition);

        // Reused views only get their text replaced.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.fqa_item, null);
        }

        TextView txtListChild = (TextView) convertView.findViewById(R.id.fqaListItemTitle);
        txtListChild.setText(childText);

        return convertView;
    }

    /**
     * Returns the number of children
     * @param groupPosition
     * @return int
     */
    public int getChildrenCount(int groupPosition) {
        return children.get(groups.get(groupPosition)).size();
    }

    /**
     * Returns a gruop of children
     * @param groupPosition
     * @return Object
     */
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    /**
     * Return the group count
     * @return int
     */
    public int getGroupCount() {
        return groups.size();
    }

    /**
     * Returns the group id
     * @param groupPosition
     * @return long
     */
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Returns the group's view
     * @param groupPosition
     * @param isExpanded
     * @param convertView
     * @param parent
     * @return View
     */
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        String group = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.fqa_group, null);
        }
        TextView lblListHeader = (TextView) convertView
                .findViewById(R.id.fqaListTitle);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.ivGroupIndicator);
        // Set on every call because views are reused. The indicator reflects the expanded state
        // through its selected state.
        imageView.setSelected(isExpanded);
        // A null typeface with BOLD gives the default font in bold.
        lblListHeader.setTypeface(null, Typeface.BOLD);
        lblListHeader.setText(group);
        return convertView;
    }

    /**
     * Return true or false if the ids are stable
     * @return boolean
     */
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Return if the child is selectable
     * @param groupPosition
     * @param childPosition
     * @return boolean
     */
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
