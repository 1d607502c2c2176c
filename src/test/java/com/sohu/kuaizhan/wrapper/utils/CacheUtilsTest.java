/*
 * Checks that CacheUtils.getCacheSize adds up the files in both the internal and the external
 * cache directories, including nested ones, and reports the total as a short text with a unit. It
 * then checks that cleanApplicationCache empties both directories but keeps the internal cache
 * directory itself.
 */
package com.sohu.kuaizhan.wrapper.utils;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class CacheUtilsTest {

    @Test
    public void sizeAndClearing() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A fresh Robolectric application has no cached files, so the size starts at "0KB".
        assertEquals("0KB", CacheUtils.getCacheSize(context));
        File pages = new File(context.getCacheDir(), "pages");
        pages.mkdirs();
        // 12800 bytes / 1024 = 12.5, so the text keeps one decimal. The file sits in a
        // subdirectory, so the assertion also needs nested files to be counted.
        write(new File(pages, "page"), 12800);
        assertEquals("12.5KB", CacheUtils.getCacheSize(context));
        write(new File(context.getExternalCacheDir(), "big"), 3250000);
        // 12800 + 3250000 = 3262800 bytes, and 3262800 / 1048576 ≈ 3.11, which gives "3.1MB". The
        // jump from 12.5KB shows that the external cache counts toward the total.
        assertEquals("3.1MB", CacheUtils.getCacheSize(context));

        CacheUtils.cleanApplicationCache(context);
        assertEquals("0KB", CacheUtils.getCacheSize(context));
        assertTrue(context.getCacheDir().isDirectory());
    }

    /**
     * setLength gives the file exactly that many bytes without writing any content.
     */
    private static void write(File file, long length) throws Exception {
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(length);
        }
    }
}
