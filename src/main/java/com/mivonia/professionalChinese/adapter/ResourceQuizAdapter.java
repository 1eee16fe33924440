/*
 * Shows each MediaResponse as one chapters_item_row row, writing its title into the mTvOrderNumber
 * text view, and reuses rows through a ViewHolder stored in each row's tag.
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
import com.mivonia.professionalChinese.model.MediaResponse;

import java.util.List;

public class ResourceQuizAdapter extends ArrayAdapter<MediaResponse> {

    private List<MediaResponse> itemList;
    private Activity mContext;
    private LayoutInflater inflater;

    public ResourceQuizAdapter(Activity context, List<MediaResponse> files) {
        super(context, R.layout.chapters_item_row, files);
        this.itemList = files;
        mContext = context;
        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list passed to the constructor yields zero rows rather than a
        // NullPointerException.
        if (itemList != null) {
            return itemList.size();
        }
        return 0;
    }

    public View getView(final int pos, View view, ViewGroup parent) {

        ViewHolder viewHolder;
        // Only a newly inflated row looks up its text view; a recycled row takes the holder saved
        // in its tag, so findViewById is skipped while scrolling.
        if (view == null) {
            view = inflater.inflate(R.layout.chapters_item_row, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.mChapterName = (TextView) view
                    .findViewById(R.id.mTvOrderNumber);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        MediaResponse chapter = itemList.get(pos);
        viewHolder.mChapterName.setText(
                chapter.getTitle());

        return view;
    }

    class ViewHolder {
        private TextView mChapterName;
    }

}
