/*
 * Expandable list adapter with string group headers and, for each group, a list of MediaResponse
 * children looked up by group index. Headers and child titles are rendered from HTML. When
 * isSection is true, each header shows an expand or collapse icon and color that follow its state.
 * Otherwise every group is expanded as its header is drawn, and the header has no icon.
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
import com.mivonia.professionalChinese.model.MediaResponse;

import java.util.HashMap;
import java.util.List;

public class ResourceImageAdapter extends BaseExpandableListAdapter {

	private Context resImgAdapterContext;
	private List<String> resImgAdapterListDataHeader; // header titles
	/**
	 * Keyed by group position, not by header text, so key i must match
	 * resImgAdapterListDataHeader.get(i).
	 */
	private HashMap<Integer, List<MediaResponse>> resImgAdapterListDataChild;
	/**
	 * Chooses between the toggling header style and the always-expanded style.
	 */
	private boolean resImgAdapterIsSection = false;

	public ResourceImageAdapter(Context context, List<String> listDataHeader,
			HashMap<Integer, List<MediaResponse>> listChildData,
			boolean isSection) {
		this.resImgAdapterContext = context;
		this.resImgAdapterListDataHeader = listDataHeader;
		this.resImgAdapterListDataChild = listChildData;
		this.resImgAdapterIsSection = isSection;
	}

	@Override
	public Object getChild(int groupPosition, int childPosititon) {
		// There is no null guard here, unlike getChildrenCount, so only groups that have an entry
		// can be asked for children.
		return this.resImgAdapterListDataChild.get(groupPosition).get(
				childPosititon);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// IDs are plain positions, which is why hasStableIds returns false.
		return childPosition;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		MediaResponse responseChild = (MediaResponse) getChild(groupPosition,
				childPosition);
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this.resImgAdapterContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (infalInflater != null) {
				// Inflated with no parent; the lint warning is suppressed by the annotation above.
				convertView = infalInflater.inflate(R.layout.list_item, null);
				convertView.setTag(responseChild);
			}
		}

		// If the inflater service returned null and no view was recycled, nothing is bound and
		// null is returned.
		if (null != convertView) {
			TextView txtListChild = (TextView) convertView
					.findViewById(R.id.lblListItem);
			txtListChild.setText(Html.fromHtml(responseChild.getTitle()));
		}
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<MediaResponse> children = this.resImgAdapterListDataChild
				.get(groupPosition);
		// A group with no map entry reports zero children rather than failing.
		return children != null ? children.size() : 0;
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

	@SuppressLint("InflateParams")
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		String headerTitle = (String) getGroup(groupPosition);
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this.resImgAdapterContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (infalInflater != null) {
				convertView = infalInflater.inflate(R.layout.list_group, null);
				convertView.setTag(headerTitle);
			}
		}

		if (null != convertView) {
			TextView lblListHeader = (TextView) convertView
					.findViewById(R.id.lblListHeader);
			lblListHeader.setText(Html.fromHtml(headerTitle));
			// The child count lets an empty group keep the collapsed look even when it is
			// expanded.
			int count = getChildrenCount(groupPosition);
			if (resImgAdapterIsSection) {
				// Only a group that is expanded and has children gets the expand icon and the
				// highlight color. All other groups get the collapse icon and the other color.
				if (isExpanded && count > 0) {
					lblListHeader.setTextColor(Color.parseColor("#0076a3"));
					lblListHeader.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.expand, 0, 0, 0);
				} else {
					lblListHeader.setTextColor(Color.parseColor("#727577"));
					lblListHeader.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.collapse, 0, 0, 0);
				}
			} else {
				// Groups without sections are always shown expanded
				((ExpandableListView) parent).expandGroup(groupPosition);
				// The drawables are cleared so a recycled header shows no icon. The cast assumes
				// the parent is an ExpandableListView, and expandGroup runs each time the header
				// is drawn.
				lblListHeader
						.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
		}

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Positions shift when the data changes, so the IDs are not stable.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child can be selected, so item clicks reach the list's child click handling.
		return true;
	}
}
