/*
 * Feeds an ExpandableListView with string headers and ThreeDModel children, taken from a map keyed
 * by header index, and renders both titles as HTML. The isSection flag chooses the header
 * behaviour. Section headers toggle, with text colour, expand or collapse icon and accessibility
 * state set from whether the group is open and has children. Non-section headers open their group
 * each time they are drawn, carry no icon and use the bottom bar colour in night mode.
 * Accessibility focus is requested once for header 0 and on every bind of a child at index 0.
 */
package com.mivonia.professionalChinese.ui.resources.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.model.ThreeDModel;
import com.mivonia.professionalChinese.utils.AccessibilityUtils;

import java.util.HashMap;
import java.util.List;

public class ThreeDModelAdapter extends BaseExpandableListAdapter {
    private Context _context;
    private List<String> _listDataHeader;
    /**
     * Keyed by group position; a group with no entry reports zero children instead of failing.
     */
    private HashMap<Integer, List<ThreeDModel>> _listDataChild;
    private boolean isSection;
    /**
     * Starts as the full uiMode and is replaced with just the night bits on each header build, so
     * it is only meaningful right after that masking.
     */
    private int lastUiMode;
    private boolean isFirstTimeAccessibility = true;

    public ThreeDModelAdapter(Context context, List<String> listDataHeader, HashMap<Integer, List<ThreeDModel>> listChildData, boolean isSection) {
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
        this.isSection = isSection;
        Configuration config = context.getResources().getConfiguration();
        lastUiMode = config.uiMode;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        return this._listDataChild.get(groupPosition).get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @SuppressLint("ResourceType")
    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ThreeDModel childText = (ThreeDModel) getChild(groupPosition, childPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (infalInflater != null) {
                convertView = infalInflater.inflate(R.layout.list_item, null);

            }
        }
        // convertView stays null only when no inflater was returned and no recycled row was passed
        // in.
        if (convertView != null) {
            // The tag is refreshed on every bind, so a reused row carries the ThreeDModel it now
            // shows.
            convertView.setTag(childText);
            TextView txtListChild = convertView.findViewById(R.id.lblListItem);
            txtListChild.setText(Html.fromHtml(childText.getTitle()));
        }

        // Repeats on every rebind of a group's first child.
        if (childPosition == 0) {
            AccessibilityUtils.performAccessibility(convertView);
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<ThreeDModel> list = this._listDataChild.get(groupPosition);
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

    @SuppressLint("ResourceType")
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (infalInflater != null) {
                convertView = infalInflater.inflate(R.layout.list_group, null);

            }
        }
        if (convertView != null) {
            // The header tag is likewise refreshed on each bind with the current title.
            convertView.setTag(headerTitle);
            TextView lblListHeader = convertView.findViewById(R.id.lblListHeader);
            lblListHeader.setText(Html.fromHtml(headerTitle));
            int count = getChildrenCount(groupPosition);

            // For example, uiMode 0x21 masked with 0x30 leaves 0x20, the night-yes value; day mode
            // leaves 0x10 and skips the recolouring.
            lastUiMode = (_context.getResources().getConfiguration().uiMode) & Configuration.UI_MODE_NIGHT_MASK;
            if (lastUiMode == Configuration.UI_MODE_NIGHT_YES) { // Night mode
                // Section headers keep their own background in night mode; only the always-open
                // style is recoloured.
                if (!isSection) {
                    lblListHeader.setBackgroundColor(_context.getResources().getColor(R.color.bottomBarColor));
                }
            }
            // The else branch casts parent to ExpandableListView and opens the group, so in that
            // style every drawn group stays expanded.
            if (isSection) {
                // An open group with no children gets the collapsed colour and icon.
                if (isExpanded && count > 0) {
                    lblListHeader.setTextColor(_context.getResources().getColor(R.color.colorHighlightSelectText));
                    lblListHeader.setCompoundDrawablesWithIntrinsicBounds(R.drawable.expand, 0, 0, 0);
                    AccessibilityUtils.setAccessibilityExpandOrCollapse(lblListHeader, headerTitle, true);
                } else {
                    lblListHeader.setTextColor(_context.getResources().getColor(R.color.colorHighlightUnSelectText));
                    lblListHeader.setCompoundDrawablesWithIntrinsicBounds(R.drawable.collapse, 0, 0, 0);
                    AccessibilityUtils.setAccessibilityExpandOrCollapse(lblListHeader, headerTitle, false);
                }
            } else {
                ((ExpandableListView) parent).expandGroup(groupPosition);
                lblListHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
        // Cleared on first use, so only the first build of header 0 triggers this.
        if (isFirstTimeAccessibility && groupPosition == 0) {
            isFirstTimeAccessibility = false;
            AccessibilityUtils.performAccessibility(convertView);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids equal positions and move when the lists change.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
