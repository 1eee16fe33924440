/*
 * Shows a list of ChapterTopics as rows, each row a single text view holding the topic's title.
 * The constructor passes the list to ArrayAdapter and also keeps its own reference, which getCount
 * and getView read directly. Rows are recycled through a ViewHolder stored as the row's tag, so
 * the text view is looked up once per inflated row.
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

public class BmNavigationChapterAdapter extends ArrayAdapter<ChapterTopics> {

    private Activity mContext;
    private List<ChapterTopics> itemList;
    private LayoutInflater inflater;

    public BmNavigationChapterAdapter(
            Activity context, List<ChapterTopics> itemList) {
        super(context, R.layout.content_chapters_row, itemList);
        this.itemList = itemList;
        mContext = context;
        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list gives a count of zero, so the list shows no rows instead of failing.
        if (itemList != null)
            return itemList.size();
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        // Only a new row is inflated and gets a new holder; a recycled row reuses the holder
        // already stored in its tag.
        if (convertView == null) {

            convertView = inflater
                    .inflate(R.layout.content_chapters_row, parent, false);
            holder = new ViewHolder();
            holder.mChapterName = (TextView) convertView.findViewById(R.id.mTvOrderNumber);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ChapterTopics chapterTopics = (ChapterTopics) itemList.get(position);
        holder.mChapterName.setText(chapterTopics.getTitle());
        return convertView;
    }

    /**
     * Caches the row's title view so that recycled rows skip findViewById.
     */
    class ViewHolder {

        private TextView mChapterName;

    }
}
