/*
 * Walks through a fixed set of pages read once from two string arrays in onCreate. The field page
 * holds the current index, and showPage redraws the title, text, page counter and Next label from
 * it. Next either advances and redraws or finishes the activity; Close always finishes.
 */
package com.mivonia.professionalChinese.ui.helpGuide;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mivonia.professionalChinese.R;

/**
 * The app tour: one page per feature, from the arrays feature_guide_titles and
 * feature_guide_texts. Next turns the page; on the last page it closes the guide, as Close does,
 * which returns to the screen that opened it.
 */
public class FeatureGuideActivity extends AppCompatActivity {
    private String[] titles;
    private String[] texts;
    /**
     * Index of the shown page, from 0 to titles.length - 1; texts is read with the same index.
     */
    private int page = 0;
    private TextView tvTitle, tvText, tvPage;
    private Button btnNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feature_guide);
        titles = getResources().getStringArray(R.array.feature_guide_titles);
        texts = getResources().getStringArray(R.array.feature_guide_texts);
        tvTitle = findViewById(R.id.tvFeatureGuideTitle);
        tvText = findViewById(R.id.tvFeatureGuideText);
        tvPage = findViewById(R.id.tvFeatureGuidePage);
        btnNext = findViewById(R.id.btnFeatureGuideNext);
        Button btnClose = findViewById(R.id.btnFeatureGuideClose);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below the last index Next advances; on the last page it finishes the activity.
                if (page < titles.length - 1) {
                    page++;
                    showPage();
                } else {
                    finish();
                }
            }
        });
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        showPage();
    }

    private void showPage() {
        tvTitle.setText(titles[page]);
        tvText.setText(texts[page]);
        // Shows a one-based page number: with five titles, the first page passes 1 and 5 to the
        // format.
        tvPage.setText(getString(R.string.feature_guide_page, page + 1, titles.length));
        // The label switches to the done text on the last page, where Next finishes instead of
        // advancing.
        btnNext.setText(page < titles.length - 1 ? R.string.feature_guide_next : R.string.feature_guide_done);
    }
}
