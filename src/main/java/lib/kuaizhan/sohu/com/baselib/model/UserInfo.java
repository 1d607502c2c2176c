package lib.kuaizhan.sohu.com.baselib.model;

/**
 * User information wrapper; the user id sits in the nested detail.
 */
public class UserInfo {
    public UserDetail userDetail;

    public static class UserDetail {
        public String userId;
    }
}
