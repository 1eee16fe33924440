/*
 * Feeds an ExpandableListView from a list of header titles and a map from group position to the
 * calculator models under that header. Group and child rows are inflated from list_group and
 * list_item, reused through convertView, and both render their text as HTML. The isSection flag
 * picks the header mode: section headers show expand or collapse icons, colors and accessibility
 * state, while plain headers force their own group open each time they are drawn and show no icon.
 * Accessibility focus goes to the first header once, and to the first child of a group whenever
 * that child is bound.
 */
package com.mivonia.professionalChinese.ui.calculator.adapter;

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
import com.mivonia.professionalChinese.model.CalculatorsModel;
import com.mivonia.professionalChinese.utils.AccessibilityUtils;

import java.util.HashMap;
import java.util.List;

/**
 * Adapter to load calculators
 */
public class CalculatorsAdapter extends BaseExpandableListAdapter {
    private Context context;
    /**
     * Index N here pairs with key N in listDataChild, so the header and its calculators share one
     * group position.
     */
    private List<String> listDataHeader; // header titles
    /**
     * Keyed by group position; a missing key means the group has no children.
     */
    private HashMap<Integer, List<CalculatorsModel>> listDataChild;
    /**
     * True gives collapsible sections; false makes getGroupView keep every group expanded.
     */
    private boolean isSection;
    /**
     * One-shot flag, so group 0 takes accessibility focus only on its first bind and not on every
     * redraw or scroll.
     */
    private boolean isFirstTimeAccessibility = true;
    private int lastUiMode;


    public CalculatorsAdapter(Context context, List<String> listDataHeader,
                              HashMap<Integer, List<CalculatorsModel>> listDataChild, boolean isSection) {
        this.context = context;
        this.listDataHeader = listDataHeader;
        this.listDataChild = listDataChild;
        this.isSection = isSection;
        lastUiMode = context.getResources().getConfiguration().uiMode;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Looks up the group's list by position in the map, then the child by index within that
        // list.
        return this.listDataChild.get(groupPosition).get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which is why hasStableIds reports false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        final CalculatorsModel childText = (CalculatorsModel) getChild(groupPosition, childPosition);


        // A recycled view already holds the list_item layout, so only a fresh one is inflated; the
        // title text is rebound below either way.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (infalInflater != null) {
                convertView = infalInflater.inflate(R.layout.list_item, null);
                convertView.setTag(childText);
            }
        }


        if (convertView != null) {
            TextView txtListChild = (TextView) convertView
                    .findViewById(R.id.lblListItem);

            txtListChild.setText(Html.fromHtml(childText.getTitle()));

        }
        // Runs each time the first child of any group is bound, so focus lands on the top
        // calculator of that group.
        if (childPosition == 0) {
            AccessibilityUtils.performAccessibility(convertView);
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns 0 for a position with no map entry, so such a header still draws and counts as
        // empty in getGroupView.
        if (listDataChild.get(groupPosition) != null) {

            return this.listDataChild.get(groupPosition).size();
        }

        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);
        // The child count decides below whether a section header may take the expanded style.
        int section_size = getChildrenCount(groupPosition);

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (infalInflater != null) {
                convertView = infalInflater.inflate(R.layout.list_group, null);
                convertView.setTag(headerTitle);
            }
        }
        if (convertView != null) {
            TextView lblListHeader = (TextView) convertView
                    .findViewById(R.id.lblListHeader);
            lblListHeader.setText(Html.fromHtml(headerTitle));

            int currentUiMode = context.getResources().getConfiguration().uiMode;
            // Keeps only the night bits of uiMode: a normal-type device in dark theme has
            // UI_MODE_TYPE_NORMAL | UI_MODE_NIGHT_YES, and masking leaves UI_MODE_NIGHT_YES
            // whatever the type bits are.
            currentUiMode = currentUiMode & Configuration.UI_MODE_NIGHT_MASK;
            // Only plain headers get the dark bar color in night mode; section headers keep their
            // layout background.
            if (currentUiMode == Configuration.UI_MODE_NIGHT_YES && !isSection)
            {
                lblListHeader.setBackgroundColor(context.getResources().getColor(R.color.bottomBarColor));
            }

            if (isSection) {
                // The expanded style needs an expanded group with at least one child; an expanded
                // group with a count of 0 still gets the collapse icon and unselected color.
                if (isExpanded && section_size > 0) {
                    lblListHeader.setTextColor(context.getResources()
                            .getColor(R.color.colorHighlightSelectText));
                    lblListHeader.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.expand, 0, 0, 0);
                    AccessibilityUtils.setAccessibilityExpandOrCollapse(lblListHeader, headerTitle, true);
                } else {

                    lblListHeader.setTextColor(context.getResources()
                            .getColor(R.color.colorHighlightUnSelectText));
                    lblListHeader.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.collapse, 0, 0, 0);
                    AccessibilityUtils.setAccessibilityExpandOrCollapse(lblListHeader, headerTitle, false);
                }
            } else {
                ((ExpandableListView) parent).expandGroup(groupPosition);
                // The group was just forced open with expandGroup on the parent, so its children
                // stay visible and the header gets no toggle icon.
                lblListHeader.setCompoundDrawablesWithIntrinsicBounds(
                        0, 0, 0, 0);
            }
        }

        // The flag lives on this adapter instance, so a newly built adapter moves focus to group 0
        // again.
        if (isFirstTimeAccessibility && groupPosition == 0) {
            isFirstTimeAccessibility = false;
            // Move accessibility focus to the first group only once
            AccessibilityUtils.performAccessibility(convertView);
        }


        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every calculator row accepts clicks, so the list reports a child click for any row.
        return true;
    }
}
