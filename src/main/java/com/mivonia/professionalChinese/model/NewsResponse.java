/*
 * Wraps a set of news articles together with a TotalCount that is read separately from the list,
 * so News.size() and TotalCount are not tied to each other here.
 */
package com.mivonia.professionalChinese.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("serial")
public class NewsResponse implements Serializable{

	@Expose
	private List<NewsMediaResponse> News;
	@Expose
	private int TotalCount;

	public int getTotalCount() {
		return TotalCount;
	}

	public void setTotalCount(int totalCount) {
		TotalCount = totalCount;
	}

	public List<NewsMediaResponse> getNews() {
		return News;
	}

	public void setNews(List<NewsMediaResponse> news) {
		News = news;
	}

}
