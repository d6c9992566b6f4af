/*
 * String keys for post records, from id, name and images through file, version and download to
 * likes and views. POST_ID has the same value as CommentKeys.POST_ID.
 */
package com.cyvilix.minecraft.ods.keys;

public class PostKeys {
    public static String POST_ID = "post_id";
    public static String NAME = "name";
    public static String IMAGE = "image";
    public static String DESCRIPTION = "description";
    public static String THUMBNAIL = "thumbnail";
    public static String FILE = "file";
    public static String VERSION = "version";
    public static String DOWNLOAD = "download";
    public static String POST_LIKE = "post_like";
    public static String VIEWS = "views";
}
