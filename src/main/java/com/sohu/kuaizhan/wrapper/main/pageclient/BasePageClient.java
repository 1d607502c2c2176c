/*
 * Decides, for each URL a web view tries to open, whether to load it in place, hand it to another
 * activity or app, or run a native flow, and drives the loading UI for those pages.
 * shouldOverrideUrlLoading sorts URLs by scheme and shape and sends them to the login, logout,
 * live-player or external-intent helpers. Login and logout replay the request through OkHttp with
 * the web view's cookie and user agent, store the session from a 302 reply, then pass its redirect
 * target to findActivityToGo. A placeholder view covers the first load and fades once progress
 * passes 25 or after a five-second fallback, while the loading dialog covers later loads.
 * mHasOverride is set by each override and cleared at each page start, and it decides whether
 * onPageFinished asks the page script for its page info to set mPageType.
 */
package com.sohu.kuaizhan.wrapper.main.pageclient;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Toast;

import com.sohu.kuaizhan.web_core.proxy.ResourceProxy;
import com.sohu.kuaizhan.web_core.view.IPageClient;
import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.main.activity.BaseMainActivity;
import com.sohu.kuaizhan.wrapper.main.activity.BaseWebActivity;
import com.sohu.kuaizhan.wrapper.main.activity.ClubActivity;
import com.sohu.kuaizhan.wrapper.main.activity.OtherActivity;
import com.sohu.kuaizhan.wrapper.utils.AccountUtils;
import com.sohu.kuaizhan.wrapper.utils.DialogUtils;
import com.sohu.kuaizhan.wrapper.utils.UrlUtils;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import lib.kuaizhan.sohu.com.baselib.ApplicationProxy;
import lib.kuaizhan.sohu.com.baselib.model.PageInfo;
import lib.kuaizhan.sohu.com.baselib.model.UserInfo;
import lib.kuaizhan.sohu.com.baselib.model.UserOtherInfo;
import lib.kuaizhan.sohu.com.baselib.net.ResultCallback;
import lib.kuaizhan.sohu.com.baselib.network.OkHttpManager;
import lib.kuaizhan.sohu.com.baselib.network.api.site.SiteApi;
import lib.kuaizhan.sohu.com.baselib.ui.BaseActivity;
import lib.kuaizhan.sohu.com.baselib.util.GsonHelper;
import lib.kuaizhan.sohu.com.baselib.util.LogUtils;
import lib.kuaizhan.sohu.com.baselib.util.SharedPreferencesUtils;
import lib.kuaizhan.sohu.com.baselib.util.StringUtils;
import lib.kuaizhan.sohu.com.livemodule.live.LiveRequestApi;
import lib.kuaizhan.sohu.com.livemodule.live.activity.LiveEnterActivity;
import lib.kuaizhan.sohu.com.livemodule.live.activity.PlayerActivity;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.LiveData;
import lib.kuaizhan.sohu.com.livemodule.live.util.LiveUtils;
import lib.kuaizhan.sohu.com.livemodule.live.util.ToastUtils;

import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Call;

/**
 * <p>Description:
 * BasePageClient
 * 基础WebViewClient
 */
public class BasePageClient implements IPageClient{

    /**
     * Values for mPageType; onPageFinished picks PAGE_HOME only when the page info parses and
     * reports isIndex, and PAGE_OTHER in every other case.
     */
    public static final int PAGE_HOME = 1;
    public static final int PAGE_OTHER = 2;
    /**
     * Delay in milliseconds before the constructor's placeholder fallback runs.
     */
    private static final long DELAYED_TIME = 5000;

    protected Activity mActivity;

    /**
     * Loading dialog for loads after the first; showDialog and closeDialog both check for null and
     * for the current showing state.
     */
    protected Dialog mDialog;

    protected long mStartTime;

    // 用于控制首次页面loading带动画，之后普通loading
    protected boolean mFirstShowPage;

    //首页
    public int mPageType = PAGE_HOME;

    /**
     * Set true by every shouldOverrideUrlLoading call and false by onPageStarted; if it is still
     * true when a page finishes, the page-info query is skipped.
     */
    private boolean mHasOverride;
    //首页loading画面
    protected View mPlaceHolderView;

    /**
     * Precondition: placeHolderView must be non-null, and activity must be a BaseWebActivity or
     * the delayed fallback's cast throws ClassCastException.
     */
    public BasePageClient(Activity activity, View placeHolderView){
        this.mActivity = activity;
        this.mPlaceHolderView = placeHolderView;
        mDialog = DialogUtils.createLoadingDialog(mActivity, true);
        mFirstShowPage = true;
        //双保险，如果页面状态正常，不会进行到这一步
        mPlaceHolderView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Acts only if nothing has hidden the placeholder yet, for example when progress
                // never passed 25.
                if (mPlaceHolderView.getVisibility() == View.VISIBLE) {
                    BaseWebActivity baseWebActivity = (BaseWebActivity) mActivity;

                    // A stopped activity hides it at once without animating; a resumed one fades
                    // it out; any other state leaves it visible.
                    if (baseWebActivity.getState() == BaseActivity.STATE_STOPPED) {
                        mPlaceHolderView.setVisibility(View.GONE);
                    } else if (baseWebActivity.getState() == BaseActivity.STATE_RESUMED) {
                        animateClosePlaceHolder();
                    }
                }
            }
        }, DELAYED_TIME);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // True means the web view does not load the URL itself; only http(s) URLs that match none
        // of the branches below return false.
        boolean shouldOverrideUrl = true;
        Log.v("soul", "BasePageClient URL: " + url);
        mHasOverride = true;

        //微信-Debug
        if (url.contains("wx_native=false")) {
            Log.v("wxPay", "检测到微信支付页面 url: " + url);
        }

        // The custom app scheme is checked first; any other scheme that is not http(s) falls
        // through to handleSchemeUrl at the end.
        if (url.startsWith("kuaizhan://")) {
            shouldOverrideUrl = onHandleKuaiZhanSchemeUrl(url);
        }
        else if (url.startsWith("http") || url.startsWith("https")) {
            if (UrlUtils.isLogin(url.replace("http://", "https://"))) {
                doLogin(webView, url.replace("http://", "https://"));
            } else if (UrlUtils.isLogout(url)) {
                Log.v("doLogoutCalled", "url: " + url);
                doLogout(webView, url);
            } else if (url.contains("jump-to")) {
                // Returns true but loads the same URL explicitly, so the navigation still happens
                // in this web view.
                webView.loadUrl(url);
            } else if (KZApplication.getInstance().isExternalLink) {
                LogUtils.e("BasePageClient", "isExternalLink:true");
                webView.loadUrl(url);
            }
            else if(url.startsWith(StringUtils.transformHttpsToHttp(ApplicationProxy.getInstance().mHomeUrl) + "/app/live/")){
                GoToLive(url);
            }
            else {
                shouldOverrideUrl = false;
            }
        } else {
            shouldOverrideUrl = handleSchemeUrl(url);
        }
        return shouldOverrideUrl;
    }

    //Go to live player
    private void GoToLive(String url){
        // Precondition: the URL needs at least four '/'-separated parts. For a URL ending in
        // "/123/p/abc/q", siteId is "123" (fourth from the end) and streamName is "abc" (second
        // from the end).
        String[] split = url.split("/");
        String siteId = split[split.length - 4];
        String streamName = split[split.length - 2];
        // Two async steps: fetch the live data, then the owner's user info. PlayerActivity starts
        // only if that info is non-null, with the data under "extra_key_live_data"; otherwise
        // nothing happens.
        LiveRequestApi.getInstance().getLiveData(siteId, streamName, new ResultCallback<LiveData>() {
            @Override
            protected void onSuccess(final LiveData data) {
                LiveUtils.getUserInfo(data.getOwnerId(), new LiveUtils.UserInfoCallBack() {
                    @Override
                    public void onGetUserInfo(UserOtherInfo userInfo) {
                        if(userInfo != null){
                            data.setUserInfo(userInfo);
                            Intent intent = new Intent(mActivity, PlayerActivity.class);
                            intent.putExtra("extra_key_live_data", data);
                            mActivity.startActivity(intent);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<LiveData> call, Throwable t) {
                super.onFailure(call, t);
                // A failed live-data request shows a short toast saying playback is unavailable.
                Toast.makeText(mActivity,"该视频暂未上传，无法回放",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Replays the login request outside the web view so the session cookie in the 302 reply can be
     * captured and saved through AccountUtils.
     */
    private void doLogin(final WebView webView, String url) {
        // The caller has already upgraded the URL, so this replace changes nothing on that path.
        String urlStr = url.replace("http://", "https://");
        Log.v("doLoginUrl", urlStr);
        final Request.Builder builder = new Request.Builder();
        builder.url(urlStr)
                .get()
                .addHeader("User-Agent", webView.getSettings().getUserAgentString());
        try {
            // If getCookie returns null, OkHttp's addHeader throws on the null value; the catch
            // swallows it and the request goes out without a Cookie header.
            String cookie = CookieManager.getInstance().getCookie(urlStr);
            builder.addHeader("Cookie", cookie);
        } catch (Exception e) {
            //获取cookie失败时忽略
        }

        // The dialog opens before the call is queued, and both callbacks close it. They run on an
        // OkHttp worker thread, which is why navigation is posted to the web view.
        showDialog();
        OkHttpManager.getInstance().getPageClient().newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                closeDialog();
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                closeDialog();
                // Only a 302 reply is acted on; any other code just closes the response.
                if (response.code() == 302) {
                    final String location = response.header("Location");
                    String cookies = response.header("Set-Cookie");
                    // If the first redirect sets no cookie, Location is followed once with the
                    // same builder, so the UA and Cookie headers are kept. Cookies and Location
                    // are then taken from that second reply whatever its status.
                    if (cookies == null) {
                        //TODO： 再跟一次试试
                        OkHttpManager.getInstance().getPageClient().newCall(builder.url(location).build()).enqueue(new Callback() {
                            @Override
                            public void onFailure(okhttp3.Call call, IOException e) {
                                e.printStackTrace();
                            }

                            @Override
                            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                                final String location = response.header("Location");
                                String cookies = response.header("Set-Cookie");
                                AccountUtils.logIn(cookies, null);
                                response.close();
                                // Posted so that findActivityToGo, which loads URLs or starts
                                // activities, runs on the UI thread.
                                webView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        findActivityToGo(location, webView);
                                    }
                                });
                            }
                        });
                    } else {
                        AccountUtils.logIn(cookies, null);
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                findActivityToGo(location, webView);
                            }
                        });
                    }
                }
                response.close();
            }
        });
    }

    /**
     * Same replay pattern as doLogin, but the URL is not upgraded to https.
     */
    private void doLogout(final WebView webView, String url) {
        Log.v("logoutUrl", url);
        final Request.Builder builder = new Request.Builder();
        builder.url(url)
                .get()
                .addHeader("User-Agent", webView.getSettings().getUserAgentString());
        try {
            String cookie = CookieManager.getInstance().getCookie(url);
            builder.addHeader("Cookie", cookie);
        } catch (Exception e) {
            //获取cookie失败时忽略
        }
        showDialog();
        OkHttpManager.getInstance().getPageClient().newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                closeDialog();
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                closeDialog();
                // Reading body().string() here consumes the body, so nothing after this line can
                // read it again.
                Log.v("doLogoutResp", "responseCode: " + response.code() + " body: " + response.body().string() + " message: " + response.message());
                if (response.code() == 302) {
                    final String location;
                    // A club client with a configured club URL returns to that URL rather than to
                    // the redirect's Location.
                    if (BasePageClient.this instanceof ClubPageClient && !TextUtils.isEmpty(KZApplication.getInstance().mClubUrl)) {
                        location = KZApplication.getInstance().mClubUrl;
                    } else {
                        location = response.header("Location");
                    }

                    String cookies = response.header("Set-Cookie");
                    // Writes the logout reply's cookie for the home URL into the web view's cookie
                    // store before the local account state is cleared.
                    CookieManager.getInstance().setCookie(KZApplication.getInstance().mHomeUrl, cookies);
                    AccountUtils.logOut();
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.v("logout:", "logout, go login page");
                            findActivityToGo(location, webView);
                        }
                    });
                }
                response.close();
            }
        });
    }

    //send the webview to go
    private void findActivityToGo(String url, WebView webView) {
        if (UrlUtils.isClub(url) || UrlUtils.isClubApi(url)) {
            if (this instanceof ClubPageClient) {
                webView.loadUrl(url);
            } else {
                Intent intent = new Intent(mActivity, ClubActivity.class);
                intent.putExtra("url", url);
                mActivity.startActivity(intent);
            }
        } else if (UrlUtils.isMainUrl(url)) {
            if (this instanceof MainPageClient) {
                webView.loadUrl(url);
            } else {
                Intent intent = new Intent(mActivity, BaseMainActivity.findActivityByConfig());
                intent.putExtra("url", url);
                mActivity.startActivity(intent);
            }
        } else {
            if (this instanceof OtherPageClient) {
                webView.loadUrl(url);
            } else {
                Intent intent = new Intent(mActivity, OtherActivity.class);
                intent.putExtra("url", url);
                mActivity.startActivity(intent);
            }
        }
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        mHasOverride = false;
        mStartTime = System.currentTimeMillis();
        if (!mFirstShowPage && mDialog != null) {
            showDialog();
        }
    }

    @Override
    public void onReceivedTitle(WebView webView, String title) {
    }

    @Override
    public void onPageFinished(WebView webView, final String url) {
        Log.v("onPageFinished", "onPageFinished in BasePageClient URL: " + url);
        // The first-page flag is cleared by whichever comes first: finish, error or progress above
        // 25.
        if (mFirstShowPage) {
            mFirstShowPage = false;
        }
        closeDialog();
        if (!mHasOverride) {
            // Skipped if an override happened after the last page start. The script's result
            // arrives asynchronously, so mPageType may still hold the old value right after this
            // method returns.
            webView.evaluateJavascript("SOHUZ.api.page_info()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    // An empty result gives PAGE_OTHER. A result of "null" makes Gson return null;
                    // reading isIndex then throws, the catch runs and gives PAGE_OTHER. Only a
                    // parsed page has its URL registered with ResourceProxy.
                    if (TextUtils.isEmpty(value)) {
                        mPageType = PAGE_OTHER;
                    } else {
                        try {
                            PageInfo pageInfo = GsonHelper.getInstance().fromJson(value, PageInfo.class);
                            mPageType = pageInfo.isIndex ? PAGE_HOME : PAGE_OTHER;
                            ResourceProxy.getInstance().addHtml(url);
                        } catch(Exception e) {
                            mPageType = PAGE_OTHER;
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        // Ends the first-page state and closes the dialog but leaves the placeholder up;
        // onProgressChanged no longer fades it, so the constructor's fallback hides it.
        if (mFirstShowPage) {
            mFirstShowPage = false;
        }
        closeDialog();
    }

    @Override
    public void onProgressChanged(WebView webView, int progress) {
        // The first time progress passes 25, the placeholder fades out once. Later loads close the
        // dialog opened by onPageStarted as soon as they pass 25.
        if (progress > 25) {
            if (mFirstShowPage) {
                mFirstShowPage = false;
                animateClosePlaceHolder();
            } else {
                closeDialog();
            }
        }
    }

    //用本地assets中的jssdk替换远程kzjssdk.js
    @Override
    public WebResourceResponse handleResourceRequest(WebView webView, WebResourceRequest webResourceRequest) {
        // Matches by substring, so the remote SDK script is replaced by the bundled asset even
        // with a query string. Null lets the web view fetch the resource normally, including when
        // the asset fails to open.
        if (webResourceRequest.getUrl().toString().contains("kzcdn.itc.cn/res/mobile/js/lib/kzjssdk.js")) {
            InputStream inputStream = null;
            try {
                inputStream = mActivity.getResources().getAssets().open("jssdk/kzjssdk.js");
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (inputStream != null) {
                // The web view reads the stream as the response body.
                return new WebResourceResponse("text/javascript", "utf-8", inputStream);
            }
        }
        return null;
    }

    //尝试处理非http(s)开头的URL
    public boolean handleSchemeUrl(String url) {
        // Builds a browsable VIEW intent with no explicit component or selector, so only
        // activities that accept this URL from a browser can resolve it. Returns true after
        // starting one; false leaves the URL to the web view.
        PackageManager packageManager = mActivity.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
        List list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (list.size() > 0) {
            mActivity.startActivity(intent);
            return true;
        } else
            return false;
    }

    //处理"kuaizhan://"开头的URL
    public boolean onHandleKuaiZhanSchemeUrl(String url){
        // Overrides only when an activity resolving the URL belongs to a package whose name
        // contains the current site id. The first such match opens the live flow and ends the
        // loop.
        boolean shouldOverrideUrl = false;
        PackageManager packageManager = mActivity.getPackageManager();
        Intent schemeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(schemeIntent, 0);
        String siteId = KZApplication.getInstance().mSiteId;
        if (!resolveInfos.isEmpty()) {
            for (ResolveInfo resolveInfo : resolveInfos) {
                if (resolveInfo.activityInfo.packageName.contains(siteId)) {
                    shouldOverrideUrl = true;
                    // With no stored user id, the id is fetched with the stored access token.
                    // LiveEnterActivity opens only if the id is non-null and was saved; a failed
                    // response shows a toast and loads the login page. The method returns true
                    // before that result arrives.
                    if(SharedPreferencesUtils.getString(mActivity,"user_id","").equals("")) {
                        String token = SharedPreferencesUtils.getString(KZApplication.getInstance(), "access_token", "");
                        SiteApi.getInstance().getUserId(token).enqueue(new ResultCallback<UserInfo>() {
                            @Override
                            protected void onSuccess(UserInfo data) {
                                if(data != null && data.userDetail != null && data.userDetail.userId != null){
                                    boolean succ = SharedPreferencesUtils.putString(KZApplication.getInstance(),"user_id",data.userDetail.userId);
                                    if(succ) {
                                        Intent startIntent = new Intent(mActivity, LiveEnterActivity.class);
                                        mActivity.startActivity(startIntent);
                                    }
                                }
                            }

                            @Override
                            public void onResponseFailure(retrofit2.Response<UserInfo> response) {
                                ToastUtils.showToast(mActivity, R.string.live_login_tip);
                                if(mActivity instanceof BaseWebActivity){
                                    ((BaseWebActivity)mActivity).loadLoginPage();
                                }
                            }
                        });

                    }
                    else{
                        Intent startIntent = new Intent(mActivity, LiveEnterActivity.class);
                        mActivity.startActivity(startIntent);
                    }
                    break;
                }
            }
        }
        return shouldOverrideUrl;
    }

    //同上，按String形式的URL处理
    @Override
    public WebResourceResponse handleResourceRequest(WebView webView, String url) {
        if (url.contains("kzcdn.itc.cn/res/mobile/js/lib/kzjssdk.js")) {
            InputStream inputStream = null;
            try {
                inputStream = mActivity.getResources().getAssets().open("jssdk/kzjssdk.js");
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (inputStream != null) {
                return new WebResourceResponse("text/javascript", "utf-8", inputStream);
            }
        }
        return null;
    }

    /**
     * Safe to call repeatedly; it dismisses only a dialog that is showing.
     */
    protected void closeDialog() {
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }
    }

    /**
     * Shows the dialog only if it is not already visible, so repeated page starts do not stack
     * calls.
     */
    protected void showDialog() {
        if (mDialog != null) {
            if (!mDialog.isShowing()) {
                mDialog.show();
            }
        }
    }

    /**
     * Fades the placeholder over 500 ms, then sets it GONE so it no longer takes space or touches.
     */
    private void animateClosePlaceHolder() {
        mPlaceHolderView.animate()
                .alphaBy(1)
                .alpha(0)
                .setDuration(500)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mPlaceHolderView.setVisibility(View.GONE);
                    }
                });
    }
}
