/*
 * Lists audio items, each with a favorite toggle icon. Favorites are stored in StorageUtil as
 * three parallel string lists (category, title, file path) that are read once in the constructor.
 * Tapping the icon adds the item or removes it. A removal also clears any of the three Favorite
 * slots with the same name, deletes matching shortcut entries and adjusts "pinnedCount". After
 * every tap the favorite lists are written back and notifyDataSetChanged redraws the icons. Items
 * are matched by title, so audios that share a title share one favorite state.
 */
package com.mivonia.professionalChinese.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivonia.professionalChinese.ProfessionalApplication;
import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.config.Configuration;
import com.mivonia.professionalChinese.model.Favorite1Items;
import com.mivonia.professionalChinese.model.MediaResponse;
import com.mivonia.professionalChinese.utils.StorageUtil;

import java.io.File;
import java.util.List;

public class ResourceAudioAdapter extends ArrayAdapter<MediaResponse> {

	private List<MediaResponse> itemList;
	private Activity mContext;
	private LayoutInflater inflater;
	
	private StorageUtil mStore;
	/**
	 * Parallel lists that must stay index-aligned: the title list decides membership, and its
	 * index picks the matching entry in the other two.
	 */
	private List<String> favResource_TopicList, favResource_UrlList,
			favResource_CategoryList;
	
	/**
	 * Shortcut lists, also index-aligned. Entries are removed only when their title matches a
	 * removed audio favorite.
	 */
	private List<String> shortcut_TopicList, shortcut_UrlList,
	shortcut_SectionList, shortcut_ChapterList;
	
	/**
	 * Read once in the constructor. On removal, their names are compared with the title being
	 * removed.
	 */
	private Favorite1Items favorite1 = null,favorite2 = null,favorite3 = null;

	public ResourceAudioAdapter(Activity context, List<MediaResponse> values) {
		super(context, R.layout.audios_item_row, values);
		this.itemList = values;
		this.mContext = context;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mStore = StorageUtil.getInstance(mContext.getApplicationContext());
		favResource_CategoryList = mStore
				.getListString("resourceCategoryName_fav");
		favResource_TopicList = mStore.getListString("resourceTopicName_fav");
		favResource_UrlList = mStore.getListString("resourceTopicUrl_fav");
		
		shortcut_TopicList = mStore.getListString("medicalTopicName_shortcuts");
		shortcut_UrlList = mStore.getListString("medicalTopicUrl_shortcuts");
		shortcut_SectionList = mStore.getListString("medicalSectionName_shortcuts");
		shortcut_ChapterList = mStore.getListString("medicalChapterName_shortcuts");
		
		favorite1 = (Favorite1Items) mStore.getObject("Favorite1", Favorite1Items.class);
		favorite2 = (Favorite1Items) mStore.getObject("Favorite2", Favorite1Items.class);
		favorite3 = (Favorite1Items) mStore.getObject("Favorite3", Favorite1Items.class);
		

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
			view = inflater.inflate(R.layout.audios_item_row, parent, false);
			mViewHolder = new ViewHolder();
			mViewHolder.mAudioName = (TextView) view
					.findViewById(R.id.mTvAudioName);
			mViewHolder.mIvDownload = (ImageView) view
					.findViewById(R.id.mIvDownload);
			view.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) view.getTag();
		}
		// Final copies so the click listener can reach this row's holder and item.
		final ViewHolder viewHolder = mViewHolder;
		final MediaResponse media = itemList.get(position);
		mViewHolder.mAudioName.setText(media.getTitle());
		// The icon state comes from membership of the title in the favorite title list.
		if (favResource_TopicList.contains(media.getTitle())) {
			mViewHolder.mIvDownload.setImageResource(R.drawable.favorite_audio_active);
		} else {
			mViewHolder.mIvDownload.setImageResource(R.drawable.favorite_audio);
		}

		// The item is kept on the icon's tag, and the add branch reads it back from the clicked
		// view.
		mViewHolder.mIvDownload.setTag(media);

		// Toggles the audio in the favorites list
		mViewHolder.mIvDownload.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v ) {
				if (!favResource_TopicList.contains(media.getTitle())) {
					viewHolder.mIvDownload.setImageResource(R.drawable.favorite_audio_active);

					// Favorited audio paths point into a directory under
					// ProfessionalApplication.filesDirectory, which is created if it does not
					// exist.
					File storedPath = new File(
							ProfessionalApplication.filesDirectory,
							Configuration.VERSION2);
					if (!storedPath.exists())
						storedPath.mkdirs();

					 

					MediaResponse m = (MediaResponse) v.getTag();
					String fileName = m.getUrl();
					fileName = fileName.substring(fileName.indexOf("~"),
							fileName.length());
					fileName = storedPath.getAbsolutePath() + "/" + fileName;

					
					// The three lists are appended together so the new favorite has the same index
					// in each.
					favResource_TopicList.add(m.getTitle());
					favResource_UrlList.add(fileName);
					favResource_CategoryList
							.add(mContext.getString(R.string.audio));
				} else {
					viewHolder.mIvDownload.setImageResource(R.drawable.favorite_audio);
					
					// Remove Replicated Data
					
					int index = -1; 
				    // One index from the title list is used for removal in all three favorite
				    // lists.
				    index = favResource_TopicList.indexOf(media.getTitle());
				    if(index != -1){
				    	// A Favorite slot whose name matches the removed title is cleared by
				    	// storing null under its key.
				    	if(favorite1.getName() != null && favorite1.getName().equals(favResource_TopicList.get(index))){
				    		mStore.putObject("Favorite1", null);
				    	}
				    	if(favorite2.getName() != null && favorite2.getName().equals(favResource_TopicList.get(index))){
				    		mStore.putObject("Favorite2", null);
				    	}
				    	if(favorite3.getName() != null && favorite3.getName().equals(favResource_TopicList.get(index))){
				    		mStore.putObject("Favorite3", null);
				    	}
				    
				    	favResource_CategoryList.remove(index);
				    	favResource_TopicList.remove(index);
				    	favResource_UrlList.remove(index);
				    }
				    
				    if(shortcut_TopicList != null && shortcut_TopicList.size() != 0){
				    	index = shortcut_TopicList.indexOf(media.getTitle());
					    if(index != -1){
					    	// The first pinnedCount shortcuts count as pinned, so the count drops
					    	// only when the removed entry is among them. With a count of 3,
					    	// removing index 1 gives 2, while removing index 5 leaves it at 3.
					    	int val = mStore.getInt("pinnedCount");
					    	if(index < val){
					    		val = val - 1;
					    		mStore.setInt("pinnedCount", val);
					    	}
					    	shortcut_TopicList.remove(index);
					    	shortcut_UrlList.remove(index);
					    	shortcut_SectionList.remove(index);
					    	shortcut_ChapterList.remove(index);
					    	
					    	// The shortcut lists are saved only when an entry was actually
					    	// removed.
					    	mStore.putListString("medicalTopicUrl_shortcuts", shortcut_UrlList);
					    	mStore.putListString("medicalTopicName_shortcuts", shortcut_TopicList);
					    	mStore.putListString("medicalSectionName_shortcuts", shortcut_SectionList);
					    	mStore.putListString("medicalChapterName_shortcuts", shortcut_ChapterList);
					    
					    }
				    }
				
					
				}
				// The favorite lists are saved after both adding and removing.
				mStore.putListString("resourceCategoryName_fav",
						favResource_CategoryList);
				mStore.putListString("resourceTopicName_fav",
						favResource_TopicList);
				mStore.putListString("resourceTopicUrl_fav",
						favResource_UrlList);

				// Redraws the rows so every icon matches the updated lists.
				notifyDataSetChanged();
			}
		});

		return view;
	}

	class ViewHolder {
		private TextView mAudioName;
		private ImageView mIvDownload;
	}
}
