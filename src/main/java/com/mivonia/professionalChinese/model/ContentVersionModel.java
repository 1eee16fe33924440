/*
 * Holds three int sizes from a content-size response, one each for the minimal, image and full
 * content, with plain accessors.
 */
package com.mivonia.professionalChinese.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

@SuppressWarnings("serial")
public class ContentVersionModel implements Serializable {
	
	/**
	 * Primitive ints default to 0 when the JSON omits a key, so 0 can mean either absent or empty;
	 * values above 2147483647 cannot be held.
	 */
	@Expose
	private int MinContentSize;
	@Expose
	private int ImageContentSize;
	@Expose
	private int FullContentSize;
	
	public int getFullContentSize() {
		return FullContentSize;
	}
	public void setFullContentSize(int fullContentSize) {
		FullContentSize = fullContentSize;
	}
	public int getImageContentSize() {
		return ImageContentSize;
	}
	public void setImageContentSize(int imageContentSize) {
		ImageContentSize = imageContentSize;
	}
	public int getMinContentSize() {
		return MinContentSize;
	}
	public void setMinContentSize(int minContentSize) {
		MinContentSize = minContentSize;
	}

}
