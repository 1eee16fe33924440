/*
 * Gives a web page URL and a list of Assets, each with its own type and URL; unlike most sibling
 * models it is not Serializable.
 */
package com.mivonia.professionalChinese.model;

import com.google.gson.annotations.Expose;

import java.util.List;

public class SubTopicResponse{
	
	@Expose
	private String WebPageURL;
	@Expose
	private List<Assets> Assets;
	
	public String getWebPageURL() {
		return WebPageURL;
	}
	public void setWebPageURL(String webPageURL) {
		WebPageURL = webPageURL;
	}
	public void setAssets(List<Assets> assets) {
		Assets = assets;
	}
	public List<Assets> getAssets() {
		return Assets;
	}

}
