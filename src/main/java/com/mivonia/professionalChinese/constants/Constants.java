/*
 * Collects string keys and labels shared across the app for navigation levels, sharing and mail,
 * and stored settings and counters, plus one mutable flag.
 */
package com.mivonia.professionalChinese.constants;

public class Constants {
    /**
     * CHAPTER, SECTION and TOPIC each equal their own name, so a stored value can be compared
     * straight against the constant.
     */
    public static final String CHAPTER = "CHAPTER";
    public static final String SECTION = "SECTION";
    public static final String TOPIC = "TOPIC";

    public static final String SHARETITLE = "SHARETITLE";
    public static final String SEND_MAIL_TEXT = "Send email...";
    public static final String RECIPIENT_EMAIL = "info@medref.example";
    public static final String MAIL_TO = "mailto:";
    public static final String EXCEPTION = "EXCEPTION";
    public static final String DEEPLINK_HOST_URL = "https://www.medref.example";
    public static final String FirstTime = "FirstTime";
    public static final String FONT_SIZE = "font_size";
    public static final String QR_CODE_DEEPLINK_URL = "qr_code_deeplink_url";
    /**
     * The only non-final member: a static boolean that any code can change, shared process-wide
     * and starting as false.
     */
    public static boolean CHANGE_THEME = false;
    public static final String DARK_MODE_ENABLED = "dark_mode";
    public static final String PEARL_OF_DAY = "show_pearl_of_the_day";
    public static final String RATE_THE_APP_FLAG = "rate_the_app_flag";
    public static final String APP_OPEN_DATE = "app_open_date";
    /**
     * DIALOG_OPEN_COUNT and DILOG_OPEN_COUNT hold the same string, so both names read and write
     * one and the same stored entry.
     */
    public static final String DIALOG_OPEN_COUNT = "dilog_open_count";
    public static final String APP_OPEN_COUNT = "app_open_count";
    public static final String APP_CANCEL = "app_cancel";
    public static final String APP_CANCEL_DATE = "app_cancel_date";
    public static final String DILOG_OPEN_COUNT = "dilog_open_count";
    public static final String DOWNLOAD_IMAGE_SETTING = "images_downloaded_setting";
    public static final String DOWNLOADED_VIDEO_COUNT = "downloaded_video_count";

}
