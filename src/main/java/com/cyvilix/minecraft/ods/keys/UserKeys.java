/*
 * String keys for user and device records. Several of them share their value with keys in other
 * classes: UID and COUNTRY match EventKeys, and APP_ID and TYPE match AdKeys, so one string reads
 * the same entry through either class.
 */
package com.cyvilix.minecraft.ods.keys;

public class UserKeys {
    public static String UID = "uid";
    public static String NAME_PHONE = "name_phone";
    public static String MODEL_PHONE = "model_phone";
    public static String APPLICATION_ID = "application_id";
    public static String VERSION_PHONE = "version_phone";
    public static String VERSION_CODE = "version_code";
    public static String STATUS_SCREEN = "status_screen";
    /**
     * Each of the three LAST_ keys has a counterpart without the prefix further down, and each
     * pair uses distinct strings.
     */
    public static String LAST_LINK = "last_link";
    public static String LAST_MESSAGE_ID = "last_message_id";
    public static String LAST_STATUS = "last_status";
    public static String LAST_TIME_REQUEST = "last_time_request";
    public static String APP_ID = "app_id";
    public static String TYPE = "type";
    public static String LINK = "link";
    public static String MESSAGE_ID = "message_id";
    public static String STATUS = "status";
    public static String COUNTRY = "country";
    public static String ID_TOKEN = "id_token";
    public static String INSTALLED_AT = "installed_at";
}
