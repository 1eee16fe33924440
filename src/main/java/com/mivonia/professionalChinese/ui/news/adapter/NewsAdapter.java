/*
 * Binds a list of NewsMediaResponse items to list rows, inflating a row only when no recycled view
 * is passed in and keeping its child views in a holder stored as the row's tag. Each row shows the
 * title as HTML, the body as HTML with a UrlImageGetter for embedded images, and an optional
 * picture loaded through Picasso. getCount and getView read the same list, so a null list gives
 * zero rows.
 */
package com.mivonia.professionalChinese.ui.news.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.model.NewsMediaResponse;
import com.mivonia.professionalChinese.utils.AccessibilityUtils;
import com.mivonia.professionalChinese.utils.UrlImageGetter;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class NewsAdapter extends ArrayAdapter<NewsMediaResponse> {

    private Activity mContext;
    private List<NewsMediaResponse> itemList;
    private LayoutInflater inflater;

    public NewsAdapter(Activity context, List<NewsMediaResponse> itemList) {
        super(context, R.layout.news_item_row, itemList);
        this.itemList = itemList;
        this.mContext = context;
        // The inflater is looked up once here and reused for every new row.
        this.inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        if (itemList != null)
            return itemList.size();
        return 0;
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is inflated, not on every
     * rebind.
     */
    class ViewHolder {
        private ImageView ivImage;
        private TextView mDate, mName, mContent;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        View rowView = convertView;
        if (convertView == null) {
            rowView = inflater.inflate(R.layout.news_item_row, parent, false);
            holder = new ViewHolder();
            holder.mName = rowView.findViewById(R.id.mTvNirTitle);
            holder.mDate = rowView.findViewById(R.id.mTvNirDate);
            holder.mContent = rowView.findViewById(R.id.mTvNirContent);
            holder.ivImage = rowView.findViewById(R.id.ivNirImage);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        NewsMediaResponse item = itemList.get(position);

        holder.mName.setText(Html.fromHtml(item.getTitle()));
        // The match is case-sensitive. Both branches set the visibility because a recycled row
        // keeps whatever the previous item left.
        if (item.getTitle().contains("Video"))
            holder.mContent.setVisibility(View.GONE);
        else
            holder.mContent.setVisibility(View.VISIBLE);

        if (item.getBody() != null) {
            try {
                // If HTML parsing throws, setText is skipped, so a recycled row keeps the previous
                // item's body text.
                holder.mContent.setText(Html.fromHtml(item.getBody(), new UrlImageGetter(holder.mContent, mContext), null));
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else holder.mContent.setText("");
        if (item.getImageUrl() != null)
            loadImage(item.getImageUrl(), holder);
        else {
            // Cancelling first keeps a still-pending load from an earlier item from filling this
            // recycled row after it is cleared.
            Picasso.with(mContext).cancelRequest(holder.ivImage);
            holder.ivImage.setImageDrawable(null);
        }

        // Runs each time position 0 is bound, and for no other row.
        if (position == 0) {
            AccessibilityUtils.performAccessibility(rowView);
        }

        return rowView;
    }

    private void loadImage(String fileUrl, ViewHolder viewHolder) {
        try {
            // Encode spaces
            fileUrl = fileUrl.replaceAll(" ", "%20");
            // The background drawable shows while loading and on failure. The callbacks are empty,
            // so the outcome is not acted on.
            Picasso.with(mContext).load(fileUrl).placeholder(R.drawable.background).
                    error(R.drawable.background).
                    into(viewHolder.ivImage, new Callback() {

                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {

                        }
                    });
        } catch (Exception e) {
            Log.w("Exception", e);
        }
    }

}
