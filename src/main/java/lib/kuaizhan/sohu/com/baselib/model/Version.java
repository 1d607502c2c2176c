package lib.kuaizhan.sohu.com.baselib.model;

/**
 * Version model whose versioncode alone decides whether an update is needed.
 */
public class Version {
    public int versioncode;
    public String versionName;
    public String apkUrl;

    /**
     * 服务器版本号比当前高时才需要更新
     */
    public boolean needUpdate(Version server) {
        // A null server version or an equal or lower code returns false.
        return server != null && server.versioncode > versioncode;
    }
}
