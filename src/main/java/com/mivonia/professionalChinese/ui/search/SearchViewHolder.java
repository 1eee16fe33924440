/*
 * Binds one search result row: the topic name is shown with every case-insensitive occurrence of
 * the query text given a background highlight, and the result type is shown as a localized label.
 * A tap closes the keyboard, packs the result's fields into a Bundle whose "SearchActivity" entry
 * names the kind of result, sets the stored "insie" flag and starts HomeActivity with it; the
 * other keys differ per type. The type string from DbData decides both the label and the tap
 * action, and both switches use the same seven values.
 */
package com.mivonia.professionalChinese.ui.search;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivonia.professionalChinese.ProfessionalApplication;
import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.db.DbData;
import com.mivonia.professionalChinese.ui.home.HomeActivity;
import com.mivonia.professionalChinese.utils.StorageUtil;

class SearchViewHolder extends RecyclerView.ViewHolder {
    private TextView mTvTitle;
    private TextView mTvType;
    private LinearLayout mLLSearchItem;
    /**
     * Used for localized strings, as the Context of each Intent and to start HomeActivity.
     */
    private SearchActivity activ;
    /**
     * Same query text for every row; it is trimmed and lowercased only inside highlightMask, so
     * this field keeps the value given.
     */
    private String queryText;


    SearchViewHolder(View itemView, SearchActivity activ, String queryText) {
        super(itemView);
        this.activ = activ;
        mTvTitle = itemView.findViewById(R.id.mTvTitle);
        mTvType = itemView.findViewById(R.id.mTvType);
        mLLSearchItem = itemView.findViewById(R.id.mLLSearchItem);
        this.queryText = queryText;
    }

    /**
     * Called again each time RecyclerView reuses the holder for another item, so the title, label
     * and click listener are replaced, and the new listener captures this call's model.
     */
    void bind(final DbData model) {
        // Type strings are matched exactly against the values below. Any other value clears the
        // type label.
        highlightMask(mTvTitle, model.getTopicName(), queryText);
        // Switching on a String calls its hashCode, so a null type throws NullPointerException
        // here.
        switch (model.getType()) {
            case "Medical Topics":
                mTvType.setText(activ.getString(R.string.medical_topics));
                break;
            case "Videos":
                mTvType.setText(activ.getString(R.string.videos));
                break;
            case "Images":
                mTvType.setText(activ.getString(R.string.images));
                break;
            case "Tables":
                mTvType.setText(activ.getString(R.string.tables));
                break;
            case "Figures":
                mTvType.setText(activ.getString(R.string.figures));
                break;
            case "Clinical Calculator":
                mTvType.setText(activ.getString(R.string.clinical_calculators));
                break;
            case "3D Models":
                mTvType.setText(activ.getString(R.string.Res3DModel));
                break;
            default:
                mTvType.setText("");
                break;
        }

        mLLSearchItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the soft keyboard through this row's window token before HomeActivity
                // starts.
                ProfessionalApplication.hideInputWindow(mLLSearchItem.getWindowToken());
                // Scratch values filled only by the cases that need them.
                String https;
                String type;
                // Unlike the label switch this one has no default, so a type outside the seven
                // values makes the tap do nothing beyond closing the keyboard.
                switch (model.getType()) {
                    case "Medical Topics":
                        Intent intent = new Intent(activ, HomeActivity.class);
                        Bundle bundle = new Bundle();
                        // The subtopic name and anchor travel with the topic, and only this case
                        // also writes the topic name to storage under "topicName".
                        bundle.putString("SearchActivity", "topics");
                        bundle.putString("topicName", model.getTopicName());
                        bundle.putString("SearchSubtopic", model.getSubtopicName());
                        bundle.putString("searchSubTopicAnchor", model.getSubtopicAnchor());
                        intent.putExtras(bundle);
                        StorageUtil.getInstance(activ.getApplicationContext()).setString("topicName", model.getTopicName());
                        StorageUtil.getInstance(activ.getApplicationContext()).setBoolean("insie", true);
                        activ.startActivity(intent);
                        break;
                    case "Videos":
                        Intent intentV = new Intent(activ, HomeActivity.class);
                        Bundle bundleV = new Bundle();
                        bundleV.putString("SearchActivity", "videos");
                        bundleV.putString("topicName", model.getTopicName());
                        // The topic name is sent twice, as "topicName" and as the Serializable
                        // "videoResponse"; the path comes from the topic id, and "mVideoURL"
                        // carries the fixed value "searchType".
                        bundleV.putSerializable("videoResponse", model.getTopicName());
                        bundleV.putString("path", model.getTopicId());
                        bundleV.putString("mVideoURL", "searchType");
                        intentV.putExtras(bundleV);
                        StorageUtil.getInstance(activ.getApplicationContext()).setBoolean("insie", true);
                        activ.startActivity(intentV);
                        break;
                    case "Images":
                        Intent intentI = new Intent(activ, HomeActivity.class);
                        Bundle bundleI = new Bundle();
                        // Images and Figures share the "figures/images" destination and the same
                        // keys; only the "Clicked" value tells them apart.
                        bundleI.putString("SearchActivity", "figures/images");
                        bundleI.putString("Clicked", "ImagesClicked");
                        bundleI.putString("title", model.getTopicName());
                        type = model.getType();
                        bundleI.putString("type", type);
                        bundleI.putString("copyright", model.getFiguresCopyright());
                        bundleI.putString("url", model.getTopicUrl());
                        bundleI.putString("description", model.getFiguresDescription());

                        intentI.putExtras(bundleI);
                        StorageUtil.getInstance(activ.getApplicationContext()).setBoolean("insie", true);
                        activ.startActivity(intentI);
                        break;
                    case "Tables":
                        Intent intentT = new Intent(activ, HomeActivity.class);
                        Bundle bundleT = new Bundle();
                        bundleT.putString("SearchActivity", "tables");
                        // Both "topicId" and "url" carry the topic id, and the topic name goes
                        // under "mediaResponse".
                        bundleT.putString("mediaResponse", model.getTopicName());
                        bundleT.putString("topicId", model.getTopicId());
                        bundleT.putString("url", model.getTopicId());

                        intentT.putExtras(bundleT);
                        StorageUtil.getInstance(activ.getApplicationContext()).setBoolean("insie", true);
                        activ.startActivity(intentT);
                        break;
                    case "Figures":
                        Intent intentF = new Intent(activ, HomeActivity.class);
                        Bundle bundleF = new Bundle();
                        bundleF.putString("SearchActivity", "figures/images");
                        bundleF.putString("Clicked", "FiguresClicked");
                        bundleF.putString("title", model.getTopicName());
                        type = model.getType();
                        bundleF.putString("type", type);
                        bundleF.putString("copyright", model.getFiguresCopyright());
                        bundleF.putString("url", model.getTopicUrl());
                        bundleF.putString("description", model.getFiguresDescription());
                        intentF.putExtras(bundleF);
                        StorageUtil.getInstance(activ.getApplicationContext()).setBoolean("insie", true);
                        activ.startActivity(intentF);
                        break;
                    case "Clinical Calculator":
                        Intent intentC = new Intent(activ, HomeActivity.class);
                        Bundle bundleC = new Bundle();
                        // The calculator is passed by topic id under "calculatorUrl", and the name
                        // uses the key "TopicName" with a capital T, unlike the other cases.
                        bundleC.putString("SearchActivity", "calculators");
                        bundleC.putString("calculatorUrl", model.getTopicId());
                        bundleC.putString("TopicName", model.getTopicName());
                        type = model.getType();
                        bundleC.putString("type", type);
                        intentC.putExtras(bundleC);
                        StorageUtil.getInstance(activ.getApplicationContext()).setBoolean("insie", true);
                        activ.startActivity(intentC);
                        break;
                    case "3D Models":
                        // The topic URL goes through the https local and is stored as a
                        // Serializable under "3DModelResponse".
                        https = model.getTopicUrl();
                        Intent intent3D = new Intent(activ, HomeActivity.class);
                        Bundle bundle3D = new Bundle();
                        bundle3D.putString("SearchActivity", "3D Models");
                        bundle3D.putString("3DModel_name", model.getTopicName());
                        type = model.getType();
                        bundle3D.putString("type", type);
                        bundle3D.putSerializable("3DModelResponse", https);
                        intent3D.putExtras(bundle3D);
                        StorageUtil.getInstance(activ.getApplicationContext()).setBoolean("insie", true);
                        activ.startActivity(intent3D);
                        break;
                }
            }
        });
    }

    /**
     * Puts text into tv, highlighting each place the query occurs regardless of case, and falls
     * back to plain text when either string is empty or nothing matches. highlight must not be
     * null, since trim runs before the empty check.
     */
    private void highlightMask(TextView tv, String text, String highlight) {
        boolean ok = false;
        highlight = highlight.trim();
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(highlight)) {
        } else {
            // Matching uses lowercased copies, but spans are laid on the original text, so the
            // title keeps its own casing.
            String content_lowercase = text.toLowerCase();
            String highlight_lowercase = highlight.toLowerCase();
            if (content_lowercase.contains(highlight_lowercase)) {
                ok = true;
                int start_flag = 0;
                int end_flag;
                // Seeds end_flag with the first match, which contains has just shown to exist, so
                // the loop is always entered.
                end_flag = content_lowercase.indexOf(highlight_lowercase, start_flag);
                Spannable spans = new SpannableString(text);
                // Example: title "Heart Rate" with query " rate " trims to "rate", found at 6,
                // giving span [6,10); the next search from 7 returns -1 and ends the loop.
                while (start_flag < content_lowercase.length() && end_flag != -1) {
                    end_flag = content_lowercase.indexOf(highlight_lowercase, start_flag);
                    if (end_flag == -1) {
                        break;
                    }
                    // 标记出所有的关键字
                    spans.setSpan(new BackgroundColorSpan(Color.parseColor("#A48000")), end_flag,
                            end_flag + highlight_lowercase.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // 设置高亮文本
                    tv.setText(spans, TextView.BufferType.SPANNABLE);
                    // Restarting one past the match start, not its end, also marks overlapping
                    // matches: title "aaa" with query "aa" gets spans [0,2) and [1,3).
                    start_flag = end_flag + 1;
                }
            }
        }
        // ok is set only when a match exists, so empty input and no match both take this plain
        // path, which also replaces any spans left on the reused row from its previous item.
        if (!ok) {
            // 正常显示文本
            tv.setText(text);
        }
    }

}
