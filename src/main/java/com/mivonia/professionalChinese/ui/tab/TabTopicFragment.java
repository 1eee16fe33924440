/*
 * Shows the subtopics of the current topic as an expandable list, and scrolls the shared topic web
 * view to the tapped entry. onCreateView looks the topic up by its title argument and reads its
 * section's JSON file. It then finds both the chapter index and the index of the topic within that
 * chapter. loadViews turns that topic's subtopics into groups, keys each subtopic's children by
 * the group's position, and passes both to the expandable adapter. Group clicks and child clicks
 * resolve an anchor id and hand it to loadTopicUrl, which reloads the current page at that anchor.
 */
package com.mivonia.professionalChinese.ui.tab;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.mivonia.professionalChinese.ProfessionalApplication;
import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.config.Configuration;
import com.mivonia.professionalChinese.db.DbData;
import com.mivonia.professionalChinese.db.DbHelper;
import com.mivonia.professionalChinese.model.ChapterResponse;
import com.mivonia.professionalChinese.model.ChapterSubTopics;
import com.mivonia.professionalChinese.model.ChapterTopics;
import com.mivonia.professionalChinese.model.Chapters;
import com.mivonia.professionalChinese.ui.home.HomeActivity;
import com.mivonia.professionalChinese.ui.medicaltopics.TopicsFragment;
import com.mivonia.professionalChinese.ui.tab.adapter.BmNavigationTopicsAdapter;
import com.mivonia.professionalChinese.utils.TextSizeChange;
import com.mivonia.professionalChinese.utils.TextViewUiHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TabTopicFragment extends Fragment implements TextSizeChange {

    View view;
    private ExpandableListView lvBnTopics;

    private TextView tvBmTopic;
    private int mChapterParentPosition;
    /**
     * Index of the topic inside the chosen chapter, or -1 when the title matched none.
     */
    private int mChapterChildPosition;

    private List<Chapters> mChapters;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.tab_content_topic, null);
        // Everything from the view lookups to loadViews sits inside one try, so any failure leaves
        // the inflated view without list contents.
        try {
            lvBnTopics = view.findViewById(R.id.lvBnTopics);
            tvBmTopic = view.findViewById(R.id.tvBmTopicHead);
            updateTextSize();
            String htmlTitle = getArguments().getString("topicName");
            DbHelper data = new DbHelper(getActivity());
            DbData res = data.getSingleData(htmlTitle);
            String sectionId = "", chapterId = "";
            int chapterParentIndex = 0;
            if (res != null) {
                sectionId = res.getSectionId();
                chapterId = res.getChapterId();

                File refUpdateDirectory = new File(ProfessionalApplication.filesDirectory, Configuration.VERSION2);
                File refUpdateJsonDirectory = new File(refUpdateDirectory.getAbsolutePath(), "Json");
                File sectionFileJson = new File(refUpdateJsonDirectory.getAbsolutePath(), sectionId + ".json");
                // A read failure leaves the empty string. Gson parses that to null, so the
                // getChapters call then throws and the outer try catches it.
                String json = "";
                try {
                    json = HomeActivity.readFile(sectionFileJson.getAbsolutePath());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mChapters = new Gson().fromJson(json, ChapterResponse.class).getChapters();
                // Reset before the search, so a matched chapter with no matching title leaves it
                // at -1.
                mChapterChildPosition = -1;
                for (Chapters chapters : mChapters) {
                    if (chapters.getChapterId().equals(chapterId)) {
                        mChapterParentPosition = chapterParentIndex;
                        int chapterChildIndex = 0;
                        // The child position is the index of the last topic whose title equals the
                        // argument. Without a match it stays -1, and no topic is shown.
                        for (ChapterTopics chapterTopics : chapters.getTopics()) {
                            if (chapterTopics.getTitle().equals(htmlTitle))
                                mChapterChildPosition = chapterChildIndex;
                            chapterChildIndex++;
                        }
                    }
                    chapterParentIndex++;
                }
            }


            loadViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    private void loadViews() {

        if (mChapters != null && mChapters.size() != 0) {
            List<ChapterSubTopics> chapterList = new ArrayList<>();
            HashMap<Integer, List<ChapterSubTopics>> subList = new HashMap<>();
            // Cleared first so the header stays blank when no topic matched.
            tvBmTopic.setText("");
            if (mChapterChildPosition != -1) {
                ChapterTopics topic = mChapters.get(mChapterParentPosition).getTopics().get(mChapterChildPosition);
                tvBmTopic.setText(String.format("%s%s", getString(R.string.subtopicsin) + " ", topic.getTitle()));
                // Example: subtopics A, B (the excluded title) and C, where B and C have children,
                // give groups [A, C]. C's children go under key 1 and B's under key -1, which no
                // group asks for.
                for (int i = 0; i < topic.getSubTopics().size(); i++) {
                    ChapterSubTopics subTopic = topic.getSubTopics().get(i);
                    // Subtopics with this exact title, ignoring case, are not shown as groups,
                    // though their children still go into the map.
                    if (!"病史".equalsIgnoreCase(subTopic.getTitle()))
                        chapterList.add(subTopic);
                    if (subTopic.getChildren() == null || subTopic.getChildren().size() == 0)
                        continue;
                    // The key is the subtopic's group position (-1 for a subtopic left out).
                    subList.put(chapterList.indexOf(subTopic), subTopic.getChildren());
                }
            }
            // If construction throws, the error is printed and null is handed to the list.
            BmNavigationTopicsAdapter mBnTopicsAdapter = null;
            try {
                mBnTopicsAdapter = new BmNavigationTopicsAdapter(getActivity(), chapterList, subList);
            } catch (Exception e) {
                e.printStackTrace();
            }
            lvBnTopics.setAdapter(mBnTopicsAdapter);

            lvBnTopics.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    // groupPosition indexes chapterList, the same list the adapter shows, so it
                    // maps back to the tapped subtopic. Returning false lets the list do its
                    // default expand or collapse.
                    ChapterSubTopics subTopics = chapterList.get(groupPosition);

                    loadTopicUrl(subTopics.getUniqueID());
                    return false;
                }
            });

            lvBnTopics.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    // Children are found by the same group-position key used when the map was
                    // built.
                    ChapterSubTopics child = subList.get(groupPosition).get(childPosition);
                    loadTopicUrl(child.getUniqueID());
                    return false;
                }
            });

        }
    }

    /**
     * Replaces any fragment on the current URL with the given id. For example, page.html#old with
     * id x3 becomes page.html#x3. A null id is ignored.
     */
    private void loadTopicUrl(String uniqueId) {
        if (uniqueId != null) {
            // Relies on the static topicFragm and its web view being set and holding a loaded URL.
            String loadUrl = TopicsFragment.topicFragm.webView.getUrl();

            if (loadUrl.contains("#")) {
                loadUrl = loadUrl.split("\\#")[0];
            }

            TopicsFragment.topicFragm.webView.loadUrl(loadUrl + "#" + uniqueId);
        }
    }

    @Override
    public void updateTextSize() {
        TextViewUiHandler textViewHandler = new TextViewUiHandler();
        textViewHandler.updateTextViewSizes(view);
    }
}
