/*
 * Feeds an ExpandableListView with SymptomsGroup headers and their Symptoms children, where the
 * children come from a map keyed by the header's index in the list. Each header row shows the
 * group title with an expand or collapse icon, and each child row shows the symptom text. Both row
 * builders reuse a recycled view when one is given and tag the row with its model object. The
 * first build of the header at index 0, and every build of a child at index 0, is passed to
 * AccessibilityUtils.performAccessibility.
 */
package com.mivonia.professionalChinese.ui.resources.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.model.Symptoms;
import com.mivonia.professionalChinese.model.SymptomsGroup;
import com.mivonia.professionalChinese.utils.AccessibilityUtils;

import java.util.HashMap;
import java.util.List;

public class ExpandableSymptomsListAdapter extends BaseExpandableListAdapter {

    private Context contextSymptom;
    private List<SymptomsGroup> _listDataHeader;
    /**
     * Keys are group positions, so entry i must hold the children of the header at index i in
     * _listDataHeader; a missing key means the group has no children.
     */
    private HashMap<Integer, List<Symptoms>> _listDataChild;
    /**
     * Cleared after the first build of group 0, so later rebinds of that header don't repeat the
     * accessibility call.
     */
    private boolean isFirstTimeAccessibility = true;

    public ExpandableSymptomsListAdapter(Context context, List<SymptomsGroup> listDataHeader, HashMap<Integer, List<Symptoms>> listChildData) {
        this.contextSymptom = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Expects the group to have a child list; getChildrenCount reports 0 for a group without
        // one, so no child position exists to ask for there.
        return this._listDataChild.get(groupPosition).get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @SuppressLint("ResourceType")
    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final Symptoms childText = (Symptoms) getChild(groupPosition, childPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.contextSymptom.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_item, null);
        }
        // The tag is set on every bind, so a recycled row always carries its current Symptoms.
        convertView.setTag(childText);
        TextView txtListChild = convertView.findViewById(R.id.lblListItem);
        txtListChild.setText(childText.getText());

        // Runs on each bind of the first child in any group, unlike the one-time check on headers.
        if (childPosition == 0) {
            AccessibilityUtils.performAccessibility(convertView);
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<Symptoms> list = this._listDataChild.get(groupPosition);
        // For example, if the map holds keys 0 and 1 only, group 2 reports 0 children instead of
        // failing.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this._listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final SymptomsGroup headerTitle = (SymptomsGroup) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.contextSymptom.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_group, null);
        }
        convertView.setTag(headerTitle);
        TextView lblListHeader = convertView.findViewById(R.id.lblListHeader);
        lblListHeader.setText(headerTitle.getTitle());
        int count = getChildrenCount(groupPosition);
        // The expand icon shows only when the group is open and has children; an open empty group
        // keeps the collapse icon.
        if (isExpanded && count > 0) {
            lblListHeader.setCompoundDrawablesWithIntrinsicBounds(R.drawable.expand, 0, 0, 0);
        } else {
            lblListHeader.setCompoundDrawablesWithIntrinsicBounds(R.drawable.collapse, 0, 0, 0);
        }
        if (isFirstTimeAccessibility && groupPosition == 0) {
            isFirstTimeAccessibility = false;
            AccessibilityUtils.performAccessibility(convertView);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions and shift when the lists change, so they are reported as
        // unstable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
