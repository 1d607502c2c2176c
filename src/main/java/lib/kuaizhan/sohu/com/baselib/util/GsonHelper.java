/*
 * One Gson is built when the class loads, and every caller gets that same instance.
 */
package lib.kuaizhan.sohu.com.baselib.util;

import com.google.gson.Gson;

public class GsonHelper {

    private static final Gson sGson = new Gson();

    public static Gson getInstance() {
        return sGson;
    }
}
