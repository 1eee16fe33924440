/*
 * Groups symptoms under one heading: a title, text, URI, group id and topic id, plus a list of
 * Symptoms entries. Unlike Symptoms itself, it is not Serializable.
 */
package com.mivonia.professionalChinese.model;

import com.google.gson.annotations.Expose;

import java.util.List;

public class SymptomsGroup {

	@Expose
	private String Uri;
	@Expose
	private String Title;
	@Expose
	private String SymptomGroupId;
	@Expose
	private List<Symptoms> Symptoms;
	@Expose
	private String TopicId;
	@Expose
	private String Text;
	/**
	 * Typed as a list of Symptoms, so Gson fills it only when the JSON value under SectionId is an
	 * array of symptom objects; a plain string there makes parsing fail.
	 */
	@Expose
	private List<Symptoms> SectionId;

	public List<Symptoms> getSectionId() {
		return SectionId;
	}

	public void setSectionId(List<Symptoms> sectionId) {
		SectionId = sectionId;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getSymptomGroupId() {
		return SymptomGroupId;
	}

	public void setSymptomGroupId(String symptomGroupId) {
		SymptomGroupId = symptomGroupId;
	}

	public List<Symptoms> getSymptoms() {
		return Symptoms;
	}

	public void setSymptoms(List<Symptoms> symptoms) {
		Symptoms = symptoms;
	}

	public String getText() {
		return Text;
	}

	public void setText(String text) {
		Text = text;
	}

	public String getTopicId() {
		return TopicId;
	}

	public void setTopicId(String topicId) {
		TopicId = topicId;
	}

	public String getUri() {
		return Uri;
	}

	public void setUri(String uri) {
		Uri = uri;
	}

}
