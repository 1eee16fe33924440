/*
 * Shows a list of favorite items held in five parallel lists of names, URLs, sections, categories
 * and types, all read by the same row position. A section header appears on the first row of each
 * run of equal types. Tapping a row saves that item as a Favorite1Items under the "Favorite3" key
 * and pops the fragment back stack. The header positions are worked out once, on the first getView
 * call, so the type list should already be grouped by type and fully filled in by then.
 */
package com.mivonia.professionalChinese.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.model.Favorite1Items;
import com.mivonia.professionalChinese.utils.StorageUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter for loading values to favorites section of Home View
 * 
 */
public class HomeFavoriteAdapter3 extends ArrayAdapter<String> {

	/**
	 * Parallel lists: index i in each one describes the same favorite, so all five need the same
	 * length as itemList.
	 */
	private List<String> itemList, urlList, sectionList, categoryList,
			typeList;
	private Activity mContext;
	private LayoutInflater inflater;
	private StorageUtil mStore;
	/**
	 * Maps a row position to the header text shown above that row; stays null until the first
	 * getView call fills it.
	 */
	private Map<Integer, String> titleMap;

	public HomeFavoriteAdapter3(Activity context, List<String> values,
			List<String> urls, List<String> sections, List<String> categories,
			List<String> types) {
		super(context, R.layout.home_fav_item_row, values);
		this.itemList = values;
		this.urlList = urls;
		this.sectionList = sections;
		this.categoryList = categories;
		this.typeList = types;
		this.mContext = context;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A failure in getInstance is caught and printed, so the adapter is still built.
		try {
			mStore = StorageUtil.getInstance(mContext.getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public int getCount() {
		// A null item list counts as zero rows rather than throwing.
		int count = 0;
		if (itemList != null) {
			count = itemList.size();
		}
		return count;

	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		ViewHolder mViewHolder = null;
		// Final copy so the click listener can read the position it was bound with.
		final int pos = position;
		if (view == null) {
			view = inflater.inflate(R.layout.home_fav_item_row, parent, false);
			mViewHolder = new ViewHolder();
			mViewHolder.mTopicname = (TextView) view
					.findViewById(R.id.mTopicname);
			mViewHolder.sectionTitleText = (TextView) view
					.findViewById(R.id.sectionTitleText);
			mViewHolder.mTypename = (TextView) view.findViewById(R.id.mType);
			mViewHolder.mLLFavItem = (LinearLayout) view
					.findViewById(R.id.mLLFavItem);
			view.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) view.getTag();
		}

		// Section headers are shown at the first position of each type
		if (titleMap == null) {
			titleMap = new HashMap<Integer, String>();
			String temp = "";
			for (int i = 0; i < typeList.size(); i++) {
				// A header goes wherever the type differs, ignoring case, from the row before it.
				// For example, types [A, a, B, A] give headers at 0 ("A"), 2 ("B") and 3 ("A").
				if (!temp.equalsIgnoreCase(typeList.get(i))) {
					titleMap.put(i, typeList.get(i));
					temp = typeList.get(i);
				}
			}
		}

		mViewHolder.mTopicname.setText(itemList.get(pos));
		String catName = categoryList.get(pos);
		// For audio categories that contain a slash, only the text before the first slash is kept,
		// so "X/Y" shows as "X".
		if (catName.contains(mContext.getString(R.string.audio))
				&& catName.contains("/")) {
			catName = catName.substring(0, catName.indexOf("/"));
		}

		if (titleMap.containsKey(position)) {
			mViewHolder.sectionTitleText.setVisibility(View.VISIBLE);
			mViewHolder.sectionTitleText.setText(titleMap.get(position));
		} else {
			mViewHolder.sectionTitleText.setVisibility(View.GONE);
		}

		// Medical topic rows show "section - category" using the full category text, not the
		// trimmed catName.
		if (typeList.get(pos).equals(mContext.getString(R.string.medical_topics)))
			mViewHolder.mTypename.setText(sectionList.get(pos) + " - "
					+ categoryList.get(pos));
		else
			mViewHolder.mTypename.setText(catName);

		// The listener is set again on every bind, so a recycled row acts on its current position.
		mViewHolder.mLLFavItem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View position) {
				Favorite1Items fav = new Favorite1Items();
				fav.setUrl(urlList.get(pos));
				fav.setName(itemList.get(pos));
				fav.setType(categoryList.get(pos));
				// The type set just above is always replaced: resources rows keep the category,
				// and every other row stores its type.
				if (typeList.get(pos).equals(mContext.getString(R.string.resources)))
					fav.setType(categoryList.get(pos));
				else
					fav.setType(typeList.get(pos));

				mStore.putObject("Favorite3", fav);
				mContext.getFragmentManager().popBackStack();

			}
		});

		return view;
	}

	class ViewHolder {
		private TextView mTopicname;
		private TextView sectionTitleText;
		private TextView mTypename;
		private LinearLayout mLLFavItem;
	}

}
