/*
 * Holds fixed string fragments used to talk to the content API: two path prefixes, a set of
 * endpoint and parameter names, and literal values such as the platform name and download-mode
 * labels. Every member is a public static final String, so the class keeps no state and is only
 * read.
 */
package com.mivonia.professionalChinese.constants;

public class ApiConstants {

    //Header
    public static final String HEADER = "merck-manuals/v1/";
    /**
     * Like HEADER, this prefix ends in a slash, so a segment name can follow it without adding
     * another separator.
     */
    public static final String NEWS_HEADER = "api/content/";
    public static final String MEDICAL_TOPICS_SECTIONS = "menu";
    public static final String MEDICAL_TOPICS_CHAPTERS = "chapters";
    public static final String MEDICAL_TOPICS_SUBTOPICS = "pageassets";
    /**
     * Has the same value as MEDICAL_TOPICS_SUBTOPICS, so either constant yields the identical
     * segment.
     */
    public static final String PAGE_ASSETS = "pageassets";
    public static final String PAGE_CONTENT = "pagecontent";
    public static final String VIDEO = "video";
    public static final String NEWS = "news";
    public static final String LABVALUE = "labvalue";
    public static final String LABVALUES = "labvalues";
    public static final String MEDIA= "media";
    public static final String SETUSEROPERATION = "setuseroption";
    public static final String TOPICSYNC = "topicsyncdate";
    public static final String DOWNLOADCONTENT="downloadcontent";
    public static final String SITEASSERTS = "siteassets";
    public static final String ABOUT_MERCK= "about";
    public static final String quiz = "topicidbyname";
    public static final String Platform = "Android";
    public static final String contentsize = "contentsize";
    public static final String appversion = "appversion";
    /**
     * The value includes the double quotes themselves, so it is six characters long, not four, and
     * matches only text that carries the quotes too.
     */
    public static final String appDetailFull = "\"Full\"";
    public static final String appDetailMin = "\"Min\"";
    public static final String ImageOnDevice = "ImagesOnDevice";
    public static final String ImageOnline = "ImagesOnline";
    public static final String ImageFigureOnly = "ImagesFigureOnly";
    public static final String URL = "url";
    public static final String ContentUpdate = "ContentUpdate";
    public static final String AppUpdate = "AppUpdate";

}
