/*
 * Gson fills Chapters from the JSON key of the same name; getChapters returns null if that key is
 * absent.
 */
package com.mivonia.professionalChinese.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * A section's chapters, Json/SectionId.json.
 */
@SuppressWarnings("serial")
public class ChapterResponse implements Serializable {

	@Expose
	private List<Chapters> Chapters;

	public List<Chapters> getChapters() {
		return Chapters;
	}
}
