/*
 * Shows each ChapterTopics entry as one chapters_item_row whose only content is the topic title,
 * one row for each entry in the list.
 */
package com.mivonia.professionalChinese.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.model.ChapterTopics;

import java.util.List;

/**
 * Adapter for loading values to Lab Values section
 * 
 */
public class LabValuesAdapter extends ArrayAdapter<ChapterTopics> {

	private List<ChapterTopics> itemList;
	private Activity mContext;
	private LayoutInflater inflater;

	public LabValuesAdapter(Activity context, List<ChapterTopics> values) {
		// The same list is handed to ArrayAdapter and also kept in itemList, which getCount and
		// getView read from.
		super(context, R.layout.chapters_item_row, values);
		this.itemList = values;
		this.mContext = context;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		int count = 0;
		if (itemList != null) {
			count = itemList.size();
		}
		return count;

	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder mViewHolder = null;
		if (view == null) {
			// attachToRoot is false because the list view attaches the row itself.
			view = inflater.inflate(R.layout.chapters_item_row, parent, false);
			mViewHolder = new ViewHolder();
			// The title is shown in the view with the mTvOrderNumber id.
			mViewHolder.mLabValuesName = (TextView) view
					.findViewById(R.id.mTvOrderNumber);
			view.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) view.getTag();
		}
		// Each position must be within 0..getCount()-1, because the list is read without a bounds
		// check.
		ChapterTopics sectionData = itemList.get(position);
		mViewHolder.mLabValuesName.setText(sectionData.getTitle());
		return view;
	}

	class ViewHolder {
		private TextView mLabValuesName;
	}

}
