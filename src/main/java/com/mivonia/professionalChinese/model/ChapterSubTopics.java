/*
 * Node of a recursive subtopic tree: each has a title, an integer index, a unique id and a list of
 * children of the same type, so nesting can go to any depth.
 */
package com.mivonia.professionalChinese.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("serial")
public class ChapterSubTopics implements Serializable{

	@Expose
	private String Title;
	@Expose
	private Integer Index;
	/**
	 * Null when the JSON omits the key, so a tree walk must check before iterating; the getter
	 * returns this same list, not a copy.
	 */
	@Expose
	private List<ChapterSubTopics> Children;
	@Expose
	private String UniqueID;

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		this.Title = title;
	}

	public Integer getIndex() {
		return Index;
	}

	public void setIndex(Integer index) {
		this.Index = index;
	}

	public List<ChapterSubTopics> getChildren() {
		return Children;
	}

	public void setChildren(List<ChapterSubTopics> children) {
		this.Children = children;
	}
	

    public String getUniqueID() {
        return UniqueID;
    }

    public void setUniqueID(String uniqueID) {
        this.UniqueID = uniqueID;
    }	
}
