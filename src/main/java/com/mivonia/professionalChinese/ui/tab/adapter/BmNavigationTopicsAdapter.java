/*
 * Feeds an expandable list with one group per subtopic, and takes each group's children from a map
 * keyed by group position. Ids are plain positions, and every group is expanded as soon as its
 * header is drawn.
 */
package com.mivonia.professionalChinese.ui.tab.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.model.ChapterSubTopics;

import java.util.HashMap;
import java.util.List;

public class BmNavigationTopicsAdapter extends BaseExpandableListAdapter {
    private Context _context;
    private List<ChapterSubTopics> _listDataHeader; // header titles
    // child data keyed by group position
    private HashMap<Integer, List<ChapterSubTopics>> _listDataChild;

    public BmNavigationTopicsAdapter(Context context, List<ChapterSubTopics> listDataHeader,
                                     HashMap<Integer, List<ChapterSubTopics>> listChildData) {
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
    }

    /**
     * Expects an entry for groupPosition. The list only asks for children when getChildrenCount is
     * above zero, and that happens only when the map has an entry.
     */
    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        return this._listDataChild.get(groupPosition).get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Inflates a row only when no recycled view is given, and stores the child item in the row's
     * tag.
     */
    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        final ChapterSubTopics childText = (ChapterSubTopics) getChild(groupPosition, childPosition);


        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.content_topic_item, null);
        }

        convertView.setTag(childText);

        TextView txtListChild = convertView
                .findViewById(R.id.lblListItem);

        txtListChild.setText(childText.getTitle());
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group with no map entry, such as a subtopic with no children, reports zero.
        List<ChapterSubTopics> childrenList = this._listDataChild.get(groupPosition);
        return childrenList != null ? childrenList.size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns the title string, not the subtopic, and getGroupView casts it back to String.
        return _listDataHeader.get(groupPosition).getTitle();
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
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.content_topic_group, null);
        }

        // Expands the group each time its header is bound, so all groups appear open. The cast
        // requires the adapter to be attached to an ExpandableListView.
        ExpandableListView mExpandableListView = null;
        mExpandableListView = ((ExpandableListView) parent);
        mExpandableListView.expandGroup(groupPosition);

        TextView lblListHeader = convertView
                .findViewById(R.id.lblListHeader);

        lblListHeader.setText(headerTitle);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so they do not stay with an item when the data changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children must be selectable for the child click listener to fire.
        return true;
    }
}
