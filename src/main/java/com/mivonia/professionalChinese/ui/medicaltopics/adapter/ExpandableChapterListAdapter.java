/*
 * Feeds an expandable list whose groups are Chapters objects shown by title and whose children are
 * ChapterTopics shown by title. Children are looked up in a map keyed by group position. Each
 * bound row, group or child, carries its model object as its view tag, so code that holds only the
 * view can get the item from it. Group headers change color and icon depending on whether the
 * group is open and has children.
 */
package com.mivonia.professionalChinese.ui.medicaltopics.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.model.ChapterTopics;
import com.mivonia.professionalChinese.model.Chapters;

import java.util.HashMap;
import java.util.List;

/**
 * This Adapter is used to display the list of chapters dynamically in child list
 */
public class ExpandableChapterListAdapter extends BaseExpandableListAdapter {

    //Initialize variable
    private Context _context;
    private List<Chapters> _listDataHeader;
    /**
     * Keyed by group position; the keys must match indexes in the header list.
     */
    private HashMap<Integer, List<ChapterTopics>> _listDataChild;

    //Constructor
    public ExpandableChapterListAdapter(Context context, List<Chapters> listDataHeader,
                                        HashMap<Integer, List<ChapterTopics>> listChildData) {
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;

    }

    @Override
    public Object getChild(int groupPosition, int childPosTition) {
        // Reads the group's child list from the map by position, then takes the item at the given
        // index within it.
        return this._listDataChild.get(groupPosition).get(childPosTition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {

        ChapterTopics chapterTopics = (ChapterTopics) getChild(groupPosition, childPosition);
        View view = convertView;
        if (view == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = infalInflater.inflate(R.layout.list_item, null);
        }

        // The tag is set on every bind, not only on inflation, so a recycled row always carries
        // the item it currently shows.
        view.setTag(chapterTopics);
        TextView txtListChild = (TextView) view
                .findViewById(R.id.lblListItem);
        txtListChild.setText(chapterTopics.getTitle());
        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A missing map entry counts as zero children, which also keeps that header in its
        // collapsed look.
        List<ChapterTopics> childii = this._listDataChild.get(groupPosition);
        return childii != null ? childii.size() : 0;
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
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {

        Chapters chapterObj = (Chapters) getGroup(groupPosition);
        String headerTitle = chapterObj.getTitle();
        View view = convertView;

        if (view == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = infalInflater.inflate(R.layout.list_group, null);
        }
        // The whole Chapters object is kept on the header view, not just its title.
        view.setTag(chapterObj);
        TextView lblListHeader = (TextView) view
                .findViewById(R.id.lblListHeader);
        lblListHeader.setText(headerTitle);
        int count = getChildrenCount(groupPosition);
        // Example: an open group with 3 topics gets #0076a3 text and the expand icon, while an
        // open group with 0 topics, or any closed group, gets #727577 text and the collapse icon.
        if (isExpanded && count > 0) {
            lblListHeader.setTextColor(Color.parseColor("#0076a3"));
            lblListHeader.setCompoundDrawablesWithIntrinsicBounds(R.drawable.expand, 0, 0, 0);

        } else {
            lblListHeader.setTextColor(Color.parseColor("#727577"));
            lblListHeader.setCompoundDrawablesWithIntrinsicBounds(R.drawable.collapse, 0, 0, 0);

        }
        return view;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are only positions, so they do not follow an item when the lists change.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}

//Class Ended
