/*
 * Gson fills Sections from the matching JSON key; getSections returns null when that key is
 * absent.
 */
package com.mivonia.professionalChinese.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * The sections file, Json/SECTIONs.json.
 */
@SuppressWarnings("serial")
public class SectionResponse implements Serializable {

	@Expose
	private List<Sections> Sections;

	public List<Sections> getSections() {
		return Sections;
	}
}
