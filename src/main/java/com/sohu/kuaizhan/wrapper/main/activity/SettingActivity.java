/*
 * Shows the settings screen: the app name and version, a server check for a newer build, the cache
 * size with a clear action, and a push on/off switch. onCreate builds the views before starting
 * the version request and the cache-size thread, because both write their results into views found
 * in initView. The background size count stores mCacheSize and mEmptyCache, and the clear-cache
 * tap reads them to choose between a toast and a cleanup thread. That cleanup thread calls
 * getCacheSize again, so the label refreshes. The switch state is stored under "pushkey" in shared
 * preferences and passed on to the push library.
 */
package com.sohu.kuaizhan.wrapper.main.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.utils.CacheUtils;
import com.sohu.kuaizhan.wrapper.utils.DialogUtils;
import com.sohu.kuaizhan.wrapper.utils.ToastUtils;
import com.sohu.kzpush.api.KzPush;

import lib.kuaizhan.sohu.com.baselib.model.Version;
import lib.kuaizhan.sohu.com.baselib.net.ResultCallback;
import lib.kuaizhan.sohu.com.baselib.network.api.app.AppApi;
import lib.kuaizhan.sohu.com.baselib.ui.BaseActivity;
import lib.kuaizhan.sohu.com.baselib.util.SharedPreferencesUtils;

/**
 * 应用设置相关：
 * 1、关于：版本信息、联网更新
 * 2、清理缓存
 * 3、消息推送开关设置
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    /**
     * Cache size label, set on the UI thread after each background size count.
     */
    private TextView mSettingTextView;
    private View mUpdateLayout;
    /**
     * Once the version check succeeds, shows either the new version name or the up-to-date
     * message.
     */
    private TextView mUpdateTextView;
    /**
     * Download address from the server, set only when an update is needed and read when the user
     * confirms the download dialog.
     */
    private String mInstallUrl;
    /**
     * Set true before a cleanup thread starts and reset by that thread, so taps made during a
     * cleanup start no second thread.
     */
    private boolean mIsClearing = false;
    /**
     * True when the last size count returned exactly "0KB". It starts false, so a tap made before
     * the first count finishes goes to cleanup.
     */
    private boolean mEmptyCache = false;
    private String mCacheSize;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Views must exist before the async calls below, whose results are written into them.
        initView();
        requestVersionInfo();
        getCacheSize();
    }

    private void initView() {

        // CustomTitleBar相关
        View titleBar = findViewById(R.id.top_bar);

        titleBar.setBackgroundColor(KZApplication.getInstance().mThemeColor);//设置标题栏的背景色

        TextView leftTV = titleBar.findViewById(R.id.tv_left_drawer); //设置左边按钮
        leftTV.setVisibility(View.VISIBLE);
        leftTV.setText("\ue66f");
        leftTV.setTextColor(KZApplication.getInstance().mTextColor); //设置按钮颜色
        leftTV.setOnClickListener(this);

        TextView nameTV = titleBar.findViewById(R.id.tv_name);
        nameTV.setVisibility(View.VISIBLE);
        nameTV.setText(getString(R.string.settings));//设置标题文字
        nameTV.setTextColor(KZApplication.getInstance().mTextColor); //设置文字颜色

        // 应用内容
        TextView appName = (TextView) findViewById(R.id.tv_app_name);
        String appVersion = KZApplication.getInstance().mAppname + " "
                + KZApplication.getInstance().mSystemVersion + "_4.4.0";
        appName.setText(appVersion);
        mUpdateLayout = findViewById(R.id.layout_update);
        mUpdateTextView = (TextView) findViewById(R.id.tv_new_version);
        View clearCacheLayout = findViewById(R.id.layout_clear_cache);
        clearCacheLayout.setOnClickListener(this);
        mSettingTextView = (TextView) findViewById(R.id.tv_cache);

        SwitchCompat pushSwitch = (SwitchCompat) findViewById(R.id.sw_push);
        // The switch is on when nothing was saved yet. Checking it before the listener is attached
        // keeps this first setChecked from writing the preference or calling the push library.
        pushSwitch.setChecked(SharedPreferencesUtils.getBoolean(this, "pushkey", true));
        pushSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * Builds a Version holding only the installed version code and lets needUpdate compare it with
     * the server reply. On success, each branch gives the update row a click action: the update
     * case routes to onClick's layout_update branch, and the other shows a toast. Only onSuccess
     * is overridden here, so on other outcomes the row gets no listener.
     */
    private void requestVersionInfo() {
        final Version installedVersion = new Version();
        installedVersion.versioncode = KZApplication.getInstance().mSystemVersion;

        AppApi.getInstance()
                .checkVersion(KZApplication.getInstance().mSiteId)
                .enqueue(new ResultCallback<Version>() {
                    @Override
                    protected void onSuccess(Version data) {
                        if (installedVersion.needUpdate(data)) {
                            mUpdateTextView.setVisibility(View.VISIBLE);
                            mUpdateTextView.setText(getString(R.string.new_version, data.versionName));
                            mInstallUrl = data.apkUrl;
                            mUpdateLayout.setOnClickListener(SettingActivity.this);
                        } else {
                            mUpdateTextView.setVisibility(View.VISIBLE);
                            mUpdateTextView.setText(getString(R.string.is_newest_version));
                            mUpdateLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ToastUtils.showMessage(getString(R.string.is_newest_version));
                                }
                            });
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_update:
                // Only the positive button has a handler. It opens mInstallUrl with ACTION_VIEW,
                // so the system chooses the app that handles the link.
                DialogUtils.showDoubleButtonDialog(this, null,
                        getString(R.string.find_new_version),
                        getString(R.string.download_now), getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(mInstallUrl));
                                startActivity(i);
                            }
                        }, null);
                break;

            case R.id.layout_clear_cache:
                // Decided from the last background size count, not a fresh one.
                if (mEmptyCache) {
                    ToastUtils.showMessage(getString(R.string.cache_is_null));
                } else {
                    // 防止重复点击导致的线程执行多次
                    if (!mIsClearing) {
                        mIsClearing = true;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Cleanup runs on this worker thread. getCacheSize then starts its
                                // own thread, so the label may update after the toast appears.
                                CacheUtils.cleanApplicationCache(getApplicationContext());
                                getCacheSize();
                                mIsClearing = false;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showMessage(getString(R.string.cache_clear_finish));
                                    }
                                });
                            }
                        }).start();
                    }
                }
                break;
            case R.id.tv_left_drawer:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Saved first, so the switch shows the same state the next time this screen opens.
        SharedPreferencesUtils.putBoolean(this, "pushkey", isChecked);
        openOrClosePush(isChecked);
    }

    private void openOrClosePush(boolean isOpen) {
        if (isOpen) {
            KzPush.resumePush();
        } else {
            KzPush.pausePush();
        }
    }


    /**
     * 获得缓存大小
     */
    private void getCacheSize() {
        // Counts the size off the main thread. Only setText is posted back, because views may be
        // touched only on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mCacheSize = CacheUtils.getCacheSize(SettingActivity.this);
                // Emptiness depends on the exact text "0KB" from CacheUtils; any other text counts
                // as non-empty.
                if (mCacheSize.equals("0KB")) {
                    mEmptyCache = true;
                } else {
                    mEmptyCache = false;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mSettingTextView.setText(mCacheSize);
                    }
                });
            }
        }).start();
    }

}
