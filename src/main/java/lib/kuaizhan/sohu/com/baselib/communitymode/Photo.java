package lib.kuaizhan.sohu.com.baselib.communitymode;

import java.io.Serializable;

/**
 * Serializable photo; localUri is set before upload and remoteUrl after.
 */
public class Photo implements Serializable {
    public String localUri;
    // 上传后的地址
    public String remoteUrl;
}
