/*
 * Describes one calculator entry as read from JSON: an item id, title, tags, file name and a
 * semantics string, all kept as text with plain getters and setters.
 */
package com.mivonia.professionalChinese.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class CalculatorsModel implements Serializable{
    @Expose
    private String ItemId;
    @Expose
    private String Title;
    @Expose
    private String Tags;
    @Expose
    private String FileName;
    @Expose
    private String Semantics;

    public String getItemId() {
        return ItemId;
    }

    public void setItemId(String itemId) {
        ItemId = itemId;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getTags() {
        return Tags;
    }

    public void setTags(String tags) {
        Tags = tags;
    }

    public String getFileName() {
        return FileName;
    }

    public void setFileName(String fileName) {
        FileName = fileName;
    }

    public String getSemantics() {
        return Semantics;
    }

    public void setSemantics(String semantics) {
        Semantics = semantics;
    }
}
