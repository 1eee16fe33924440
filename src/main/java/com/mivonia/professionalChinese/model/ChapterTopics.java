/*
 * Carries one topic under a chapter: its id, title, URL, last-update date, sort index, synonyms
 * and keywords, plus the top level of its subtopic tree as ChapterSubTopics nodes. Every value is
 * text or a list, and nothing is parsed or checked here.
 */
package com.mivonia.professionalChinese.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("serial")
public class ChapterTopics implements Serializable{

    /**
     * Kept as the string sent in the JSON; this class enforces no date format.
     */
    @Expose
    private String LastUpdatedDate;
    @Expose
    private String TopicId;
    @Expose
    private String Title;
    @Expose
    private String Url;
    @Expose
    private List<ChapterSubTopics> SubTopics;
    /**
     * Kept as a String, so sorting by it directly compares text: "10" orders before "9" unless a
     * caller converts it to a number first.
     */
    @Expose
    private String SortIndex;
    @Expose
    private String Synonym;
    @Expose
    private String Keywords;

    public String getLastUpdatedDate() {
        return LastUpdatedDate;
    }

    public void setLastUpdatedDate(String lastUpdatedDate) {
        LastUpdatedDate = lastUpdatedDate;
    }

	public String getTopicId() {
        return TopicId;
    }

    public void setTopicId(String topicId) {
        TopicId = topicId;
    }

    public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getUrl() {
		return Url;
	}

	public void setUrl(String url) {
		Url = url;
	}

    public List<ChapterSubTopics> getSubTopics() {
        return SubTopics;
    }

    public void setSubTopics(List<ChapterSubTopics> subTopics) {
        SubTopics = subTopics;
    }

    public String getSortIndex() {
        return SortIndex;
    }

    public void setSortIndex(String sortIndex) {
        SortIndex = sortIndex;
    }

    public String getSynonym() {
        return Synonym;
    }

    public void setSynonym(String synonym) {
        Synonym = synonym;
    }

    public String getKeywords() {
        return Keywords;
    }

    public void setKeywords(String keywords) {
        Keywords = keywords;
    }
}
