/*
 * Static getters and setters over one private preferences file. Each put uses commit, which writes
 * synchronously on the calling thread. Each get returns the given default when the key is absent.
 */
package lib.kuaizhan.sohu.com.baselib.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 所有数据存在同一个文件"kuaizhan"中，put返回是否写入成功
 */
public class SharedPreferencesUtils {

    private static final String FILE_NAME = "kuaizhan";

    /**
     * MODE_PRIVATE restricts the file to this app; the preferences object is looked up again on
     * every call.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }

    public static boolean putBoolean(Context context, String key, boolean value) {
        return getPreferences(context).edit().putBoolean(key, value).commit();
    }

    public static String getString(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    public static boolean putString(Context context, String key, String value) {
        return getPreferences(context).edit().putString(key, value).commit();
    }
}
