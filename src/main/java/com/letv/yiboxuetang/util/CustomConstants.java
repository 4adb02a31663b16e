/*
 * Shared constants: an application name, a preferences key for temporary images and an image limit
 * of 9.
 */
package com.letv.yiboxuetang.util;

public class CustomConstants {
    public final static String APPLICATION_NAME = "myApp";
    public final static String PREF_TEMP_IMAGES = "pref_temp_images";
    public final static int MAX_IMAGE_SIZE = 9;
}
