/*
 * Keeps small app and user state in Android SharedPreferences so it survives restarts: device
 * location, first-launch and contact-binding flags, refresh and red-dot flags for albums,
 * messages, notices and friend albums, sync and reminder dates and counts, and the user's name,
 * avatar and phone. Values are spread over three private preference files, "app_setting",
 * "user_setting" and "app_user". Each setter and its getter must name the same file and key, since
 * a value written to one file is never seen when reading another. Every call opens its file by
 * name and the class holds no state of its own, so any Context of the app can be passed.
 */
package com.talbevel.inshare.help;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All members are static. The key strings are also the stored names of existing values, so
 * changing one, even its spelling, makes the getter fall back to its default for data already
 * saved.
 */
public class AppSetting {

    // 客户端 位置更新
    public static void setLocationLongitude(Context context, String longitude) {
        // Longitude is kept as text. commit() writes to disk synchronously on the calling thread
        // before returning, and its boolean result is discarded here, as in every setter. Passing
        // null removes the key, so the getter then returns its default.
        SharedPreferences pref = context.getSharedPreferences("app_setting",
                Context.MODE_PRIVATE);
        pref.edit().putString("location_longitude", longitude).commit();
    }

    public static void setLocationLatitude(Context context, String latitude) {
        SharedPreferences pref = context.getSharedPreferences("app_setting",
                Context.MODE_PRIVATE);
        pref.edit().putString("location_latitude", latitude).commit();
    }

    public static double getLocationLongitude(Context context) {
        SharedPreferences pref = context.getSharedPreferences("app_setting",
                Context.MODE_PRIVATE);
        // Parses the stored text. With nothing stored, the default "0.0" gives 0.0, while any text
        // that is not a number, such as "", makes parseDouble throw NumberFormatException to the
        // caller.
        return Double.parseDouble(pref.getString("location_longitude", "0.0"));
    }

    public static double getLocationLatitude(Context context) {
        SharedPreferences pref = context.getSharedPreferences("app_setting",
                Context.MODE_PRIVATE);
        // Parses the same way as the longitude getter, so an unset latitude also reads as 0.0 and
        // the pair reads (0.0, 0.0) until both setters have run.
        return Double.parseDouble(pref.getString("location_latitude", "0.0"));
    }

    // 保存app是否第一次启动标志位
    public static boolean isFirstInstall(Context context) {
        SharedPreferences pref = context.getSharedPreferences("app_setting",
                Context.MODE_PRIVATE);
        // Defaults to true, so it stays true on every launch until setFirstInstallFlag has stored
        // false; no method here sets it back to true.
        return pref.getBoolean("is_fisrtinstall", true);
    }

    public static void setFirstInstallFlag(Context context) {
        SharedPreferences pref = context.getSharedPreferences("app_setting",
                Context.MODE_PRIVATE);
        pref.edit().putBoolean("is_fisrtinstall", false).commit();
    }

    // 影集列表是否需要刷新
    public static void setRefreshAlbumInfo(Context context, boolean isRefresh) {
        // Refresh flags live in "user_setting", apart from "app_setting". Each read defaults to
        // false, so a flag is only true between a set(true) and the next set(false).
        SharedPreferences pref = context.getSharedPreferences("user_setting",
                Context.MODE_PRIVATE);
        pref.edit().putBoolean("is_refresh_albuminfo", isRefresh).commit();
    }

    public static boolean isRefreshAlbumInfo(Context context) {
        SharedPreferences pref = context.getSharedPreferences("user_setting",
                Context.MODE_PRIVATE);
        return pref.getBoolean("is_refresh_albuminfo", false);
    }

    // 影集消息是否需要刷新
    public static void setRefreshAlbumMsg(Context context, boolean isRefresh) {
        SharedPreferences pref = context.getSharedPreferences("user_setting",
                Context.MODE_PRIVATE);
        pref.edit().putBoolean("is_refresh_albumMsg", isRefresh).commit();
    }

    public static boolean isRefreshAlbumMsg(Context context) {
        SharedPreferences pref = context.getSharedPreferences("user_setting",
                Context.MODE_PRIVATE);
        return pref.getBoolean("is_refresh_albumMsg", false);
    }

    // 影集消息是否显示红点
    public static void setShowAlbumMsgRedPoint(Context context, boolean isShow) {
        // Red-dot flags follow the same rule: they are false until set, and they stay set across
        // restarts until cleared with false.
        SharedPreferences pref = context.getSharedPreferences("user_setting",
                Context.MODE_PRIVATE);
        pref.edit().putBoolean("is_show_albumMsg", isShow).commit();
    }

    public static boolean isShowAlbumMsgRedPoint(Context context) {
        SharedPreferences pref = context.getSharedPreferences("user_setting",
                Context.MODE_PRIVATE);
        return pref.getBoolean("is_show_albumMsg", false);
    }

    // 影集通知是否需要刷新
    public static void setRefreshNotice(Context context, boolean isRefresh) {
        SharedPreferences pref = context.getSharedPreferences("user_setting",
                Context.MODE_PRIVATE);
        pref.edit().putBoolean("is_refresh_notice", isRefresh).commit();
    }

    public static boolean isRefreshNotice(Context context) {
        SharedPreferences pref = context.getSharedPreferences("user_setting",
                Context.MODE_PRIVATE);
        return pref.getBoolean("is_refresh_notice", false);
    }

    // 影集通知是否显示红点
    public static void setShowNoticeRedPoint(Context context, boolean isShow) {
        SharedPreferences pref = context.getSharedPreferences("user_setting",
                Context.MODE_PRIVATE);
        pref.edit().putBoolean("is_show_notice", isShow).commit();
    }

    public static boolean isShowNoticeRedPoint(Context context) {
        SharedPreferences pref = context.getSharedPreferences("user_setting",
                Context.MODE_PRIVATE);
        return pref.getBoolean("is_show_notice", false);
    }

    // 好友影集是否需要刷新
    public static void setRefreshFriendAlbum(Context context, boolean isRefresh) {
        SharedPreferences pref = context.getSharedPreferences("user_setting",
                Context.MODE_PRIVATE);
        pref.edit().putBoolean("is_refresh_friendAlbum", isRefresh)
                .commit();
    }

    public static boolean isRefreshFriendAlbum(Context context) {
        SharedPreferences pref = context.getSharedPreferences("user_setting",
                Context.MODE_PRIVATE);
        return pref.getBoolean("is_refresh_friendAlbum", false);
    }

    // 好友影集是否显示红点
    public static void setShowFriendAlbumRedPoint(Context context,
                                                  boolean isShow) {
        SharedPreferences pref = context.getSharedPreferences("user_setting",
                Context.MODE_PRIVATE);
        pref.edit().putBoolean("is_show_friendAlbum", isShow)
                .commit();
    }

    public static boolean isShowFriendAlbumRedPoint(Context context) {
        SharedPreferences pref = context.getSharedPreferences("user_setting",
                Context.MODE_PRIVATE);
        return pref.getBoolean("is_show_friendAlbum", false);
    }

    // 是否已绑定联系人
    public static void setBindContact(Context context, boolean isBind) {
        SharedPreferences pref = context.getSharedPreferences("app_setting",
                Context.MODE_PRIVATE);
        // Stored in "app_setting", unlike the album flags, and false until set.
        pref.edit().putBoolean("is_bind_contact", isBind)
                .commit();
    }

    public static boolean isBindContact(Context context) {
        SharedPreferences pref = context.getSharedPreferences("app_setting",
                Context.MODE_PRIVATE);
        return pref.getBoolean("is_bind_contact", false);
    }

    public static void saveInitDate(Context context, String date) {
        SharedPreferences pref = context.getSharedPreferences("app_setting",
                Context.MODE_PRIVATE);
        // The date is stored as given, with no format check; getInitDate returns "0" until one is
        // saved.
        pref.edit().putString("date", date).commit();
    }

    public static String getInitDate(Context context) {
        SharedPreferences pref = context.getSharedPreferences("app_setting",
                Context.MODE_PRIVATE);
        return pref.getString("date", "0");
    }

    // 保存app版本
    public static void saveAppVersion(Context context, String version) {
        SharedPreferences pref = context.getSharedPreferences("app_setting",
                Context.MODE_PRIVATE);
        pref.edit().putString("app_version", version).commit();
    }

    public static String getAppVersion(Context context) {
        SharedPreferences pref = context.getSharedPreferences("app_setting",
                Context.MODE_PRIVATE);
        // The default is "0" rather than empty, so a caller comparing it with the running version
        // sees a mismatch before the first save.
        return pref.getString("app_version", "0");
    }

    // 同步照片计数和日期
    public static void saveSynImagesDate(Context context, String date) {
        SharedPreferences pref = context.getSharedPreferences("app_setting",
                Context.MODE_PRIVATE);
        // Sync date and count are separate keys with separate commits, so they are never updated
        // as one unit. The date defaults to "0" and the count to 0.
        pref.edit().putString("syn_images_date", date).commit();
    }

    public static String getSynImagesDate(Context context) {
        SharedPreferences pref = context.getSharedPreferences("app_setting",
                Context.MODE_PRIVATE);
        return pref.getString("syn_images_date", "0");
    }

    public static void saveSynImagesCount(Context context, int count) {
        SharedPreferences pref = context.getSharedPreferences("app_setting",
                Context.MODE_PRIVATE);
        pref.edit().putInt("syn_images_count", count).commit();
    }

    public static int getSynImagesCount(Context context) {
        SharedPreferences pref = context.getSharedPreferences("app_setting",
                Context.MODE_PRIVATE);
        return pref.getInt("syn_images_count", 0);
    }

    // 同步照片提醒的计数和日期
    public static void saveImageRemindDate(Context context, String date) {
        SharedPreferences pref = context.getSharedPreferences("app_setting",
                Context.MODE_PRIVATE);
        pref.edit().putString("syn_images_remide_date", date)
                .commit();
    }

    public static String getImageRemindDate(Context context) {
        SharedPreferences pref = context.getSharedPreferences("app_setting",
                Context.MODE_PRIVATE);
        // Unlike the other dates, this one defaults to the empty string when unset, so callers
        // cannot test for "0" here.
        return pref.getString("syn_images_remide_date", "");
    }

    public static void saveImagesRemindCount(Context context, int count) {
        SharedPreferences pref = context.getSharedPreferences("app_setting",
                Context.MODE_PRIVATE);
        pref.edit().putInt("syn_images_remide_count", count).commit();
    }

    public static int getImagesRemindCount(Context context) {
        SharedPreferences pref = context.getSharedPreferences("app_setting",
                Context.MODE_PRIVATE);
        return pref.getInt("syn_images_remide_count", 0);
    }

    // 保存昵称，头像，电话
    public static void setUserInfo(Context context, String nikeName,
                                   String userAvator, String phone) {
        SharedPreferences pref = context.getSharedPreferences("app_user",
                Context.MODE_PRIVATE);
        // The three values go into one editor and one commit, so they are written together. A null
        // argument removes that key, and its getter then returns "".
        pref.edit().putString("user_name", nikeName)
                .putString("user_avator", userAvator)
                .putString("user_phone", phone).commit();
    }

    public static String getUserName(Context context) {
        SharedPreferences pref = context.getSharedPreferences("app_user",
                Context.MODE_PRIVATE);
        // Each user getter returns "" when nothing has been saved.
        return pref.getString("user_name", "");
    }

    public static String getUserAvator(Context context) {
        SharedPreferences pref = context.getSharedPreferences("app_user",
                Context.MODE_PRIVATE);
        return pref.getString("user_avator", "");
    }

    public static String getUserPhone(Context context) {
        SharedPreferences pref = context.getSharedPreferences("app_user",
                Context.MODE_PRIVATE);
        return pref.getString("user_phone", "");
    }
}
