/*
 * Checks for a newer app version. shouldCheck limits this to once per calendar day through a
 * stored date string. checkVersion fetches the site's latest version and compares version codes.
 * It then offers a download dialog, or optionally a toast saying the app is up to date.
 */
package com.sohu.kuaizhan.wrapper.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import lib.kuaizhan.sohu.com.baselib.model.Version;
import lib.kuaizhan.sohu.com.baselib.net.ResultCallback;
import lib.kuaizhan.sohu.com.baselib.network.api.app.AppApi;
import lib.kuaizhan.sohu.com.baselib.util.SharedPreferencesUtils;

/**
 * 版本检查
 */
public class VersionUtils {

    private static final String KEY_CHECK_DAY = "version_check_day";

    /**
     * 每天最多检查一次，返回true时记下当天
     */
    public static boolean shouldCheck(Context context) {
        // The day is formatted in the device's default time zone, so the limit resets at local
        // midnight.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        if (today.equals(SharedPreferencesUtils.getString(context, KEY_CHECK_DAY, ""))) {
            return false;
        }
        // Today is stored before any check runs, so a second call that day returns false even if
        // the first check failed.
        SharedPreferencesUtils.putString(context, KEY_CHECK_DAY, today);
        return true;
    }

    /**
     * 有新版本时弹出下载对话框，下载交给ACTION_VIEW
     *
     * @param showNewest 已是最新版本时是否提示
     */
    public static void checkVersion(final Context context, final boolean showNewest) {
        final Version installed = new Version();
        // Only versioncode is set, because it is all needUpdate compares. For example, installed
        // 12 against server 13 shows the dialog, while server 12 does not.
        installed.versioncode = KZApplication.getInstance().mSystemVersion;
        AppApi.getInstance().checkVersion(KZApplication.getInstance().mSiteId)
                .enqueue(new ResultCallback<Version>() {
                    @Override
                    protected void onSuccess(final Version data) {
                        if (installed.needUpdate(data)) {
                            DialogUtils.showDoubleButtonDialog(context, null,
                                    context.getString(R.string.find_new_version),
                                    context.getString(R.string.download_now), context.getString(R.string.cancel),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The apk URL is handed to whichever app handles
                                            // ACTION_VIEW. context should be an Activity, since it
                                            // also hosts the dialog.
                                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data.apkUrl)));
                                        }
                                    }, null);
                        } else if (showNewest) {
                            ToastUtils.showMessage(context.getString(R.string.is_newest_version));
                        }
                    }
                });
    }
}
