/*
 * Lists downloaded videos, one row per VideoResponse showing its name and a delete icon. Rows are
 * recycled through a ViewHolder kept in the view's tag. A tap on the icon is passed to
 * OnVideoDeleteListener with the video and its position, and the adapter itself never changes the
 * list.
 */
package com.mivonia.professionalChinese.ui.video.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.model.VideoResponse;
import com.mivonia.professionalChinese.utils.TextViewUiHandler;

import java.util.List;

/**
 * DownloadVideoAdapter to show downloaded videos
 */
public class DownloadVideoAdapter extends ArrayAdapter<VideoResponse> {

    private LayoutInflater DownloadVideoInflater;
    /**
     * Same list handed to the superclass. getCount and getView read this reference.
     */
    private List<VideoResponse> DownloadVideoList;
    private final OnVideoDeleteListener deleteListener;

    public DownloadVideoAdapter(@NonNull Activity activity, @NonNull List<VideoResponse> list, OnVideoDeleteListener deleteListener) {
        super(activity, R.layout.dowloaded_videos_list, list);
        DownloadVideoList = list;
        DownloadVideoInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.deleteListener = deleteListener;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows instead of a failure.
        if (DownloadVideoList != null)
            return DownloadVideoList.size();
        else return 0;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            // The holder is created only for new rows and reused from the tag afterwards, so the
            // two findViewById lookups run once per row.
            convertView = DownloadVideoInflater.inflate(R.layout.downloadedvideo_item_row, viewGroup, false);
            holder = new ViewHolder();
            holder.mVideoName = convertView.findViewById(R.id.mTvOrderNumber);
            holder.Delete_Button = convertView.findViewById(R.id.deleteOption);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        VideoResponse video = DownloadVideoList.get(position);
        holder.mVideoName.setText(video.getName());
        // Replaced on every bind because the row is recycled. position is the one captured at bind
        // time.
        holder.Delete_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteListener.onDelete(video, position);
            }
        });
        // Text sizes are applied again on each bind, since a recycled row may carry earlier
        // settings.
        new TextViewUiHandler().updateTextViewSizes(convertView);
        return convertView;
    }

    class ViewHolder {
        TextView mVideoName;
        ImageView Delete_Button;
    }

    /**
     * The implementer decides what deleting means and must refresh the list itself.
     */
    public interface OnVideoDeleteListener {
        void onDelete(VideoResponse video, int position);
    }
}
