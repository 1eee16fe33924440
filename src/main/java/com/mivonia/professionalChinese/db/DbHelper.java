/*
 * Builds a two-table SQLite database and reads it back as DbData and RecentTopic objects.
 * loadSearchContent must run after the content folder is unpacked and before any search can return
 * rows; it parses the JSON with Gson and rewrites the whole index in one transaction. Each lookup
 * goes through query, which maps columns onto DbData fields by position, and lookups by title or
 * id keep only the first row of their ordering. Recent topics are plain inserts, read back in id
 * order.
 */
package com.mivonia.professionalChinese.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivonia.professionalChinese.ProfessionalApplication;
import com.mivonia.professionalChinese.config.Configuration;
import com.mivonia.professionalChinese.model.RecentTopic;
import com.mivonia.professionalChinese.model.SearchContentResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's database: the search index, one row per searchable item of the content folder's
 * Json/SEARCHCONTENT.json, and the recent topics, oldest first.
 */
public class DbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "professional.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade, which drops both tables, so the
     * recent topics are lost along with the index.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String SEARCH = "search_content";
    private static final String RECENT = "recent_topic";
    /**
     * This order fixes the cursor indexes that query reads, 0 for id through 14 for
     * relatedTopicName; inserting a column earlier shifts them all.
     */
    private static final String[] SEARCH_COLUMNS = {"id", "type", "topicId", "topicName", "topicUrl", "sectionId",
            "sectionName", "chapterId", "chapterName", "subtopicName", "subtopicAnchor", "figuresDescription",
            "figuresCopyright", "relatedTopicId", "relatedTopicName", "keywords", "synonyms"};
    /**
     * A topic comes before its subtopics and a medical topic before another item of the same title.
     */
    private static final String SINGLE_ORDER = "CASE WHEN type = 'Medical Topics' THEN 0 ELSE 1 END, "
            + "CASE WHEN subtopicName IS NULL OR subtopicName = '' THEN 0 ELSE 1 END, id";
    /**
     * Four placeholders that all take the same pattern; likeArgs builds the matching array, with
     * the type first when the selection starts with a type test.
     */
    private static final String MATCH = "(topicName LIKE ? OR subtopicName LIKE ? OR keywords LIKE ? OR synonyms LIKE ?)";

    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT ids rise with each insert, so ordering by id gives the order in which rows
        // were loaded, which the search lists and the recent list use.
        db.execSQL("CREATE TABLE " + SEARCH + " (id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, topicId TEXT, "
                + "topicName TEXT, topicUrl TEXT, sectionId TEXT, sectionName TEXT, chapterId TEXT, chapterName TEXT, "
                + "subtopicName TEXT, subtopicAnchor TEXT, figuresDescription TEXT, figuresCopyright TEXT, "
                + "relatedTopicId TEXT, relatedTopicName TEXT, keywords TEXT, synonyms TEXT)");
        db.execSQL("CREATE TABLE " + RECENT + " (id INTEGER PRIMARY KEY AUTOINCREMENT, topicId TEXT, topicName TEXT, "
                + "sectionName TEXT, chapterName TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + SEARCH);
        db.execSQL("DROP TABLE IF EXISTS " + RECENT);
        // Recreates both tables empty, so the index has to be loaded again afterwards.
        onCreate(db);
    }

    /**
     * Replaces the search index with the rows of the content folder's Json/SEARCHCONTENT.json.
     */
    public void loadSearchContent() throws IOException {
        // Resolves to filesDirectory/VERSION2/Json/SEARCHCONTENT.json. A missing file ends in
        // FileNotFoundException, an IOException, before the database is touched.
        File json = new File(new File(new File(ProfessionalApplication.getFilesDirectory(), Configuration.VERSION2), "Json"),
                Configuration.SEARCHCONTENT + ".json");
        List<SearchContentResponse> rows;
        try (Reader reader = new InputStreamReader(new FileInputStream(json), StandardCharsets.UTF_8)) {
            // The anonymous TypeToken keeps the element type, so Gson builds SearchContentResponse
            // objects rather than maps.
            rows = new Gson().fromJson(reader, new TypeToken<List<SearchContentResponse>>() {
            }.getType());
        }
        SQLiteDatabase db = getWritableDatabase();
        // Because the delete and the inserts share one transaction, readers see either the old
        // index or the full new one, and an exception thrown in the loop rolls the delete back.
        db.beginTransaction();
        try {
            db.delete(SEARCH, null, null);
            for (SearchContentResponse row : rows) {
                ContentValues values = new ContentValues();
                values.put("type", row.getContentType());
                values.put("topicId", row.getTopicId());
                values.put("topicName", row.getTopicTitle());
                values.put("topicUrl", row.getTopicUrl());
                values.put("sectionId", row.getSectionId());
                values.put("sectionName", row.getSectionTitle());
                values.put("chapterId", row.getChapterId());
                values.put("chapterName", row.getChapterTitle());
                values.put("subtopicName", row.getSubTopicTitle());
                values.put("subtopicAnchor", row.getSubTopicAnchor());
                values.put("figuresDescription", row.getFigureDescription());
                values.put("figuresCopyright", row.getFigureCopyRight());
                values.put("relatedTopicId", row.getRelatedTopicId());
                values.put("relatedTopicName", row.getRelatedTopicTitle());
                values.put("keywords", row.getKeywords());
                values.put("synonyms", row.getSynonyms());
                db.insert(SEARCH, null, values);
            }
            // Without this mark, endTransaction rolls back, and the delete with it.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Example: for a title shared by a video (id 2), a medical topic's subtopic row (id 5) and the
     * medical topic itself (id 9), SINGLE_ORDER puts id 9 first, then 5, then 2, so the topic is
     * returned. Returns null when no row has the title.
     */
    public DbData getSingleData(String title) {
        return first(query("topicName = ?", new String[]{title}, SINGLE_ORDER));
    }

    public DbData getSingleDataWithTopicID(String topicId) {
        // Uses the same ordering as getSingleData, so a row without a subtopic comes before its
        // subtopics.
        return first(query("topicId = ?", new String[]{topicId}, SINGLE_ORDER));
    }

    public DbData getSingleDataWithFigureTitle(String title) {
        // Only image-like rows match, oldest first; the result is null when none match.
        return first(query("topicName = ? AND type IN ('Images', 'Figures', '3D Models')", new String[]{title}, "id"));
    }

    /**
     * Items whose title, subtopic, keywords or synonyms contain the text. Callers double each
     * single quote, as in an SQL literal; the text is bound as a value, so that is undone here.
     */
    public List<DbData> getSearchedData(String text) {
        return query(MATCH, likeArgs(text, null), "id");
    }

    public List<DbData> getSearchedDataWithFilter(String text, String type) {
        // The type must match exactly; the text is matched as in getSearchedData.
        return query("type = ? AND " + MATCH, likeArgs(text, type), "id");
    }

    private static String[] likeArgs(String text, String type) {
        // Example: O''Brien becomes the pattern %O'Brien%. Percent signs or underscores in the
        // text stay LIKE wildcards, since nothing escapes them.
        String like = "%" + text.replace("''", "'") + "%";
        return type == null ? new String[]{like, like, like, like} : new String[]{type, like, like, like, like};
    }

    private List<DbData> query(String selection, String[] args, String orderBy) {
        List<DbData> list = new ArrayList<>();
        // try-with-resources closes the cursor even if mapping a row throws.
        try (Cursor cursor = getReadableDatabase().query(SEARCH, SEARCH_COLUMNS, selection, args, null, null, orderBy)) {
            while (cursor.moveToNext()) {
                DbData data = new DbData();
                data.id = cursor.getLong(0);
                data.type = cursor.getString(1);
                data.topicId = cursor.getString(2);
                data.topicName = cursor.getString(3);
                data.topicUrl = cursor.getString(4);
                data.sectionId = cursor.getString(5);
                data.sectionName = cursor.getString(6);
                data.chapterId = cursor.getString(7);
                data.chapterName = cursor.getString(8);
                data.subtopicName = cursor.getString(9);
                data.subtopicAnchor = cursor.getString(10);
                data.figuresDescription = cursor.getString(11);
                data.figuresCopyright = cursor.getString(12);
                data.relatedTopicId = cursor.getString(13);
                data.relatedTopicName = cursor.getString(14);
                list.add(data);
            }
        }
        return list;
    }

    private static DbData first(List<DbData> list) {
        // An empty result gives null, so callers of the getSingleData methods must check for it.
        return list.isEmpty() ? null : list.get(0);
    }

    public List<RecentTopic> getRecentTopicData() {
        List<RecentTopic> list = new ArrayList<>();
        // Ordered by id, so the oldest visit comes first.
        try (Cursor cursor = getReadableDatabase().query(RECENT, new String[]{"topicId", "topicName", "sectionName", "chapterName"},
                null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                RecentTopic topic = new RecentTopic();
                topic.setTopicID(cursor.getString(0));
                topic.setTopicName(cursor.getString(1));
                topic.setSectionName(cursor.getString(2));
                topic.setChapterName(cursor.getString(3));
                list.add(topic);
            }
        }
        return list;
    }

    /**
     * Each call adds a row, even for a topic already in the list; nothing here removes duplicates
     * or limits the count.
     */
    public void insertIntoRecentTopic(RecentTopic topic) {
        ContentValues values = new ContentValues();
        values.put("topicId", topic.getTopicID());
        values.put("topicName", topic.getTopicName());
        values.put("sectionName", topic.getSectionName());
        values.put("chapterName", topic.getChapterName());
        getWritableDatabase().insert(RECENT, null, values);
    }

    public void deleteRecentLIst() {
        // Empties the recent list. The id counter is not reset, because AUTOINCREMENT keeps its
        // high mark.
        getWritableDatabase().delete(RECENT, null, null);
    }
}
