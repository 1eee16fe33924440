/*
 * Binds each chapter topic's title to one row of the chapter list, and reuses row views through a
 * view holder stored in the row's tag.
 */
package com.mivonia.professionalChinese.ui.tab.adapter;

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

/*****************************************************
 * Chapter adapter for tab chapter list
 *****************************************************/
public class BmNavigationChapterAdapter extends ArrayAdapter<ChapterTopics> {
    private LayoutInflater inflater;
    private List<ChapterTopics> itemList;

    public BmNavigationChapterAdapter(Activity context, List<ChapterTopics> itemList) {
        super(context, R.layout.content_chapters_row, itemList);
        this.itemList = itemList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list counts as empty rather than failing.
        return (itemList != null) ? itemList.size() : 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated, and its title view cached, only when there is no recycled view.
        // Recycled rows reuse the cached holder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.content_chapters_row, parent, false);
            holder = new ViewHolder();
            holder.mChapterName = convertView.findViewById(R.id.mTvOrderNumber);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ChapterTopics item = itemList.get(position);
        holder.mChapterName.setText(item.getTitle());
        return convertView;
    }

    /**
     * Holds the row's title view, so findViewById runs once per inflated row.
     */
    class ViewHolder {
        private TextView mChapterName;
    }
}
