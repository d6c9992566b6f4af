/*
 * String keys for category records. NAME labels the list fragments' adapters and their screen
 * event, while those fragments read cat_id through a literal instead.
 */
package com.cyvilix.minecraft.ods.keys;

public class CategoryKeys {
    public static String ID = "id";
    public static String NAME = "name";
    public static String IMAGE = "image";
    public static String THUMBNAIL = "thumbnail";
    public static String COUNT = "count";

    public static String MENUS = "menus";
    public static String DISABLE = "disable";
    public static String CATEGORY = "category";
}
