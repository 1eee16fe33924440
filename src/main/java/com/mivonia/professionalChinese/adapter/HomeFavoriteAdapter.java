/*
 * Fills a sectioned ListView with favorites of several types and lets the user pick one for the
 * first home favorite slot. Five parallel lists are indexed by row position. Section headers are
 * computed once from typeList on the first getView. Tapping a row stores a Favorite1Items under
 * "Favorite1" and pops the fragment back stack.
 */
package com.mivonia.professionalChinese.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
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
 * Lists favorites to choose from for the first home favorite slot
 **/
public class HomeFavoriteAdapter extends ArrayAdapter<String> {
    /**
     * Parallel lists where index i in each describes the same row; typeList sets the sections, and
     * categoryList and sectionList set the subtitle.
     */
    private List<String> itemList;
    private List<String> categoryList;
    private List<String> urlList;
    private List<String> sectionList;
    private List<String> typeList;
    private Activity mContext;
    private LayoutInflater inflater;
    private StorageUtil mStore;
    /**
     * Maps the first row of each run of equal types to that type's name. It is built lazily and is
     * not rebuilt if the lists change later.
     */
    private Map<Integer, String> titleMap=null;

    public HomeFavoriteAdapter(Activity context,
                               List<String> itemListName, List<String> urlListName, List<String> sectionList, List<String> categoryListName,
                               List<String> typeListName) {
        super(context, R.layout.home_fav_item_row, itemListName);
        itemList = itemListName;
        urlList = urlListName;
        this.sectionList = sectionList;
        categoryList = categoryListName;
        typeList = typeListName;
        mContext = context;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        try {
            mStore = StorageUtil.getInstance(mContext.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        // A null item list counts as empty.
        return (itemList != null) ? itemList.size() : 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // Recycled rows reuse the holder stored in the view's tag instead of looking up views
        // again.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.home_fav_item_row, parent, false);

            holder.mTopicname = (TextView) view.findViewById(R.id.mTopicname);
            holder.sectionTitleText = (TextView) view.findViewById(R.id.sectionTitleText);
            holder.mTypename = (TextView) view.findViewById(R.id.mType);
            holder.mLLFavItem = (LinearLayout) view.findViewById(R.id.mLLFavItem);

            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Section titles go on the first row of each run of equal types
        if(titleMap==null)
        {
            // Runs are compared ignoring case. For example, types [Videos, videos, Audio, Videos]
            // give {0: Videos, 2: Audio, 3: Videos}.
            titleMap= new HashMap<>();
            String monitor="";
            for (int i=0;i<typeList.size();i++)
            {
                if (!monitor.equalsIgnoreCase(typeList.get(i))){
                    titleMap.put(i,typeList.get(i));
                    monitor=typeList.get(i);
                }
            }
        }

        holder.mTopicname.setText(itemList.get(position));
        String typeName = null;

            // A category containing the audio label and a slash is cut at the first slash, so
            // "A/B" shows as "A".
            typeName = categoryList.get(position);
            if (typeName.contains(mContext.getString(R.string.audio)) && typeName.contains("/"))
                typeName = typeName.substring(0, typeName.indexOf("/"));
            // Visibility is set in both branches because a recycled row may still show an old
            // header.
            if (titleMap.containsKey(position)) {
                holder.sectionTitleText.setVisibility(View.VISIBLE);
                holder.sectionTitleText.setText(titleMap.get(position));
            }
            else holder.sectionTitleText.setVisibility(View.GONE);
            // Medical-topic rows show "section - category"; every other row shows the possibly
            // shortened category.
            if (typeList.get(position).equals(mContext.getString(R.string.medical_topics))){
                holder.mTypename.setText(sectionList.get(position)+" - "+categoryList.get(position));
            }else {
                holder.mTypename.setText(typeName);
            }

        holder.mLLFavItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The saved type is the category for resource rows and the row's type name
                // otherwise; the first setType is overwritten either way.
                Favorite1Items favorite = new Favorite1Items();
                favorite.setUrl(urlList.get(position));
                favorite.setName(itemList.get(position));
                favorite.setType(categoryList.get(position));
                if(typeList.get(position).equals(mContext.getString(R.string.resources))) {
                    favorite.setType(categoryList.get(position));
                } else {
                    favorite.setType(typeList.get(position));
                }

                // FavoriteVideosAdapter clears this key when a video with the same name is
                // deleted; popping the back stack returns to the previous screen.
                mStore.putObject("Favorite1", favorite);

                    //Go back to the previous fragment
                mContext.getFragmentManager().popBackStack();

            }
        });

        return view;
    }

    /**
     * Caches the row's views so recycled rows skip findViewById.
     */
    class ViewHolder {
        private TextView mTopicname, mTypename,sectionTitleText;
        private LinearLayout mLLFavItem;

    }
}
