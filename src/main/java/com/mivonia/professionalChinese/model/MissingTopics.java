package com.mivonia.professionalChinese.model;

import com.google.gson.annotations.Expose;

/**
 * A topic whose page is missing from the content folder.
 */
public class MissingTopics {

	@Expose
	private String Title;

	@Expose
	private String TopicId;

	public void setTitle(String title) {
		Title = title;
	}

	public void setTopicId(String topicId) {
		TopicId = topicId;
	}
}
