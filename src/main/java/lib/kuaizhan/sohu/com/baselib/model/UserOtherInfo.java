package lib.kuaizhan.sohu.com.baselib.model;

import java.io.Serializable;

/**
 * Serializable summary of another user: id, nickname and avatar.
 */
public class UserOtherInfo implements Serializable {
    public String userId;
    public String nickname;
    public String avatar;
}
