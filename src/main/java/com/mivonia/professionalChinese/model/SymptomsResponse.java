/*
 * Top-level wrapper whose single list holds every SymptomsGroup in the response; the list is null
 * if the JSON lacks the key.
 */
package com.mivonia.professionalChinese.model;

import com.google.gson.annotations.Expose;

import java.util.List;

public class SymptomsResponse {

	@Expose
	private List<SymptomsGroup> SymptomsGroup;

	public List<SymptomsGroup> getSymptomsGroup() {
		return SymptomsGroup;
	}

	public void setSymptomsGroup(List<SymptomsGroup> symptomsGroup) {
		SymptomsGroup = symptomsGroup;
	}

}
