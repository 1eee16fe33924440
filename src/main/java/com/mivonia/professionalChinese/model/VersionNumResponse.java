package com.mivonia.professionalChinese.model;

import com.google.gson.annotations.Expose;

/**
 * The app version that the store offers.
 */
public class VersionNumResponse {

	@Expose
	private String Appversion;

	public String getAppversion() {
		return Appversion;
	}
}
