/*
 * Measures and empties the internal and external cache directories. sizeOf and deleteContent both
 * walk the tree recursively.
 */
package com.sohu.kuaizhan.wrapper.utils;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * 应用缓存（内部与外部缓存目录，含保存的页面副本）的大小与清理
 */
public class CacheUtils {

    /**
     * @return 如"0KB"、"12.5KB"、"3.1MB"
     */
    public static String getCacheSize(Context context) {
        double size = sizeOf(context.getCacheDir()) + sizeOf(context.getExternalCacheDir());
        // Zero bytes returns early, so the result is never "0.0KB".
        if (size == 0) {
            return "0KB";
        }
        String[] units = {"KB", "MB", "GB"};
        int i = 0;
        // Bytes become KB first, then are divided by 1024 while the value is at least 1024 and a
        // larger unit remains. For example, 12800 bytes gives 12.5KB, and 3250586 bytes gives
        // 3174.4KB, then 3.1MB. Sizes beyond that stay in GB.
        size /= 1024;
        while (size >= 1024 && i < units.length - 1) {
            size /= 1024;
            i++;
        }
        return String.format(Locale.US, "%.1f%s", size, units[i]);
    }

    public static void cleanApplicationCache(Context context) {
        deleteContent(context.getCacheDir());
        deleteContent(context.getExternalCacheDir());
    }

    private static long sizeOf(File file) {
        // A null or missing directory counts as 0, so an absent external cache adds nothing.
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        for (File child : file.listFiles()) {
            size += sizeOf(child);
        }
        return size;
    }

    //删除目录下的内容，保留目录本身
    private static void deleteContent(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        for (File child : dir.listFiles()) {
            // Emptying a child directory first lets delete() remove it, since File.delete fails on
            // a non-empty directory. The directory passed in is itself kept.
            deleteContent(child);
            child.delete();
        }
    }
}
