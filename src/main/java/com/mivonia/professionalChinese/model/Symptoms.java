/*
 * Holds one symptom entry as read from JSON: its display text, a URI, its own id and the topic and
 * section ids it points to, all as strings.
 */
package com.mivonia.professionalChinese.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

@SuppressWarnings("serial")
public class Symptoms implements Serializable {

	@Expose
	private String Text;
	@Expose
	private String Uri;
	/**
	 * SymptomId names the symptom itself; TopicId and SectionId are independent of it and stay
	 * null when the JSON omits them.
	 */
	@Expose
	private String SymptomId;
	@Expose
	private String TopicId;
	@Expose
	private String SectionId;

	public String getSectionId() {
		return SectionId;
	}

	public void setSectionId(String sectionId) {
		SectionId = sectionId;
	}

	public String getUri() {
		return Uri;
	}

	public void setUri(String uri) {
		Uri = uri;
	}

	public String getText() {
		return Text;
	}

	public void setText(String text) {
		Text = text;
	}

	public String getSymptomId() {
		return SymptomId;
	}

	public void setSymptomId(String symptomId) {
		SymptomId = symptomId;
	}

	public String getTopicId() {
		return TopicId;
	}

	public void setTopicId(String topicId) {
		TopicId = topicId;
	}

}
