/* App内置JS SDK：页面通过SOHUZ.api调用App(KWebView的KZBridge) */
(function () {
    function call(name, args) {
        if (window.KZBridge) {
            window.KZBridge.call(name, JSON.stringify(args));
        }
    }

    window.SOHUZ = window.SOHUZ || {};
    window.SOHUZ.api = {
        // 页面类型：首页带 <meta name="kz-page-type" content="index">
        page_info: function () {
            var meta = document.querySelector('meta[name="kz-page-type"]');
            return {isIndex: !!meta && meta.getAttribute('content') === 'index'};
        },
        // 社区顶栏：pageType 1 一级导航，其它为二级；回调为页面中的函数名
        setCommNav: function (pageType, pageTitle, searchCallback, drawerCallback) {
            call('setCommNav', [pageType, pageTitle || '', searchCallback || null, drawerCallback || null]);
        }
    };
})();
