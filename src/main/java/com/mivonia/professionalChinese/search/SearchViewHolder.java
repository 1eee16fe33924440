/*
 * Shows one search result row from a DbData record and, when the row is tapped, opens HomeActivity
 * with a Bundle that describes the result. The constructor caches the row's views and also the
 * host activity's toolbar and title view. bind() fills the row and installs a click listener that
 * rewrites that shared toolbar before starting the activity. The record's type string picks both
 * the localized label and the extras that are sent, so the same six type strings must match in
 * both switches. The "SearchActivity" extra tells HomeActivity which kind of screen to open.
 */
package com.mivonia.professionalChinese.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivonia.professionalChinese.ProfessionalApplication;
import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.db.DbData;
import com.mivonia.professionalChinese.ui.HomeActivity;

public class SearchViewHolder extends RecyclerView.ViewHolder {
    private TextView mTvTitle;
    private TextView mTvType;
    private LinearLayout mLLSearchItem;
    /**
     * Host activity, used for string lookups, for finding the toolbar and for starting
     * HomeActivity.
     */
    private SearchActivity activ;
    private Toolbar toolbar;
    private TextView textView;

    public SearchViewHolder(View itemView, SearchActivity activ) {
        super(itemView);
        this.activ = activ;
        mTvTitle = (TextView) itemView.findViewById(R.id.mTvTitle);
        mTvType = (TextView) itemView.findViewById(R.id.mTvType);
        mLLSearchItem = (LinearLayout) itemView.findViewById(R.id.mLLSearchItem);
        // The toolbar and title view come from the activity layout, not the row, so every holder
        // refers to the same two views.
        toolbar = (Toolbar) activ.findViewById(R.id.toolbar);
        textView = (TextView) this.activ.findViewById(R.id.toolbartext);
    }

    /**
     * Fills the row for one record; the topic name may hold HTML markup, which Html.fromHtml
     * renders. A type outside the six cases leaves mTvType unchanged, so a recycled row keeps the
     * label of the row it showed before.
     */
    public void bind(final DbData model) {
        mTvTitle.setText(Html.fromHtml(model.getTopicName()));
        switch (model.getType()) {
            case "Medical Topics":
                mTvType.setText(activ.getString(R.string.medical_topics));
                break;
            case "Clinical Calculator":
                mTvType.setText(activ.getString(R.string.clinical_calculators));
                break;
            case "Videos":
                mTvType.setText(activ.getString(R.string.videos));
                break;
            case "Figures":
                mTvType.setText(activ.getString(R.string.figures));
                break;
            case "Tables":
                mTvType.setText(activ.getString(R.string.tables));
                break;
            case "Images":
                mTvType.setText(activ.getString(R.string.images));
                break;
        }
        // The listener captures the final model, so each tap reads the record that was bound here,
        // not one bound later to another row.
        mLLSearchItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard before navigating, so it does not stay open over the
                // next screen.
                ProfessionalApplication.hideInputWindow(mLLSearchItem.getWindowToken());
                String type = model.getType();
                String topicName = model.getTopicName();
                String topicId = model.getTopicId();
                String sectionName = model.getSubtopicName();
                String subTopicAnchor = model.getSubtopicAnchor();
                String copyright = model.getFiguresCopyright();
                String description = model.getFiguresDescription();
                String url = model.getTopicUrl();

                // Clear menu items
                toolbar.getMenu().clear();
                // The title view is shown with its drawables removed and set to the tapped topic
                // name, so the toolbar names the chosen result while the next activity starts.
                textView.setVisibility(View.VISIBLE);
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                textView.setText(Html.fromHtml(topicName));

                // This switch uses the same type strings as the label switch above; an unmatched
                // type changes only the toolbar and starts nothing.
                switch (type) {
                    case "Medical Topics":
                        Intent in = new Intent(activ, HomeActivity.class);
                        Bundle b = new Bundle();
                        b.putString("SearchActivity","topics");
                        b.putString("topicName", topicName);
                        b.putString("SearchSubtopic", sectionName);
                        b.putString("searchSubTopicAnchor", subTopicAnchor);
                        in.putExtras(b);
                        activ.startActivity(in);
                        break;
                    // The calculator's topicId goes in as "calculatorUrl" and its name as
                    // "TopicName", which CalculatorWebViewFragment reads as its asset path and
                    // title. Sending "SearchActivity" = "calculators" makes that fragment's
                    // previous button finish the activity once web history is empty.
                    case "Clinical Calculator":
                        Intent i = new Intent(activ, HomeActivity.class);
                        Bundle b2 = new Bundle();
                        b2.putString("SearchActivity","calculators");
                        b2.putString("calculatorUrl", topicId);
                        b2.putString("TopicName", topicName);
                        b2.putString("type", type);
                        i.putExtras(b2);
                        activ.startActivity(i);
                        break;
                    // Figures and Images send identical bundles under "figures/images"; they
                    // differ only in the "type" value they carry.
                    case "Figures":
                        Intent f = new Intent(activ, HomeActivity.class);
                        Bundle b4 = new Bundle();
                        b4.putString("SearchActivity","figures/images");
                        b4.putString("title", topicName);
                        b4.putString("type", type);
                        b4.putString("copyright", copyright);
                        b4.putString("url", url);
                        b4.putString("description", description);
                        f.putExtras(b4);
                        activ.startActivity(f);
                        break;
                    case "Images":
                        Intent f2 = new Intent(activ, HomeActivity.class);
                        Bundle b2f = new Bundle();
                        b2f.putString("SearchActivity","figures/images");
                        b2f.putString("title", topicName);
                        b2f.putString("type", type);
                        b2f.putString("copyright", copyright);
                        b2f.putString("url", url);
                        b2f.putString("description", description);
                        f2.putExtras(b2f);
                        activ.startActivity(f2);
                        break;
                    // For videos, the topicId is passed as "path", and the topic name is stored
                    // under both "topicName" and "videoResponse".
                    case "Videos":
                        Intent inVideo = new Intent(activ, HomeActivity.class);
                        Bundle bd = new Bundle();
                        bd.putString("SearchActivity","videos");
                        bd.putString("topicName", topicName);
                        bd.putSerializable("videoResponse", topicName);
                        bd.putString("path", topicId);
                        bd.putString("mVideoURL", "searchType");
                        inVideo.putExtras(bd);
                        activ.startActivity(inVideo);
                        break;
                    // For tables, the topicId is stored under both "topicId" and "url", and the
                    // topic name under "mediaResponse".
                    case "Tables":
                        Intent inTables = new Intent(activ, HomeActivity.class);
                        Bundle bdTables = new Bundle();
                        bdTables.putString("SearchActivity","tables");
                        bdTables.putString("mediaResponse", topicName);
                        bdTables.putString("topicId", topicId);
                        bdTables.putString("url", topicId);
                        inTables.putExtras(bdTables);
                        activ.startActivity(inTables);
                        break;
                }
            }
        });
    }
}
