package com.sohu.kuaizhan.wrapper.jsapi;

/**
 * 社区页面通过jssdk设置顶部导航
 */
public interface CommunityPageApi {

    /**
     * @param pageType       1为一级页面（logo与搜索），其他为二级页面（返回按钮）
     * @param pageTitle      标题
     * @param searchCallback 点击搜索时回调的js方法
     * @param drawerCallback 点击抽屉按钮时回调的js方法
     */
    void setCommNav(int pageType, String pageTitle, String searchCallback, String drawerCallback);
}
