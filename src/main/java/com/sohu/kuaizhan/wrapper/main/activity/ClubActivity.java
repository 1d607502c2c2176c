/*
 * Shows community pages in a web view whose top bar is driven by page script through setCommNav
 * and by EventBus events. onWebCreate registers with the default EventBus, installs a
 * ClubPageClient and loads the intent's "url". It also hides search and drawer and exposes an
 * InJavaScriptLocalObj to scripts; onDestroy unregisters from the bus. setCommNav stores callback
 * names that search and drawer taps send back to the page. It switches the bar between a
 * first-level layout (logo, search, title right of the logo) and a second-level layout (back
 * arrow, centered title).
 */
package com.sohu.kuaizhan.wrapper.main.activity;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.sohu.kuaizhan.web_core.view.KWebView;
import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.event.ClubV1Event;
import com.sohu.kuaizhan.wrapper.event.ReceiveTitleEvent;
import com.sohu.kuaizhan.wrapper.event.RefreshEvent;
import com.sohu.kuaizhan.wrapper.jsapi.CommunityPageApi;
import com.sohu.kuaizhan.wrapper.main.pageclient.ClubPageClient;
import com.sohu.kuaizhan.wrapper.utils.ConfigManager;
import com.sohu.kuaizhan.wrapper.utils.InJavaScriptLocalObj;

import lib.kuaizhan.sohu.com.baselib.util.DisplayUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ClubActivity extends BaseWebActivity implements CommunityPageApi {

    /**
     * setCommNav compares pageType only against COMM_FIRST_NAV, so any other value, including
     * COMM_SECOND_NAV, gets the second-level layout.
     */
    private static final int COMM_FIRST_NAV = 1;
    private static final int COMM_SECOND_NAV = 2;

    @BindView(R.id.webview)
    KWebView mWebView;

    @BindView(R.id.placeholder)
    ImageView mPlaceHolder;

    //头部导航栏
    @BindView(R.id.layout_comm_top_bar)
    View mTopBar;

    @BindView(R.id.iv_site)
    ImageView mSiteImageView;

    @BindView(R.id.iv_back_arrow)
    View mBackArrow;

    @BindView(R.id.tv_comm_name)
    TextView mCommNameView;

    @BindView(R.id.iv_search)
    View mSearchView;

    @BindView(R.id.iv_drawer)
    View mDrawerView;

    private ClubPageClient mClubPageClient;

    /**
     * 10dp converted to pixels in initView. It is used as both the bar's left padding and the
     * title's left margin in the first-level layout.
     */
    private int mLeftPadding;

    /**
     * Callback name supplied by the page through setCommNav. While it is null or empty, a search
     * tap sends nothing.
     */
    private String mSearchCallback;

    private String mDrawerCallback;

    @Override
    protected void onWebCreate() {
        // Registration happens before the page loads, so events posted while it loads already
        // reach the @Subscribe methods, which run on the main thread.
        EventBus.getDefault().register(this);
        mClubPageClient = new ClubPageClient(this, mPlaceHolder);
        mWebView.setPageClient(mClubPageClient);
        mWebView.loadUrl(getIntent().getStringExtra("url"));
        mSearchView.setVisibility(View.INVISIBLE);
        mDrawerView.setVisibility(View.INVISIBLE);
        // Scripts in the page reach this object under the name "java_obj".
        mWebView.addJavaScriptInterface(new InJavaScriptLocalObj(), "java_obj");
        initView();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_club;
    }

    @Override
    protected void initView() {
        mTopBar.setBackgroundColor(KZApplication.getInstance().mThemeColor);
        mLeftPadding = DisplayUtil.dip2px(this, 10);
        mSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(ClubActivity.this, (TextUtils.isEmpty(mSearchCallback) ? "true" : "false" +
                        "  mS: " + mSearchCallback), Toast.LENGTH_SHORT).show();
                if (!TextUtils.isEmpty(mSearchCallback)) {
                    // Tells the page that its stored search callback fired, with no result data.
                    mWebView.sendResult(mSearchCallback, null);
                }
            }
        });
        mDrawerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(mDrawerCallback)) {
                    mWebView.sendResult(mDrawerCallback, null);
                }
            }
        });
        mBackArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }

    @Override
    protected KWebView getWebView() {
        return mWebView;
    }

    @Override
    protected ImageView getPlaceHolderView() {
        return mPlaceHolder;
    }

    @Override
    public void setCommNav(int pageType, String pageTitle, String searchCallback, String drawerCallback) {
        //保存回调
        mSearchCallback = searchCallback;
        mDrawerCallback = drawerCallback;
        //设置标题
        Log.v("title", "title: " + pageTitle);
        if (!TextUtils.isEmpty(pageTitle)) {
            if (pageTitle.length() > 12) {
                pageTitle = pageTitle.substring(0, 12) + "...";
            }
            mCommNameView.setText(pageTitle);
        }

        //设置位置与显示
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        if (pageType == COMM_FIRST_NAV) {
            mTopBar.setPadding(mLeftPadding, 0, 0, 0);
            mSearchView.setVisibility(View.VISIBLE);
            mBackArrow.setVisibility(View.GONE);

            // The logo URL comes from the navigation config. When it is empty, the search button
            // is hidden and the logo's visibility is left unchanged.
            String logoUrl = ConfigManager.getInstance().mNavInfo.data.logoUrl;
            if (!TextUtils.isEmpty(logoUrl)) {
                //设置logo
                mSiteImageView.setVisibility(View.VISIBLE);
                Glide.with(this).load(logoUrl).into(mSiteImageView);

            } else {
                //如果logo不显示，也不显示搜索按钮
                mSearchView.setVisibility(View.GONE);
            }
            Glide.with(this).load(logoUrl).into(mSiteImageView);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            //相对于logo
            params.addRule(RelativeLayout.RIGHT_OF, R.id.iv_site);
            params.leftMargin = mLeftPadding;
            mCommNameView.setLayoutParams(params);

        } else {
            //只有返回按钮
            mTopBar.setPadding(0, 0, 0, 0);
            // In the second-level layout the search button and logo are hidden and the back arrow
            // is shown; the drawer's visibility is not touched here.
            mSearchView.setVisibility(View.GONE);
            mBackArrow.setVisibility(View.VISIBLE);
            mSiteImageView.setVisibility(View.GONE);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            mCommNameView.setLayoutParams(params);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSendTopicCompleted(RefreshEvent event) {
        // Any posted RefreshEvent reloads the current page.
        refresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClubV1(ClubV1Event event) {
        // Applies the second-level layout and also hides the drawer. Stored callbacks and title
        // text are left unchanged.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //只有返回按钮
        mTopBar.setPadding(0, 0, 0, 0);
        mSearchView.setVisibility(View.GONE);
        mDrawerView.setVisibility(View.GONE);
        mBackArrow.setVisibility(View.VISIBLE);
        mSiteImageView.setVisibility(View.GONE);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mCommNameView.setLayoutParams(params);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveTitle(String text) {
        Log.v("mCommNameView", "mCommNameView text：" + text);
        if (text.equals("")) {
            mCommNameView.setText("");
        }else {
            setCommNav(COMM_SECOND_NAV, text, null, null);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveTitle(ReceiveTitleEvent event) {
        // Uses the same 12-character truncation as setCommNav but writes the shortened title back
        // into the event object. The bar layout and callbacks stay as they are.
        if (!TextUtils.isEmpty(event.title)) {
            if (event.title.length() > 12) {
                event.title = event.title.substring(0, 12) + "...";
            }
            mCommNameView.setText(event.title);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so no event is delivered to this destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
