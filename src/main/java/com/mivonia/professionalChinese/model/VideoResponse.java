/*
 * Gson fills the fields from Json/VIDEOS.json by their JSON key names. The setters let code change
 * a video after reading, such as its download state and its place among downloads.
 */
package com.mivonia.professionalChinese.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * A video of Json/VIDEOS.json. IsOnline is true while the video is not on the device; DownloadCount orders the downloaded videos.
 */
@SuppressWarnings("serial")
public class VideoResponse implements Serializable {

	@Expose
	private String Name;

	@Expose
	private String VideoId;

	@Expose
	private String Tags;

	@Expose
	private String ContentType;

	@Expose
	private String VasontDescription;

	@Expose
	private String Citation;

	@Expose
	private String RelatedTopicId;

	@Expose
	private String RelatedTopicName;

	/**
	 * Null when the JSON has no TopicLocations key.
	 */
	@Expose
	private List<TopicLocations> TopicLocations;

	/**
	 * Gson creates the object through the implicit no-argument constructor, so this initializer
	 * keeps true when the JSON has no IsOnline key.
	 */
	@Expose
	private boolean IsOnline = true;

	/**
	 * Left at 0 when the JSON has no DownloadCount.
	 */
	@Expose
	private int DownloadCount;

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getVideoId() {
		return VideoId;
	}

	public void setVideoId(String videoId) {
		VideoId = videoId;
	}

	public String getTags() {
		return Tags;
	}

	public String getContentType() {
		return ContentType;
	}

	public String getVasontDescription() {
		return VasontDescription;
	}

	public void setVasontDescription(String vasontDescription) {
		VasontDescription = vasontDescription;
	}

	public String getCitation() {
		return Citation;
	}

	public void setCitation(String citation) {
		Citation = citation;
	}

	public String getRelatedTopicId() {
		return RelatedTopicId;
	}

	public void setRelatedTopicId(String relatedTopicId) {
		RelatedTopicId = relatedTopicId;
	}

	public String getRelatedTopicName() {
		return RelatedTopicName;
	}

	public void setRelatedTopicName(String relatedTopicName) {
		RelatedTopicName = relatedTopicName;
	}

	public List<TopicLocations> getTopicLocations() {
		return TopicLocations;
	}

	public void setIsOnline(boolean isOnline) {
		IsOnline = isOnline;
	}

	public int getDownloadCount() {
		return DownloadCount;
	}

	public void setDownloadCount(int downloadCount) {
		DownloadCount = downloadCount;
	}

	/**
	 * Reads the same IsOnline field that setIsOnline writes.
	 */
	public boolean isOnline() {
		return IsOnline;
	}
}
