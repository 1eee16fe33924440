/*
 * Feeds an expandable list where each group is a header string and each group's children are
 * CalculatorsModel items, shown by their titles with HTML markup rendered. Children are found by
 * using the group's position as the key into the child map, so the map keys must line up with the
 * header list indexes. Group rows follow one of two modes fixed at construction. In section mode
 * they are colored and given an icon by their expanded state; otherwise each group is expanded as
 * soon as it is drawn and shown without an icon.
 */
package com.mivonia.professionalChinese.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.model.CalculatorsModel;

import java.util.HashMap;
import java.util.List;

/**
 * This Adapter is used to display the list of items dynamically in child list
 */
public class CalculatorsAdapter extends BaseExpandableListAdapter {

    //Initialization
    private List<String> resImgAdapterListDataHeader;
    /**
     * Chooses the header mode in getGroupView: true gives a color and icon that depend on state,
     * false forces each drawn group open.
     */
    private boolean resImgAdapterIsSection = false;

    private Context resImgAdapterContext;
    /**
     * Keyed by group position, not by header text; a position with no entry counts as zero
     * children in getChildrenCount.
     */
    private HashMap<Integer, List<CalculatorsModel>> resImgAdapterListDataChild;

    //Constructor
    public CalculatorsAdapter(Context context, List<String> listDataHeader,
                                   HashMap<Integer, List<CalculatorsModel>> listChildData,
                                   boolean isSection) {
        this.resImgAdapterContext = context;
        this.resImgAdapterListDataHeader = listDataHeader;
        this.resImgAdapterListDataChild = listChildData;
        this.resImgAdapterIsSection = isSection;
    }

    /**
     * Reads the group's child list from the map by position, then takes the item at the given
     * index within it.
     */
    @Override
    public Object getChild(int groupPosition, int childPosTition) {
        return this.resImgAdapterListDataChild.get(groupPosition).get(childPosTition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are only the index within the group, which is why hasStableIds reports false.
        return childPosition;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {

        CalculatorsModel calculatorsModel = (CalculatorsModel) getChild(groupPosition, childPosition);
        View view = convertView;
        if (view == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.resImgAdapterContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // getSystemService can return null; then no view is built and this method returns
            // null.
            if (infalInflater != null) {
                view = infalInflater.inflate(R.layout.list_item, null);
                // The tag is set only when the view is first inflated, so a recycled view keeps
                // the item it was first built for.
                view.setTag(calculatorsModel);
            }
        }

        if (view != null) {
            TextView txtListChild = (TextView) view
                    .findViewById(R.id.lblListItem);
            // Html.fromHtml renders tags inside the title, so a title such as "H<sub>2</sub>O"
            // shows as formatted text rather than markup.
            txtListChild.setText(Html.fromHtml(calculatorsModel.getTitle()));

        }
        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<CalculatorsModel> childii = this.resImgAdapterListDataChild.get(groupPosition);
        return childii != null ? childii.size() : 0;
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

    @Override
    @SuppressLint("InflateParams")
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {

        final String headerTitle = (String) getGroup(groupPosition);
        View view = convertView;

        if (view == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.resImgAdapterContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (infalInflater != null) {
                view = infalInflater.inflate(R.layout.list_group, null);
                view.setTag(headerTitle);

            }
        }

        if (view != null) {
            TextView lblListHeader = (TextView) view
                    .findViewById(R.id.lblListHeader);
            lblListHeader.setText(Html.fromHtml(headerTitle));
            // The child count decides the expanded look: an expanded group with zero children
            // still gets the collapsed color and icon.
            int count = getChildrenCount(groupPosition);
            if (resImgAdapterIsSection) {
                if (isExpanded && count > 0) {
                    lblListHeader.setTextColor(Color.parseColor("#0076a3"));
                    lblListHeader.setCompoundDrawablesWithIntrinsicBounds(R.drawable.expand, 0, 0, 0);

                } else {
                    lblListHeader.setTextColor(Color.parseColor("#727577"));
                    lblListHeader.setCompoundDrawablesWithIntrinsicBounds(R.drawable.collapse, 0, 0, 0);

                }
            } else {
                // Outside section mode the parent is cast to ExpandableListView and the group is
                // expanded again on every draw, so it does not stay collapsed.
                ExpandableListView mExpandableListView = (ExpandableListView) parent;
                mExpandableListView.expandGroup(groupPosition);
                lblListHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);


            }
        }
        return view;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
