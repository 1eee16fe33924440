/*
 * Pairs a section id with its title as read from JSON; both are strings with plain getters and
 * setters and no checks.
 */
package com.mivonia.professionalChinese.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

@SuppressWarnings("serial")
public class Sections implements Serializable {

	@Expose
	private String SectionId;
	@Expose
	private String Title;

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getSectionId() {
		return SectionId;
	}

	public void setSectionId(String sectionId) {
		SectionId = sectionId;
	}

}
