/*
 * A Gson model with two read-only fields; VideoResponse keeps a list of these for each video.
 */
package com.mivonia.professionalChinese.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A topic that an item appears in.
 */
@SuppressWarnings("serial")
public class TopicLocations implements Serializable {

	@Expose
	private String TopicName;

	@Expose
	private String TopicId;

	public String getTopicName() {
		return TopicName;
	}

	public String getTopicId() {
		return TopicId;
	}
}
