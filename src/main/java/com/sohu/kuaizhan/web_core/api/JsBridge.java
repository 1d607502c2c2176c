/*
 * Exposes one method to page scripts. call(name, argsJson) parses a JSON array of arguments, then
 * on the main thread looks for a method of that name and argument count on the host's jsapi
 * interfaces. Gson converts each array element to that method's parameter type, and the method is
 * invoked on the host. A call that matches no method, or whose invocation throws, is logged and
 * dropped, and nothing is returned to the page.
 */
package com.sohu.kuaizhan.web_core.api;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.lang.reflect.Method;

/**
 * <p>Description:
 * JsBridge
 * 页面脚本通过window.KZBridge.call(name, argsJson)调用宿主(Activity)实现的页面接口，
 * 页面接口即jsapi包中的接口(如CommunityPageApi)。参数为JSON数组，在主线程执行。
 */
public class JsBridge {

    public static final String NAME = "KZBridge";

    private final Object mHost;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Gson mGson = new Gson();

    public JsBridge(Object host) {
        mHost = host;
    }

    /**
     * WebView runs this on a background thread, so only the parse happens here and the lookup and
     * invocation are posted to the main looper. Example: setCommNav with
     * [1,"Home","onSearch","onDrawer"] matches the four-parameter method and gets int 1 and three
     * strings.
     */
    @JavascriptInterface
    public void call(final String name, String argsJson) {
        final JsonArray args = JsonParser.parseString(argsJson).getAsJsonArray();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Method method = findMethod(name, args.size());
                if (method == null) {
                    Log.e("JsBridge", "no page api: " + name);
                    return;
                }
                Class<?>[] types = method.getParameterTypes();
                Object[] values = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    values[i] = mGson.fromJson(args.get(i), types[i]);
                }
                try {
                    method.invoke(mHost, values);
                } catch (Exception e) {
                    Log.e("JsBridge", "call " + name + " failed", e);
                }
            }
        });
    }

    /**
     * Walks the host class and each superclass, checking only directly implemented interfaces
     * whose qualified name contains ".jsapi.". It returns the first public method with the same
     * name and parameter count, or null.
     */
    private Method findMethod(String name, int argCount) {
        for (Class<?> c = mHost.getClass(); c != null; c = c.getSuperclass()) {
            for (Class<?> api : c.getInterfaces()) {
                if (!api.getName().contains(".jsapi.")) {
                    continue;
                }
                for (Method method : api.getMethods()) {
                    if (method.getName().equals(name) && method.getParameterTypes().length == argCount) {
                        return method;
                    }
                }
            }
        }
        return null;
    }
}
