package com.letv.yiboxuetang.util.gyh_utils;

public class SplitStringUtils {

    /** The text without the one trailing separator, e.g. "3,5," gives "3,5". */
    public static String cutStringEnd(String text, String end) {
        return text.endsWith(end) ? text.substring(0, text.length() - end.length()) : text;
    }
}
