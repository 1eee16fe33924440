package com.mivonia.professionalChinese.model;

import com.google.gson.annotations.Expose;

/**
 * The content server's sync date: the date of its newest content, and whether a full update is due.
 */
public class TopicSync {

	@Expose
	private String TopicSyncDate;

	@Expose
	private String UpdateFull;

	public String getTopicSyncDate() {
		return TopicSyncDate;
	}

	public String getUpdateFull() {
		return UpdateFull;
	}
}
