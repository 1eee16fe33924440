package com.mivonia.professionalChinese.config;

/**
 * Build-wide settings: the content server, the request values it is asked with, and the names of
 * the content folder and its JSON files. BASE_URL and NEWS_DETAILS are not final: they name the
 * content server, here the stand-in server of stubs/ on this machine (see README), and a test
 * points them at the port it started that server on.
 */
public class Configuration {

    public static final int SERVER_PORT = 8765;
    public static String BASE_URL = "http://127.0.0.1:" + SERVER_PORT + "/";
    public static String NEWS_DETAILS = BASE_URL;

    public static final String VERSION = "2";
    public static final String LOCALE = "zh-CN";
    public static final String LANGUAGE = "zh";
    public static final String BRAND = "professional";
    public static final String COUNTRY = "CN";

    /**
     * The content folder under ProfessionalApplication.filesDirectory.
     */
    public static final String VERSION2 = "professional_folder2";
    /**
     * Base names of files in the content folder's Json folder; SECTION is read as SECTION + "s.json".
     */
    public static final String SECTION = "Section";
    public static final String SEARCHCONTENT = "SearchContent";
    public static final String SYMPTOMS = "Symptoms";
    public static final String VIDEOS = "Videos";

    public static final String appstoreURL = "https://play.google.com/store/apps/details?id=com.mivonia.professionalChinese";
}
