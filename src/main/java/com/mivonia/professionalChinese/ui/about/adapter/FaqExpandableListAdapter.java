/*
 * Feeds an ExpandableListView with FAQ entries: each group is a question string from the header
 * list, and its children are the answer strings stored in the map under that same question. Group
 * and child views are inflated from list_group and list_item on first use and reused afterwards
 * through convertView. Answers are rendered as HTML with MyTagHandler. A tapped link is passed to
 * the owning FAQFragment's callAlertDialog instead of being opened here.
 */
package com.mivonia.professionalChinese.ui.about.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.ui.about.FAQFragment;
import com.mivonia.professionalChinese.utils.MyTagHandler;
import com.mivonia.professionalChinese.utils.TextViewLinkHandler;

import java.util.HashMap;
import java.util.List;

/**
 * FAQ questions as groups and their HTML answers as children. Children are keyed by the question
 * text. A link tapped in an answer goes to FAQFragment.callAlertDialog.
 */
public class FaqExpandableListAdapter extends BaseExpandableListAdapter {

    /**
     * Used only to reach the layout inflater service.
     */
    private FragmentActivity mContext;
    /**
     * Receives every link tapped inside an answer.
     */
    private FAQFragment mFaqFragment;
    private List<String> _listDataHeader;
    /**
     * A group's children are found by using its header string as the key into this map.
     */
    private HashMap<String, List<String>> _listDataChild;

    public FaqExpandableListAdapter(FragmentActivity context, FAQFragment faqFragment, List<String> listDataHeader,
                                    HashMap<String, List<String>> listChildData, FragmentManager fragmentManager) {
        this.mContext = context;
        this.mFaqFragment = faqFragment;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Two-step lookup: the position gives the question text, and the question text gives its
        // answer list.
        return this._listDataChild.get(this._listDataHeader.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which matches hasStableIds reporting false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final String childText = (String) getChild(groupPosition, childPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the list does not apply the layout_ parameters of the
            // layout's root.
            convertView = infalInflater.inflate(R.layout.list_item, null);
        }
        TextView txtListChild = convertView.findViewById(R.id.lblListItem);
        // Parses the answer as HTML each time the row is bound; MyTagHandler is handed the tags
        // the framework parser does not handle itself.
        txtListChild.setText(Html.fromHtml(childText, null, new MyTagHandler()));
        // A new movement method is set on every bind, so a reused row still reports its links
        // through this adapter's fragment.
        txtListChild.setMovementMethod(new TextViewLinkHandler() {
            @Override
            public void onLinkClick(String url) {
                mFaqFragment.callAlertDialog(url);
            }
        });
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<String> list = this._listDataChild.get(this._listDataHeader.get(groupPosition));
        // A question with no entry in the map shows as a group with no children.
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
        String headerTitle = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_group, null);
        }
        TextView lblListHeader = convertView.findViewById(R.id.lblListHeader);
        lblListHeader.setText(headerTitle);
        // The left icon follows the expanded state: expand while open, collapse while closed.
        if (isExpanded) {
            lblListHeader.setCompoundDrawablesWithIntrinsicBounds(R.drawable.expand, 0, 0, 0);
        } else {
            lblListHeader.setCompoundDrawablesWithIntrinsicBounds(R.drawable.collapse, 0, 0, 0);
        }
        return convertView;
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
