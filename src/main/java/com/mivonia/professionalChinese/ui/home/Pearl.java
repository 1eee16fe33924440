package com.mivonia.professionalChinese.ui.home;

import com.google.gson.annotations.Expose;

/**
 * One entry of Json/Pearls.json: the day it is shown on ("yyyy-MM-dd"), its title and text (HTML),
 * and the id of the topic that "learn more" opens.
 */
public class Pearl {

	@Expose
	private String Date;
	@Expose
	private String Title;
	@Expose
	private String Text;
	@Expose
	private String Id;

	public String getDate() {
		return Date;
	}

	public String getTitle() {
		return Title;
	}

	public String getText() {
		return Text;
	}

	public String getId() {
		return Id;
	}
}
