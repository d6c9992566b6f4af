/*
 * String keys for ad settings: a type and an app id, banner, banner list, full and video values,
 * and two country flags, all kept as non-final static fields.
 */
package com.cyvilix.minecraft.ods.keys;

public class AdKeys {
    public static String TYPE = "type";
    public static String APP_ID = "app_id";

    public static String BANNER = "banner";
    public static String BANNER_LIST = "banner_list";
    public static String FULL = "full";
    public static String VIDEO = "video";

    public static String IS_COUNTRY_SUB = "is_country_sub";
    public static String IS_COUNTRY_CONTENT = "is_country_content";
}
