/*
 * Keeps page copies on disk, keyed by URL. addHtml downloads a URL in the background, sending the
 * WebView's cookies, and writes it under the app cache; getHtml later opens that file as an HTML
 * response for KWebView's request interception. The shared instance needs init(context) first,
 * since both calls resolve paths through the stored context.
 */
package com.sohu.kuaizhan.web_core.proxy;

import android.content.Context;

import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * <p>Description:
 * ResourceProxy
 * 在缓存目录(getCacheDir()/pages)保存页面副本，再次加载同一URL时由KWebView直接返回副本
 */
public class ResourceProxy {

    /**
     * Created lazily under the class lock, so every caller shares one HTTP client and context.
     */
    private static ResourceProxy sInstance;

    private final OkHttpClient mClient = new OkHttpClient();

    private Context mContext;

    public static synchronized ResourceProxy getInstance() {
        if (sInstance == null) {
            sInstance = new ResourceProxy();
        }
        return sInstance;
    }

    //由KWebView传入
    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * 后台下载页面并保存，已有副本时刷新
     */
    public void addHtml(final String url) {
        Request.Builder builder = new Request.Builder().url(url);
        String cookie = CookieManager.getInstance().getCookie(url);
        if (cookie != null) {
            builder.addHeader("Cookie", cookie);
        }
        mClient.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // A non-2xx reply leaves any earlier copy untouched, and network failures are
                    // dropped in onFailure.
                    if (response.isSuccessful()) {
                        File file = getFile(url);
                        // The body goes to a sibling .tmp file that is renamed afterwards, so
                        // partial data is never written under the name getHtml opens.
                        File tmp = new File(file.getPath() + ".tmp");
                        file.getParentFile().mkdirs();
                        FileOutputStream out = new FileOutputStream(tmp);
                        try {
                            out.write(response.body().bytes());
                        } finally {
                            out.close();
                        }
                        tmp.renameTo(file);
                    }
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * @return 保存的副本，没有时返回null
     */
    public WebResourceResponse getHtml(String url) {
        if (mContext == null) {
            return null;
        }
        try {
            // Every copy is served as UTF-8 text/html. A missing file gives null, so the request
            // goes on to the network.
            return new WebResourceResponse("text/html", "utf-8", new FileInputStream(getFile(url)));
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    private File getFile(String url) {
        // The file name is the name-based UUID of the URL's bytes. The same URL string always maps
        // to one file, and any change in the string, even in the query, gives another.
        return new File(new File(mContext.getCacheDir(), "pages"), UUID.nameUUIDFromBytes(url.getBytes()).toString());
    }
}
