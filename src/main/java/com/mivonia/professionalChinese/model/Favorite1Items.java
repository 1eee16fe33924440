package com.mivonia.professionalChinese.model;

import com.google.gson.annotations.Expose;

/**
 * A Home favourite slot (Favorite1, Favorite2, Favorite3): the item's name, its kind and where it opens.
 */
public class Favorite1Items {

	@Expose
	private String Name;

	@Expose
	private String Type;

	@Expose
	private String Url;

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		Type = type;
	}

	public String getUrl() {
		return Url;
	}

	public void setUrl(String url) {
		Url = url;
	}
}
