/*
 * Shows news rows with an HTML title, an HTML body whose inline images go through UrlImageGetter,
 * and a header image loaded by Picasso. Rows are recycled, so every bind sets each field again.
 * The body is cleared when it is null. When there is no image URL, any pending image request is
 * cancelled and the image is removed. Rows whose title contains "Video" hide the body text.
 */
package com.mivonia.professionalChinese.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.model.NewsMediaResponse;
import com.mivonia.professionalChinese.utils.UrlImageGetter;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class NewsAdapter extends ArrayAdapter<NewsMediaResponse> {

    private List<NewsMediaResponse> itemList;
    private Activity mContext;
    private LayoutInflater inflater;

    public NewsAdapter(Activity context, List<NewsMediaResponse> values) {
        // The same list is passed to ArrayAdapter and kept in itemList for getCount and getView.
        super(context, R.layout.news_item_row, values);
        this.itemList = values;
        this.mContext = context;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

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
            view = inflater.inflate(R.layout.news_item_row, parent, false);
            mViewHolder = new ViewHolder();
            mViewHolder.mName = (TextView) view.findViewById(R.id.mTvNirTitle);
            mViewHolder.mDate = (TextView) view.findViewById(R.id.mTvNirDate);
            mViewHolder.mContent = (TextView) view.findViewById(R.id.mTvNirContent);
            mViewHolder.ivImage = (ImageView) view.findViewById(R.id.ivNirImage);

            view.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) view.getTag();
        }
        final NewsMediaResponse sectionData = itemList.get(position);
        // The title is parsed as HTML, so tags in it are rendered rather than shown as text.
        mViewHolder.mName.setText(Html.fromHtml(sectionData.getTitle()));


        // A case-sensitive substring check. The body is still set below even when it is hidden.
        if(sectionData.getTitle().contains("Video")) {
            mViewHolder.mContent.setVisibility(View.GONE);
        } else {
            mViewHolder.mContent.setVisibility(View.VISIBLE);
        }



        if (sectionData.getBody() != null) {
            try {
                // Any exception from parsing the HTML or from the image getter is printed, and the
                // row is still returned.
                Spanned htmlSpan = Html.fromHtml(sectionData.getBody(), new UrlImageGetter(mViewHolder.mContent, mContext), null);
                mViewHolder.mContent.setText(htmlSpan);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mViewHolder.mContent.setText("");
        }
        if (sectionData.getImageUrl() != null)
            loadImage(sectionData.getImageUrl(), mViewHolder);
        else {
            // Cancelling stops a load that is still running for the row's earlier item from
            // drawing into this recycled image view.
            Picasso.with(mContext).cancelRequest(mViewHolder.ivImage);
            mViewHolder.ivImage.setImageDrawable(null);
        }

        return view;
    }

    private void loadImage(String imgUrl, ViewHolder mViewHolder) {

        try {
            // Only spaces are encoded. For example, "a b.jpg" becomes "a%20b.jpg", and every other
            // character is left unchanged.
            String params = imgUrl.replaceAll(" ", "%20");

            // The background drawable shows while the image loads and stays if the load fails.
            // Both callbacks do nothing.
            Picasso.with(mContext).load(params).placeholder(R.drawable.background).error(R.drawable.background).into(mViewHolder.ivImage, new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError() {
                }
            });
        } catch (Exception e) {
            // Exceptions raised while building the request are logged as a warning, and the row
            // keeps whatever image it had.
            Log.w("Exception", e);

        }

    }


    class ViewHolder {
        private TextView mName;
        private TextView mDate;

        private TextView mContent;

        private ImageView ivImage;

    }

}
