/*
 * Carries one recent_topic row between DbHelper and the screens, with a getter and setter for each
 * column.
 */
package com.mivonia.professionalChinese.model;

import java.util.Objects;

/**
 * A topic in the recent-topics list. Two entries with the same topic id are the same topic.
 */
public class RecentTopic {

	private String TopicID;
	private String TopicName;
	private String SectionName;
	private String ChapterName;

	public String getTopicID() {
		return TopicID;
	}

	public void setTopicID(String topicID) {
		TopicID = topicID;
	}

	public String getTopicName() {
		return TopicName;
	}

	public void setTopicName(String topicName) {
		TopicName = topicName;
	}

	public String getSectionName() {
		return SectionName;
	}

	public void setSectionName(String sectionName) {
		SectionName = sectionName;
	}

	public String getChapterName() {
		return ChapterName;
	}

	public void setChapterName(String chapterName) {
		ChapterName = chapterName;
	}

	@Override
	public boolean equals(Object o) {
		// Only TopicID counts, compared null-safely, so entries whose names differ are equal, and
		// so are two entries with null ids. hashCode uses the same field to stay consistent with
		// this.
		return o instanceof RecentTopic && Objects.equals(TopicID, ((RecentTopic) o).TopicID);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(TopicID);
	}
}
