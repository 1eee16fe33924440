/*
 * Shows a flat list of ChapterTopics titles, one chapters_item_row per item. Each row keeps a
 * ViewHolder in its tag, so recycled rows skip the findViewById lookup. The row at position 0 is
 * passed to AccessibilityUtils.performAccessibility each time it is bound.
 */
package com.mivonia.professionalChinese.ui.resources.adapter;

import android.app.Activity;
import android.app.Service;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.model.ChapterTopics;
import com.mivonia.professionalChinese.utils.AccessibilityUtils;

import java.util.List;

public class LabValuesAdapter extends ArrayAdapter<ChapterTopics> {

    private LayoutInflater inflater;
    private List<ChapterTopics> itemList;

    public LabValuesAdapter(Activity context, List<ChapterTopics> nurseResponses) {
        super(context, R.layout.chapters_item_row, nurseResponses);
        this.itemList = nurseResponses;
        inflater = (LayoutInflater) context.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Reads the list given to the constructor, so a null list gives an empty adapter instead of a
     * crash.
     */
    public int getCount() {
        if (itemList != null) {
            return itemList.size();
        } else {
            return 0;
        }
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;
        if (view == null) {
            // Passing parent with false applies the parent's layout params without attaching the
            // row, which the list does itself.
            view = inflater.inflate(R.layout.chapters_item_row, parent, false);
            holder = new ViewHolder();
            holder.mLabValuesName = view.findViewById(R.id.mTvOrderNumber);
            view.setTag(holder);
        } else {
            // Recycled rows were all created in the branch above, so their tag is always a
            // ViewHolder.
            holder = (ViewHolder) view.getTag();
        }
        ChapterTopics item = itemList.get(position);
        holder.mLabValuesName.setText(item.getTitle());

        if (position == 0) {
            AccessibilityUtils.performAccessibility(view);

        }
        return view;
    }

    class ViewHolder {

        private TextView mLabValuesName;
    }
}
