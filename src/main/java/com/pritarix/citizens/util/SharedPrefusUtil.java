/*
 * Static helpers that read and write string and boolean values in a named private
 * SharedPreferences file, or wipe that file. Each call looks the file up by name, so a value is
 * read back only with the same fileName it was written under.
 */
package com.pritarix.citizens.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences存取
 */
public class SharedPrefusUtil {

    private static SharedPreferences getPrefs(Context context, String fileName) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public static void putValue(Context context, String fileName, String key, String value) {
        // commit writes synchronously, so the value is stored when this returns; its success
        // result is ignored.
        getPrefs(context, fileName).edit().putString(key, value).commit();
    }

    public static void putValue(Context context, String fileName, String key, boolean value) {
        getPrefs(context, fileName).edit().putBoolean(key, value).commit();
    }

    public static String getValue(Context context, String fileName, String key, String defValue) {
        return getPrefs(context, fileName).getString(key, defValue);
    }

    public static boolean getValue(Context context, String fileName, String key, boolean defValue) {
        return getPrefs(context, fileName).getBoolean(key, defValue);
    }

    /** 清空文件中的全部数据 */
    public static void clearData(Context context, String fileName) {
        getPrefs(context, fileName).edit().clear().commit();
    }
}
