/*
 * Describes one search hit as read from JSON: the section, chapter and topic it falls under, with
 * their ids and titles, the topic URL and sort index, keywords and synonyms, and optional
 * subtopic, figure and related-topic details. All values are strings with plain accessors, so any
 * ranking or matching is done by callers.
 */
package com.mivonia.professionalChinese.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

@SuppressWarnings("serial")
public class SearchContentResponse implements Serializable {

	@Expose
	private String SectionId;
	/**
	 * Holds the raw content type string; no set of allowed values is checked here.
	 */
	@Expose
	private String ContentType;
	@Expose
	private String ChapterId;
	@Expose
	private String ChapterTitle;
	@Expose
	private String TopicId;
	@Expose
	private String TopicTitle;
	@Expose
	private String Keywords;
	@Expose
	private String SectionTitle;
    /**
     * Lowercase unlike the others, so with Gson's default naming the JSON key is synonyms; the
     * accessors are getSynonyms and setSynonyms.
     */
    @Expose
	private String synonyms;
	@Expose
	private String TopicUrl;
	/**
	 * A string, so comparing two indexes as text puts "10" before "9"; convert it before any
	 * numeric sort.
	 */
	@Expose
	private String SortIndex;
	/**
	 * SubTopicTitle and SubTopicAnchor are stored separately and stay null when the JSON lacks
	 * them, so code that builds a link from the anchor must handle null.
	 */
	@Expose
	private String SubTopicTitle;
	@Expose
	private String SubTopicAnchor; 
	/**
	 * FigureDescription and FigureCopyRight are null whenever the JSON omits them; nothing here
	 * supplies a default.
	 */
	@Expose
	private String FigureDescription;
	@Expose
	private String FigureCopyRight;
	@Expose
	private String RelatedTopicId;
	@Expose
	private String RelatedTopicTitle;
	/**
	 * Kept as text despite the Int prefix; a caller using it as a number must parse it and handle
	 * null or non-numeric values.
	 */
	@Expose
	private String IntKeywordMatch;
	
	public String getIntKeywordMatch() {
		return IntKeywordMatch;
	}

	public void setIntKeywordMatch(String intKeywordMatch) {
		IntKeywordMatch = intKeywordMatch;
	}

	public String getSectionId() {
		return SectionId;
	}

	public void setSectionId(String sectionId) {
		SectionId = sectionId;
	}

	public String getSectionTitle() {
		return SectionTitle;
	}

	public void setSectionTitle(String sectionTitle) {
		SectionTitle = sectionTitle;
	}

	public String getChapterId() {
		return ChapterId;
	}

	public void setChapterId(String chapterId) {
		ChapterId = chapterId;
	}

	public String getChapterTitle() {
		return ChapterTitle;
	}

	public void setChapterTitle(String chapterTitle) {
		ChapterTitle = chapterTitle;
	}

	public String getTopicId() {
		return TopicId;
	}

	public void setTopicId(String topicId) {
		TopicId = topicId;
	}

	public String getTopicTitle() {
		return TopicTitle;
	}

	public void setTopicTitle(String topicTitle) {
		TopicTitle = topicTitle;
	}

	public String getKeywords() {
		return Keywords;
	}

	public void setKeywords(String keywords) {
		Keywords = keywords;
	}

	public String getTopicUrl() {
		return TopicUrl;
	}

	public void setTopicUrl(String topicUrl) {
		TopicUrl = topicUrl;
	}

    public String getSynonyms() {
        return synonyms;
    }

    public void setSynonyms(String synonyms) {
        this.synonyms = synonyms;
    }

    public String getSubTopicTitle() {
		return SubTopicTitle;
	}

	public void setSubTopicTitle(String subTopicTitle) {
		SubTopicTitle = subTopicTitle;
	}

	public String getSubTopicAnchor() {
		return SubTopicAnchor;
	}

	public void setSubTopicAnchor(String subTopicAnchor) {
		SubTopicAnchor = subTopicAnchor;
	}

	public String getFigureDescription() {
		return FigureDescription;
	}

	public void setFigureDescription(String figureDescription) {
		FigureDescription = figureDescription;
	}

	public String getFigureCopyRight() {
		return FigureCopyRight;
	}

	public void setFigureCopyRight(String figureCopyRight) {
		FigureCopyRight = figureCopyRight;
	}

	public String getRelatedTopicId() {
		return RelatedTopicId;
	}

	public void setRelatedTopicId(String relatedTopicId) {
		RelatedTopicId = relatedTopicId;
	}

	public String getRelatedTopicTitle() {
		return RelatedTopicTitle;
	}

	public void setRelatedTopicTitle(String relatedTopicTitle) {
		RelatedTopicTitle = relatedTopicTitle;
	}

	public String getContentType() {
        return ContentType;
    }

    public void setContentType(String contentType) {
        ContentType = contentType;
    }

	public String getSortIndex() {
		return SortIndex;
	}

	public void setSortIndex(String sortIndex) {
		SortIndex = sortIndex;
	}
}
