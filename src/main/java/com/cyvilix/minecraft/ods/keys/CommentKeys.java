/*
 * String keys for comment fields: the comment text, its date, the post id and childs.
 */
package com.cyvilix.minecraft.ods.keys;

public class CommentKeys {

    public static String COMMENT = "comment";
    public static String COMMENT_DATE = "comment_date";
    public static String POST_ID = "post_id";
    public static String CHILDS = "childs";

}
