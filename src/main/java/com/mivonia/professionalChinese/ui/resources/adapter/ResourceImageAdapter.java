/*
 * Feeds an ExpandableListView with string headers and MediaResponse children, keeping the children
 * in a map keyed by header index. Header and item titles are parsed as HTML. The isSection flag
 * picks one of two header styles. In section mode headers toggle, and their colour, icon and
 * accessibility state follow the expanded state. Otherwise each group is forced open as it is
 * drawn, its header has no icon and, in night mode, takes the bottom bar colour; the first build
 * of group 0 and each build of a first child go to AccessibilityUtils.performAccessibility.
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
import com.mivonia.professionalChinese.model.MediaResponse;
import com.mivonia.professionalChinese.utils.AccessibilityUtils;

import java.util.HashMap;
import java.util.List;

public class ResourceImageAdapter extends BaseExpandableListAdapter {

    private Context resImgAdapterContext;
    private List<String> resImgAdapterListDataHeader;
    /**
     * Entry i holds the children of header i; a missing key counts as an empty group.
     */
    private HashMap<Integer, List<MediaResponse>> resImgAdapterListDataChild;
    private boolean resImgAdapterIsSection;
    /**
     * Holds the full uiMode from the constructor, then only the night bits once a header has been
     * built; only the masked value is ever compared.
     */
    private int lastUiMode;
    private boolean isFirstTimeAccessibility = true;

    public ResourceImageAdapter(Context context, List<String> listDataHeader, HashMap<Integer, List<MediaResponse>> listChildData, boolean isSection) {
        this.resImgAdapterContext = context;
        this.resImgAdapterListDataHeader = listDataHeader;
        this.resImgAdapterListDataChild = listChildData;
        this.resImgAdapterIsSection = isSection;
        Configuration config = resImgAdapterContext.getResources().getConfiguration();
        lastUiMode = config.uiMode;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        return this.resImgAdapterListDataChild.get(groupPosition).get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    @SuppressLint({"InflateParams", "ResourceType"})
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final MediaResponse childText = (MediaResponse) getChild(groupPosition, childPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.resImgAdapterContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (infalInflater != null) {
                convertView = infalInflater.inflate(R.layout.list_item, null);
                convertView.setTag(childText);

            }
        }
        // Guards the case where the system returns no inflater and there is no recycled row to
        // reuse.
        if (convertView != null) {
            TextView txtListChild = convertView.findViewById(R.id.lblListItem);
            txtListChild.setText(Html.fromHtml(childText.getTitle()));
        }


        // Runs on every bind of a group's first child, not just once.
        if (childPosition == 0) {
            AccessibilityUtils.performAccessibility(convertView);
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<MediaResponse> list = this.resImgAdapterListDataChild.get(groupPosition);
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.resImgAdapterListDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.resImgAdapterListDataHeader.size();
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
            LayoutInflater infalInflater = (LayoutInflater) this.resImgAdapterContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (infalInflater != null) {
                convertView = infalInflater.inflate(R.layout.list_group, null);
                convertView.setTag(headerTitle);

            }
        }
        if (convertView != null) {
            TextView lblListHeader = convertView.findViewById(R.id.lblListHeader);
            lblListHeader.setText(Html.fromHtml(headerTitle));
            int count = getChildrenCount(groupPosition);
            // Masking keeps only the night bits: for example, uiMode 0x21 (normal type, night yes)
            // & 0x30 gives 0x20, which equals UI_MODE_NIGHT_YES.
            lastUiMode = (resImgAdapterContext.getResources().getConfiguration().uiMode) & Configuration.UI_MODE_NIGHT_MASK;
            if (lastUiMode == Configuration.UI_MODE_NIGHT_YES) { // Night mode
                // In night mode section headers keep their layout background; only non-section
                // headers are recoloured.
                if (!resImgAdapterIsSection) {
                    lblListHeader.setBackgroundColor(resImgAdapterContext.getResources().getColor(R.color.bottomBarColor));

                }
            }
            // In non-section mode the else branch expands each group as its header is drawn, which
            // needs parent to be an ExpandableListView, and it clears the icon since those groups
            // never toggle.
            if (resImgAdapterIsSection) {
                // An expanded group with no children is styled the same as a collapsed one.
                if (isExpanded && count > 0) {
                    lblListHeader.setTextColor(resImgAdapterContext.getResources().getColor
                            (R.color.colorHighlightSelectText));

                    lblListHeader.setCompoundDrawablesWithIntrinsicBounds(R.drawable.expand, 0, 0, 0);
                    // Passes the title and expanded state so the header's accessibility text
                    // tracks the toggle.
                    AccessibilityUtils.setAccessibilityExpandOrCollapse(lblListHeader, headerTitle, true);
                } else {
                    lblListHeader.setTextColor(resImgAdapterContext.getResources().getColor
                            (R.color.colorHighlightUnSelectText));

                    lblListHeader.setCompoundDrawablesWithIntrinsicBounds(R.drawable.collapse, 0, 0, 0);
                    AccessibilityUtils.setAccessibilityExpandOrCollapse(lblListHeader, headerTitle, false);
                }
            } else {
                ((ExpandableListView) parent).expandGroup(groupPosition);
                lblListHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
        // The flag makes this a one-time call for the first header, unlike the per-bind call for
        // first children.
        if (isFirstTimeAccessibility && groupPosition == 0) {
            isFirstTimeAccessibility = false;
            AccessibilityUtils.performAccessibility(convertView);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, which move when the data changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
