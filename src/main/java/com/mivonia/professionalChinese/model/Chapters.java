package com.mivonia.professionalChinese.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * A chapter and its topics. A chapter without topics has a page of its own, ChapterId.html.
 */
@SuppressWarnings("serial")
public class Chapters implements Serializable {

	@Expose
	private String ChapterId;

	@Expose
	private String Title;

	@Expose
	private List<ChapterTopics> Topics;

	public String getChapterId() {
		return ChapterId;
	}

	public String getTitle() {
		return Title;
	}

	public List<ChapterTopics> getTopics() {
		return Topics;
	}
}
