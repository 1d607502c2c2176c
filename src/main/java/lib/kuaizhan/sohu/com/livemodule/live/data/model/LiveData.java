/*
 * Holds one stream's owner id, stream name, title and playback URL as read from the live data
 * response. Only userInfo has a setter, so details fetched separately, for example by
 * LiveUtils.getUserInfo with getOwnerId, can be attached later.
 */
package lib.kuaizhan.sohu.com.livemodule.live.data.model;

import java.io.Serializable;

import lib.kuaizhan.sohu.com.baselib.model.UserOtherInfo;

/**
 * 一场直播（回放）的信息
 */
public class LiveData implements Serializable {

    private String ownerId;
    private String streamName;
    private String title;
    private String playUrl;
    /**
     * Serializing this object also serializes this field, so UserOtherInfo must itself be
     * serializable whenever a value is set.
     */
    private UserOtherInfo userInfo;

    public String getOwnerId() {
        return ownerId;
    }

    public String getStreamName() {
        return streamName;
    }

    public String getTitle() {
        return title;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public UserOtherInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserOtherInfo userInfo) {
        this.userInfo = userInfo;
    }
}
