/*
 * Describes one 3D model entry as read from JSON: its title, tags, thumbnail, page URL, and the
 * topic id, topic title and section id it links to. Every field is a string with a plain getter
 * and setter, and nothing is checked or derived.
 */
package com.mivonia.professionalChinese.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

@SuppressWarnings("serial")
public class ThreeDModel implements Serializable {
    /**
     * Tags is one string, not a list, so splitting it into separate tags is left to callers.
     */
    @Expose
    private String Tags;
    @Expose
    private String TopicId;
    @Expose
    private String Title;
    /**
     * Thumbnail holds the image reference as given; nothing here resolves it against a base URL.
     */
    @Expose
    private String Thumbnail;
    @Expose
    private String TopicTitle;
    @Expose
    private String SectionId;
    @Expose
    private String PageUrl;

    public String getTags() {
        return Tags;
    }

    public void setTags(String tags) {
        Tags = tags;
    }

    public String getTopicId() {
        return TopicId;
    }

    public void setTopicId(String topicId) {
        TopicId = topicId;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getTopicTitle() {
        return TopicTitle;
    }

    public void setTopicTitle(String topicTitle) {
        TopicTitle = topicTitle;
    }

    public String getSectionId() {
        return SectionId;
    }

    public void setSectionId(String sectionId) {
        SectionId = sectionId;
    }

    public String getPageUrl() {
        return PageUrl;
    }

    public void setPageUrl(String pageUrl) {
        PageUrl = pageUrl;
    }

    public String getThumbnail() {
        return Thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        Thumbnail = thumbnail;
    }
}
