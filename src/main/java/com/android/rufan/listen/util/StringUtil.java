package com.android.rufan.listen.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class StringUtil {

    /**
     * Milliseconds as "mm:ss"; the minutes are not wrapped into hours, so an hour reads "60:00".
     */
    public static String formatTime(int millis) {
        int seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    private static final int[] ASTRO_START_DAY = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
    private static final String[] ASTRO = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
            "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};

    /**
     * The star sign of a birthday; month runs from 1 to 12.
     */
    public static String getAstro(int month, int day) {
        int index = day < ASTRO_START_DAY[month - 1] ? month - 1 : month;
        return ASTRO[index];
    }

    /**
     * Splits a comma-joined text into a list that the caller may change.
     */
    public static List<String> getListString(String commaJoined) {
        return new ArrayList<>(Arrays.asList(commaJoined.split(",")));
    }
}
