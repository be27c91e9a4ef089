/*
 * Stores and reads long values, such as a download id, in one private SharedPreferences file; a
 * value is found again only under the same key it was put with.
 */
package com.sellevik;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写 (下载id)
 */
public class PreferencesUtils
{
    private static final String PREFERENCE_NAME = "qoco_download";

    /**
     * 保存 long 值
     * 
     * @return 是否保存成功
     */
    public static boolean putLong(Context context, String key, long value)
    {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        // commit writes synchronously and returns whether the write succeeded, and that result is
        // passed back to the caller.
        return settings.edit().putLong(key, value).commit();
    }

    /**
     * 读取 long 值, 没有时返回 -1
     */
    public static long getLong(Context context, String key)
    {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        // -1 stands for absent, so a stored -1 cannot be told apart from a missing key.
        return settings.getLong(key, -1);
    }
}
