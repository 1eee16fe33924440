/*
 * Wide carrier for one media or news item from JSON: type, image, table and page URLs, body and
 * description, size and MIME data, authorship, dates, ids and the topics it appears in. Only
 * isOnline is local state: it has no @Expose, starts as true and changes only through setIsOnline.
 * All other fields are plain strings or one list, passed through unchanged.
 */
package com.mivonia.professionalChinese.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("serial")
public class MediaResponse implements Serializable {

    /**
     * Every exposed field here is a String except TopicLocations, so numeric-looking values such
     * as the dimensions keep whatever text the JSON holds.
     */
    @Expose
    private String Type;
    @Expose
    private String ImageUrl;
    @Expose
    private String Body;
    @Expose
    private String PublishDate;
    @Expose
    private String TopicId;
    @Expose
    private String SectionName;
    @Expose
    private String TableUrl;
    /**
     * Extension and MimeType are separate raw strings; nothing here keeps them consistent with
     * each other or with Url.
     */
    @Expose
    private String Extension;
    @Expose
    private String Description;
    @Expose
    private String ItemId;
    @Expose
    private String Alt;
    @Expose
    private String Url;
    @Expose
    private String Tag;
    @Expose
    private String MimeType;
    /**
     * Unlike its neighbours this field is lowercase, so with Gson's default naming it maps to the
     * key width, not Width; the accessors are getWidth and setWidth.
     */
    @Expose
    private String width;
    /**
     * Also text, such as "480"; any layout arithmetic must parse it first and handle null when the
     * key is missing.
     */
    @Expose
    private String Height;
    @Expose
    private String ContentType;
    @Expose
    private String Title;
    @Expose
    private String Copyright;
    @Expose
    private String Authors;
    @Expose
    private String NewsId;
    @Expose
    private String Source;
    /**
     * Text as received; no parsing or ordering is applied here.
     */
    @Expose
    private String LastUpdatedDate;
    private boolean isOnline = true;
    /**
     * One item can list several locations; the field is null when the key is absent, and the
     * getter returns the stored list itself.
     */
    @Expose
    private List<TopicLocations> TopicLocations;
    @Expose
    private String TopicName;

    public List<TopicLocations> getTopicLocations() {
        return TopicLocations;
    }

    public void setTopicLocations(List<TopicLocations> topicLocations) {
        TopicLocations = topicLocations;
    }

    public String getTopicName() {
        return TopicName;
    }

    public void setTopicName(String topicName) {
        TopicName = topicName;
    }

    public String getLastUpdatedDate() {
        return LastUpdatedDate;
    }

    public void setLastUpdatedDate(String lastUpdatedDate) {
        LastUpdatedDate = lastUpdatedDate;
    }

    /**
     * Reads the local flag only; it does not check network state.
     */
    public boolean isOnline() {
        return isOnline;
    }

    public void setIsOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        ImageUrl = imageUrl;
    }

    public String getBody() {
        return Body;
    }

    public void setBody(String body) {
        Body = body;
    }

    public String getPublishDate() {
        return PublishDate;
    }

    public void setPublishDate(String publishDate) {
        PublishDate = publishDate;
    }

    public String getTopicId() {
        return TopicId;
    }

    public void setTopicId(String topicId) {
        TopicId = topicId;
    }

    public String getSectionName() {
        return SectionName;
    }

    public void setSectionName(String sectionName) {
        SectionName = sectionName;
    }

    public String getTableUrl() {
        return TableUrl;
    }

    public void setTableUrl(String tableUrl) {
        TableUrl = tableUrl;
    }

    public String getExtension() {
        return Extension;
    }

    public void setExtension(String extension) {
        Extension = extension;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getItemId() {
        return ItemId;
    }

    public void setItemId(String itemId) {
        ItemId = itemId;
    }

    public String getAlt() {
        return Alt;
    }

    public void setAlt(String alt) {
        Alt = alt;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String url) {
        Url = url;
    }

    public String getTag() {
        return Tag;
    }

    public void setTag(String tag) {
        Tag = tag;
    }

    public String getMimeType() {
        return MimeType;
    }

    public void setMimeType(String mimeType) {
        MimeType = mimeType;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return Height;
    }

    public void setHeight(String height) {
        Height = height;
    }

    public String getContentType() {
        return ContentType;
    }

    public void setContentType(String contentType) {
        ContentType = contentType;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getCopyright() {
        return Copyright;
    }

    public void setCopyright(String copyright) {
        Copyright = copyright;
    }

    public String getAuthors() {
        return Authors;
    }

    public void setAuthors(String authors) {
        Authors = authors;
    }

    public String getNewsId() {
        return NewsId;
    }

    public void setNewsId(String newsId) {
        NewsId = newsId;
    }

    public String getSource() {
        return Source;
    }

    public void setSource(String source) {
        Source = source;
    }
}
