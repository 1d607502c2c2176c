/*
 * Reads assets/config.json once, at init, into a singleton holding three views of it. Config is
 * bound from the top-level object, NaviInfo from its navInfo member and SiteInfo from its siteInfo
 * member. getInstance returns null until init has completed.
 */
package com.sohu.kuaizhan.wrapper.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

import lib.kuaizhan.sohu.com.baselib.model.Notice;
import lib.kuaizhan.sohu.com.baselib.navimode.NaviInfo;
import lib.kuaizhan.sohu.com.baselib.util.GsonHelper;

/**
 * 站点配置，来自assets/config.json，应用启动时由KZApplication读取
 */
public class ConfigManager {

    private static final String CONFIG_FILE = "config.json";

    private static ConfigManager sInstance;

    public Config mConfig;
    public NaviInfo mNavInfo;
    public SiteInfo mSiteInfo;

    public static ConfigManager getInstance() {
        return sInstance;
    }

    public static void init(Context context) {
        // sInstance is assigned only after every part has parsed, so a failure leaves the previous
        // value in place. A read error is rethrown as IllegalStateException, while parse errors
        // from Gson propagate uncaught.
        try (Reader reader = new InputStreamReader(context.getAssets().open(CONFIG_FILE), "UTF-8")) {
            Gson gson = GsonHelper.getInstance();
            JsonObject root = gson.fromJson(reader, JsonObject.class);
            ConfigManager manager = new ConfigManager();
            manager.mConfig = gson.fromJson(root, Config.class);
            // A missing navInfo or siteInfo key makes root.get return null, and Gson then leaves
            // that field null.
            manager.mNavInfo = gson.fromJson(root.get("navInfo"), NaviInfo.class);
            manager.mSiteInfo = gson.fromJson(root.get("siteInfo"), SiteInfo.class);
            sInstance = manager;
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + CONFIG_FILE, e);
        }
    }

    public static class Config {
        public String appName;
        public String homeUrl;
        public String clubUrl;
        public String apiUrl;
        public String themeColor;
        public String textColor;
        //站点导航颜色，可为""
        public String navColor;
        public boolean externalLink;
        public String splashAdUrl;
        public Notice notice;
    }

    public static class SiteInfo {
        public String kzAd;
    }
}
