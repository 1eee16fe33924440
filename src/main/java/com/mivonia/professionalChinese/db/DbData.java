/*
 * Plain holder for one search_content row. DbHelper's query fills the package-private fields
 * straight from the cursor, and screens read them back through getters, which have no setters
 * beside them.
 */
package com.mivonia.professionalChinese.db;

/**
 * One row of the search index: a topic, subtopic, video, calculator, table, image, figure or 3D
 * model, as DbHelper reads it. Two DbData are equal when they are the same row.
 */
public class DbData {
    /**
     * Primary key of the row. equals and hashCode use only this field, so two objects read by
     * different queries for the same row compare equal.
     */
    long id;
    String type;
    String topicId;
    String topicName;
    String topicUrl;
    String sectionId;
    String sectionName;
    String chapterId;
    String chapterName;
    String subtopicName;
    String subtopicAnchor;
    String figuresDescription;
    String figuresCopyright;
    String relatedTopicId;
    String relatedTopicName;

    public String getType() {
        return type;
    }

    public String getTopicId() {
        return topicId;
    }

    public String getTopicName() {
        return topicName;
    }

    public String getTopicUrl() {
        return topicUrl;
    }

    public String getSectionId() {
        return sectionId;
    }

    public String getSectionName() {
        return sectionName;
    }

    public String getChapterId() {
        return chapterId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public String getSubtopicName() {
        return subtopicName;
    }

    public String getSubtopicAnchor() {
        return subtopicAnchor;
    }

    public String getFiguresDescription() {
        return figuresDescription;
    }

    public String getFiguresCopyright() {
        return figuresCopyright;
    }

    public String getRelatedTopicId() {
        return relatedTopicId;
    }

    public String getRelatedTopicName() {
        return relatedTopicName;
    }

    @Override
    public boolean equals(Object o) {
        // Titles and other fields are ignored, so two rows with identical text but different ids
        // stay distinct in a set.
        return o instanceof DbData && ((DbData) o).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }
}
