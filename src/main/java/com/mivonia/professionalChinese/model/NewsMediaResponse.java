/*
 * Holds one news article as read from JSON: its type, image URL, body, title, authors, source, ids
 * and publish and update dates, all as strings with plain accessors. Unlike MediaResponse it has
 * no local flag and no topic fields.
 */
package com.mivonia.professionalChinese.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

@SuppressWarnings("serial")
public class NewsMediaResponse implements Serializable {

    @Expose
    private String Type;
    @Expose
    private String ImageUrl;
    /**
     * Body is stored exactly as received; nothing here escapes, trims or shortens it.
     */
    @Expose
    private String Body;
    /**
     * PublishDate and LastUpdatedDate stay as text, so ordering articles by them compares strings
     * unless a caller parses them.
     */
    @Expose
    private String PublishDate;
    @Expose
    private String Authors;
    /**
     * NewsId and ItemId are separate fields; this class never fills one from the other.
     */
    @Expose
    private String NewsId;
    @Expose
    private String Source;
    @Expose
    private String Title;
    @Expose
    private String ItemId;
    @Expose
    private String LastUpdatedDate;

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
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

    public String getItemId() {
        return ItemId;
    }

    public void setItemId(String itemId) {
        ItemId = itemId;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        ImageUrl = imageUrl;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getPublishDate() {
        return PublishDate;
    }

    public void setPublishDate(String publishDate) {
        PublishDate = publishDate;
    }

    public String getBody() {
        return Body;
    }

    public void setBody(String body) {
        Body = body;
    }

    public String getLastUpdatedDate() {
        return LastUpdatedDate;
    }

    public void setLastUpdatedDate(String lastUpdatedDate) {
        LastUpdatedDate = lastUpdatedDate;
    }
}
