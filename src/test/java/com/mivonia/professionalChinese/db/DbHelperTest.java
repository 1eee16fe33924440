/*
 * Checks DbHelper's search index and recent-topic store under Robolectric. Before each test, setUp
 * writes a four-row JSON array into the content folder's search file and calls loadSearchContent,
 * so every lookup runs against those rows only. The search test counts matches across titles,
 * subtopics, keywords and synonyms, and by content type. The lookup test checks which of two rows
 * sharing a topic ID is returned, and that reloading replaces rows. The last test checks that
 * recent topics keep insertion order and can be cleared.
 */
package com.mivonia.professionalChinese.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mivonia.professionalChinese.ProfessionalApplication;
import com.mivonia.professionalChinese.config.Configuration;
import com.mivonia.professionalChinese.model.RecentTopic;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {

    private DbHelper db;

    @Before
    public void setUp() throws Exception {
        // The path is the one loadSearchContent reads: the files directory, then the content
        // version folder, then Json and the search content name.
        File json = new File(ProfessionalApplication.getFilesDirectory(), Configuration.VERSION2 + "/Json/" + Configuration.SEARCHCONTENT + ".json");
        // Files.write needs the parent folders to exist, so the version and Json folders are
        // created first.
        json.getParentFile().mkdirs();
        // Two rows share TopicId s1/t1. One is a subtopic row with an anchor; the other is the
        // topic row with a section and keywords. That pairing lets the lookups show which row they
        // prefer.
        Files.write(json.toPath(), ("["
                + "{\"ContentType\":\"Medical Topics\",\"TopicId\":\"s1/t1\",\"TopicTitle\":\"心力衰竭\",\"SubTopicTitle\":\"病因\",\"SubTopicAnchor\":\"v1\"},"
                + "{\"ContentType\":\"Medical Topics\",\"TopicId\":\"s1/t1\",\"TopicTitle\":\"心力衰竭\",\"SectionTitle\":\"心血管\",\"Keywords\":\"心衰\"},"
                + "{\"ContentType\":\"Videos\",\"TopicId\":\"v9\",\"TopicTitle\":\"心脏听诊\",\"synonyms\":\"crohn's\"},"
                + "{\"ContentType\":\"Figures\",\"TopicId\":\"f1\",\"TopicTitle\":\"肺部影像\",\"FigureDescription\":\"胸片\"}"
                + "]").getBytes(StandardCharsets.UTF_8));
        db = new DbHelper(RuntimeEnvironment.getApplication());
        db.loadSearchContent();
    }

    @Test
    public void searchFindsTextInTitlesSubtopicsKeywordsAndSynonymsAndFiltersByType() {
        // Three rows hold 心: both s1/t1 rows and the video. The figure row has 心 in neither its
        // title nor its description, so it is not counted.
        assertEquals(3, db.getSearchedData("心").size());
        // Only the first row has 病因 as its subtopic title, so its anchor is the one returned.
        assertEquals("v1", db.getSearchedData("病因").get(0).getSubtopicAnchor());
        // callers double a quote as in an SQL literal
        assertEquals("v9", db.getSearchedData("crohn''s").get(0).getTopicId());
        // Of the three 心 matches, only the video row has ContentType Videos.
        List<DbData> videos = db.getSearchedDataWithFilter("心", "Videos");
        assertEquals(1, videos.size());
        assertEquals("心脏听诊", videos.get(0).getTopicName());
        // A type that no row has gives an empty list, not null, since size is called on it.
        assertEquals(0, db.getSearchedDataWithFilter("心", "Tables").size());
    }

    @Test
    public void singleLookupsPreferTheTopicRowAndReloadReplacesTheIndex() throws Exception {
        // A lookup by title returns the topic row, which has no SubTopicTitle, so the subtopic
        // name is null.
        assertNull(db.getSingleData("心力衰竭").getSubtopicName());
        // A lookup by ID also lands on the topic row, the only one with SectionTitle.
        assertEquals("心血管", db.getSingleDataWithTopicID("s1/t1").getSectionName());
        assertEquals("胸片", db.getSingleDataWithFigureTitle("肺部影像").getFiguresDescription());
        // 心力衰竭 appears only in Medical Topics rows, so the figure lookup finds nothing and returns
        // null.
        assertNull(db.getSingleDataWithFigureTitle("心力衰竭"));
        // A second load must replace the rows, not append them; otherwise the count below would be
        // six rather than three.
        db.loadSearchContent();
        assertEquals(3, db.getSearchedData("心").size());
    }

    @Test
    public void recentTopicsKeepTheirOrderAndClear() {
        List<String> ids = new ArrayList<>();
        // The IDs are inserted out of alphabetical order, so a result sorted by ID would fail the
        // order check.
        for (String id : new String[]{"b", "a", "c"}) {
            RecentTopic topic = new RecentTopic();
            topic.setTopicID(id);
            db.insertIntoRecentTopic(topic);
        }
        for (RecentTopic topic : db.getRecentTopicData()) {
            ids.add(topic.getTopicID());
        }
        assertEquals(List.of("b", "a", "c"), ids);
        db.deleteRecentLIst();
        assertEquals(0, db.getRecentTopicData().size());
    }
}
