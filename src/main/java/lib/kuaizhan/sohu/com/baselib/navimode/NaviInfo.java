package lib.kuaizhan.sohu.com.baselib.navimode;

/**
 * Root of the navInfo section of the config.
 */
public class NaviInfo {
    public NaviData data;
}
