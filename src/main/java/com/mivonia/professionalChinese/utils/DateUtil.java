package com.mivonia.professionalChinese.utils;

import java.util.Calendar;

/**
 * Date values shown in the app.
 */
public class DateUtil {

    private static DateUtil instance;

    private DateUtil() {

    }

    public static synchronized DateUtil getInstance() {
        if (instance == null) {
            instance = new DateUtil();
        }
        return instance;
    }

    /**
     * The current year of the device's calendar, e.g. 2024.
     */
    public int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }
}
