/*
 * Shows the topics of the chapter that contains the current topic, and passes a tapped topic to
 * the shared topics screen. onCreateView inflates the layout and finds the topic's section and
 * chapter in the database, by topicId when one is given and by topicName otherwise. It then reads
 * that section's JSON file, parses it with Gson into chapters, and records the index of the
 * chapter whose id matches. loadViews binds that chapter's topics to the list and its title to the
 * header. Both steps share mChapters and mChapterParentPosition, so loadViews must run after
 * parsing.
 */
package com.mivonia.professionalChinese.ui.tab;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.mivonia.professionalChinese.ProfessionalApplication;
import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.config.Configuration;
import com.mivonia.professionalChinese.db.DbData;
import com.mivonia.professionalChinese.db.DbHelper;
import com.mivonia.professionalChinese.model.ChapterResponse;
import com.mivonia.professionalChinese.model.ChapterTopics;
import com.mivonia.professionalChinese.model.Chapters;
import com.mivonia.professionalChinese.ui.home.HomeActivity;
import com.mivonia.professionalChinese.ui.medicaltopics.TopicsFragment;
import com.mivonia.professionalChinese.ui.tab.adapter.BmNavigationChapterAdapter;
import com.mivonia.professionalChinese.utils.TextSizeChange;
import com.mivonia.professionalChinese.utils.TextViewUiHandler;

import java.io.File;
import java.util.List;

public class TabChapterFragment extends Fragment implements TextSizeChange {
    private View view;
    private ListView lvBnChapters;
    private TextView tvBmChapter;
    /**
     * Index into mChapters of the chapter being shown. It keeps its default of 0 when no chapter
     * id matches, so the first chapter is then shown.
     */
    private int mChapterParentPosition;
    /**
     * Chapters parsed from the section file. It stays null if the lookup or the parsing fails, and
     * loadViews then does nothing.
     */
    private List<Chapters> mChapters;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.tab_content_chapter, null);
        lvBnChapters = view.findViewById(R.id.lvBnChapters);
        tvBmChapter = view.findViewById(R.id.tvBmChapterHead);
        // Any failure here is printed, and the fragment still returns its view, only without a
        // list. Failures include missing arguments, a missing file and JSON that cannot be parsed.
        try {
            String htmlTitle = getArguments().getString("topicName");
            String topicId = getArguments().getString("topicId");
            // Runs after the inflate because it works on the inflated view.
            updateTextSize();
            DbHelper data = new DbHelper(getActivity());
            DbData res = data.getSingleData(htmlTitle);
            // A non-empty topicId takes precedence over the lookup by title.
            if (topicId != null && !topicId.isEmpty()) {
                res = data.getSingleDataWithTopicID(topicId);
            } else if (htmlTitle != null)
                res = data.getSingleData(htmlTitle);
            String sectionId = "", chapterId = "";
            if (res != null) {
                sectionId = res.getSectionId();
                chapterId = res.getChapterId();

                // The path is filesDirectory/VERSION2/Json/<sectionId>.json. For example, section
                // s3 reads .../Json/s3.json.
                File refUpdateDirectory = new File(ProfessionalApplication.filesDirectory, Configuration.VERSION2);
                File refUpdateJsonDirectory = new File(refUpdateDirectory.getAbsolutePath(), "Json");
                File sectionFileJson = new File(refUpdateJsonDirectory.getAbsolutePath(), sectionId + ".json");
                String json = HomeActivity.readFile(sectionFileJson.getAbsolutePath());
                int chapterParentIndex = 0;
                mChapters = new Gson().fromJson(json, ChapterResponse.class).getChapters();
                for (Chapters chapters : mChapters) {
                    if (chapters.getChapterId().equals(chapterId)) {
                        mChapterParentPosition = chapterParentIndex;
                        for (ChapterTopics chapterTopics : chapters.getTopics()) {
                            chapterTopics.getTitle().equals(htmlTitle);
                        }
                    }
                    chapterParentIndex++;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Called outside the try, so it also runs after a failure. Its own null and empty check
        // then leaves the list empty.
        loadViews();
        return view;
    }

    private void loadViews() {
        if (mChapters != null && mChapters.size() != 0) {
            try {
                BmNavigationChapterAdapter mBnChaptersAdapter = new BmNavigationChapterAdapter(getActivity(), mChapters.get(mChapterParentPosition).getTopics());
                lvBnChapters.setAdapter(mBnChaptersAdapter);
                // The header is the topicsin string, a space, then the chapter title.
                tvBmChapter.setText(String.format("%s%s", getString(R.string.topicsin) + " ", mChapters.get(mChapterParentPosition).getTitle()));
                lvBnChapters.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // topicFragm is a static reference, and a tap is ignored while it is null.
                        // The position indexes the same topics list the adapter was built from, so
                        // row N maps to topic N.
                        if (TopicsFragment.topicFragm != null) {
                            String title = mChapters.get(mChapterParentPosition).getTopics().get(position).getTitle();
                            String uniqueId = mChapters.get(mChapterParentPosition).getTopics().get(position).getTopicId();
                            TopicsFragment.topicFragm.setValues(title, uniqueId);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void updateTextSize() {
        TextViewUiHandler textViewHandler = new TextViewUiHandler();
        textViewHandler.updateTextViewSizes(view);
    }
}
