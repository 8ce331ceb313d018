/*
 * Static helpers that read one meta-data value from the app's manifest and keep a push-binding
 * flag in the default shared preferences. hasBind and setBind share the key BIND_FLAG.
 */
package com.zaldetor.android.common.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

/**
 * 推送与应用配置的工具方法
 */
public class Utils {

    /**
     * Key in the app's default shared preferences; the value is absent until setBind is called.
     */
    private static final String BIND_FLAG = "bind_flag";

    /**
     * 取得应用 manifest 中 meta-data 的值, 没有时为 null.
     */
    public static String getMetaValue(Context context, String metaKey) {
        try {
            // Without GET_META_DATA the returned ApplicationInfo carries no metaData bundle.
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle metaData = ai.metaData;
            if (metaData != null && metaData.get(metaKey) != null) {
                // Android parses numeric or boolean meta-data into typed values, so String.valueOf
                // is used to turn, for example, an Integer 123 into "123".
                return String.valueOf(metaData.get(metaKey));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup is for this app's own package; on failure it logs and falls through to
            // null.
            Log.e("Utils", "读取meta-data出错:" + metaKey, e);
        }
        return null;
    }

    /**
     * 是否已绑定推送
     */
    public static boolean hasBind(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // This is false until a flag has been stored.
        return sp.getBoolean(BIND_FLAG, false);
    }

    public static void setBind(Context context, boolean flag) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // commit() writes synchronously before returning; its success result is ignored.
        sp.edit().putBoolean(BIND_FLAG, flag).commit();
    }
}
