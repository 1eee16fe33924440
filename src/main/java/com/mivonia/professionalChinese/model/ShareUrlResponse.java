/*
 * Holds two strings for sharing a page, a base site URL and a page URL, kept apart; this class
 * does not join them, so the caller builds the full link.
 */
package com.mivonia.professionalChinese.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

@SuppressWarnings("serial")
public class ShareUrlResponse implements Serializable {
    @Expose
    private String BasesiteUrl;
    @Expose
    private String PageUrl;

    public String getBasesiteUrl() {
        return BasesiteUrl;
    }

    public void setBasesiteUrl(String basesiteUrl) {
        BasesiteUrl = basesiteUrl;
    }

    public String getPageUrl() {
        return PageUrl;
    }

    public void setPageUrl(String pageUrl) {
        PageUrl = pageUrl;
    }
}
